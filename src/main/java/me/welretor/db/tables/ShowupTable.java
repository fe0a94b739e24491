package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.provider.DDProvider;

/**
 * URIs of the showups table ("showups").
 */
public class ShowupTable {

	public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("showup").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.showup";

	public static Uri buildShowupsForItemUri(String itemId) {
		return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();
	}
}

/*
 * Content URI for item ratings, plus a URI that reads the ratings of one item from
 * item_ratings/item/<id>.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.provider.DDProvider;

/**
 * URIs of the item ratings table ("item_ratings").
 */
public class ItemRatingsTable {

	public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("item_ratings").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.item_ratings";

	public static Uri buildRatingsForItemUri(String itemId) {
		return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();
	}
}

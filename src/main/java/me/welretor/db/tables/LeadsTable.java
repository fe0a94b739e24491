/*
 * Content URI and the directory and item MIME types under the lead path, for the captured leads.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.provider.DDProvider;

/**
 * URIs of the captured leads table ("lead").
 */
public class LeadsTable {

	public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("lead").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.lead";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.lead";
}

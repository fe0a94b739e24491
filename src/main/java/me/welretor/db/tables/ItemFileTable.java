/*
 * Content URI and directory MIME type under the item_file path, through which the files attached
 * to items are read.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.provider.DDProvider;

/**
 * URIs of the files attached to items ("item_file").
 */
public class ItemFileTable {

	public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("item_file").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.item_file";
}

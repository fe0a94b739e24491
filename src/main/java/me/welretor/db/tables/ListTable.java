/*
 * Content URI and directory MIME type under the list path.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.provider.DDProvider;

/**
 * URIs of the lists table ("list").
 */
public class ListTable {

	public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("list").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.list";
}

/*
 * Content URI and directory MIME type under the filter path. Per the class comment, rows are
 * inserted by appending an id.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.provider.DDProvider;

/**
 * URIs of the filters table ("filter"); rows are inserted through filter/<id>.
 */
public class FilterTable {

	public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("filter").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.filter";
}

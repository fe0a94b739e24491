/*
 * Content URI and directory MIME type under the filter_reference path, used to reach the links
 * between items and filters.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.provider.DDProvider;

/**
 * URIs of the item to filter links ("filter_reference").
 */
public class FilterReferencesTable {

	public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("filter_reference").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.filter_reference";
}

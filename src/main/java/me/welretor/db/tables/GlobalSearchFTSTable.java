/*
 * Content URI under the global_search path and a builder that appends the search term as a single
 * path segment.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.provider.DDProvider;

/**
 * URIs of the full text search table ("global_search_table") over items and users.
 */
public class GlobalSearchFTSTable {

	public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("global_search").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.global_search";

	public static Uri buildGlobalSearchUri(String term) {
		return CONTENT_URI.buildUpon().appendPath(term).build();
	}
}

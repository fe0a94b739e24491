/*
 * Content URI and MIME type for file links, plus the SQL ORDER BY clause used to list them in a
 * chosen sort order.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.api.model.v2.ListSortOrder;
import me.welretor.provider.DDProvider;

/**
 * URIs of the file links table ("file"), listed by list.
 */
public class FileTable {

	public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("file").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.file";

	/**
	 * Only DISPLAY_ORDER sorts by display order first. Every other ordinal, unknown ones included,
	 * falls back to the case-insensitive file name.
	 */
	public static String getSortOrder(int listSortOrder) {
		if (listSortOrder == ListSortOrder.DISPLAY_ORDER.ordinal()) {
			return "file_display_order, file_name COLLATE NOCASE";
		}
		return "file_name COLLATE NOCASE";
	}
}

/*
 * Builds poll URIs and the raw SQL that reads polls by id, by item, or with no item. The caller
 * supplies the column list, which is inserted verbatim, and binds the one argument where there is
 * one.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.provider.DDProvider;

/**
 * URIs and queries of the polls table ("poll"). Global polls have no item.
 */
public class PollTable {

	public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("poll").build();
	/**
	 * The fixed global segment; a poll id equal to global would give this same URI through
	 * buildPollForId.
	 */
	public static final Uri GLOBAL_POLL_URI = CONTENT_URI.buildUpon().appendPath("global").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.poll";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.poll";

	public static Uri buildPollForId(String pollId) {
		return CONTENT_URI.buildUpon().appendPath(pollId).build();
	}

	public static Uri buildPollForItemIdUri(String itemId) {
		return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();
	}

	public static String createPollByIdQuery(String columns) {
		return "SELECT " + columns + " FROM poll WHERE poll_id = ?";
	}

	public static String createPollByItemIdQuery(String columns) {
		// One item's polls, earliest start first.
		return "SELECT " + columns + " FROM poll WHERE item_id = ? ORDER BY poll_start_date";
	}

	public static String createGlobalPollQuery(String columns) {
		// A poll counts as global when its item_id is NULL or the empty string, so both ways of
		// storing no item are included.
		return "SELECT " + columns + " FROM poll WHERE item_id IS NULL OR item_id = '' ORDER BY poll_start_date";
	}
}

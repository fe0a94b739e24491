/*
 * Content URI and directory MIME type for the activity feed rows, plus a per-row URI made by
 * appending the activity id as one path segment.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.provider.DDProvider;

/**
 * URIs of the activity feed items table ("activity").
 */
public class ActivityTable {

	public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("activity").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.activity";

	public static Uri buildbyActivityId(String activityId) {
		return CONTENT_URI.buildUpon().appendPath(activityId).build();
	}
}

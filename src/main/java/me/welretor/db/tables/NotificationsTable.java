/*
 * Content URI for notifications, plus a sub-path notification/count, and the directory MIME type.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.provider.DDProvider;

/**
 * URIs of the notifications table ("notifications").
 */
public class NotificationsTable {

	public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("notification").build();
	public static final Uri COUNT_CONTENT_URI = CONTENT_URI.buildUpon().appendPath("count").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.notification";
}

/*
 * Content URIs for user groups: the whole list under group and a not_hardcoded sub-path below it,
 * plus the directory MIME type.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.provider.DDProvider;

/**
 * URIs of the user groups table ("group_app").
 */
public class GroupTable {

	public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("group").build();
	public static final Uri NOT_HARDCODED_URI = CONTENT_URI.buildUpon().appendPath("not_hardcoded").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.group";
}

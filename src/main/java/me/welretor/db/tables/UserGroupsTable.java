/*
 * Content URI and directory MIME type under the user_group path, for user group memberships.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.provider.DDProvider;

/**
 * URIs of the user group memberships table ("user_group").
 */
public class UserGroupsTable {

	public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("user_group").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.user_group";
}

/*
 * Content URI for the user's own actions, plus a delete URI that names one action by type and
 * mapping id.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.api.model.v2.UserAction;
import me.welretor.provider.DDProvider;

/**
 * URIs of the user's own actions ("user_sync"); the type column holds the UserAction ordinal.
 */
public class UserSyncTable {

	public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("user_sync").build();
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.user_sync";

	public static Uri createDeleteUri(UserAction type, String mappingId) {
		// The enum ordinal goes in the path, so reordering UserAction changes which rows a URI
		// names. For example, ordinal 2 and mapping m1 give user_sync/type/2/mappingId/m1.
		return CONTENT_URI.buildUpon().appendPath("type").appendPath(String.valueOf(type.ordinal()))
				.appendPath("mappingId").appendPath(mappingId).build();
	}
}

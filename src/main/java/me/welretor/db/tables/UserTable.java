/*
 * Builds the content URIs for users under the user path (by id, follow lists, id sets and mention
 * search) and a separate leaderboard URI. Id sets reuse ItemTable.joinIds, so they have the same
 * comma form and the same -1 for an empty list.
 */
package me.welretor.db.tables;

import android.net.Uri;

import java.util.List;

import me.welretor.provider.DDProvider;

import org.apache.commons.lang.StringUtils;

/**
 * URIs of the user table ("user"): two rows per user, the complete copy and the partial one.
 */
public class UserTable {

	private static final String PATH = "user";
	public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
	/**
	 * A sibling of CONTENT_URI and not a sub-path of it, so isUserUri is false for it.
	 */
	public static final Uri LEADERBOARD_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("leaderboard").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.user";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.user";

	public static Uri buildGetByUserId(String userId) {
		return CONTENT_URI.buildUpon().appendPath(userId).build();
	}

	public static Uri buildMentionUri() {
		return CONTENT_URI.buildUpon().appendPath("mention").build();
	}

	public static Uri buildMentionSearchUri(String search, List<String> excludedUserIds) {
		Uri.Builder builder = buildMentionUri().buildUpon().appendQueryParameter("search", search);
		// The exclusion parameter is added only for a non-empty list, comma-joined; for example,
		// u1 and u2 give ExcludedUserIds=u1,u2.
		if (excludedUserIds != null && !excludedUserIds.isEmpty()) {
			builder.appendQueryParameter("ExcludedUserIds", StringUtils.join(excludedUserIds, ","));
		}
		return builder.build();
	}

	public static Uri buildUserFollowedByUri(String userId) {
		return CONTENT_URI.buildUpon().appendPath("followed_by").appendPath(userId).build();
	}

	public static Uri buildUserFollowingUri(String userId) {
		return CONTENT_URI.buildUpon().appendPath("following").appendPath(userId).build();
	}

	public static Uri buildUserListApi(List<String> userIds) {
		// A null or empty list gives user/ids/-1.
		return CONTENT_URI.buildUpon().appendPath("ids").appendPath(ItemTable.joinIds(userIds)).build();
	}

	/**
	 * Same first-segment check as ItemTable.isItemUri; a null URI gives false.
	 */
	public static boolean isUserUri(Uri uri) {
		return uri != null && uri.getPathSegments().size() > 1 && PATH.equals(uri.getPathSegments().get(0));
	}
}

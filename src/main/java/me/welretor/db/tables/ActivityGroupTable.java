/*
 * Builds content URIs under the activity_group path of the provider's base URI: one addressing a
 * single group by id, and one addressing the activities of a grouping.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.provider.DDProvider;

/**
 * URIs of the activity group table ("activity_group"). Grouping id '0' is the global feed.
 */
public class ActivityGroupTable {

	public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("activity_group").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.activity_group";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.activity_group";

	public static Uri buildbyActivityGroupId(String activityGroupId) {
		return CONTENT_URI.buildUpon().appendPath(activityGroupId).build();
	}

	/**
	 * The fixed user segment comes before the id; for example, grouping id 0 gives
	 * activity_group/user/0.
	 */
	public static Uri buildActivitiesByActivityGroupingIdUri(String groupingId) {
		return CONTENT_URI.buildUpon().appendPath("user").appendPath(groupingId).build();
	}
}

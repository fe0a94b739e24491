/*
 * Kinds of feed entry. Keep the constant order, because rows store ordinal() and the JSON uses the
 * matching number names, so inserting a constant would shift stored values.
 */
package me.welretor.api.model.activityfeed;

import com.google.gson.annotations.SerializedName;

/**
 * What a feed entry reports. Sent and stored as the ordinal, which also picks the row layout.
 */
public enum ActivityType {
	@SerializedName("0") ItemCheckedIn,
	@SerializedName("1") SessionAddedToAgenda,
	@SerializedName("2") ItemRated,
	@SerializedName("3") ItemFavorited,
	@SerializedName("4") UserFollowed,
	@SerializedName("5") UsedGroupJoined,
	@SerializedName("6") PromotedPost,
	@SerializedName("7") Trend,
	@SerializedName("8") Poll,
	/**
	 * Unknown is the value stored for an entry that has no type.
	 */
	@SerializedName("9") Unknown
}

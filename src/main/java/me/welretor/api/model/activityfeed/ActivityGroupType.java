/*
 * Keep the constant order: rows store ordinal(), and the JSON uses the matching number names.
 */
package me.welretor.api.model.activityfeed;

import com.google.gson.annotations.SerializedName;

/**
 * How a feed group was formed: by default, or around one target (shown as a trend). Sent and
 * stored as the ordinal.
 */
public enum ActivityGroupType {
	@SerializedName("0") Default,
	@SerializedName("1") Target
}

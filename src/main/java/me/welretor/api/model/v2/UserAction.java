/*
 * Eight action kinds; UserSyncAction maps stored integers back through values() by index.
 */
package me.welretor.api.model.v2;

/**
 * What a user_sync row records. The ordinal is stored, so the order is fixed.
 */
public enum UserAction {
	LIKE_CHECKIN, FAVORITE, FOLLOWER, FOLLOWING, SHOWUP, POLL, RATING, SURVEY_RESPONSE
}

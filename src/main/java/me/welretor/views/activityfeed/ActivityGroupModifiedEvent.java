/*
 * Immutable message naming, by id, the one activity group whose cached copy is stale.
 */
package me.welretor.views.activityfeed;

/**
 * Posted when an item of a group changed locally, so the feed adapter drops that cached group.
 */
public class ActivityGroupModifiedEvent {

	public final String activityGroupId;

	public ActivityGroupModifiedEvent(String activityGroupId) {
		this.activityGroupId = activityGroupId;
	}
}

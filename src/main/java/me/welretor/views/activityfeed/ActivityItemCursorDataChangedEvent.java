/*
 * Immutable message with one public final field, the time bound of the reloaded feed page.
 */
package me.welretor.views.activityfeed;

import java.util.Date;

/**
 * Posted when the feed's item cursor was replaced. A null bound means the newest page was loaded.
 */
public class ActivityItemCursorDataChangedEvent {

	public final Date modifiedBefore;

	public ActivityItemCursorDataChangedEvent(Date modifiedBefore) {
		this.modifiedBefore = modifiedBefore;
	}
}

/*
 * Receives the group of a tapped feed card; ActivityInfoView implements it.
 */
package me.welretor.views.activityfeed;

import me.welretor.api.model.activityfeed.ActivityFeedGroup;

public interface ActivityInfoClickListener {

	void onActivityItemClicked(ActivityFeedGroup activityGroup);
}

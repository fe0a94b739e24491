/*
 * Runs the database write off the main thread. doInBackground posts the group's
 * ActivityGroupModifiedEvent, then inserts the item's content values, serialized with a Gson
 * parser, at a URI built from its activity id.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.os.AsyncTask;

import de.greenrobot.event.EventBus;

import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.db.tables.ActivityTable;
import me.welretor.image.Utils;

/**
 * Stores an activity item (with its comments and likes) in the local activity table.
 */
public class UpdateActivityFeedItemTask extends AsyncTask<Void, Void, Void> {

	private final Context mContext;
	private final ActivityFeedItem mActivityFeedItem;

	public UpdateActivityFeedItemTask(Context context, ActivityFeedItem activityFeedItem) {
		// Only the application context is kept, so the task holds no Activity while it runs.
		mContext = context.getApplicationContext();
		mActivityFeedItem = activityFeedItem;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Posted before the insert, so the item cursor change that the insert triggers drops the
		// cached group.
		EventBus.getDefault().post(new ActivityGroupModifiedEvent(mActivityFeedItem.getActivityGroupId()));
		mContext.getContentResolver().insert(ActivityTable.buildbyActivityId(mActivityFeedItem.getActivityId()),
				mActivityFeedItem.getContentValues(Utils.createGsonParser()));
		return null;
	}
}

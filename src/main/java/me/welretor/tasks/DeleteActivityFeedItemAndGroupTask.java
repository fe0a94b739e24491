/*
 * Removes one activity row by its id and, when a group id is given, the matching activity group
 * row. The work goes through the application's content resolver in doInBackground, off the main
 * thread, so the provider's observers see the deletions.
 */
package me.welretor.tasks;

import android.content.ContentResolver;
import android.os.AsyncTask;

import me.welretor.WelreTorApplication;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.ActivityTable;

/**
 * Removes a deleted post and its feed group from the local tables.
 */
public class DeleteActivityFeedItemAndGroupTask extends AsyncTask<Void, Void, Void> {

	private final String mActivityId;
	private final String mActivityGroupId;

	public DeleteActivityFeedItemAndGroupTask(String activityId, String activityGroupId) {
		mActivityId = activityId;
		mActivityGroupId = activityGroupId;
	}

	@Override
	protected Void doInBackground(Void... params) {
		ContentResolver resolver = WelreTorApplication.getInstance().getContentResolver();
		resolver.delete(ActivityTable.buildbyActivityId(mActivityId), null, null);
		// A null group id removes only the activity row and leaves its group in place.
		if (mActivityGroupId != null) {
			resolver.delete(ActivityGroupTable.buildbyActivityGroupId(mActivityGroupId), null, null);
		}
		return null;
	}
}

/*
 * Opens a user's profile. The intent carries the user id and an optional activity id, and the pane
 * is built from the user id.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.ProfileFragment;

/**
 * Drawer screen with a user's profile and their activity.
 */
public class ProfileDisplayFragmentActivity extends BaseNavigationDrawerFragmentActivity {

	private static final String USER_ID = "user_id";
	private static final String ACTIVITY_ID = "activity_id";

	public static Intent createProfileActivityIntent(String userId, Context context) {
		// Same as the three-argument form with no activity id.
		return createProfileActivityIntent(userId, context, null);
	}

	/**
	 * @param activityId the activity the profile was opened from, or null
	 */
	public static Intent createProfileActivityIntent(String userId, Context context, String activityId) {
		Intent intent = new Intent(context, ProfileDisplayFragmentActivity.class);
		intent.putExtra(USER_ID, userId);
		intent.putExtra(ACTIVITY_ID, activityId);
		return intent;
	}

	@Override
	protected Fragment onCreatePane() {
		// The pane gets only the user id from the intent.
		return ProfileFragment.createProfileFragmentInstance(getIntent().getStringExtra(USER_ID));
	}
}

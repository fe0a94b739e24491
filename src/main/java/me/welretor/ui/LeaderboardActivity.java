/*
 * Reuses the attendee list fragment with the leaderboard flag set.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.ui.itemlists.CUsersListFragment;

/**
 * Drawer screen with the attendees who have the most points.
 */
public class LeaderboardActivity extends BaseNavigationDrawerFragmentActivity {

	public static Intent createIntent(Context context) {
		return new Intent(context, LeaderboardActivity.class);
	}

	@Override
	protected Fragment onCreatePane() {
		Fragment fragment = new CUsersListFragment();
		Bundle args = new Bundle();
		// Without this flag the same fragment would show the ordinary attendee list.
		args.putBoolean(CUsersListFragment.ARG_LEADERBOARD, true);
		fragment.setArguments(args);
		return fragment;
	}
}

/*
 * Builds the people-matching pane: a PeopleMatchingFragment for choosing groups, handed a ready
 * CUsersListFragment of matches to continue to. In onboarding mode the drawer is locked for the
 * whole visit.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.db.tables.UserTable;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.PeopleMatchingFragment;
import me.welretor.ui.itemlists.CUsersListFragment;

/**
 * People matching: the user picks interest groups, then sees their matches (the users of group 0).
 * In the onboarding flow (drawer locked) it finishes with RESULT_OK once the groups are saved.
 */
public class PeopleMatchingFragmentActivity extends BaseNavigationDrawerFragmentActivity {

	private static final String IS_ONBOARDING = "isOnboarding";

	public static Intent createIntent(Context context, boolean isOnboarding) {
		return new Intent(context, PeopleMatchingFragmentActivity.class).putExtra(IS_ONBOARDING, isOnboarding);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isOnboarding()) {
			// The drawer is locked during onboarding so the user cannot leave the flow through it.
			lockNavDrawer();
		}
	}

	@Override
	protected Fragment onCreatePane() {
		Bundle args = new Bundle();
		// "_uri" points the users list at .../group/0. The sync method name is the refresh call
		// that list makes.
		args.putParcelable("_uri", UserTable.CONTENT_URI.buildUpon().appendPath("group").appendPath("0").build());
		args.putString(CUsersListFragment.ARG_SYNC_METHOD, "getUserMatches");
		CUsersListFragment matches = new CUsersListFragment();
		matches.setArguments(args);
		// The matches fragment is built here but only handed over; the picker decides when to show
		// it.
		PeopleMatchingFragment fragment = PeopleMatchingFragment.createFragment(isOnboarding());
		fragment.setContinueToFragment(matches);
		return fragment;
	}

	private boolean isOnboarding() {
		// A missing extra counts as not onboarding.
		return getIntent().getBooleanExtra(IS_ONBOARDING, false);
	}
}

/*
 * Shows a user's connections under an action bar drop-down. The base class takes the entries from
 * createNavigationList and the first fragment from onCreatePane, which shows "following".
 * onNavigationItemSelected replaces it with a new CUsersListFragment for the chosen side.
 * mSelectedPosition holds the shown entry and is saved under "selected", so it survives
 * recreation.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import me.welretor.R;
import me.welretor.activity.BaseListNavigationActivity;
import me.welretor.ui.itemlists.CUsersListFragment;

/**
 * A user's connections, switched in the action bar between the users they follow and the users
 * following them.
 */
public class ConnectionsFragmentActivity extends BaseListNavigationActivity {

	private static final String USER_ID = "user_id";
	private int mSelectedPosition;

	public static Intent createConnectionsActivityIntent(String userId, Context context) {
		return new Intent(context, ConnectionsFragmentActivity.class).putExtra(USER_ID, userId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The field is restored before the drop-down is reselected. If that call triggers
			// onNavigationItemSelected, the position already matches and no fragment is replaced.
			mSelectedPosition = savedInstanceState.getInt("selected", 0);
			getFlockActionBar().setSelectedNavigationItem(mSelectedPosition);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selected", mSelectedPosition);
	}

	@Override
	protected Fragment onCreatePane() {
		// Position 0 is "following", so the first pane is built with followers = false.
		return createConnectionsFragment(false);
	}

	private Fragment createConnectionsFragment(boolean followers) {
		Fragment fragment = new CUsersListFragment();
		Bundle args = new Bundle();
		// The user id comes from the launching intent. It is null if the activity was started
		// without it.
		args.putString(CUsersListFragment.ARG_CONNECTIONS_OF, getIntent().getStringExtra(USER_ID));
		args.putBoolean(CUsersListFragment.ARG_FOLLOWERS, followers);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public ArrayList<HashMap<String, Object>> createNavigationList() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// The order matters: index 0 is following and index 1 is followers, which is what the
		// itemPosition == 1 check relies on.
		for (int title : new int[] { R.string.following, R.string.followers }) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("TITLE", getString(title));
			list.add(item);
		}
		return list;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Reselecting the current entry does nothing, so the shown list is not rebuilt needlessly.
		if (itemPosition != mSelectedPosition) {
			mSelectedPosition = itemPosition;
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.root_container, createConnectionsFragment(itemPosition == 1)).commit();
		}
		// The selection is always reported as handled.
		return true;
	}
}

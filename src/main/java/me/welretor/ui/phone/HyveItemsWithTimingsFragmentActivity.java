/*
 * Hosts a BaseItemsListFragment in the drawer screen and replaces the action bar title with the
 * TITLE extra when there is one.
 */
package me.welretor.ui.phone;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.itemlists.BaseItemsListFragment;

/**
 * The items of a list (extra "ARGS" = list id, "TITLE"). Opened with "isUpdate" it is a picker:
 * the chosen item is returned under "item".
 */
public class HyveItemsWithTimingsFragmentActivity extends BaseNavigationDrawerFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("TITLE");
		// Without a TITLE extra, the title set by the base class stays.
		if (title != null) {
			getFlockActionBar().setTitle(title);
		}
	}

	@Override
	protected Fragment onCreatePane() {
		return new BaseItemsListFragment();
	}
}

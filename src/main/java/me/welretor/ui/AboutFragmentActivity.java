/*
 * Drawer activity whose only pane is a new AboutFragment.
 */
package me.welretor.ui;

import android.support.v4.app.Fragment;

/**
 * Drawer screen showing the About page (AboutFragment).
 */
public class AboutFragmentActivity extends BaseNavigationDrawerFragmentActivity {

	@Override
	protected Fragment onCreatePane() {
		return new AboutFragment();
	}
}

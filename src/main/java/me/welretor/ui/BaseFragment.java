/*
 * Helpers through which content fragments set the title and navigation mode of the host activity's
 * action bar. Each does nothing when the fragment is detached or the activity has no action bar.
 * onBackButtonPressed returns false by default, meaning Back was not handled.
 */
package me.welretor.ui;

import android.app.ActionBar;
import android.support.v4.app.Fragment;

/**
 * Base of the app's content fragments: action bar access for the hosting activity and the Back
 * hook that BaseFragmentActivity routes to the fragment in root_container.
 */
public class BaseFragment extends Fragment {

	public ActionBar getFlockActionBar() {
		return getActivity() == null ? null : getActivity().getActionBar();
	}

	public void setFlockActionBarTitle(int titleRes) {
		setFlockActionBarTitle(getString(titleRes));
	}

	public void setFlockActionBarTitle(String title) {
		ActionBar actionBar = getFlockActionBar();
		// Only a fragment with a true user visible hint sets the title, so a page that is off
		// screen in a pager does not overwrite the title of the one in view.
		if (actionBar != null && getUserVisibleHint()) {
			actionBar.setTitle(title);
		}
	}

	public void informActionBarModeChange(int navigationMode) {
		changeActionBarMode(getFlockActionBar(), navigationMode);
	}

	/**
	 * Package-private and static so that BaseListFragment shares the same rule.
	 */
	static void changeActionBarMode(ActionBar actionBar, int navigationMode) {
		// The tabs of the main screen belong to the activity; a page cannot switch them off.
		if (actionBar != null && actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS) {
			actionBar.setNavigationMode(navigationMode);
		}
	}

	protected void setFlockContentPadding() {
		// Only drawer activities adjust padding; under any other host this does nothing.
		if (getActivity() instanceof BaseNavigationDrawerFragmentActivity) {
			((BaseNavigationDrawerFragmentActivity) getActivity()).setContentFramePadding();
		}
	}

	/**
	 * Return true to consume Back; the default false leaves it to the activity.
	 */
	public boolean onBackButtonPressed(int keyCode) {
		return false;
	}
}

/*
 * Supplies the session screen's tab pages from fragments handed in by the caller, with two or
 * three tabs depending on hasPolls.
 */
package me.welretor.ui.agenda.details;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.ui.views.parallexedtabs.StickyPagerAdapter;
import me.welretor.ui.views.parallexedtabs.StickyScrollListener;

/**
 * The session's tabs: About, Activity and, when the session has polls, Polls.
 */
public class SessionDetailsViewPagerAdapter extends StickyPagerAdapter {

	/**
	 * Titles are looked up by position. Polls is last, so leaving it out in the two-tab case keeps
	 * titles 0 and 1 aligned with About and Activity.
	 */
	private static final int[] TITLES = { R.string.about, R.string.session_tab_activity, R.string.session_tab_polls };

	private final Fragment[] mFragments;

	public SessionDetailsViewPagerAdapter(FragmentManager fm, StickyScrollListener scrollListener,
			SessionAboutFragment aboutFragment, SessionActivityFragment activityFragment,
			SessionPollListFragment pollListFragment, boolean hasPolls) {
		super(fm, scrollListener);
		// When there are no polls, the passed poll fragment is never used, and getCount returns 2.
		mFragments = hasPolls ? new Fragment[] { aboutFragment, activityFragment, pollListFragment }
				: new Fragment[] { aboutFragment, activityFragment };
	}

	@Override
	protected Fragment getPagerFragment(int position) {
		return mFragments[position];
	}

	@Override
	public int getCount() {
		return mFragments.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The title is resolved through the application instance, so this works without an
		// activity context.
		return WelreTorApplication.getInstance().getString(TITLES[position]);
	}
}

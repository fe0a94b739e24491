/*
 * Fragment pager adapter that hands its listener to each page as the pager sets it up; subclasses
 * only supply pages by position.
 */
package me.welretor.ui.views.parallexedtabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

/**
 * Pager adapter whose pages that are StickyFragmentHelpers report their scrolling to the given
 * listener (also pages the FragmentManager restored).
 */
public abstract class StickyPagerAdapter extends FragmentStatePagerAdapter {

	private final StickyScrollListener mScrollListener;

	public StickyPagerAdapter(FragmentManager fm, StickyScrollListener scrollListener) {
		super(fm);
		mScrollListener = scrollListener;
	}

	protected abstract Fragment getPagerFragment(int position);

	@Override
	public Fragment getItem(int position) {
		return getPagerFragment(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The parent returns a fragment the FragmentManager already holds when one exists and
		// calls getItem only otherwise. Hooking here, not in getItem, therefore reaches both kinds
		// of page.
		Object fragment = super.instantiateItem(container, position);
		if (fragment instanceof StickyFragmentHelper) {
			((StickyFragmentHelper) fragment).setFragmentScrollListener(mScrollListener);
		}
		return fragment;
	}
}

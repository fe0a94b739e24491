/*
 * Lets the sticky tab code hand a page the shared scroll listener and scroll the page so it agrees
 * with where the tabs sit.
 */
package me.welretor.ui.views.parallexedtabs;

import android.widget.ScrollView;

/**
 * A page under sticky tabs: it reports its scrolling and can be scrolled to match the tabs.
 */
public interface StickyFragmentHelper {

	void setFragmentScrollListener(StickyScrollListener scrollListener);

	/**
	 * @return the page's scroll view, or null when the page scrolls a list
	 */
	ScrollView getScrollView();

	/**
	 * @param tabY the tabs' offset from their resting place (0 or less); the page scrolls to -tabY
	 */
	void syncScroll(float tabY);
}

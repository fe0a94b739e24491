/*
 * A single call, hideViewPager, through which others ask for the pager to be hidden.
 */
package me.welretor.ui;

/**
 * Implemented by activities whose content is a tab pager that a full-screen pane can replace.
 */
public interface ViewPagerCallbacks {
	void hideViewPager();
}

/*
 * Receives scroll offsets from pages so the sticky header can follow.
 */
package me.welretor.ui.views.parallexedtabs;

/**
 * Told how far (in pixels, positive) the page the user scrolls has moved from its top.
 */
public interface StickyScrollListener {

	void onScrollChanged(float scrollY);
}

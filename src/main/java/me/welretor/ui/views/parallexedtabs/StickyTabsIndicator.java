/*
 * Follows page scrolling by sliding up through its translation. The slide stays between the rest
 * position and the point where only the last child is visible.
 */
package me.welretor.ui.views.parallexedtabs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Header laid over a pager whose last child (the tabs) sticks to the top: the header moves up with
 * the page's scrolling until only the last child is left showing. Pages start with a spacer as
 * tall as this view.
 */
public class StickyTabsIndicator extends LinearLayout {

	public StickyTabsIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * @param scroll how far the page has scrolled (positive)
	 */
	public void moveToYCoordinate(float scroll) {
		int stickyHeight = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getHeight() : 0;
		float maxScroll = Math.max(0, getHeight() - stickyHeight);
		// With a height of 300 and a last child 100 tall, the limit is 200: a scroll of 250 gives
		// -200, and a scroll of -10 gives 0.
		setTranslationY(-Math.max(0, Math.min(scroll, maxScroll)));
	}

	/**
	 * @return the current offset of the header, 0 or less
	 */
	public float getCurrentIndicatorScroll() {
		return getTranslationY();
	}
}

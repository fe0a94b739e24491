/*
 * A listener set with setScrollListener gets the new top offset on each scroll change.
 */
package me.welretor.ui.views.parallexedtabs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports the user's scrolling to a StickyScrollListener. Scrolling asked for in
 * code (scrollTo, as syncScroll does) is not reported, so pages kept in step don't move the tabs.
 */
public class ObservableScrollView extends ScrollView {

	private StickyScrollListener mScrollListener;
	private boolean mScrollingInCode;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollListener(StickyScrollListener scrollListener) {
		mScrollListener = scrollListener;
	}

	@Override
	public void scrollTo(int x, int y) {
		// onScrollChanged runs inside super.scrollTo, so the flag is up exactly while that change
		// is reported and is cleared before returning.
		mScrollingInCode = true;
		super.scrollTo(x, y);
		mScrollingInCode = false;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollListener != null && !mScrollingInCode) {
			// Only the top offset t is passed on.
			mScrollListener.onScrollChanged(t);
		}
	}
}

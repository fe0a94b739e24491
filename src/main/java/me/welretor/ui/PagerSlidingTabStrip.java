/*
 * Builds one equal-width TextView per adapter page inside a horizontal LinearLayout and paints a
 * bar under them in onDraw. setViewPager must run before the strip shows anything: it registers
 * the strip as the pager's listener and creates the tabs. onPageScrolled then stores the page and
 * fraction that onDraw uses to slide the bar between two tabs. onPageSelected bolds the new tab
 * and scrolls it into view. The style setters keep their values in fields that updateTabStyles
 * reapplies to every tab, so a setter called before or after setViewPager both take effect.
 */
package me.welretor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page title of a ViewPager, with a line in the theme colour under the
 * selected tab that follows the pager's scrolling. A tap on a tab selects its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	/**
	 * Child i is the tab of page i; onDraw and onPageSelected find tabs by that index.
	 */
	private final LinearLayout mTabsContainer;
	private final Paint mIndicatorPaint = new Paint();
	private final int mIndicatorHeight;
	private final int mTabPadding;
	private ViewPager mViewPager;
	/**
	 * Page whose tab the bar starts from; mCurrentPositionOffset, from 0 up to but not including
	 * 1, is how far the bar has moved toward the next tab.
	 */
	private int mCurrentPosition;
	private float mCurrentPositionOffset;
	private int mTextColor;
	private Typeface mTypeface;
	private int mTypefaceStyle = Typeface.NORMAL;
	private int mTextSize;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Filling the viewport lets a few weighted tabs stretch across the whole width.
		// setWillNotDraw(false) is needed, or onDraw would be skipped and no bar drawn.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Converted to pixels once with the current display metrics: a 3 dp bar, 16 dp side
		// padding and 14 sp text.
		mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		mTabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
	}

	public void setThemeColor(int color) {
		mIndicatorPaint.setColor(color);
		invalidate();
	}

	public void setTextColor(int color) {
		mTextColor = color;
		updateTabStyles();
	}

	public void setTypeface(Typeface typeface, int style) {
		mTypeface = typeface;
		mTypefaceStyle = style;
		updateTabStyles();
	}

	public void setTextSize(int textSizePx) {
		mTextSize = textSizePx;
		updateTabStyles();
	}

	public void setViewPager(ViewPager pager) {
		if (mViewPager != null) {
			// The old pager is detached first so its scrolling no longer moves this strip.
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = pager;
		pager.addOnPageChangeListener(this);
		mTabsContainer.removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// Copied into a final local so each click listener keeps its own page index.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(mTabPadding, 0, mTabPadding, 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 gives every tab the same share of the row.
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		mCurrentPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			tab.setTextColor(mTextColor);
			// The selected tab is always bold; the style from setTypeface applies only to the
			// others.
			tab.setTypeface(mTypeface, i == mCurrentPosition ? Typeface.BOLD : mTypefaceStyle);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = mTabsContainer.getChildAt(mCurrentPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		// Worked example: with the current tab at 0 to 100, the next at 100 to 220 and offset 0.5,
		// the bar spans 50 to 160. On the last page there is no next tab, and the bar stays put.
		View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
		if (next != null && mCurrentPositionOffset > 0f) {
			left += (next.getLeft() - left) * mCurrentPositionOffset;
			right += (next.getRight() - right) * mCurrentPositionOffset;
		}
		// The bar sits on the bottom edge of the view and is mIndicatorHeight pixels tall.
		canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPosition = position;
		mCurrentPositionOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPosition = position;
		mCurrentPositionOffset = 0f;
		updateTabStyles();
		View tab = mTabsContainer.getChildAt(position);
		if (tab != null) {
			// Scrolls so that the selected tab's left edge meets the strip's left edge.
			smoothScrollTo(tab.getLeft(), 0);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

/*
 * Draws the previous, current and next page titles of a ViewPager and follows it as a page-change
 * listener. onDraw reads the titles from the pager's adapter on every draw. onPageSelected, or a
 * tap on an outer third, updates mCurrentPage and redraws. setViewPager must be called before
 * setCurrentItem.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the title of the pager's current page in the middle, with the previous and next titles
 * at the sides and a footer line under it. A tap on a side title turns the page.
 */
public class TitlePageIndicator extends View implements ViewPager.OnPageChangeListener {

	public enum IndicatorStyle {
		None, Triangle
	}

	private ViewPager mViewPager;
	private int mCurrentPage;
	private IndicatorStyle mFooterIndicatorStyle = IndicatorStyle.None;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFooterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Both colours start at 0. Because onDraw sets the alpha after the colour, an unset colour
	 * draws black: opaque in the middle, half transparent at the sides.
	 */
	private int mTextColor;
	private int mSelectedColor;
	private final float mFooterHeight;
	private final Path mPath = new Path();

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// At a scaled density of 2 the text is 30px and the 4dp footer is 8px.
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mFooterHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
	}

	public void setFooterIndicatorStyle(IndicatorStyle style) {
		mFooterIndicatorStyle = style;
		invalidate();
	}

	public void setFooterColor(int color) {
		mFooterPaint.setColor(color);
		invalidate();
	}

	public void setTextColor(int color) {
		mTextColor = color;
		invalidate();
	}

	public void setSelectedColor(int color) {
		mSelectedColor = color;
		invalidate();
	}

	public void setViewPager(ViewPager viewPager) {
		// Detaches from the previous pager, so only the new one drives the current page.
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = viewPager;
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = viewPager.getCurrentItem();
		invalidate();
	}

	public void notifyDataSetChanged() {
		// Titles are fetched from the adapter on each draw, so a redraw is enough to show changed
		// data.
		invalidate();
	}

	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	private CharSequence getTitle(int position) {
		PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
		// Null means there is no page at that position, while a page without a title gives an
		// empty string. onDraw and onTouchEvent rely on null to skip the missing side at the first
		// or last page.
		if (adapter == null || position < 0 || position >= adapter.getCount()) {
			return null;
		}
		CharSequence title = adapter.getPageTitle(position);
		return title == null ? "" : title;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With 30px text and an 8px footer this asks for 76px, which resolveSize fits to the
		// height spec.
		int height = (int) (mTextPaint.getTextSize() * 2 + mFooterHeight * 2);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		// Ascent is negative, so subtracting half of descent plus ascent centres the glyphs in the
		// space above the footer band.
		float baseline = (getHeight() - mFooterHeight * 2) / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
		for (int offset = -1; offset <= 1; offset++) {
			CharSequence title = getTitle(mCurrentPage + offset);
			if (title != null) {
				mTextPaint.setColor(offset == 0 ? mSelectedColor : mTextColor);
				mTextPaint.setFakeBoldText(offset == 0);
				// The alpha must be set after setColor, because setColor replaces it.
				mTextPaint.setAlpha(offset == 0 ? 255 : 128);
				String text = title.toString();
				// Titles are centre aligned, so in a 300px view their middles fall at 50, 150 and
				// 250.
				float x = width / 2 + offset * width / 3;
				canvas.drawText(text, x, baseline, mTextPaint);
			}
		}
		float bottom = getHeight();
		canvas.drawRect(0, bottom - mFooterHeight / 2, width, bottom, mFooterPaint);
		if (mFooterIndicatorStyle == IndicatorStyle.Triangle) {
			mPath.reset();
			mPath.moveTo(width / 2, bottom - mFooterHeight * 2);
			mPath.lineTo(width / 2 + mFooterHeight * 2, bottom);
			mPath.lineTo(width / 2 - mFooterHeight * 2, bottom);
			mPath.close();
			canvas.drawPath(mPath, mFooterPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true also for ACTION_DOWN is what makes the view receive the ACTION_UP of the
		// same gesture.
		if (mViewPager == null || event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		if (event.getX() < getWidth() / 3f && getTitle(mCurrentPage - 1) != null) {
			setCurrentItem(mCurrentPage - 1);
		} else if (event.getX() > getWidth() * 2 / 3f && getTitle(mCurrentPage + 1) != null) {
			setCurrentItem(mCurrentPage + 1);
		}
		return true;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

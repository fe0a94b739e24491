/*
 * Stand-in for AndroidSlidingUpPanel 2.0.x (com.sothree.slidinguppanel), whose 2.0 API is not served.
 * Two children: the main content and a panel that slides up over it (overlayed) or above it. The panel
 * is collapsed (panel height shows), anchored, expanded or hidden; the slide offset runs from 0
 * (expanded) to 1 (collapsed). The calls move it at once; dragging the drag view moves it with the
 * finger and settles on the nearest state.
 */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingUpPanelLayout extends ViewGroup {

	public interface PanelSlideListener {
		void onPanelSlide(View panel, float slideOffset);

		void onPanelCollapsed(View panel);

		void onPanelExpanded(View panel);

		void onPanelAnchored(View panel);

		void onPanelHidden(View panel);
	}

	private enum State {
		EXPANDED, ANCHORED, COLLAPSED, HIDDEN
	}

	private final int mTouchSlop;
	private int mPanelHeight;
	private float mAnchorPoint = 1f;
	private boolean mOverlayed;
	private int mCoveredFadeColor;
	private Drawable mShadowDrawable;
	private View mDragView;
	private boolean mDragViewTouchEvents;
	private PanelSlideListener mPanelSlideListener;

	private State mState = State.COLLAPSED;
	private float mSlideOffset = 1f;

	private boolean mCanDrag;
	private boolean mIsDragging;
	private float mDownY;
	private int mDownTop;

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	public void setPanelHeight(int height) {
		mPanelHeight = height;
		requestLayout();
	}

	/**
	 * Fraction of the slide range the anchored panel is raised (0.5 = half way).
	 */
	public void setAnchorPoint(float anchorPoint) {
		mAnchorPoint = anchorPoint;
	}

	public void setOverlayed(boolean overlayed) {
		mOverlayed = overlayed;
		requestLayout();
	}

	public void setCoveredFadeColor(int color) {
		mCoveredFadeColor = color;
		invalidate();
	}

	public void setShadowDrawable(Drawable drawable) {
		mShadowDrawable = drawable;
		invalidate();
	}

	public void setDragView(View dragView) {
		mDragView = dragView;
	}

	public void setEnableDragViewTouchEvents(boolean enabled) {
		mDragViewTouchEvents = enabled;
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		mPanelSlideListener = listener;
	}

	public boolean isPanelExpanded() {
		return mState == State.EXPANDED;
	}

	public boolean isPanelAnchored() {
		return mState == State.ANCHORED;
	}

	public boolean expandPanel() {
		return setState(State.EXPANDED);
	}

	public boolean anchorPanel() {
		return setState(State.ANCHORED);
	}

	/**
	 * A hidden panel stays hidden.
	 */
	public boolean collapsePanel() {
		return mState != State.HIDDEN && setState(State.COLLAPSED);
	}

	public boolean hidePanel() {
		return setState(State.HIDDEN);
	}

	private View getPanel() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	private float offsetOf(State state) {
		return state == State.EXPANDED ? 0f : state == State.ANCHORED ? 1f - mAnchorPoint : 1f;
	}

	private boolean setState(State state) {
		if (mState == state && mSlideOffset == offsetOf(state)) {
			return false;
		}
		mState = state;
		mSlideOffset = offsetOf(state);
		placePanel();
		View panel = getPanel();
		if (mPanelSlideListener != null) {
			if (state != State.HIDDEN) {
				mPanelSlideListener.onPanelSlide(panel, mSlideOffset);
			}
			switch (state) {
				case EXPANDED:
					mPanelSlideListener.onPanelExpanded(panel);
					break;
				case ANCHORED:
					mPanelSlideListener.onPanelAnchored(panel);
					break;
				case COLLAPSED:
					mPanelSlideListener.onPanelCollapsed(panel);
					break;
				default:
					mPanelSlideListener.onPanelHidden(panel);
			}
		}
		return true;
	}

	private int getSlideRange() {
		View panel = getPanel();
		return panel == null ? 0 : Math.max(0, panel.getMeasuredHeight() - mPanelHeight);
	}

	private int computePanelTop(float slideOffset) {
		int bottom = getMeasuredHeight() - getPaddingBottom();
		if (mState == State.HIDDEN) {
			return bottom;
		}
		return bottom - mPanelHeight - (int) ((1f - slideOffset) * getSlideRange());
	}

	private void placePanel() {
		View panel = getPanel();
		if (panel != null && getHeight() > 0) {
			panel.offsetTopAndBottom(computePanelTop(mSlideOffset) - panel.getTop());
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width and height are taken from the specs whatever their mode, and any number of
		// children is measured, whereas the library throws unless both are exact and there are
		// exactly two children.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		int contentHeight = height - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childHeight;
			if (i == 0) {
				childHeight = MeasureSpec.makeMeasureSpec(mOverlayed ? contentHeight : contentHeight - mPanelHeight, MeasureSpec.EXACTLY);
			} else if (child.getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
				childHeight = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST);
			} else if (child.getLayoutParams().height >= 0) {
				childHeight = MeasureSpec.makeMeasureSpec(child.getLayoutParams().height, MeasureSpec.EXACTLY);
			} else {
				childHeight = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY);
			}
			child.measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int top = i == 0 ? getPaddingTop() : computePanelTop(mSlideOffset);
			child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		if (child == getChildAt(0) && Color.alpha(mCoveredFadeColor) > 0 && mState != State.HIDDEN && mSlideOffset < 1f) {
			int alpha = (int) (Color.alpha(mCoveredFadeColor) * (1f - mSlideOffset));
			canvas.drawColor((alpha << 24) | (mCoveredFadeColor & 0xffffff));
		}
		return result;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		View panel = getPanel();
		if (mShadowDrawable != null && panel != null && panel.getVisibility() == VISIBLE) {
			int height = Math.max(mShadowDrawable.getIntrinsicHeight(), 0);
			mShadowDrawable.setBounds(panel.getLeft(), panel.getTop() - height, panel.getRight(), panel.getTop());
			mShadowDrawable.draw(canvas);
		}
	}

	private boolean isOverDragView(MotionEvent ev) {
		View panel = getPanel();
		if (panel == null || panel.getVisibility() != VISIBLE || mState == State.HIDDEN || getSlideRange() == 0) {
			return false;
		}
		View dragView = mDragView != null ? mDragView : panel;
		int[] location = new int[2];
		int[] own = new int[2];
		dragView.getLocationInWindow(location);
		getLocationInWindow(own);
		int x = (int) ev.getX() + own[0];
		int y = (int) ev.getY() + own[1];
		return x >= location[0] && x < location[0] + dragView.getWidth() && y >= location[1] && y < location[1] + dragView.getHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mCanDrag = isOverDragView(ev);
				mIsDragging = false;
				mDownY = ev.getY();
				mDownTop = computePanelTop(mSlideOffset);
				return mCanDrag && !mDragViewTouchEvents;
			case MotionEvent.ACTION_MOVE:
				mIsDragging = mCanDrag && Math.abs(ev.getY() - mDownY) > mTouchSlop;
				return mIsDragging;
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				return onInterceptTouchEvent(ev) || mCanDrag;
			case MotionEvent.ACTION_MOVE:
				if (mCanDrag && (mIsDragging || Math.abs(ev.getY() - mDownY) > mTouchSlop)) {
					mIsDragging = true;
					int range = getSlideRange();
					int top = Math.max(computePanelTop(0f), Math.min(computePanelTop(1f), mDownTop + (int) (ev.getY() - mDownY)));
					mSlideOffset = 1f - (computePanelTop(1f) - top) / (float) range;
					placePanel();
					if (mPanelSlideListener != null) {
						mPanelSlideListener.onPanelSlide(getPanel(), mSlideOffset);
					}
				}
				return mCanDrag;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsDragging) {
					// Only the position picks the state, and the panel jumps there, whereas the
					// library also weighs fling speed and slides. With the default anchor point 1,
					// the anchored offset equals the expanded one (0), so a drag released at
					// offset 0.3 ends expanded: 0.3 is nearer than 0.7 to collapsed, and the tie
					// with anchored keeps expanded.
					State nearest = State.COLLAPSED;
					for (State state : new State[] { State.EXPANDED, State.ANCHORED }) {
						if (Math.abs(offsetOf(state) - mSlideOffset) < Math.abs(offsetOf(nearest) - mSlideOffset)) {
							nearest = state;
						}
					}
					setState(nearest);
				}
				mIsDragging = false;
				mCanDrag = false;
				return true;
			default:
				return mCanDrag;
		}
	}
}

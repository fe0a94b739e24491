// Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout: a FrameLayout that starts a refresh when its
// content is pulled down from the top, and shows its header while pulling and refreshing.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import me.welretor.R;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

	/**
	 * A fixed distance here, while the library by default needs a pull of half the pullable view's
	 * height.
	 */
	private static final int REFRESH_DISTANCE_DP = 96;

	private final View mHeaderView;
	private final DefaultHeaderTransformer mHeaderTransformer;
	private final int mTouchSlop;
	private final float mRefreshDistance;
	private OnRefreshListener mListener;
	private boolean mPullable;
	private boolean mRefreshing;
	private boolean mIsBeingDragged;
	private float mInitialY;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.ptr_header, this, false);
		mHeaderTransformer = new DefaultHeaderTransformer(mHeaderView);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshDistance = REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density;
	}

	/**
	 * The library shows the header in the activity's window, over the action bar, while here it is
	 * a child of this layout.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added last, so the header is drawn over the content.
		addView(mHeaderView);
	}

	void setPullable(boolean pullable) {
		mPullable = pullable;
	}

	void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public DefaultHeaderTransformer getHeaderTransformer() {
		return mHeaderTransformer;
	}

	public View getHeaderView() {
		return mHeaderView;
	}

	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
		if (refreshing) {
			mHeaderTransformer.onRefreshStarted();
		} else {
			mHeaderTransformer.onReset();
		}
	}

	public void setRefreshComplete() {
		setRefreshing(false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handleTouch(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A down that no child took is kept, so a pull on the empty view still works.
		return handleTouch(ev) || (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mPullable && !mRefreshing);
	}

	private boolean handleTouch(MotionEvent ev) {
		if (!mPullable || mRefreshing) {
			return false;
		}
		float dy = ev.getY() - mInitialY;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialY = ev.getY();
				mIsBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mIsBeingDragged && dy > mTouchSlop && !canScrollUp(this)) {
					mIsBeingDragged = true;
				}
				if (mIsBeingDragged) {
					mHeaderTransformer.onPulled(dy >= mRefreshDistance);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy >= mRefreshDistance) {
						setRefreshing(true);
						if (mListener != null) {
							mListener.onRefreshStarted(this);
						}
					} else {
						mHeaderTransformer.onReset();
					}
					return true;
				}
				break;
		}
		return mIsBeingDragged;
	}

	/**
	 * True when a visible view under this one is scrolled away from its top.
	 */
	private boolean canScrollUp(View view) {
		if (view == mHeaderView || view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view != this && view.canScrollVertically(-1)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (canScrollUp(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}
}

/*
 * Each click flips the state, swaps the label and calls the matching listener method; with no
 * listener the label still changes.
 */
package me.welretor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import me.welretor.R;

/**
 * A "show less" / "show more" toggle that starts expanded and reports each change of state.
 */
public class CollapseButton extends TextView implements View.OnClickListener {

	public interface OnCollapseListener {
		void onExpand();

		void onCollapse();
	}

	/**
	 * Starts expanded, which matches the collapse label set in the constructor.
	 */
	private boolean mExpanded = true;
	private OnCollapseListener mListener;

	public CollapseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(R.string.collapse);
		setOnClickListener(this);
	}

	public void setOnCollapseListener(OnCollapseListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// The state flips first, so the callback named is the new state: a click from expanded
		// calls onCollapse.
		mExpanded = !mExpanded;
		setText(mExpanded ? R.string.collapse : R.string.expand);
		if (mListener != null) {
			if (mExpanded) {
				mListener.onExpand();
			} else {
				mListener.onCollapse();
			}
		}
	}
}

/*
 * Stacks an ImageView and a small ProgressBar, both centred, in a FrameLayout, and switches which
 * one is visible.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * An image button that shows a small spinner instead of its image while its action runs. It is
 * not clickable while the spinner shows.
 */
public class ButtonProgressBarView extends FrameLayout {

	private final ImageView mImageView;
	private final ProgressBar mProgressBar;

	public ButtonProgressBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both children are created in code, so layout XML supplies only the frame's own
		// attributes.
		mImageView = new ImageView(context);
		addView(mImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mProgressBar.setVisibility(View.GONE);
		addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setClickable(true);
	}

	/**
	 * Sets the image and its accessibility text; the view shows nothing until this is called.
	 */
	public void createImageViewButton(Drawable drawable, CharSequence contentDescription) {
		mImageView.setImageDrawable(drawable);
		mImageView.setContentDescription(contentDescription);
	}

	public void showProgress() {
		// Turning clicks off keeps taps from starting the action again while it runs.
		setClickable(false);
		// INVISIBLE rather than GONE keeps the image's space, so a wrap_content frame does not
		// shrink to the spinner's size.
		mImageView.setVisibility(View.INVISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	public void showButton() {
		mProgressBar.setVisibility(View.GONE);
		mImageView.setVisibility(View.VISIBLE);
		setClickable(true);
	}
}

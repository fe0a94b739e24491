/*
 * Wraps a Button and a centred ProgressBar in a FrameLayout. setData builds a state background
 * from one colour, and showProgress and hideProgress switch between text and spinner without
 * changing the button's size.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A full-width button in a given colour that can swap its text for a progress spinner.
 */
public class ColoredButton extends FrameLayout {

	private final Button mButton;
	private final ProgressBar mProgressBar;

	public ColoredButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mButton = new Button(context);
		// Text is always white; only the background follows the given colour.
		mButton.setTextColor(Color.WHITE);
		addView(mButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mProgressBar = new ProgressBar(context);
		mProgressBar.setIndeterminate(true);
		mProgressBar.setVisibility(View.GONE);
		addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/**
	 * @param color a colour value (not a resource id); pressed and disabled states are derived from it
	 */
	public void setData(String text, int color, View.OnClickListener listener) {
		mButton.setText(text);
		// StateListDrawable uses the first state that matches, so pressed wins over disabled, and
		// the empty state set placed last acts as the default.
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(darken(color)));
		background.addState(new int[] { -android.R.attr.state_enabled }, new ColorDrawable(Color.LTGRAY));
		background.addState(new int[0], new ColorDrawable(color));
		mButton.setBackgroundDrawable(background);
		mButton.setOnClickListener(listener);
	}

	private static int darken(int color) {
		// Scales each channel to 80% with integer division and keeps alpha; for 0xFF3366CC, red 51
		// becomes 40, green 102 becomes 81 and blue 204 becomes 163.
		return Color.argb(Color.alpha(color), Color.red(color) * 4 / 5, Color.green(color) * 4 / 5, Color.blue(color) * 4 / 5);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The inner Button must be disabled too, because it draws the disabled background and
		// receives the clicks.
		mButton.setEnabled(enabled);
	}

	public void showProgress() {
		// A text scale of 0 hides the text but keeps the button's size, so the spinner sits over a
		// button of the same size.
		mButton.setTextScaleX(0f);
		// Stops clicks without disabling the button, so the background keeps its colour instead of
		// turning grey.
		mButton.setClickable(false);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	public void hideProgress() {
		mButton.setTextScaleX(1f);
		mButton.setClickable(true);
		mProgressBar.setVisibility(View.GONE);
	}
}

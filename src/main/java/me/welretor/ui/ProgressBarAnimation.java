/*
 * Each animation frame calls applyTransformation, which moves the bar's progress in a straight
 * line from the start value to the end value.
 */
package me.welretor.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

/**
 * Animates a ProgressBar's progress from one value to another.
 */
public class ProgressBarAnimation extends Animation {

	private final ProgressBar mProgressBar;
	private final float mFrom;
	private final float mTo;

	public ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
		mProgressBar = progressBar;
		mFrom = from;
		mTo = to;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// For example, from 20 to 80 at time 0.5 gives 50; the int cast truncates toward zero.
		mProgressBar.setProgress((int) (mFrom + (mTo - mFrom) * interpolatedTime));
	}
}

/*
 * Each call reads the current primary colour again, so calling it after the event changes repaints
 * the bar. The activity must have an action bar.
 */
package me.welretor.util;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

import me.welretor.ui.util.UIUtils;

/**
 * Paints an activity's action bar, including its stacked tab bar, in the event's primary colour.
 */
public class CustomColorPainter {

	private final Activity mActivity;

	public CustomColorPainter(Activity activity) {
		mActivity = activity;
	}

	public void colorAllActionBarDrawables() {
		ActionBar actionBar = mActivity.getActionBar();
		int color = UIUtils.getPrimaryColor(mActivity);
		actionBar.setBackgroundDrawable(new ColorDrawable(color));
		actionBar.setStackedBackgroundDrawable(new ColorDrawable(color));
	}
}

/*
 * Mutable holder with public fields; both start null until set.
 */
package me.welretor.views;

import android.graphics.drawable.Drawable;

/**
 * One row of SubtitleWithTextViews: its text and its left icon.
 */
public class SubtitleTextConfig {
	public CharSequence title;
	public Drawable icon;
}

/*
 * Exposes Preference's setIcon under the name setPrefIcon, for code that chooses the icon at
 * runtime.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Preference row with an icon set from code.
 */
public class IconPreference extends Preference {

	public IconPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPrefIcon(Drawable icon) {
		setIcon(icon);
	}
}

/*
 * Static, stateless view helpers shared by screens: colours, tinted drawables, dp conversion,
 * keyboard control, layout animation, card and divider styling, arrow rotations and upright
 * photos. The colour methods build on each other. getPrimaryColor takes the colour string
 * StateManager keeps and passes it through getCustomColor, which falls back to a colour resource.
 * getMediumOpacityPrimaryColor then makes that result half transparent.
 */
package me.welretor.ui.util;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import java.io.IOException;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.util.LogUtils;

import org.apache.commons.lang.StringUtils;

public class UIUtils {
	private static final String TAG = LogUtils.getTag(UIUtils.class);
	/**
	 * Length of each arrow turn, in milliseconds.
	 */
	private static final int ROTATION_DURATION = 300;

	/**
	 * The event's primary colour, or the default action bar colour.
	 */
	public static int getPrimaryColor(Context context) {
		return getCustomColor(StateManager.getPrimaryColor(context), R.color.action_bar_background, context);
	}

	/**
	 * The colour written as "#rrggbb", "#aarrggbb" or without "#", or the default colour resource
	 * when it is blank or can't be read.
	 */
	public static int getCustomColor(String color, int defaultColorRes, Context context) {
		if (StringUtils.isNotBlank(color)) {
			try {
				// Text without "#" gets one added, so "3366cc" parses as "#3366cc"; the trim
				// happens after the "#" check. Text that can't be parsed is logged and falls
				// through to the default.
				return Color.parseColor(color.startsWith("#") ? color.trim() : "#" + color.trim());
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "Not a colour: " + color);
			}
		}
		return context.getResources().getColor(defaultColorRes);
	}

	public static int getMediumOpacityPrimaryColor(Activity activity) {
		// Keeps the red, green and blue bytes and sets alpha to 0x80, about half opaque:
		// 0xff3366cc becomes 0x803366cc.
		return (getPrimaryColor(activity) & 0x00ffffff) | 0x80000000;
	}

	public static Drawable getStateListDrawable(int pressedColor, int defaultColor) {
		StateListDrawable drawable = new StateListDrawable();
		// StateListDrawable uses the first state set that matches, so pressed and selected come
		// first. The empty set matches every state and must stay last.
		drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressedColor));
		drawable.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(pressedColor));
		drawable.addState(new int[] {}, new ColorDrawable(defaultColor));
		return drawable;
	}

	/**
	 * Tints the shared drawable: every use of the resource shows the colour.
	 */
	public static Drawable colorImageDrawables(int drawableRes, Context context, int color) {
		Drawable drawable = context.getResources().getDrawable(drawableRes);
		drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		return drawable;
	}

	/**
	 * Tints a copy of the drawable, leaving other uses of the resource as they are.
	 */
	public static Drawable colorImageDrawablesAndMutate(int drawableRes, Context context, int color) {
		Drawable drawable = context.getResources().getDrawable(drawableRes).mutate();
		drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		return drawable;
	}

	public static int convertDPtoPX(int dp, Context context) {
		// At density 2, 8 dp gives 16 px; the result is rounded to the nearest pixel.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}

	public static int getActionBarHeight(Context context) {
		TypedValue value = new TypedValue();
		// Reads the theme's action bar size; a theme without that attribute yields 0.
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
			return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
		}
		return 0;
	}

	public static void hideKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		// Without a focused view there is no window token, so nothing is done.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static void showKeyboard(Context context, View view) {
		// The view takes focus first, because the keyboard is shown for the focused view.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void setAnimateLayoutTransitionChanges(ViewGroup viewGroup) {
		LayoutTransition transition = new LayoutTransition();
		// CHANGING is off by default; enabling it animates views whose bounds change for reasons
		// other than a child being added or removed.
		transition.enableTransitionType(LayoutTransition.CHANGING);
		viewGroup.setLayoutTransition(transition);
	}

	public static void setBaseCardViewAttributes(View view, Context context) {
		view.setBackgroundColor(context.getResources().getColor(R.color.card_background));
		int padding = convertDPtoPX(8, context);
		view.setPadding(padding, padding, padding, padding);
	}

	public static View createDivider(Context context) {
		View divider = new View(context);
		// The height is half a dp but at least 1 px: density 3 gives 3 / 2 = 1 px, and density 1
		// gives 0, which is raised to 1.
		divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.max(1, convertDPtoPX(1, context) / 2)));
		divider.setBackgroundColor(context.getResources().getColor(R.color.grey_color));
		return divider;
	}

	public static Animation getNormalToInvertedRotationAnimation() {
		return createRotation(0, 180);
	}

	public static Animation getInvertedToNormalRotationAnimation() {
		// Going from 180 to 360, rather than back to 0, keeps the arrow turning the same way.
		// setFillAfter keeps the end angle after the animation ends.
		return createRotation(180, 360);
	}

	private static Animation createRotation(float from, float to) {
		RotateAnimation rotation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotation.setDuration(ROTATION_DURATION);
		rotation.setFillAfter(true);
		return rotation;
	}

	/**
	 * Turns the bitmap upright as the picture file's EXIF orientation says.
	 */
	public static Bitmap correctImageOrientation(String path, Bitmap bitmap) {
		// With nothing to read or turn, the input is returned as it is.
		if (bitmap == null || path == null) {
			return bitmap;
		}
		int degrees;
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			default:
				// Normal, unknown or mirrored orientations return the same bitmap unchanged.
				return bitmap;
			}
		} catch (IOException e) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// A 90 or 270 degree turn swaps width and height in the new bitmap, and filtering smooths
		// the result. The input bitmap is left as it was.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}

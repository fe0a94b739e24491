/*
 * Stand-in for android-maps-utils' IconGenerator (com.google.maps.android.ui): draws a text in a white
 * bubble into a bitmap for a marker icon.
 */
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class IconGenerator {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mPadding;

	public IconGenerator(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(14 * density);
		mPadding = Math.round(8 * density);
	}

	/**
	 * A plain white rectangle here; the library's bubble also has a pointer below.
	 */
	public Bitmap makeIcon(String text) {
		Rect bounds = new Rect();
		mPaint.getTextBounds(text, 0, text.length(), bounds);
		Bitmap bitmap = Bitmap.createBitmap(bounds.width() + 2 * mPadding, bounds.height() + 2 * mPadding, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawText(text, mPadding - bounds.left, mPadding - bounds.top, mPaint);
		return bitmap;
	}
}

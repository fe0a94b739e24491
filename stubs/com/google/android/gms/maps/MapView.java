/*
 * Stand-in for Google Maps Android API v2's MapView (play-services-maps): an empty view that holds the
 * stand-in GoogleMap and passes taps to it.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final GoogleMap mMap;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mIsTap;

	public MapView(Context context) {
		super(context);
		mMap = new GoogleMap(this);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * The map is handed over on the next main loop turn.
	 */
	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(mMap);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				mDownY = event.getY();
				mIsTap = true;
				break;
			case MotionEvent.ACTION_MOVE:
				mIsTap &= Math.abs(event.getX() - mDownX) <= mTouchSlop && Math.abs(event.getY() - mDownY) <= mTouchSlop;
				break;
			case MotionEvent.ACTION_UP:
				if (mIsTap) {
					mMap.onTap(event.getX(), event.getY());
				}
				break;
			default:
				mIsTap = false;
		}
		return true;
	}
}

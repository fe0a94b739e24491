/*
 * Reports the start of each touch gesture on the wrapped map to an optional callback, then passes
 * the event on unchanged.
 */
package me.welretor.ui.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map and reports each touch that starts on it, before the map handles the touch.
 */
public class TouchableWrapper extends FrameLayout {

	public interface MapTouchCallback {
		void onMapTouch();
	}

	private MapTouchCallback mMapTouchCallback;

	public TouchableWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMapTouchCallback(MapTouchCallback mapTouchCallback) {
		mMapTouchCallback = mapTouchCallback;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, so a drag or pinch reports once. A null callback just skips
		// the report.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mMapTouchCallback != null) {
			mMapTouchCallback.onMapTouch();
		}
		// The event always reaches the map after the callback, and the parent's result is returned
		// so normal dispatch is kept.
		return super.dispatchTouchEvent(ev);
	}
}

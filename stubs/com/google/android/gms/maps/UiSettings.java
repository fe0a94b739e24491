/*
 * Stand-in for Google Maps Android API v2's UiSettings (play-services-maps): which map controls are on.
 */
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean mCompassEnabled = true;
	private boolean mZoomControlsEnabled = true;

	public boolean isCompassEnabled() {
		return mCompassEnabled;
	}

	public void setCompassEnabled(boolean enabled) {
		mCompassEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return mZoomControlsEnabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControlsEnabled = enabled;
	}
}

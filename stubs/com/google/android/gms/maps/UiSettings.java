/*
 * Stand-in for Google Maps Android API v2's UiSettings (play-services-maps): which map controls are on;
 * the stand-in map draws no controls.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	public void setCompassEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}

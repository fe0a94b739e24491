/*
 * Stand-in for Google Maps Android API v2's OnMapReadyCallback (play-services-maps).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}

/*
 * Stand-in for Google Maps Android API v2's PolygonOptions (play-services-maps): the stand-in map draws
 * no shapes, so it keeps none of them.
 */
package com.google.android.gms.maps.model;

public final class PolygonOptions {

	public PolygonOptions add(LatLng... points) {
		return this;
	}

	public PolygonOptions fillColor(int color) {
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		return this;
	}
}

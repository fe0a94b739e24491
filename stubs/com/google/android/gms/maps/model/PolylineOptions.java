/*
 * Stand-in for Google Maps Android API v2's PolylineOptions (play-services-maps).
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	private final List<LatLng> mPoints = new ArrayList<LatLng>();

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points) {
			mPoints.add(point);
		}
		return this;
	}

	/**
	 * Ignored, as are color and zIndex; the library keeps them.
	 */
	public PolylineOptions width(float width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}

	public PolylineOptions zIndex(float zIndex) {
		return this;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}
}

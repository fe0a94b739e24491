/*
 * Stand-in for Google Maps Android API v2's PolygonOptions (play-services-maps).
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolygonOptions {
	private final List<LatLng> mPoints = new ArrayList<LatLng>();

	public PolygonOptions add(LatLng... points) {
		mPoints.addAll(Arrays.asList(points));
		return this;
	}

	public PolygonOptions fillColor(int color) {
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		return this;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}
}

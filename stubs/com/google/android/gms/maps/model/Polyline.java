/*
 * Stand-in for Google Maps Android API v2's Polyline (play-services-maps): a line the map keeps until
 * it is removed.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<Polyline> mOwner;
	private final List<LatLng> mPoints;

	public Polyline(List<Polyline> owner, PolylineOptions options) {
		mOwner = owner;
		mPoints = new ArrayList<LatLng>(options.getPoints());
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}

	public void remove() {
		mOwner.remove(this);
	}
}

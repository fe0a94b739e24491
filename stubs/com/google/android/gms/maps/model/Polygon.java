/*
 * Stand-in for Google Maps Android API v2's Polygon (play-services-maps): a shape the map keeps until
 * it is removed.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
	private final List<Polygon> mOwner;
	private final List<LatLng> mPoints;
	private final int mFillColor;
	private final int mStrokeColor;

	public Polygon(List<Polygon> owner, PolygonOptions options) {
		mOwner = owner;
		mPoints = new ArrayList<LatLng>(options.getPoints());
		mFillColor = options.getFillColor();
		mStrokeColor = options.getStrokeColor();
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}

	public int getFillColor() {
		return mFillColor;
	}

	public int getStrokeColor() {
		return mStrokeColor;
	}

	public void remove() {
		mOwner.remove(this);
	}
}

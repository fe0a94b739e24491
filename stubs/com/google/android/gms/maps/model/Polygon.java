/*
 * Stand-in for Google Maps Android API v2's Polygon (play-services-maps): a shape the map keeps until
 * it is removed.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
	private final List<Polygon> mOwner;

	public Polygon(List<Polygon> owner, PolygonOptions options) {
		mOwner = owner;
	}

	public void remove() {
		mOwner.remove(this);
	}
}

/*
 * Stand-in for Google Maps Android API v2's Marker (play-services-maps): a marker the map keeps until
 * it is removed.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> mOwner;
	private final LatLng mPosition;
	private final String mTitle;

	public Marker(List<Marker> owner, MarkerOptions options) {
		mOwner = owner;
		mPosition = options.getPosition();
		mTitle = options.getTitle();
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * Ignored here; the library's marker shows the new icon.
	 */
	public void setIcon(BitmapDescriptor icon) {
	}

	public void remove() {
		mOwner.remove(this);
	}
}

/*
 * Stand-in for Google Maps Android API v2's LatLngBounds (play-services-maps): a rectangle from its
 * south-west to its north-east corner.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		if (southwest.latitude > northeast.latitude) {
			throw new IllegalArgumentException("southern latitude exceeds northern latitude (" + southwest.latitude + " > " + northeast.latitude + ")");
		}
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public LatLng getCenter() {
		double east = northeast.longitude < southwest.longitude ? northeast.longitude + 360.0 : northeast.longitude;
		return new LatLng((southwest.latitude + northeast.latitude) / 2.0, (southwest.longitude + east) / 2.0);
	}
}

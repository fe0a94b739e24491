/*
 * Stand-in for Google Maps Android API v2's VisibleRegion (play-services-maps): the part of the map
 * the view shows.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {
	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}

/*
 * Stand-in for Google Maps Android API v2's BitmapDescriptor (play-services-maps): a marker image; the
 * stand-in map draws none.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}

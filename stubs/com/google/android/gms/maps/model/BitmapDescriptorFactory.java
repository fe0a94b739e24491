/*
 * Stand-in for Google Maps Android API v2's BitmapDescriptorFactory (play-services-maps).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	/**
	 * Image ignored; the library's descriptor keeps it.
	 */
	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor();
	}

	public static BitmapDescriptor defaultMarker() {
		return new BitmapDescriptor();
	}
}

/*
 * Stand-in for Google Maps Android API v2's CameraUpdate (play-services-maps): a camera move, either to
 * a position or to fit bounds with a padding in pixels.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	final CameraPosition mPosition;
	final LatLngBounds mBounds;
	final int mPadding;

	CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
		mPosition = position;
		mBounds = bounds;
		mPadding = padding;
	}
}

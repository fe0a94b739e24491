/*
 * Stand-in for Google Maps Android API v2's Projection (play-services-maps): converts between map
 * points and the view's pixels for the camera at the time it was made (Web Mercator, 256 dp tiles).
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
	private final double mCenterX;
	private final double mCenterY;
	private final int mWidth;
	private final int mHeight;
	private final double mScale;

	Projection(CameraPosition camera, int width, int height, float density) {
		mCenterX = worldX(camera.target);
		mCenterY = worldY(camera.target);
		mWidth = width;
		mHeight = height;
		mScale = 256 * density * Math.pow(2, camera.zoom);
	}

	static double worldX(LatLng latLng) {
		return latLng.longitude / 360.0 + 0.5;
	}

	static double worldY(LatLng latLng) {
		double sin = Math.sin(Math.toRadians(latLng.latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static LatLng fromWorld(double x, double y) {
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), (x - 0.5) * 360.0);
	}

	LatLng fromScreen(double x, double y) {
		return fromWorld(mCenterX + (x - mWidth / 2.0) / mScale, mCenterY + (y - mHeight / 2.0) / mScale);
	}

	public Point toScreenLocation(LatLng location) {
		return new Point((int) Math.round((worldX(location) - mCenterX) * mScale + mWidth / 2.0),
				(int) Math.round((worldY(location) - mCenterY) * mScale + mHeight / 2.0));
	}

	/**
	 * Only latLngBounds is set, whereas the library's VisibleRegion also gives the four corner
	 * points.
	 */
	public VisibleRegion getVisibleRegion() {
		return new VisibleRegion(new LatLngBounds(fromScreen(0, mHeight), fromScreen(mWidth, 0)));
	}
}

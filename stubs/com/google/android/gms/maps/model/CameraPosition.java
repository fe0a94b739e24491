/*
 * Stand-in for Google Maps Android API v2's CameraPosition (play-services-maps): the camera's target
 * and zoom.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
	public final LatLng target;
	public final float zoom;

	private CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
		return new CameraPosition(target, zoom);
	}

	public static final class Builder {
		private LatLng mTarget;
		private float mZoom;

		public Builder target(LatLng target) {
			mTarget = target;
			return this;
		}

		public Builder zoom(float zoom) {
			mZoom = zoom;
			return this;
		}

		/**
		 * A missing target gives null here; the library's build throws.
		 */
		public CameraPosition build() {
			return new CameraPosition(mTarget, mZoom);
		}
	}
}

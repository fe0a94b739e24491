/*
 * Stand-in for Google Maps Android API v2's TileOverlayOptions (play-services-maps).
 */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
	private UrlTileProvider mTileProvider;

	public TileOverlayOptions tileProvider(UrlTileProvider tileProvider) {
		mTileProvider = tileProvider;
		return this;
	}

	public UrlTileProvider getTileProvider() {
		return mTileProvider;
	}
}

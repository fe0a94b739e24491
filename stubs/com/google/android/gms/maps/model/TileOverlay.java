/*
 * Stand-in for Google Maps Android API v2's TileOverlay (play-services-maps): a tile layer the map
 * keeps, shown or hidden.
 */
package com.google.android.gms.maps.model;

public final class TileOverlay {
	private final UrlTileProvider mTileProvider;
	private boolean mVisible = true;

	public TileOverlay(TileOverlayOptions options) {
		mTileProvider = options.getTileProvider();
	}

	public UrlTileProvider getTileProvider() {
		return mTileProvider;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}
}

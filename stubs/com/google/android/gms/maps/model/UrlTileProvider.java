/*
 * Stand-in for Google Maps Android API v2's UrlTileProvider (play-services-maps): names the image of
 * each tile; the stand-in map fetches and draws none.
 */
package com.google.android.gms.maps.model;

import java.net.URL;

public abstract class UrlTileProvider {
	public UrlTileProvider(int width, int height) {
	}

	public abstract URL getTileUrl(int x, int y, int zoom);
}

/*
 * Stand-in for android-maps-utils' MarkerManager (com.google.maps.android): groups of markers on one
 * map that are cleared together.
 */
package com.google.maps.android;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class MarkerManager {
	private final GoogleMap mMap;

	public MarkerManager(GoogleMap map) {
		mMap = map;
	}

	public Collection newCollection() {
		return new Collection();
	}

	public class Collection {
		private final List<Marker> mMarkers = new ArrayList<Marker>();

		public Marker addMarker(MarkerOptions options) {
			Marker marker = mMap.addMarker(options);
			mMarkers.add(marker);
			return marker;
		}

		public void clear() {
			for (Marker marker : mMarkers) {
				marker.remove();
			}
			mMarkers.clear();
		}
	}
}

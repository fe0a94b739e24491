/*
 * Creates a MapView in onCreateView and hands its GoogleMap to the listener once the map is ready.
 * The listener is read only when the map-ready callback arrives, so it must be set before then or
 * this map is never delivered.
 */
package me.welretor.ui.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * Support-library fragment holding a map view. The listener gets the map once it is ready.
 */
public class DDSupportMapFragment extends Fragment {

	public interface OnMapCreatedListener {
		void onMapCreated(GoogleMap googleMap);
	}

	private OnMapCreatedListener mMapCreatedListener;

	/**
	 * A listener set after the map is ready does not receive that map.
	 */
	public void setMapCreatedListener(OnMapCreatedListener mapCreatedListener) {
		mMapCreatedListener = mapCreatedListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MapView mapView = new MapView(getActivity());
		// The map arrives later, on the main thread, after onCreateView has already returned the
		// view.
		mapView.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				// A fragment restored by the system has no listener; the screen adds a new one.
				if (mMapCreatedListener != null && isAdded()) {
					mMapCreatedListener.onMapCreated(googleMap);
				}
			}
		});
		return mapView;
	}
}

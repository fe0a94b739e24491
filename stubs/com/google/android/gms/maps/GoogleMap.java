/*
 * Stand-in for Google Maps Android API v2's GoogleMap (play-services-maps), which needs Google Play
 * services. It renders nothing: it keeps what the app adds (markers, polygons, polylines, tile
 * overlays), moves its camera at once (the camera-change listener runs on the next main loop turn)
 * and turns taps on its MapView into marker, info-window and map clicks.
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NONE = 0;

	private static final float MIN_ZOOM = 2f;
	private static final float MAX_ZOOM = 21f;
	private static final int TAP_RADIUS_DP = 24;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	/**
	 * Empty here, while the real interface declares onFinish and onCancel, which the real
	 * animateCamera calls when a move ends or is cut short.
	 */
	public interface CancelableCallback {
	}

	private final View mView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<Polygon> mPolygons = new ArrayList<Polygon>();
	private final List<Polyline> mPolylines = new ArrayList<Polyline>();
	private final List<TileOverlay> mTileOverlays = new ArrayList<TileOverlay>();

	private CameraPosition mCameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
	private Runnable mPendingCameraChange;
	private Marker mInfoWindowMarker;

	private OnCameraChangeListener mOnCameraChangeListener;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnInfoWindowClickListener mOnInfoWindowClickListener;
	private OnMapClickListener mOnMapClickListener;

	GoogleMap(View view) {
		mView = view;
	}

	/**
	 * Ignores the type, unlike the real map, which changes how it draws.
	 */
	public final void setMapType(int type) {
	}

	/**
	 * Always 21 here, whereas the real map reports a maximum that depends on the camera position
	 * and map type.
	 */
	public final float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public final CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	public final UiSettings getUiSettings() {
		return mUiSettings;
	}

	public final Projection getProjection() {
		return new Projection(mCameraPosition, getWidth(), getHeight(), getDensity());
	}

	public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChangeListener = listener;
	}

	public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	public final void setOnMapClickListener(OnMapClickListener listener) {
		mOnMapClickListener = listener;
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(mMarkers, options);
		mMarkers.add(marker);
		return marker;
	}

	public final Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon(mPolygons, options);
		mPolygons.add(polygon);
		return polygon;
	}

	public final Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(mPolylines, options);
		mPolylines.add(polyline);
		return polyline;
	}

	public final TileOverlay addTileOverlay(TileOverlayOptions options) {
		TileOverlay overlay = new TileOverlay(options);
		mTileOverlays.add(overlay);
		return overlay;
	}

	/**
	 * These getters have no counterpart on the real map, which offers no way to list what was
	 * added.
	 */
	public final List<Marker> getMarkers() {
		return Collections.unmodifiableList(mMarkers);
	}

	public final List<Polygon> getPolygons() {
		return Collections.unmodifiableList(mPolygons);
	}

	public final List<Polyline> getPolylines() {
		return Collections.unmodifiableList(mPolylines);
	}

	public final List<TileOverlay> getTileOverlays() {
		return Collections.unmodifiableList(mTileOverlays);
	}

	public final void animateCamera(CameraUpdate update) {
		animateCamera(update, 0, null);
	}

	/**
	 * The camera is at its new position at once; a move still pending is cancelled.
	 */
	public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		// The duration and callback are ignored; the real map animates over the duration and
		// reports to the callback.
		if (mPendingCameraChange != null) {
			mHandler.removeCallbacks(mPendingCameraChange);
		}
		mCameraPosition = resolve(update);
		mPendingCameraChange = new Runnable() {
			@Override
			public void run() {
				mPendingCameraChange = null;
				if (mOnCameraChangeListener != null) {
					mOnCameraChangeListener.onCameraChange(mCameraPosition);
				}
			}
		};
		mHandler.post(mPendingCameraChange);
	}

	private CameraPosition resolve(CameraUpdate update) {
		CameraPosition position = update.mPosition;
		if (update.mBounds != null) {
			LatLngBounds bounds = update.mBounds;
			double west = Projection.worldX(bounds.southwest);
			double east = Projection.worldX(bounds.northeast);
			double north = Projection.worldY(bounds.northeast);
			double south = Projection.worldY(bounds.southwest);
			double tile = 256 * getDensity();
			double zoomX = Math.log(Math.max(1, getWidth() - 2 * update.mPadding) / (tile * (east - west))) / Math.log(2);
			double zoomY = Math.log(Math.max(1, getHeight() - 2 * update.mPadding) / (tile * (south - north))) / Math.log(2);
			position = CameraPosition.fromLatLngZoom(Projection.fromWorld((west + east) / 2, (north + south) / 2), (float) Math.min(zoomX, zoomY));
		}
		return CameraPosition.fromLatLngZoom(position.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom)));
	}

	/**
	 * A tap on a marker clicks it; when its listener doesn't take the click, the marker's info window
	 * opens and the next tap on that marker clicks the info window. A tap elsewhere clicks the map.
	 */
	void onTap(float x, float y) {
		Projection projection = getProjection();
		float radius = TAP_RADIUS_DP * getDensity();
		Marker tapped = null;
		for (int i = mMarkers.size() - 1; i >= 0 && tapped == null; i--) {
			Point point = projection.toScreenLocation(mMarkers.get(i).getPosition());
			if (Math.hypot(point.x - x, point.y - y) <= radius) {
				tapped = mMarkers.get(i);
			}
		}
		if (tapped == null) {
			mInfoWindowMarker = null;
			if (mOnMapClickListener != null) {
				mOnMapClickListener.onMapClick(projection.fromScreen(x, y));
			}
		} else if (tapped == mInfoWindowMarker) {
			if (mOnInfoWindowClickListener != null) {
				mOnInfoWindowClickListener.onInfoWindowClick(tapped);
			}
		} else if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(tapped)) {
			mInfoWindowMarker = tapped;
		}
	}

	private float getDensity() {
		return mView.getResources().getDisplayMetrics().density;
	}

	private int getWidth() {
		// Falling back to the display size lets bounds updates work before layout, where the real
		// map throws IllegalStateException.
		return mView.getWidth() > 0 ? mView.getWidth() : mView.getResources().getDisplayMetrics().widthPixels;
	}

	private int getHeight() {
		return mView.getHeight() > 0 ? mView.getHeight() : mView.getResources().getDisplayMetrics().heightPixels;
	}
}

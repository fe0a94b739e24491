/*
 * Stand-in for android-maps-utils 0.3.4's ClusterManager (com.google.maps.android.clustering): groups
 * the items lying within 100 dp of each other on screen (distance-based, at the current zoom) and has
 * the renderer draw them; it clusters again when the zoom changes or cluster() is called (addItem does
 * not), at once rather than in the background, and passes marker clicks on as item or cluster clicks.
 */
package com.google.maps.android.clustering;

import android.content.Context;
import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
	private static final int MAX_DISTANCE_DP = 100;

	public interface OnClusterClickListener<T extends ClusterItem> {
		boolean onClusterClick(Cluster<T> cluster);
	}

	public interface OnClusterItemClickListener<T extends ClusterItem> {
		boolean onClusterItemClick(T item);
	}

	public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
		void onClusterItemInfoWindowClick(T item);
	}

	private final GoogleMap mMap;
	private final float mDensity;
	private final MarkerManager.Collection mMarkers;
	private final MarkerManager.Collection mClusterMarkers;
	private final List<T> mItems = new ArrayList<T>();
	private ClusterRenderer<T> mRenderer;
	private CameraPosition mPreviousCameraPosition;
	private OnClusterClickListener<T> mOnClusterClickListener;
	private OnClusterItemClickListener<T> mOnClusterItemClickListener;
	private OnClusterItemInfoWindowClickListener<T> mOnClusterItemInfoWindowClickListener;

	public ClusterManager(Context context, GoogleMap map) {
		mMap = map;
		mDensity = context.getResources().getDisplayMetrics().density;
		MarkerManager markerManager = new MarkerManager(map);
		mMarkers = markerManager.newCollection();
		mClusterMarkers = markerManager.newCollection();
		mRenderer = new DefaultClusterRenderer<T>(context, map, this);
	}

	public MarkerManager.Collection getMarkerCollection() {
		return mMarkers;
	}

	public MarkerManager.Collection getClusterMarkerCollection() {
		return mClusterMarkers;
	}

	public void setRenderer(ClusterRenderer<T> renderer) {
		mMarkers.clear();
		mClusterMarkers.clear();
		mRenderer = renderer;
		cluster();
	}

	public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
		mOnClusterClickListener = listener;
	}

	public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
		mOnClusterItemClickListener = listener;
	}

	public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
		mOnClusterItemInfoWindowClickListener = listener;
	}

	public void clearItems() {
		mItems.clear();
	}

	public void addItem(T item) {
		mItems.add(item);
	}

	public void cluster() {
		Projection projection = mMap.getProjection();
		float span = MAX_DISTANCE_DP * mDensity / 2;
		Set<StaticCluster<T>> clusters = new LinkedHashSet<StaticCluster<T>>();
		List<T> left = new ArrayList<T>(mItems);
		// Items are claimed greedily in list order: each cluster centres on the first unclaimed
		// item and takes every unclaimed item within a square reaching span on each side (100 dp *
		// density 2 / 2 = 100 px at density 2). An item never moves to a nearer centre later, as
		// it does in the library's algorithm, and the projection here uses the exact zoom, where
		// the library rounds it down to a whole level.
		while (!left.isEmpty()) {
			StaticCluster<T> cluster = new StaticCluster<T>(left.get(0).getPosition());
			Point center = projection.toScreenLocation(cluster.getPosition());
			for (Iterator<T> it = left.iterator(); it.hasNext();) {
				T item = it.next();
				Point point = projection.toScreenLocation(item.getPosition());
				if (Math.abs(point.x - center.x) <= span && Math.abs(point.y - center.y) <= span) {
					cluster.mItems.add(item);
					it.remove();
				}
			}
			clusters.add(cluster);
		}
		mRenderer.onClustersChanged(clusters);
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		CameraPosition position = mMap.getCameraPosition();
		if (mPreviousCameraPosition != null && mPreviousCameraPosition.zoom == position.zoom) {
			return;
		}
		mPreviousCameraPosition = position;
		cluster();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		T item = mRenderer.getClusterItem(marker);
		if (item != null) {
			return mOnClusterItemClickListener != null && mOnClusterItemClickListener.onClusterItemClick(item);
		}
		Cluster<T> cluster = mRenderer.getCluster(marker);
		return cluster != null && mOnClusterClickListener != null && mOnClusterClickListener.onClusterClick(cluster);
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		T item = mRenderer.getClusterItem(marker);
		if (item != null && mOnClusterItemInfoWindowClickListener != null) {
			mOnClusterItemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
		}
	}

	private static class StaticCluster<T extends ClusterItem> implements Cluster<T> {
		private final LatLng mCenter;
		private final List<T> mItems = new ArrayList<T>();

		StaticCluster(LatLng center) {
			mCenter = center;
		}

		@Override
		public LatLng getPosition() {
			return mCenter;
		}

		@Override
		public Collection<T> getItems() {
			return mItems;
		}

		@Override
		public int getSize() {
			return mItems.size();
		}
	}
}

/*
 * Stand-in for android-maps-utils 0.3.4's DefaultClusterRenderer (com.google.maps.android.clustering.
 * view): a cluster of more than four items becomes one marker, the others one marker per item. It
 * redraws at once, without animation.
 */
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {
	private static final int MIN_CLUSTER_SIZE = 4;

	private final ClusterManager<T> mClusterManager;
	private final Map<Marker, T> mMarkerToItem = new HashMap<Marker, T>();
	private final Map<Marker, Cluster<T>> mMarkerToCluster = new HashMap<Marker, Cluster<T>>();

	public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
		mClusterManager = clusterManager;
	}

	@Override
	public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
		mClusterManager.getMarkerCollection().clear();
		mClusterManager.getClusterMarkerCollection().clear();
		mMarkerToItem.clear();
		mMarkerToCluster.clear();
		for (Cluster<T> cluster : clusters) {
			if (cluster.getSize() > MIN_CLUSTER_SIZE) {
				// Cluster markers get no count icon and no onBeforeClusterRendered or
				// onClusterRendered call here, whereas the library draws the cluster size on the
				// marker and calls both hooks.
				mMarkerToCluster.put(mClusterManager.getClusterMarkerCollection().addMarker(new MarkerOptions().position(cluster.getPosition())), cluster);
			} else {
				for (T item : cluster.getItems()) {
					MarkerOptions markerOptions = new MarkerOptions().position(item.getPosition());
					onBeforeClusterItemRendered(item, markerOptions);
					Marker marker = mClusterManager.getMarkerCollection().addMarker(markerOptions);
					mMarkerToItem.put(marker, item);
					onClusterItemRendered(item, marker);
				}
			}
		}
	}

	protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
	}

	protected void onClusterItemRendered(T clusterItem, Marker marker) {
	}

	@Override
	public T getClusterItem(Marker marker) {
		return mMarkerToItem.get(marker);
	}

	@Override
	public Cluster<T> getCluster(Marker marker) {
		return mMarkerToCluster.get(marker);
	}
}

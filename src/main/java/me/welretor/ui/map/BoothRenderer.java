/*
 * Hooks into the clustering library's marker rendering for booths. Before a marker is built it
 * receives its title and, for the linked item, a text icon. After the marker is built, the linked
 * one is remembered so that setLinkedItemId(null) can restore the default pin. The linked id must
 * be set before markers are rendered for the label to appear.
 */
package me.welretor.ui.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

/**
 * Draws each booth as a marker titled with its exhibitor. The booth the screen was opened for (the
 * linked item) shows its exhibitor's name on the marker until the link is cleared.
 */
public class BoothRenderer extends DefaultClusterRenderer<ExhibitorBooth> {

	private final IconGenerator mIconGenerator;
	private String mLinkedItemId;
	private Marker mLinkedMarker;

	public BoothRenderer(Context context, GoogleMap map, ClusterManager<ExhibitorBooth> clusterManager) {
		super(context, map, clusterManager);
		// Builds the bitmap icons that show the exhibitor name as text.
		mIconGenerator = new IconGenerator(context);
	}

	public void setLinkedItemId(String linkedItemId) {
		mLinkedItemId = linkedItemId;
		// Only clearing the link changes a marker already drawn; a new non-null id affects markers
		// rendered afterwards.
		if (linkedItemId == null && mLinkedMarker != null) {
			mLinkedMarker.setIcon(BitmapDescriptorFactory.defaultMarker());
			mLinkedMarker = null;
		}
	}

	@Override
	protected void onBeforeClusterItemRendered(ExhibitorBooth booth, MarkerOptions markerOptions) {
		markerOptions.title(booth.getItemName());
		// equals against a null link is false, so with no link every booth keeps the default icon.
		if (booth.getItemId().equals(mLinkedItemId)) {
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon(booth.getItemName())));
		}
	}

	@Override
	protected void onClusterItemRendered(ExhibitorBooth booth, Marker marker) {
		if (booth.getItemId().equals(mLinkedItemId)) {
			mLinkedMarker = marker;
		}
	}
}

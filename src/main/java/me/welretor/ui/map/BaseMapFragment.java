/*
 * Shows a custom tiled floor plan on a Google map with the base map hidden, and keeps the camera
 * on that plan. When the map arrives in onMapCreated, it builds a MapPositionProvider from the
 * map's maximum zoom and derives the plan's lat/lng bounds from a 256-pixel square. It then moves
 * the camera to the start position and adds a tile overlay for the first stored map level; if
 * there is no level, it shows a toast and closes the activity. After that, every camera change
 * runs baseOnCameraChange, which raises the zoom to a floor and pans back onto the plan. Overlays
 * are cached by level id, so switching levels only changes which overlay is visible.
 */
package me.welretor.ui.map;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.HashMap;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.v2.MapLevel;
import me.welretor.ui.BaseFragment;

import org.apache.commons.lang.StringUtils;

public class BaseMapFragment extends BaseFragment implements DDSupportMapFragment.OnMapCreatedListener
{
	protected Context mContext;
	protected MapPositionProvider mMapPositionProvider;
	/**
	 * Holds one overlay per map level id; createMapTiles reuses these entries instead of adding a
	 * second overlay for the same level.
	 */
	protected HashMap<String, TileOverlay> mTiledOverlayHashMap = new HashMap<String, TileOverlay>();

	// Google Map
	protected GoogleMap mGoogleMap;

	/**
	 * Divides originXY in onMapCreated, so the pixel origin handed to MapPositionProvider is a
	 * thousandth of the raw tile ratio.
	 */
	protected final static int SCALE_FACTOR = 1000;
	/**
	 * The tile zoom is this many steps below the map's maximum zoom; for example, a maximum of 21
	 * gives a start zoom of 17.
	 */
	public final static int TILE_ZOOM_SUPPORT = 4;
	public final static int TILE_HEIGHT_WIDTH = 256;
	/**
	 * 256 / 360 gives about 0.711 pixels per degree of longitude; the next constant gives 256 /
	 * 2π, about 40.74 pixels per radian.
	 */
	public final static double PIXEL_PER_LONG_DEGREE = TILE_HEIGHT_WIDTH / 360.0;
	public final static double PIXEL_PER_LONG_RADIAN = TILE_HEIGHT_WIDTH / (2 * Math.PI);


	/**
	 * These three bounds are set only in onMapCreated, and baseOnCameraChange reads
	 * mMapLatLngBounds, so they must exist before the camera listener fires.
	 */
	protected LatLng mMapNEBound;
	protected LatLng mMapSWBound;
	protected LatLngBounds mMapLatLngBounds;
	protected final static int FOCUS_ZOOM_CORRECTION = 3;

	/**
	 * baseOnCameraChange snaps any camera zoom below this value back up to it.
	 */
	protected final static float MAPS_MINIMUM_ZOOM_LEVEL = 17.5f;


	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Keeps the activity as the context used later for StateManager lookups and the no-levels
		// toast.
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The layout comes from the getLayoutIdToInflate hook, so a subclass can change it without
		// overriding this method.
		return inflater.inflate(getLayoutIdToInflate(), container, false);
	}

    /**
     * By default this inflates the Play services error page; a subclass can return its own map
     * layout instead.
     */
    protected int getLayoutIdToInflate() {
        return R.layout.google_play_services_error_page;
    }

	@Override
	public void onMapCreated(GoogleMap googleMap)
	{
		mGoogleMap = googleMap;
		// MAP_TYPE_NONE hides the base map, so only the booth tile overlays are drawn.
		mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NONE);

		// With a maximum zoom of 21, numOfTiles is 2^17 = 131072, and originXY is 256 / (2 × 1000
		// × 131072), about 9.77e-7.
		double numOfTiles = Math.pow(2, mGoogleMap.getMaxZoomLevel() - TILE_ZOOM_SUPPORT);
		double originXY = (double) TILE_HEIGHT_WIDTH / (2 * SCALE_FACTOR * numOfTiles);

		mMapPositionProvider = new MapPositionProvider(numOfTiles, originXY);
		// In the provider's pixel space, (256, 0) is the top-right corner and (0, 256) is the
		// bottom-left, so the plan spans one 256 × 256 square.
		mMapNEBound = mMapPositionProvider.fromXYToLatLng(TILE_HEIGHT_WIDTH, 0);
		mMapSWBound = mMapPositionProvider.fromXYToLatLng(0, TILE_HEIGHT_WIDTH);
		// LatLngBounds takes the south-west corner first, then the north-east corner.
		mMapLatLngBounds = new LatLngBounds(mMapSWBound, mMapNEBound);

		mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(getStartCameraPosition()));

		// The listener is added only after mMapLatLngBounds is set, because its handler measures
		// against those bounds.
		mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
		{
			@Override
			public void onCameraChange(CameraPosition cameraPosition)
			{
				baseOnCameraChange(cameraPosition);
			}
		});

		mGoogleMap.getUiSettings().setCompassEnabled(false);

		mGoogleMap.getUiSettings().setZoomControlsEnabled(false);


		// The Default Level is Zero
		ArrayList<MapLevel> mapLevels = (ArrayList<MapLevel>) StateManager.getMapLevels(mContext);
		// getMapTilesLevelId returns null when the level list is null or empty; that case ends in
		// the toast and the activity closing.
		if (mGoogleMap != null && StringUtils.isNotBlank(getMapTilesLevelId()))
		{
			createMapTiles(getMapTilesLevelId());
		}
		else
		{
			Toast.makeText(mContext, R.string.no_map_levels, Toast.LENGTH_LONG).show();
			getActivity().finish();
		}
	}

	protected String getMapTilesLevelId(){
        ArrayList<MapLevel> levels = (ArrayList<MapLevel>) StateManager.getMapLevels(mContext);
        // Only the first level is used as the default; a null or empty list yields null.
        return levels == null || levels.isEmpty() ? null : levels.get(0).getId();
	}

	/**
	 * Reads the live camera from mGoogleMap rather than the passed position. Each axis is checked
	 * the same way. Example: if the plan spans latitude −0.1 to 0.1 and the view is 0.04 tall, a
	 * north edge below −0.08 moves the centre to −0.08, so the view's south edge lands on the
	 * plan's south edge.
	 */
	protected void baseOnCameraChange(CameraPosition cameraPosition){
        CameraPosition.Builder recenterCameraPositionBuilder = new CameraPosition.Builder();
        recenterCameraPositionBuilder.zoom(mGoogleMap.getCameraPosition().zoom);

        double recenterLat = mGoogleMap.getCameraPosition().target.latitude;
        double recenterLong = mGoogleMap.getCameraPosition().target.longitude;

        boolean zoomCamera = false;
        boolean changeCameraLat = false;
        boolean changeCameraLong = false;

        if (mGoogleMap.getCameraPosition().zoom < MAPS_MINIMUM_ZOOM_LEVEL)
        {
            zoomCamera = true;
            recenterCameraPositionBuilder.zoom(MAPS_MINIMUM_ZOOM_LEVEL);
        }

        double mapLatWidth = Math.abs(mMapLatLngBounds.northeast.latitude - mMapLatLngBounds.southwest.latitude);
        double mapLongWidth = Math.abs(mMapLatLngBounds.northeast.longitude - mMapLatLngBounds.southwest.longitude);

        LatLngBounds visibleBounds = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;

        double visLatWidth = Math.abs(visibleBounds.northeast.latitude - visibleBounds.southwest.latitude);
        double visLongWidth = Math.abs(visibleBounds.northeast.longitude - visibleBounds.southwest.longitude);

        if (visibleBounds.northeast.latitude < mMapLatLngBounds.southwest.latitude + (visLatWidth / 2))
        {
            changeCameraLat = true;
            recenterLat = mMapLatLngBounds.southwest.latitude + (visLatWidth / 2);
        }
        else if (visibleBounds.southwest.latitude > mMapLatLngBounds.northeast.latitude - (visLatWidth / 2))
        {
            changeCameraLat = true;
            recenterLat = mMapLatLngBounds.northeast.latitude - (visLatWidth / 2);
        }
        // If the view is taller than the whole plan, edge alignment cannot fit both edges, so the
        // centre snaps to the plan's centre instead.
        if (changeCameraLat && visLatWidth > mapLatWidth)
        {
            recenterLat = mMapLatLngBounds.getCenter().latitude;
        }

        if (visibleBounds.northeast.longitude < mMapLatLngBounds.southwest.longitude + (visLongWidth / 2))
        {
            changeCameraLong = true;
            recenterLong = mMapLatLngBounds.southwest.longitude + (visLongWidth / 2);
        }
        else if (visibleBounds.southwest.longitude > mMapLatLngBounds.northeast.longitude - (visLongWidth / 2))
        {
            changeCameraLong = true;
            recenterLong = mMapLatLngBounds.northeast.longitude - (visLongWidth / 2);
        }
        if (changeCameraLong && visLongWidth > mapLongWidth)
        {
            recenterLong = mMapLatLngBounds.getCenter().longitude;
        }

        // The camera is animated only when the zoom or position actually changed, so a camera
        // already in bounds does not start a new animation.
        if (zoomCamera || changeCameraLat || changeCameraLong)
        {
            recenterCameraPositionBuilder.target(new LatLng(recenterLat, recenterLong));
			// Goes through the animateCamera hook rather than calling mGoogleMap directly, so a
			// subclass can take over the recentring.
			animateCamera(CameraUpdateFactory.newCameraPosition(recenterCameraPositionBuilder.build()));
        }
	}

	protected CameraPosition getStartCameraPosition(){
		// (128, 128) is the middle of the 256-pixel plan square; the zoom is the same start zoom
		// the tile provider gets.
		return CameraPosition.fromLatLngZoom(mMapPositionProvider.fromXYToLatLng(128, 128), mGoogleMap.getMaxZoomLevel() - TILE_ZOOM_SUPPORT);
	}

	protected void createMapTiles(String mapLevelId)
	{
		// Returns quietly when there is no map or no level id, leaving all overlays as they were.
		if (mGoogleMap == null || StringUtils.isBlank(mapLevelId))
		{
			return;
		}
        // Hides every cached overlay whose key does not match mapLevelId, ignoring case.
        for(String key:mTiledOverlayHashMap.keySet()){
            if(!key.equalsIgnoreCase(mapLevelId)){
                mTiledOverlayHashMap.get(key).setVisible(false);
            }
        }
        if(mTiledOverlayHashMap.get(mapLevelId) == null){
            TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
            // The float start zoom is cast to int here; for example, 21 − 4 gives 17.
            tileOverlayOptions.tileProvider(new BoothTileProvider("ExhibitorBooth", (int) (mGoogleMap.getMaxZoomLevel() - TILE_ZOOM_SUPPORT), mapLevelId));
            mTiledOverlayHashMap.put(mapLevelId, mGoogleMap.addTileOverlay(tileOverlayOptions));
        }else{
            mTiledOverlayHashMap.get(mapLevelId).setVisible(true);
        }
	}

	protected void animateCamera(CameraUpdate newCameraPosition)
	{
		mGoogleMap.animateCamera(newCameraPosition);
	}

}

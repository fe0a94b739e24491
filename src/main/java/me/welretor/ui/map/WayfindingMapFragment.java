/*
 * Shows a route between two exhibitor booths on a map of one level. The booths, the full booth
 * list and the level id arrive as fragment arguments. Once the embedded map is ready, start and
 * end markers and both booth polygons are drawn, and a background WayfindingTask asks the
 * wayfinder for a path over all booths, turns its x/y points into LatLng values and draws them as
 * a polyline. When the task ends, the camera moves to a padded box around both booths. Swapping
 * the ends reruns the same drawing and search, and the drawn map objects are kept in fields so
 * each run can remove the previous ones.
 */
package me.welretor.ui.map;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.ui.util.UIUtils;

public class WayfindingMapFragment extends BaseMapFragment {

    /**
     * These keys name both the fragment arguments and the intent extras that
     * WayfindingMapFragmentActivity fills and reads back.
     */
    public static String FROM_BOOTH_KEY = "FROM_BOOTH";
    public static String TO_BOOTH_KEY = "TO_BOOTH";
    public static String ALL_BOOTHS_KEY = "ALL_BOOTHS";
    public static String LEVEL_ID_KEY = "LEVEL_ID_KEY";

    /**
     * The fraction of the route box's height and width added on each side before the camera is
     * fitted.
     */
    private static final double CAMERA_PADDING_PERCENT = 0.25;

    @InjectView(R.id.wayfinding_map_from_booth)
    TextView mFromBoothText;
    @InjectView(R.id.wayfinding_map_to_booth)
    TextView mToBoothText;

    private Wayfinder mWayfinder;
    private Polygon mFromBoothPolygon;
    private Polygon mToBoothPolygon;
    private Polyline mWayfindingPolyline;
    private Marker mFromBoothMarker;
    private Marker mToBoothMarker;

    private List<ExhibitorBooth> mAllBooths;
    private ExhibitorBooth mFromExhibitorBooth;
    private ExhibitorBooth mToExhibitorBooth;
    private String mLevelId;

    private IconGenerator mIconGenerator;

    /**
     * Flips on every swap; it picks which rotation animation the tapped view plays next.
     */
    private boolean mFlipped = false;

    /**
     * The only path that sets the arguments onCreate reads; a fragment built without it has no
     * arguments, so getArguments() is null there.
     */
    public static WayfindingMapFragment createInstance(ExhibitorBooth fromExhibitorBooth, ExhibitorBooth toExhibitorBooth, ArrayList<ExhibitorBooth> allBooths, String levelId) {
        WayfindingMapFragment mapFragment = new WayfindingMapFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(FROM_BOOTH_KEY, fromExhibitorBooth);
        bundle.putSerializable(TO_BOOTH_KEY, toExhibitorBooth);
        bundle.putSerializable(ALL_BOOTHS_KEY, allBooths);
        bundle.putString(LEVEL_ID_KEY, levelId);
        mapFragment.setArguments(bundle);
        return mapFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWayfinder = new WayfinderDijkstraImpl();

        // The booths come back as deserialized objects, so later changes such as
        // setMapPositionProvider touch these local copies.
        mFromExhibitorBooth = (ExhibitorBooth) getArguments().getSerializable(FROM_BOOTH_KEY);
        mToExhibitorBooth = (ExhibitorBooth) getArguments().getSerializable(TO_BOOTH_KEY);
        mAllBooths = (List<ExhibitorBooth>) getArguments().getSerializable(ALL_BOOTHS_KEY);
        mLevelId = getArguments().getString(LEVEL_ID_KEY);

        mIconGenerator = new IconGenerator(WelreTorApplication.getInstance());

    }

    @Override
    protected String getMapTilesLevelId() {
        return mLevelId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Must run before setToFromText, or the two TextView fields are still null.
        ButterKnife.inject(this, v);

        setToFromText();

        // replace rather than add, so a second onCreateView swaps out the old child map. This
        // fragment is registered as the listener that receives onMapCreated.
        DDSupportMapFragment mapFragment = new DDSupportMapFragment();
        mapFragment.setMapCreatedListener(this);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.map_container, mapFragment, "MapFragment");
        transaction.commit();


        return v;
    }

    @Override
    protected int getLayoutIdToInflate() {
        return R.layout.wayfinding_map;
    }

    private void setToFromText() {
        mFromBoothText.setText(mFromExhibitorBooth.getItemName());
        mToBoothText.setText(mToExhibitorBooth.getItemName());
    }

    /**
     * Each of these views closes the whole screen instead of doing its own action.
     */
    @OnClick({ R.id.wayfinding_map_use_my_location, R.id.ey_crisscross, R.id.text_from_booth })
    public void cancel() {
        getActivity().finish();
    }

    @OnClick(R.id.text_to_booth)
    public void swapDestinations(View arrow) {

        if (mFlipped) {
            arrow.startAnimation(UIUtils.getNormalToInvertedRotationAnimation());
        } else {
            arrow.startAnimation(UIUtils.getInvertedToNormalRotationAnimation());
        }

        // The fields are swapped before any redraw, so the markers, polygons and the new task all
        // pick up the new order.
        ExhibitorBooth tmp = mFromExhibitorBooth;
        mFromExhibitorBooth = mToExhibitorBooth;
        mToExhibitorBooth = tmp;
        setToFromText();

        mFlipped = !mFlipped;

        // Markers are redrawn separately because doWayfinding only clears polygons and the
        // polyline.
        showStartEndMarkers();
        doWayfinding();
    }

    @Override
    public void onMapCreated(GoogleMap googleMap) {
        super.onMapCreated(googleMap);

        showStartEndMarkers();

        doWayfinding();
    }

    private void doWayfinding() {
        // Both ends are needed; with either one null nothing is cleared or drawn.
        if (mToExhibitorBooth != null && mFromExhibitorBooth != null) {
            clearWayfinding();

            // The path arrives later in onPostExecute, while the polygons below are drawn at once.
            new WayfindingTask().execute();

            mFromBoothPolygon = mGoogleMap.addPolygon(mFromExhibitorBooth.createPolygonFromExhibitorBooth(getResources().getColor(R.color.wayfinding_start_booth_color), mMapPositionProvider));
            mToBoothPolygon = mGoogleMap.addPolygon(mToExhibitorBooth.createPolygonFromExhibitorBooth(getResources().getColor(R.color.wayfinding_end_booth_color), mMapPositionProvider));
        }
    }


    /**
     * Takes the union of both booth boxes and then pads it. Example: from-booth latitudes 10 to 11
     * and to-booth 12 to 14 give 10 to 14; a span of 4 times 0.25 adds 1 on each side, giving 9 to
     * 15.
     */
    private LatLngBounds calcLatLngBoundsForWayfinding(ExhibitorBooth fromExhibitorBooth, ExhibitorBooth toExhibitorBooth) {
        // The position provider must be set before the corner getters are called.
        fromExhibitorBooth.setMapPositionProvider(mMapPositionProvider);
        toExhibitorBooth.setMapPositionProvider(mMapPositionProvider);

        LatLng fromBoothSW = fromExhibitorBooth.getSouthWestLatLng();
        LatLng fromBoothNE = fromExhibitorBooth.getNorthEastLatLng();
        LatLng toBoothSW = toExhibitorBooth.getSouthWestLatLng();
        LatLng toBoothNE = toExhibitorBooth.getNorthEastLatLng();
        double lowestLat;
        double highestLat;
        double lowestLng;
        double highestLng;

        if (fromBoothSW.latitude < toBoothSW.latitude) {
            lowestLat = fromBoothSW.latitude;
        } else {
            lowestLat = toBoothSW.latitude;
        }

        if (fromBoothNE.latitude > toBoothNE.latitude) {
            highestLat = fromBoothNE.latitude;
        } else {
            highestLat = toBoothNE.latitude;
        }

        if (fromBoothSW.longitude < toBoothSW.longitude) {
            lowestLng = fromBoothSW.longitude;
        } else {
            lowestLng = toBoothSW.longitude;
        }

        if (fromBoothNE.longitude > toBoothNE.longitude) {
            highestLng = fromBoothNE.longitude;
        } else {
            highestLng = toBoothNE.longitude;
        }

        // abs keeps the padding positive, so the box always grows. Two booths on the same line
        // give a span of zero and so no padding on that axis.
        double zoom_out_lat = Math.abs((highestLat - lowestLat) * CAMERA_PADDING_PERCENT);
        double zoom_out_lng = Math.abs((highestLng - lowestLng) * CAMERA_PADDING_PERCENT);

        lowestLat -= zoom_out_lat;
        highestLat += zoom_out_lat;
        lowestLng -= zoom_out_lng;
        highestLng += zoom_out_lng;

        LatLng southWest = new LatLng(lowestLat, lowestLng);
        LatLng northEast = new LatLng(highestLat, highestLng);

        return new LatLngBounds(southWest, northEast);
    }

    /**
     * The markers are not touched here; showStartEndMarkers replaces them itself.
     */
    private void clearWayfinding() {
        if (mFromBoothPolygon != null) {
            mFromBoothPolygon.remove();
        }

        if (mToBoothPolygon != null) {
            mToBoothPolygon.remove();
        }

        if (mWayfindingPolyline != null) {
            mWayfindingPolyline.remove();
        }
    }

    private void showStartEndMarkers() {
        // Old markers are removed only when both exist, and they are always created in pairs.
        if (mFromBoothMarker != null && mToBoothMarker != null) {
            mFromBoothMarker.remove();
            mToBoothMarker.remove();
        }

        if (mToExhibitorBooth != null && mFromExhibitorBooth != null) {
            // The same icon generator makes both labelled bitmaps, one after the other.
            Bitmap bmp = mIconGenerator.makeIcon(mContext.getString(R.string.start));
            mFromBoothMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(mMapPositionProvider.fromBoothToLatLng(mFromExhibitorBooth))
                    .icon(BitmapDescriptorFactory.fromBitmap(bmp)));

            bmp = mIconGenerator.makeIcon(mContext.getString(R.string.end));
            mToBoothMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(mMapPositionProvider.fromBoothToLatLng(mToExhibitorBooth))
                    .icon(BitmapDescriptorFactory.fromBitmap(bmp)));
        }
    }

    private class WayfindingTask extends AsyncTask<Void, Void, Collection<LatLng>> {

        // Taken on the UI thread when the task is made, so that a swap while it runs can't mix the ends.
        private final ExhibitorBooth mFrom = mFromExhibitorBooth;
        private final ExhibitorBooth mTo = mToExhibitorBooth;

        @Override
        protected Collection<LatLng> doInBackground(Void... params) {
            Collection<LatLng> latLngs = null;
            List<Wayfinder.Coordinate> coordinatePath = null;

            // This runs off the UI thread and uses the end points fixed when the task was made.
            coordinatePath = mWayfinder.findPath(mFrom, mTo, mAllBooths);

            // An empty path counts the same as no path, so null is returned and onPostExecute
            // shows the no-route message.
            if (coordinatePath != null && coordinatePath.size() > 0) {
                latLngs = new ArrayList<LatLng>();
                for (Wayfinder.Coordinate coordinate : coordinatePath) {
                    latLngs.add(mMapPositionProvider.fromBoothXYToLatLng(coordinate.getX(), coordinate.getY()));
                }
            }

            return latLngs;
        }

        @Override
        protected void onPostExecute(Collection<LatLng> points) {
            // The fragment may have been detached while the search ran; touching resources or the
            // map then would fail.
            if (getActivity() == null || !isAdded()) {
                return;
            }

            if(points == null || points.size() <= 0){
                Toast.makeText(mContext,R.string.no_route_found, Toast.LENGTH_SHORT).show();
            }else{
                // Each swap starts a new task, so more than one may finish; removing the previous
                // line keeps only the latest path drawn.
                if (mWayfindingPolyline != null) {
                    mWayfindingPolyline.remove();
                }
                // A high zIndex keeps the path above the booth polygons.
                PolylineOptions options = new PolylineOptions().width(10).color(getResources().getColor(R.color.wayfinding_path_color)).addAll(points).zIndex(1000);
                mWayfindingPolyline = mGoogleMap.addPolyline(options);
            }


            // The camera moves even when no route was found, so both booths stay in view.
            LatLngBounds latLngBounds = calcLatLngBoundsForWayfinding(mFromExhibitorBooth, mToExhibitorBooth);
            // Those 10 pixels are screen padding, on top of the 25 percent margin already added to
            // the box.
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 10));
        }
    }

}

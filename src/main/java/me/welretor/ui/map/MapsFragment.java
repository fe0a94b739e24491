/*
 * Shows a venue map of exhibitor booths on a Google map, with clustered booth markers, a
 * sliding-up panel holding the selected booth's details, and from/to pickers that open a
 * wayfinding screen. onCreateView builds the panel and adds a DDSupportMapFragment that reports
 * back through onMapCreated. onMapCreated sets up the ClusterManager and the action-bar level
 * spinner, then starts a cursor loader. onLoadFinished rebuilds mExhibitorBoothMap and the cluster
 * items for one level. focusBooth highlights a booth and anchors the panel, and sets the selected
 * booth and the wayfinding endpoints that the panel buttons and onActivityResult read.
 */
package me.welretor.ui.map;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.v2.MapLevel;
import me.welretor.cache.service.DDService;
import me.welretor.db.tables.BoothTable;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Acts as the sliding panel's listener, the callbacks for both cursor loaders, and the action-bar
 * list-navigation listener for switching levels.
 */
public class MapsFragment extends BaseMapFragment implements SlidingUpPanelLayout.PanelSlideListener, LoaderManager.LoaderCallbacks<Cursor>, ActionBar.OnNavigationListener {
    public static final String EXCLUDED_BOOTH_ID_KEY = "excludedBoothIdKey";
    public static final String SELECTED_LEVEL_KEY = "selectedLevelKey";
    /**
     * Fraction of the layout height at which the panel rests when anchored; here it is half.
     */
    public static final float ANCHOR_POINT = .5f;
    public static final String SELECTED_BOOTH_KEY = "selectedBoothKey";
    /**
     * Request codes that onActivityResult uses to tell whether the picked booth is the wayfinding
     * start or the end.
     */
    public static final int PICK_BOOTH_FROM_REQUEST = 1;
    public static final int PICK_BOOTH_TO_REQUEST = 2;
    public static final int SCALE_FACTOR = 1000;
    /**
     * Bundle key that carries a level id string from restartBoothLoader to onCreateLoader.
     */
    private static final String LEVEL_NUMBER = "level_number";

    private static final int FOCUS_ZOOM_CORRECTION = 3;
    /**
     * Both loaders share this fragment as callbacks, so the id alone decides which query
     * onCreateLoader builds and which branch onLoadFinished runs.
     */
    private static int BOOTH_LEVEL_LOADER_ID = 1401;
    private static int LEVEL_LOADER_ID = 1404;
    private DDSupportMapFragment supportMapFragment;
    private MapsBoothHeaderView mInfoHeader;

    /**
     * Bound to the main looper; used to defer work out of onLoadFinished until that callback has
     * returned.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Keyed by item id and replaced on every booth load, so it only ever holds the booths of the
     * most recently loaded level; doWayfinding passes its values on.
     */
    private HashMap<String, ExhibitorBooth> mExhibitorBoothMap;
    private RelativeLayout mInfoContainer;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    /**
     * Polygon drawn over the focused booth; focusBooth and the booth reload remove the previous
     * one before anything new is drawn.
     */
    private Polygon mHighlightedBooth;
    /**
     * Booth whose details the panel shows; null after clearSelectedInfo. The from/to buttons read
     * its level id, and onPanelAnchored fits the camera to it.
     */
    private ExhibitorBooth mAnchoredExhibitorBooth;
    private ClusterManager<ExhibitorBooth> mClusterManager;
    private ArrayAdapter<MapLevel> mSpinnerAdapter;

    private ImageView mWayfindStart;
    private Button mWayfindFromButton;
    private ImageView mWayfindEnd;
    private Button mWayfindToButton;
    private ImageButton mWayfindSwapButton;
    private Button mViewProfileButton;
    private TouchableWrapper mTouchableWrapper;

    private float mCurrentZoom = 17.0f;
    /**
     * Keeps onPanelSlide from resetting the name's line count on every slide frame;
     * onPanelCollapsed clears it.
     */
    private boolean mIsExhibitorNameExpanded = false;
    private TextView mExhibitorName;
    /**
     * Wayfinding endpoints; focusBooth clears the start and sets the end to the focused booth.
     */
    private ExhibitorBooth mFromExhibitorBooth;
    private ExhibitorBooth mToExhibitorBooth;
    private Animation mSlideIn;
    private Animation mSlideOut;
    private Animation mSlideUpIn;
    private Animation mSlideDownOut;

    private boolean isLinked = false; //Set when an item id to focus is passed in the arguments
    /**
     * Orientation of the swap button, so each press rotates it back the other way.
     */
    private boolean mFlipped = false;
    /**
     * Item id taken from the arguments; used to look up its level and to focus its booth once
     * loaded.
     */
    private String mItemToFocus;
    /**
     * Lets only the first camera change anchor the panel for a booth that is already selected.
     */
    private boolean mIsFirstLoad = true;

    /**
     * Stores the id under "ARGS"; onCreate sets isLinked only when that string is not blank.
     */
    public static MapsFragment createInstance(String itemId) {
        MapsFragment fragment = new MapsFragment();

        Bundle data = new Bundle();
        data.putString("ARGS", itemId);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.maps_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the exhibitor list but still falls through, so the value returned is always the
        // superclass's.
        if (item.getItemId() == R.id.menu_maps_exhibitor_list) {
            startActivity(MapsExhibitorListFragmentActivity.createMapsExhibitorFragmentIntent(mContext));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            if (getArguments().containsKey("ARGS")) {
                // A blank id is still stored in mItemToFocus, but with isLinked false it is never
                // used to focus or to pick a level.
                isLinked = StringUtils.isNotBlank(getArguments().getString("ARGS"));
                mItemToFocus = getArguments().getString("ARGS");
            }
        }

        // Loaded once and reused by focusBooth to swap the header text for a new booth.
        mSlideIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_right);
        mSlideOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_left);
        mSlideUpIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom);
        mSlideDownOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_bottom);

        // Only the sideways header slides get a fixed 200 ms duration; the bottom slides keep
        // their resource durations.
        mSlideIn.setDuration(200L);
        mSlideOut.setDuration(200L);
    }

    @Override
    protected int getLayoutIdToInflate() {
        return R.layout.maps_main;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the menu is built so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mInfoContainer = (RelativeLayout) view.findViewById(R.id.booth_info_container);
        UIUtils.setAnimateLayoutTransitionChanges(mInfoContainer);
        mInfoHeader = (MapsBoothHeaderView) view.findViewById(R.id.maps_booth_header);
        mViewProfileButton = (Button) view.findViewById(R.id.maps_booth_header_action_view_profile);
        mWayfindToButton = (Button) view.findViewById(R.id.maps_booth_header_wayfinding_to);
        mWayfindFromButton = (Button) view.findViewById(R.id.maps_booth_header_wayfinding_from);
        mWayfindSwapButton = (ImageButton) view.findViewById(R.id.maps_booth_header_wayfinding_swap);
        mWayfindStart = (ImageView) view.findViewById(R.id.maps_booth_header_wayfinding_start);
        mWayfindEnd = (ImageView) view.findViewById(R.id.maps_booth_header_wayfinding_end);
        mSlidingUpPanelLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);

        // The panel overlays the map instead of resizing it, rests at half height when anchored,
        // and is dragged by the header until onPanelAnchored switches the drag view.
        mSlidingUpPanelLayout.setAnchorPoint(ANCHOR_POINT);
        mSlidingUpPanelLayout.setPanelSlideListener(this);
        mSlidingUpPanelLayout.setOverlayed(true);
        mSlidingUpPanelLayout.setPanelHeight(getResources().getDimensionPixelSize(R.dimen.maps_booth_panel_header_height));
        mSlidingUpPanelLayout.setDragView(mInfoHeader);
        mSlidingUpPanelLayout.setEnableDragViewTouchEvents(true);
        mSlidingUpPanelLayout.setCoveredFadeColor(getResources().getColor(android.R.color.transparent));

        mExhibitorName = (TextView) view.findViewById(R.id.maps_booth_header_name);

        // The commit is scheduled, not run, so the map is not ready here; map setup waits for
        // onMapCreated on this registered listener.
        supportMapFragment = new DDSupportMapFragment();
        supportMapFragment.setMapCreatedListener(this);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.map_container, supportMapFragment, "MapFragment");
        ft.commit();

        // Tapping the header anchors a collapsed or hidden panel, and collapses an anchored or
        // expanded one.
        mInfoHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mSlidingUpPanelLayout.isPanelAnchored() && !mSlidingUpPanelLayout.isPanelExpanded()) {
                    mSlidingUpPanelLayout.anchorPanel();
                } else {
                    mSlidingUpPanelLayout.collapsePanel();
                }
            }
        });

        // Opens the booth picker for the anchored booth's level and excludes the current end
        // booth, so one booth cannot be both endpoints. It reads mAnchoredExhibitorBooth, which
        // focusBooth sets before it shows the panel.
        mWayfindFromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String curMapId = mAnchoredExhibitorBooth.getLevelId();
                String excludedId = "";
                if (mToExhibitorBooth != null) {
                    excludedId = mToExhibitorBooth.getBoothId();
                }

                startActivityForResult(MapsExhibitorListFragmentActivity.createMapsExhibitorFragmentIntent(mContext, curMapId, excludedId), PICK_BOOTH_FROM_REQUEST);
            }
        });

        // Mirror of the start picker: excludes the current start booth and returns under
        // PICK_BOOTH_TO_REQUEST.
        mWayfindToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String curMapId = mAnchoredExhibitorBooth.getLevelId();
                String excludedId = "";
                if (mFromExhibitorBooth != null) {
                    excludedId = mFromExhibitorBooth.getBoothId();
                }

                startActivityForResult(MapsExhibitorListFragmentActivity.createMapsExhibitorFragmentIntent(mContext, curMapId, excludedId), PICK_BOOTH_TO_REQUEST);
            }
        });

        mWayfindSwapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swap
                ExhibitorBooth tmp = mFromExhibitorBooth;
                mFromExhibitorBooth = mToExhibitorBooth;
                mToExhibitorBooth = tmp;

                // The animation is chosen from mFlipped before it is toggled, so presses alternate
                // between the two rotations.
                if (mFlipped) {
                    mWayfindSwapButton.startAnimation(UIUtils.getNormalToInvertedRotationAnimation());
                } else {
                    mWayfindSwapButton.startAnimation(UIUtils.getInvertedToNormalRotationAnimation());
                }

                mFlipped = !mFlipped;

                refreshWayfindingText();
            }
        });

        // Color the customizable items.
        int primaryColor = UIUtils.getPrimaryColor(mContext);
        mViewProfileButton.setTextColor(primaryColor);

        // Any touch on the map collapses the panel, giving the map room again.
        mTouchableWrapper = (TouchableWrapper) view.findViewById(R.id.maps_container_touchable_wrapper);
        mTouchableWrapper.setMapTouchCallback(new TouchableWrapper.MapTouchCallback() {
            @Override
            public void onMapTouch() {
                mSlidingUpPanelLayout.collapsePanel();
            }
        });

        return view;
    }

    /**
     * Each endpoint shows either a placeholder in gray with its empty-state icon, or the booth
     * name in dark text with its set icon, depending only on whether the field is null.
     */
    private void refreshWayfindingText() {
        if (mFromExhibitorBooth == null) {
            mWayfindFromButton.setText(getString(R.string.maps_wayfinding_from));
            mWayfindFromButton.setTextColor(getResources().getColor(R.color.gray_text_color));
            mWayfindStart.setImageDrawable(getResources().getDrawable(R.drawable.start));
        } else {
            mWayfindFromButton.setText(mFromExhibitorBooth.getItemName());
            mWayfindFromButton.setTextColor(getResources().getColor(R.color.dark_text_color));
            mWayfindStart.setImageDrawable(getResources().getDrawable(R.drawable.start_on));
        }

        if (mToExhibitorBooth == null) {
            mWayfindToButton.setText(getString(R.string.maps_wayfinding_to));
            mWayfindToButton.setTextColor(getResources().getColor(R.color.gray_text_color));
            mWayfindEnd.setImageDrawable(getResources().getDrawable(R.drawable.end_off));
        } else {
            mWayfindToButton.setText(mToExhibitorBooth.getItemName());
            mWayfindToButton.setTextColor(getResources().getColor(R.color.dark_text_color));
            mWayfindEnd.setImageDrawable(getResources().getDrawable(R.drawable.end));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The header only exists after onCreateView; refreshing here picks up bookmark changes
        // made on other screens.
        if (mInfoHeader != null) {
            mInfoHeader.updateBookmarkIcon();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs once the activity exists, since syncData needs the context to start the service.
        syncData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the picked side was empty, the pick is passed straight to doWayfinding and is not
        // stored; otherwise it replaces that endpoint and only the labels refresh. Example: after
        // focusBooth the start is null and the end is booth B, so picking booth A as the start
        // opens wayfinding from A to B at once.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_BOOTH_FROM_REQUEST) {
                if (data.hasExtra(SELECTED_BOOTH_KEY)) {
                    ExhibitorBooth ex = (ExhibitorBooth) data.getSerializableExtra(SELECTED_BOOTH_KEY);
                    if (mFromExhibitorBooth == null) {
                        doWayfinding(ex, mToExhibitorBooth);
                    } else {
                        mFromExhibitorBooth = ex;
                        refreshWayfindingText();
                    }
                }
            } else if (requestCode == PICK_BOOTH_TO_REQUEST) {
                if (data.hasExtra(SELECTED_BOOTH_KEY)) {
                    ExhibitorBooth ex = (ExhibitorBooth) data.getSerializableExtra(SELECTED_BOOTH_KEY);
                    if (mToExhibitorBooth == null) {
                        doWayfinding(mFromExhibitorBooth, ex);
                    } else {
                        mToExhibitorBooth = ex;
                        refreshWayfindingText();
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless both ends are set; passes every booth of the loaded level and uses the
     * start booth's level as the level to open on.
     */
    private void doWayfinding(ExhibitorBooth fromExhibitor, ExhibitorBooth toExhibitor) {
        if (fromExhibitor == null || toExhibitor == null) {
            return;
        }

        Intent i = WayfindingMapFragmentActivity.createIntent(mContext, fromExhibitor, toExhibitor, mExhibitorBoothMap.values(), fromExhibitor.getLevelId());
        startActivity(i);
    }

    /**
     * Asks DDService, through an ACTION_SYNC intent, to run its getBooths method with an empty
     * parameter list; the method name and parameters travel as extras.
     */
    private void syncData() {
        final Intent intent = new Intent(Intent.ACTION_SYNC, null, mContext, DDService.class);
        ArrayList<Object> params = new ArrayList<Object>();

        intent.putExtra("method_name", "getBooths");
        intent.putExtra("method_param", params);
        mContext.startService(intent);
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Lets the booth name wrap to up to 10 lines as soon as the panel starts moving.
        if (!mIsExhibitorNameExpanded) {
            mExhibitorName.setMaxLines(10);
            mIsExhibitorNameExpanded = true;
        }
    }

    @Override
    public void onPanelCollapsed(View panel) {
        // Restores the header as the drag handle and the single-line name, and clears the flag so
        // the next slide expands it again.
        mSlidingUpPanelLayout.setDragView(mInfoHeader);
        mExhibitorName.setMaxLines(1);
        mIsExhibitorNameExpanded = false;
    }

    @Override
    public void onPanelExpanded(View panel) {
        mSlidingUpPanelLayout.setDragView(mInfoHeader);
    }

    @Override
    public void onPanelAnchored(View panel) {
        // Fits the camera to the booth's anchor bounds with 10 px padding. The drag view then
        // becomes the whole info container, so the detail area can also drag the panel.
        if (mAnchoredExhibitorBooth != null) {
            LatLngBounds latLngBounds = new LatLngBounds(mAnchoredExhibitorBooth.getSouthWestLatLngAnchor(), mAnchoredExhibitorBooth.getNorthEastLatLngAnchor());
            mCurrentZoom = Math.max(mGoogleMap.getCameraPosition().zoom, mGoogleMap.getMaxZoomLevel() - 4f);
            animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 10));
        }

        mSlidingUpPanelLayout.setDragView(mInfoContainer);
    }

    @Override
    public void onPanelHidden(View view) {
        // Hiding the panel, for example through clearSelectedInfo, removes the booth highlight.
        if (mHighlightedBooth != null) {
            mHighlightedBooth.remove();
        }
    }

    @Override
    public void onMapCreated(final GoogleMap googleMap) {
        super.onMapCreated(googleMap);

        // Subclassed so each camera change reaches both the clustering and the base map. The first
        // change after a booth is selected also anchors the panel, once only.
        mClusterManager = new ClusterManager<ExhibitorBooth>(mContext, mGoogleMap) {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                super.onCameraChange(cameraPosition);

                // Let the base map handle the camera change as well
                baseOnCameraChange(cameraPosition);

                if (mIsFirstLoad && mAnchoredExhibitorBooth != null) {
                    mIsFirstLoad = false;
                    mSlidingUpPanelLayout.anchorPanel();
                }
            }
        };

        mGoogleMap.setOnCameraChangeListener(mClusterManager);
        mGoogleMap.setOnMarkerClickListener(mClusterManager);
        final BoothRenderer boothRenderer = new BoothRenderer(mContext, mGoogleMap, mClusterManager);
        boothRenderer.setLinkedItemId(mItemToFocus);
        mClusterManager.setRenderer(boothRenderer);
        // Marker taps focus the booth and return true, which consumes the click so the map's
        // default marker behaviour does not run.
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<ExhibitorBooth>() {
            @Override
            public boolean onClusterItemClick(ExhibitorBooth exhibitorBooth) {
                focusBooth(exhibitorBooth);

                // False only when the panel reports both anchored and expanded; otherwise the
                // renderer drops the linked item id.
                if (!mSlidingUpPanelLayout.isPanelAnchored() || !mSlidingUpPanelLayout.isPanelExpanded())
                    boothRenderer.setLinkedItemId(null);

                return true;
            }
        });
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<ExhibitorBooth>() {
            @Override
            public boolean onClusterClick(Cluster<ExhibitorBooth> cluster) {
                // At maximum zoom the cluster cannot split any further, so its items open as a
                // list. Otherwise the camera zooms one level in, centered on the cluster; at zoom
                // 18 with a maximum of 21 it animates to 19. The zoom comparison is exact float
                // equality.
                if (mGoogleMap.getCameraPosition().zoom == mGoogleMap.getMaxZoomLevel()) {
                    // List Fragment showing markers near each other
                    boothRenderer.setLinkedItemId(null);
                    ArrayList<String> itemIdList = new ArrayList<String>();
                    for (ExhibitorBooth exhibitorBooth : cluster.getItems()) {
                        itemIdList.add(exhibitorBooth.getItemId());
                    }
                    startActivity(MapsExhibitorListFragmentActivity.createMapsExhibitorFragmentIntent(mContext, itemIdList));
                } else {
                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), mGoogleMap.getCameraPosition().zoom + 1), getResources().getInteger(R.integer.v3_animation_duration_fast), null);
                }
                return true;
            }
        });
        mClusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<ExhibitorBooth>() {
            @Override
            public void onClusterItemInfoWindowClick(ExhibitorBooth exhibitorBooth) {
                focusBooth(exhibitorBooth);
            }
        });
        mGoogleMap.setOnMarkerClickListener(mClusterManager);
        mGoogleMap.setOnInfoWindowClickListener(mClusterManager);
        // A tap on empty map hides a peeking panel and collapses an anchored one; an expanded
        // panel is left as it is.
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (!mSlidingUpPanelLayout.isPanelAnchored() && !mSlidingUpPanelLayout.isPanelExpanded()) {
                    mSlidingUpPanelLayout.hidePanel();
                } else if (mSlidingUpPanelLayout.isPanelAnchored()) {
                    mSlidingUpPanelLayout.collapsePanel();
                }
            }
        });


        // With more than one level the action bar switches to a level spinner; with one level it
        // shows the map title. If levels is null, no title, spinner or loader is set up.
        ArrayList<MapLevel> levels = (ArrayList<MapLevel>) StateManager.getMapLevels(mContext);
        if (levels != null) {
            if (levels.size() > 1) {
                informActionBarModeChange(1);
                getFlockActionBar().setTitle(null);
                // Resource id 0 is never inflated, because both getView and getDropDownView build
                // their own rows.
                mSpinnerAdapter = new ArrayAdapter<MapLevel>(getFlockActionBar().getThemedContext(), 0, levels) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = convertView;
                        if (convertView == null) {
                            v = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_item, null);
                        }

                        final TextView t = (TextView) v.findViewById(android.R.id.text1);
                        t.setTextColor(mContext.getResources().getColor(R.color.action_bar_title_text_color));
                        t.setTextColor(mContext.getResources().getColor(R.color.action_bar_title_text_color));
                        final MapLevel mapLevel = getItem(position);
                        t.setText(mapLevel.getName());

                        return v;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View v = convertView;
                        if (convertView == null) {
                            // Dropdown rows get a selector tinted from the configured primary
                            // color.
                            v = getDropdownViewForListNavigation();
                        }

                        final TextView t = (TextView) v.findViewById(android.R.id.text1);
                        t.setTextColor(mContext.getResources().getColor(R.color.action_bar_title_text_color));
                        final MapLevel mapLevel = getItem(position);
                        t.setText(mapLevel.getName());

                        return v;
                    }
                };

                getFlockActionBar().setListNavigationCallbacks(mSpinnerAdapter, this);
            } else {
                getFlockActionBar().setTitle(R.string.map);
            }

            // A linked item on a multi-level map first looks up its level; that result selects the
            // spinner entry, which loads the booths. Every other case loads level "0" directly.
            if (isLinked && levels.size() > 1)
                getLoaderManager().restartLoader(LEVEL_LOADER_ID, null, this);
            else if (mGoogleMap != null){
                Bundle bundle = new Bundle();
                bundle.putString(LEVEL_NUMBER, "0");
                restartBoothLoader(bundle);
            }
        }
    }

    /**
     * restartLoader drops any earlier booth query, so after a level switch only the new level's
     * results arrive.
     */
    private void restartBoothLoader(Bundle bundle) {
        getLoaderManager().restartLoader(BOOTH_LEVEL_LOADER_ID, bundle, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader;
        if (id == LEVEL_LOADER_ID && isLinked)
            loader = new CursorLoader(mContext, BoothTable.buildBoothByItemId(mItemToFocus), LevelQuery.PROJECTION, null, null, null);
        else {
            String levelNumber = "0";
            if (args != null)
                levelNumber = args.getString(LEVEL_NUMBER);

            loader = new CursorLoader(mContext, BoothTable.buildBoothByLevelId(levelNumber), ExhibitorBooth.ExhibitorBoothListQuery.PROJECTION, null, null, null);
        }
        return loader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data == null) {
            return;
        }

        // The level id is parsed and used directly as the spinner position, so level "2" selects
        // the third entry. A non-numeric id shows an error toast instead.
        if (loader.getId() == LEVEL_LOADER_ID) {
            if (data.moveToFirst()) {
                final String levelId = data.getString(LevelQuery.LEVEL);
                if (levelId != null && isAdded()) {
                    try {
                        final int j = Integer.parseInt(levelId);
                        // Posted so the spinner change, and the booth-loader restart and fragment
                        // work it triggers through onNavigationItemSelected, run after
                        // onLoadFinished returns.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                getFlockActionBar().setSelectedNavigationItem(j);
                            }
                        });
                    } catch (NumberFormatException e) {
                        Toast.makeText(mContext, R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else {
            // A booth load resets everything tied to the old level (selection, highlight, cluster
            // items and both marker collections) before it rebuilds.
            mExhibitorBoothMap = new HashMap<String, ExhibitorBooth>();
            clearSelectedInfo();
            if (mHighlightedBooth != null) {
                mHighlightedBooth.remove();
            }

            mClusterManager.clearItems();
            mClusterManager.getClusterMarkerCollection().clear();
            mClusterManager.getMarkerCollection().clear();

            // A fresh cursor sits before its first row, so moveToNext visits every row.
            while (data.moveToNext()) {
                ExhibitorBooth exhibitorBooth = new ExhibitorBooth(data, mMapPositionProvider);
                mExhibitorBoothMap.put(exhibitorBooth.getItemId(), exhibitorBooth);
                mClusterManager.addItem(exhibitorBooth);
            }
            // Reclusters and redraws the markers from the new item set.
            mClusterManager.cluster();

            // Focuses the linked booth if it is on this level. It is posted because focusBooth
            // commits fragment transactions, which FragmentManager refuses inside onLoadFinished.
            if (isLinked && mExhibitorBoothMap.get(mItemToFocus) != null && isAdded()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        focusBooth(mExhibitorBoothMap.get(mItemToFocus));
                    }
                });
            }
        }


    }

    /**
     * Draws the highlight, replaces the booth details fragment, updates the header, resets the
     * wayfinding ends and anchors the panel. The anchor triggers onPanelAnchored, which fits the
     * camera to the booth.
     */
    private void focusBooth(final ExhibitorBooth exhibitorBooth) {
        if (mHighlightedBooth != null) {
            mHighlightedBooth.remove();
        }
        mHighlightedBooth = mGoogleMap.addPolygon(exhibitorBooth.createPolygonFromExhibitorBooth(UIUtils.getPrimaryColor(mContext), mMapPositionProvider));

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        BoothInfoFragment boothInfoFragment = BoothInfoFragment.createInstance(exhibitorBooth.getItemId(), exhibitorBooth.getItemName());
        ft.replace(R.id.booth_details_containers, boothInfoFragment, "BoothDetailsFragment");
        ft.commit();

        // When a different booth's header is already visible, the old header slides out and the
        // new data is set and slid in on animation end. Otherwise the data is set at once.
        if (mInfoContainer.getVisibility() == View.VISIBLE && exhibitorBooth != mAnchoredExhibitorBooth) {
            // The listener is replaced on every call, so only the latest booth's data is applied
            // when the slide-out ends.
            mSlideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mInfoHeader.setData(exhibitorBooth.getItemName(), exhibitorBooth.getLevelId(), exhibitorBooth.getBoothName(), exhibitorBooth.getItemId());
                    mInfoHeader.startAnimation(mSlideIn);
                }
            });
            mInfoHeader.startAnimation(mSlideOut);
        } else {
            mInfoHeader.setData(exhibitorBooth.getItemName(), exhibitorBooth.getLevelId(), exhibitorBooth.getBoothName(), exhibitorBooth.getItemId());
        }

        float maxZoom = mGoogleMap.getMaxZoomLevel() + FOCUS_ZOOM_CORRECTION;
        mInfoContainer.setVisibility(View.VISIBLE);
        mAnchoredExhibitorBooth = exhibitorBooth;
        // The focused booth becomes the destination and the start is cleared, so choosing a start
        // routes straight to this booth.
        mFromExhibitorBooth = null;
        mToExhibitorBooth = exhibitorBooth;
        refreshWayfindingText();

        // Rebound on each focus so the button opens the profile of the booth shown now.
        mViewProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntent(exhibitorBooth.getItemId(), mContext);
                mContext.startActivity(intent);
            }
        });

        mSlidingUpPanelLayout.anchorPanel();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Switching levels clears the selection, reloads that level's booths, rebuilds its tiles
        // and resets the camera to the start position. It returns true to mark the event handled.
        clearSelectedInfo();
        final MapLevel mapLevel = mSpinnerAdapter.getItem(itemPosition);

        // Restart Loader for this level_number
        Bundle bundle = new Bundle();
        bundle.putString(LEVEL_NUMBER, mapLevel.getId());
        restartBoothLoader(bundle);

        createMapTiles(mapLevel.getId());
        animateCamera(CameraUpdateFactory.newCameraPosition(getStartCameraPosition()));

        return true;
    }

    private void clearSelectedInfo() {
        mAnchoredExhibitorBooth = null;
        // Hiding fires onPanelHidden, which removes the highlight polygon.
        mSlidingUpPanelLayout.hidePanel();
    }

    /**
     * Builds a dropdown row whose background pairs a medium-opacity primary color with a selector
     * color from the configured primary color, falling back to the action bar background.
     */
    private View getDropdownViewForListNavigation() {
        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.main_navigation_list_item, null);

        LinearLayout mainDropdownView = (LinearLayout) v.findViewById(R.id.dropdown_linearLayout);

        String primaryColor = StateManager.getPrimaryColor(mContext);

        int dropDownSelectorColor = UIUtils.getCustomColor(primaryColor, R.color.action_bar_background, mContext);
        int mediumOpacityPrimaryColor = UIUtils.getMediumOpacityPrimaryColor(getActivity());
        mainDropdownView.setBackgroundDrawable(UIUtils.getStateListDrawable(mediumOpacityPrimaryColor, dropDownSelectorColor));

        return v;
    }

    @Override
    public boolean onBackButtonPressed(int keyCode) {
        final boolean returnVal;

        if (mSlidingUpPanelLayout != null && (mSlidingUpPanelLayout.isPanelExpanded() || mSlidingUpPanelLayout.isPanelAnchored())) {
            mSlidingUpPanelLayout.collapsePanel();
            returnVal = true;
        } else {
            returnVal = super.onBackButtonPressed(keyCode);
        }

        return returnVal;
    }

    /**
     * Single-column projection for the level lookup; LEVEL is that column's index.
     */
    private interface LevelQuery {
        final String[] PROJECTION = {
                "booth.level_id",
        };
        int LEVEL = 0;
    }

}

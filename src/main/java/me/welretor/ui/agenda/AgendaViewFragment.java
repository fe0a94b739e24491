/*
 * Shows an agenda list as a swipeable pager with one page per distinct calendar day, plus an
 * optional slide-up panel that hosts a personal agenda list. Two cursor loaders feed it: the days
 * loader reads item timestamps, turns them into distinct yyyy-MM-dd strings in the event's time
 * zone, and rebuilds the pager adapter only when that list changes, while the filter-status loader
 * decides whether the filter menu item appears and whether the action bar shows a filtering
 * subtitle. A content observer registered in onResume and removed in onPause restarts the days
 * loader when the agenda URI changes, and a result receiver toggles the refresh spinner and the
 * network error frame. A chain of one-time showcase overlays walks through the pager, the filter
 * button and the panel, and while one is up the back key is swallowed.
 */
package me.welretor.ui.agenda;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ActionItemTarget;
import com.github.amlcurran.showcaseview.targets.PointTarget;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import me.welretor.R;
import me.welretor.analytics.DDTracker;
import me.welretor.api.model.Admin;
import me.welretor.cache.service.CResultReceiver;
import me.welretor.cache.service.ReceiverImpl;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.ItemTable;
import me.welretor.image.Utils;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.NoNetworkConnectionFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.LogUtils;
import me.welretor.views.MyAgendaSlidingUpPanelView;
import me.welretor.views.TitlePageIndicator;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

/**
 * Implements the loader callbacks itself, so the two loaders are told apart only by their id in
 * onCreateLoader and onLoadFinished.
 */
public class AgendaViewFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Request code given with setTargetFragment when the filter dialog opens; onActivityResult
     * only forwards to the superclass.
     */
    public static final int REQUEST_CODE = 100;
    private static final String TAG = LogUtils.getTag(AgendaViewFragment.class);
    /**
     * Loader ids that onCreateLoader and onLoadFinished branch on, so the two must stay distinct.
     */
    private static final int DAYS_LOADER_ID = 123;
    private static final int AGENDA_FILTER_STATUS_LOADER_ID = 124;
    /**
     * Projection columns for the filter-status query, read back by position through
     * IFilterStatusQuery.
     */
    private static final String HAS_FILTERS = "%d as hasFilters";
    private static final String IS_FILTERED = "%d as isFilters";
    /**
     * Parses day strings back into dates at midnight in the device's default time zone, for page
     * titles and for finding today.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    protected String mListId;
    /**
     * Mirrors the filter-status loader; when it changes, the options menu is rebuilt so the filter
     * item appears or disappears.
     */
    protected boolean mFiltersExist = false;
    private CResultReceiver mReceiver;
    private ContentObserver mContentObserver;
    /**
     * Set by the receiver callback; while true, onPrepareOptionsMenu swaps the refresh item for a
     * progress view.
     */
    private boolean mSyncing;
    private ViewPager mViewPager;
    private TitlePageIndicator mPageIndicator;
    private ProgressBar mLoadingIndicator;
    private TextView mEmptyView;
    /**
     * Whether a filter is applied right now, from the filter-status loader; drives the action bar
     * subtitle.
     */
    private boolean mIsCurrentlyFiltering = false;
    /**
     * Days the pager currently shows. It starts empty, so an empty first result leaves the pager
     * without an adapter and only shows the empty view.
     */
    private List<String> mDays = new ArrayList<String>();
    BaseNavigationDrawerFragmentActivity navigationDrawerFragmentActivity;
    private NoNetworkConnectionFragment mNetworkErrorFragment;
    /**
     * True from the first showcase appearing until the last one in the chain is hidden;
     * onBackButtonPressed consumes back while it is set.
     */
    private boolean mShowcaseVisible = false;
    private MyAgendaSlidingUpPanelView mSlidingUpPanelView;
    /**
     * Time zone id from the event config, used to split timestamps into days; stays null if no
     * config was found.
     */
    private String mEventTimeZone;
    /**
     * Set once the personal agenda list fragment has been added, so later expansions of the panel
     * do not replace it again.
     */
    private boolean isMyAgendaInflated;

    public AgendaViewFragment() {
        super();
        mSyncing = false;
    }

    /**
     * ARGS carries the list id, which onCreate requires, and TITLE the action bar title and
     * empty-view text.
     */
    public static AgendaViewFragment createInstance(String listId, String title) {
        AgendaViewFragment agendaViewFragment = new AgendaViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ARGS", listId);
        bundle.putString("TITLE", title);
        agendaViewFragment.setArguments(bundle);
        return agendaViewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The Handler belongs to the thread running onCreate, the main thread, so receiver
        // callbacks run there and may touch views and the menu.
        mReceiver = new CResultReceiver(new Handler());
        mReceiver.setReceiver(new ReceiverImpl(getActivity()) {
            @Override
            protected void updateRefreshIconStatus(boolean syncing) {
                mSyncing = syncing;
                if (getActivity()!=null) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            }

            @Override
            protected void showNetworkErrorFrame() {
                if (mNetworkErrorFragment!=null) {
                    mNetworkErrorFragment.showNoNetworkErrorFrame();
                }
            }

            @Override
            public void updateCustomEmptyView(Fragment fragment, boolean syncing) {

            }

            @Override
            protected void hideNetworkErrorFrame() {
                if (mNetworkErrorFragment!=null) {
                    mNetworkErrorFragment.hideNoNetworkErrorFrame();
                }
            }
        });
        this.mListId = getArguments().getString("ARGS");
        // Callbacks are posted to the main looper, so onChange restarts the loader from the UI
        // thread.
        mContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {

            @Override
            public void onChange(boolean selfChange) {
                // Forwards to the two-argument form, so either callback variant restarts the day
                // loader.
                this.onChange(selfChange, null);

            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                restartDayLoader();
            }

        };

        // Without a list id no agenda URI can be built, so the user is told and the activity is
        // closed.
        if (mListId == null) {
            Toast.makeText(getActivity(), R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }

        Admin config = CloudConfigFileManager.getEventConfig(getActivity());
        if (config!=null) {
            mEventTimeZone = config.getTimeZone();
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The refresh item may be absent from this menu, hence the null check.
        MenuItem item = menu.findItem(R.id.menu_refresh);
        if (item != null) {
            if (mSyncing) {
                item.setActionView(R.layout.actionbar_indeterminate_progress);
            } else {
                item.setActionView(null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.agenda_fragment_pager, container, false);
        int actionbarSize = UIUtils.getActionBarHeight(getActivity());
        View agendaContainer = v.findViewById(R.id.agenda_container);
        // Top padding of one action bar height keeps the pager below the action bar, because
        // onStart removes the activity's own content frame padding.
        agendaContainer.setPadding(0, actionbarSize, 0, 0);

        initializeMyAgendaSlidingPanel(v);

        mViewPager = (ViewPager) v.findViewById(R.id.pager);
        mPageIndicator = (TitlePageIndicator) v.findViewById(R.id.pager_indicator);
        mPageIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Triangle);
        mPageIndicator.setFooterColor(UIUtils.getPrimaryColor(getActivity()));
        mPageIndicator.setTextColor(UIUtils.getPrimaryColor(getActivity()));
        mPageIndicator.setSelectedColor(UIUtils.getPrimaryColor(getActivity()));
        mLoadingIndicator = (ProgressBar) v.findViewById(R.id.loading_agenda_progressBar);
        mLoadingIndicator.setVisibility(View.VISIBLE);

        mEmptyView = (TextView) v.findViewById(R.id.loading_agenda_empty);
        String title = getArguments().getString("TITLE");
        String emptyMessage = getString(R.string.nothing_here_);
        if (title != null) {
            setFlockActionBarTitle(title);

            // With a title of Sessions, for example, the empty text becomes the localized no
            // string, a space, then Sessions.
            emptyMessage = getString(R.string.no) + " " + title;

        }
        mEmptyView.setText(emptyMessage);
        // Hidden until the days loader reports zero days.
        mEmptyView.setVisibility(View.GONE);

        mNetworkErrorFragment = new NoNetworkConnectionFragment();

        // The child fragment manager ties the network error fragment to this fragment; the
        // receiver callbacks show or hide its frame.
        getChildFragmentManager().beginTransaction().replace(R.id.no_network_error_frame, mNetworkErrorFragment).commit();


        return v;
    }

    private void initializeMyAgendaSlidingPanel(View v) {
        mSlidingUpPanelView = (MyAgendaSlidingUpPanelView) v.findViewById(R.id.sliding_layout);
        // The panel is wired up only when the personal agenda is enabled and the regular agenda is
        // not configured to serve as it; otherwise the slider view is hidden.
        if (isMyAgendaEnabled() && !CloudConfigFileManager.isSettingEnabled(getActivity(), CloudConfigSetting.USE_AGENDA_FOR_MYAGENDA)) {
            final View dragPanel = v.findViewById(R.id.panel_header);
            final ImageView gridIcon = (ImageView) v.findViewById(R.id.my_agenda_grid_icon);
            final ImageView toggleButton = (ImageView)v.findViewById(R.id.my_agenda_toggle);
            final int mPrimaryColor = UIUtils.getPrimaryColor(getActivity());

            // Takes the alpha byte of the ARGB primary color, 0 to 255; for example 0xFF3366CC
            // gives 255.
            final int mBaseAlpha = (mPrimaryColor & 0xff000000) >>> 24;

            gridIcon.setImageDrawable(UIUtils.colorImageDrawables(R.drawable.ic_drag, getActivity(),
                    UIUtils.getPrimaryColor(getActivity())));

            final TextView myAgendaTextView = (TextView)dragPanel.findViewById(R.id.my_agenda_textView);

            toggleButton.setImageDrawable(UIUtils.colorImageDrawables(R.drawable.ic_arrow_up, getActivity(), Color.BLACK));

            myAgendaTextView.setTextColor(mPrimaryColor);
            mSlidingUpPanelView.setPanelHeight(getResources().getDimensionPixelSize(R.dimen.min_touchable_size));
            mSlidingUpPanelView.setDragView(dragPanel);
            mSlidingUpPanelView.setShadowDrawable(getResources().getDrawable(R.drawable.top_shadow));

            mSlidingUpPanelView.setPanelSlideListener(new MyAgendaSlidingUpPanelView.PanelSlideListener() {

                // Last offset the arrow was rotated to, so each new animation starts from the
                // angle the previous one ended at.
                float previousSlideOffset=0;
                @Override
                public void onPanelSlide(View panel, float slideOffset) {

                    // Fade the header background out as the panel slides up
                    int mAlpha = (int)(mBaseAlpha * (1 - slideOffset));
                    // Keeps the RGB of the primary color and replaces only its alpha; for example
                    // base alpha 255 at offset 0.5 gives alpha 127, half transparent.
                    int mHex = (mAlpha << 24 ) | (mPrimaryColor & 0xffffff);

                    dragPanel.setBackgroundColor(mHex);
                    // Below an offset of 0.2 the header uses the title color, a white arrow and a
                    // hidden action bar; at or above it the primary color, a black arrow and a
                    // shown action bar. The isShowing checks keep each slide event from hiding or
                    // showing it again.
                    if (slideOffset<.2) {
                        myAgendaTextView.setTextColor(getResources().getColor(R.color.action_bar_title_text_color));
                        toggleButton.setImageDrawable(UIUtils.colorImageDrawablesAndMutate(R.drawable.ic_arrow_up, getActivity(),
                                Color.WHITE));

                        if (getFlockActionBar().isShowing()) {
                            getFlockActionBar().hide();
                        }

                    } else {
                        myAgendaTextView.setTextColor(mPrimaryColor);
                        toggleButton.setImageDrawable(UIUtils.colorImageDrawablesAndMutate(R.drawable.ic_arrow_up, getActivity(), Color.BLACK));

                        if (!getFlockActionBar().isShowing()) {
                            getFlockActionBar().show();
                        }
                    }

                    // Rotates the arrow to one minus the offset times 180 degrees; going from
                    // offset 0.5 to 0.25 turns it from 90 to 135 degrees. An offset of exactly 1.0
                    // starts no animation, and fillAfter holds the final angle.
                    if (previousSlideOffset != slideOffset && slideOffset!=1.0f) {
                        RotateAnimation rotateAnimation = new RotateAnimation((1-previousSlideOffset)*180,
                                (1-slideOffset)*180,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        rotateAnimation.setFillAfter(true);
                        toggleButton.startAnimation(rotateAnimation);
                        previousSlideOffset = slideOffset;
                    }


                }

                @Override
                public void onPanelExpanded(View panel) {
                    // The personal agenda list is added lazily on first expansion and then kept.
                    if (!isMyAgendaInflated) {
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        Fragment fragment = new MyAgendaListFragment();
                        Bundle bundle;
                        // This is the fragment's own arguments bundle, so the TITLE written below
                        // also changes this fragment's arguments; the title is whatever the action
                        // bar shows right now.
                        if (getArguments() != null) {
                            bundle = getArguments();
                        } else {
                            bundle = new Bundle();
                        }
                        bundle.putString("TITLE", getFlockActionBar().getTitle() + "");
                        fragment.setArguments(bundle);
                        fragmentTransaction.replace(R.id.my_agenda_fragment_container, fragment, null);
                        // commitAllowingStateLoss lets the transaction run even after state was
                        // saved, at the cost of it being lost if that state is restored.
                        fragmentTransaction.commitAllowingStateLoss();
                        isMyAgendaInflated = true;
                    }
                    // Locks the navigation drawer while the panel is expanded; onPanelCollapsed
                    // unlocks it again.
                    if (getActivity() instanceof BaseNavigationDrawerFragmentActivity) {
                        ((BaseNavigationDrawerFragmentActivity) getActivity()).lockNavDrawer();
                    }

                }

                @Override
                public void onPanelCollapsed(View panel) {

                    // Collapsing sets a fixed background color in place of the faded primary
                    // color.
                    dragPanel.setBackgroundColor(getResources().getColor(R.color.v3_button_color));

                    if (getActivity() instanceof BaseNavigationDrawerFragmentActivity) {
                        ((BaseNavigationDrawerFragmentActivity) getActivity()).unlockNavDrawer();
                    }
                }
            });
        } else {
            mSlidingUpPanelView.findViewById(R.id.slider).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both loaders restart on every resume, so data changed while paused is picked up.
        restartDayLoader();
        getLoaderManager().restartLoader(AGENDA_FILTER_STATUS_LOADER_ID, null, this);

        if (!StringUtils.isEmpty(mListId)) {
            // Paired with unregistration in onPause; notifyForDescendants is false, so only
            // notifications for this exact agenda URI reload the days.
            getActivity().getContentResolver().registerContentObserver(ItemTable.buildAgendaUri(mListId, null, null), false, mContentObserver);
            HashMap<String, String> viewMetaData = new HashMap<String, String>();
            viewMetaData.put("type", "agenda");
            DDTracker.getInstance().trackViewWithValue("list", mListId, viewMetaData);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
    }

    private void restartDayLoader() {
        // The observer can fire while the fragment is not attached; isAdded guards the loader
        // manager call.
        if (isAdded()) {
            getLoaderManager().restartLoader(DAYS_LOADER_ID, null, this);
        }
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        if (id == DAYS_LOADER_ID) {
            // One column of millisecond timestamps, read as longs in onLoadFinished.
            return new CursorLoader(getActivity(), ItemTable.buildDaysInAgendaUri(mListId), new String[]{"Days"}, null, null, null);
        } else if (id == AGENDA_FILTER_STATUS_LOADER_ID) {
            return new CursorLoader(getActivity(), ItemTable.buildAgendaFilterStatusUri(mListId), IFilterStatusQuery.PROJECTION, null, null, null);
        }

        // Any other id gets no loader.
        return null;
    }

    @SuppressLint("NewApi")
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        if (cursorLoader.getId() == DAYS_LOADER_ID) {
            List<Long> dates = new ArrayList<Long>();
            // A restarted loader hands back the cursor that was already read to its end.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                dates.add(cursor.getLong(0));
            }
            List<String> days = getDaysListFromDates(dates);

            mLoadingIndicator.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);

            // The adapter is replaced only when the distinct day list differs in content or order,
            // so item changes that keep the same days leave the pager and its current page alone.
            if (!days.equals(mDays)) {
                mViewPager.setVisibility(View.VISIBLE);
                mPageIndicator.setVisibility(View.VISIBLE);

                // A fresh adapter on the child fragment manager means the day pages are created
                // anew.
                mViewPager.setAdapter(new AgendaViewPagerAdapter(getChildFragmentManager(), days));
                mPageIndicator.setViewPager(mViewPager);
                mPageIndicator.notifyDataSetChanged();
                autoScrollToCurrentDay(days);
                mDays = days;
            }

            // days comes from getDaysListFromDates, which always returns a list, so in practice
            // only the size test decides.
            if (days == null || days.size() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
            }
        } else if (cursorLoader.getId() == AGENDA_FILTER_STATUS_LOADER_ID) {
            // Only the first row is read; an empty cursor leaves the filter state and menu
            // untouched.
            if (cursor.moveToFirst()) {
                boolean filters = cursor.getInt(IFilterStatusQuery.HAS_FILTERS_INDEX) > 0;
                if (filters != mFiltersExist) {
                    mFiltersExist = filters;
                    // Rebuilds the menu so onCreateOptionsMenu adds or drops the filter item.
                    getActivity().supportInvalidateOptionsMenu();
                }


                // Any positive value in the second column counts as filtering.
                mIsCurrentlyFiltering = cursor.getInt(IFilterStatusQuery.IS_FILTERED_INDEX) > 0 ? true : false;
                setFilterSubtitle();
            }
        }
    }

    public void onLoaderReset(Loader<Cursor> arg0) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (CloudConfigFileManager.isSettingEnabled(getActivity(), CloudConfigSetting.ENABLE_MY_AGENDA, false)) {
        }

        // The filter menu is inflated only when the last filter-status load found filters.
        if (mFiltersExist) {
            inflater.inflate(R.menu.filter_menu, menu);
            menu.findItem(R.id.menu_filter).setVisible(true);
        }

        // Reapplies the subtitle from the last filter status each time the menu is created.
        setFilterSubtitle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_filter) {
            AgendaFilterDialogFragment agendaFilterDialogFragment = AgendaFilterDialogFragment
                    .createInstance(mListId);
            // The target fragment and REQUEST_CODE link the dialog back to this fragment.
            agendaFilterDialogFragment.setTargetFragment(this, REQUEST_CODE);
            agendaFilterDialogFragment.show(getFragmentManager(), "filter");

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Showcases start once the activity exists, since the builders need it.
        createAgendaPagerShowcase();
    }

    private void createAgendaPagerShowcase() {
        // Points at the screen center; singleShot with its own id makes the library show it only
        // once.
        ShowcaseView agendaPagerShowcaseView = new ShowcaseView.Builder(getActivity()).
                setTarget(new PointTarget(Utils.getScreenWidthInPixels(getActivity()) / 2, Utils.getScreenHeightInPixels(getActivity()) / 2)).
                setContentTitle(R.string.showcase_agenda_pager_title).
                setContentText(R.string.showcase_agenda_pager_description).singleShot(R.id.pager_agenda_showcase).
                setStyle(R.style.CustomShowcaseTheme).hideOnTouchOutside().setShowcaseEventListener(new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {

                // Chain order: pager, then the filter button if filters exist, then the panel if
                // enabled; the last one hidden clears mShowcaseVisible.
                if (mFiltersExist) {

                    createFilterShowcase();
                } else if (isMyAgendaEnabled()) {

                    createMyAgendaShowcase();
                } else {
                    mShowcaseVisible = false;
                }
            }

            @Override
            public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

            }

            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
                mShowcaseVisible = true;
            }
        }).build();
        agendaPagerShowcaseView.setButtonText(getString(R.string.next));


    }

    private void createFilterShowcase() {
        ShowcaseView showcaseView = new ShowcaseView.Builder(getActivity()).
                setTarget(new ActionItemTarget(getActivity(), R.id.menu_filter)).
                setContentTitle(R.string.showcase_filter_title).
                setContentText(R.string.showcase_filter_description).
                singleShot(R.id.agenda_filter_showcase)
                .setStyle(R.style.CustomShowcaseTheme).hideOnTouchOutside()
                .setShowcaseEventListener(new OnShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcaseView) {

                        if (isMyAgendaEnabled()) {
                            createMyAgendaShowcase();
                        } else {
                            mShowcaseVisible = false;
                        }
                    }

                    @Override
                    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseViewShow(ShowcaseView showcaseView) {

                    }
                }).build();

    }

    private void createMyAgendaShowcase() {
        ShowcaseView showcaseView = new ShowcaseView.Builder(getActivity())
                .setTarget(new PointTarget(0, Utils.getScreenHeightInPixels(getActivity())))
                .setContentTitle(R.string.showcase_my_agenda_title)
                .setContentText(R.string.showcase_my_agenda_description)
                .singleShot(R.id.my_agenda_showcase)
                .setStyle(R.style.CustomShowcaseTheme).hideOnTouchOutside()
                .setShowcaseEventListener(new OnShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcaseView) {
                        mShowcaseVisible = false;
                    }

                    @Override
                    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseViewShow(ShowcaseView showcaseView) {

                    }
                }).build();
    }

    /**
     * The subtitle reflects mIsCurrentlyFiltering from the last filter-status load.
     */
    public void setFilterSubtitle() {
        if (mIsCurrentlyFiltering) {
            getFlockActionBar().setSubtitle(R.string.filtering_on);
        } else {
            getFlockActionBar().setSubtitle(null);
        }
    }


    /**
     * Selects the page whose day is today in the default time zone, else page 0; with days for
     * yesterday, today and tomorrow it selects index 1. A day that fails to parse is logged and
     * skipped.
     */
    private void autoScrollToCurrentDay(List<String> days) {
        Date now = new Date();
        int i = 0;
        for (String day : days) {
            try {
                Date agendaDate = dateFormat.parse(day);
                if (DateUtils.isSameDay(now, agendaDate)) {
                    // indexOf returns the first match; the days are distinct, so it equals the
                    // loop position.
                    i = days.indexOf(day);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage(), e);

            }
        }
        mViewPager.setCurrentItem(i, true);
        mPageIndicator.setCurrentItem(i);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the subtitle and shows the action bar again, since the panel may have hidden it.
        getFlockActionBar().setSubtitle(null);
        if (!getFlockActionBar().isShowing()) {
            getFlockActionBar().show();
        }
        // Detaches the receiver implementation so later results no longer reach this fragment.
        mReceiver.clearReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @SuppressLint("SimpleDateFormat")
    private class AgendaViewPagerAdapter extends FragmentStatePagerAdapter {
        private List<String> days;
        @SuppressLint("SimpleDateFormat")
        private final DateFormat titleFormat = new SimpleDateFormat("EEE, MMM dd");

        public AgendaViewPagerAdapter(FragmentManager fm, List<String> days) {
            super(fm);
            this.days = days;
        }

        @Override
        public Fragment getItem(int pos) {
            // Each page gets the list id, its day string and this fragment's arguments.
            return AgendaDayListFragment.createInstance(mListId, days.get(pos), getArguments());
        }

        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            // Falls back to the raw day string if it can't be parsed; otherwise a yyyy-MM-dd day
            // becomes weekday, month and day of month in the default locale.
            String title = days.get(pos);
            try {
                title = titleFormat.format(dateFormat.parse(days.get(pos)));
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return title;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Removes the activity's content frame padding while visible, and onStop restores it; the
        // fragment pads its own container in onCreateView instead.
        if (getActivity() instanceof BaseNavigationDrawerFragmentActivity) {
            navigationDrawerFragmentActivity = (BaseNavigationDrawerFragmentActivity) getActivity();
            navigationDrawerFragmentActivity.removeContentFramePadding();
        }
    }

    @Override
    protected void setFlockContentPadding() {
        // Same padding removal as onStart, in place of the base class behaviour.
        if (getActivity() instanceof BaseNavigationDrawerFragmentActivity) {
            navigationDrawerFragmentActivity = (BaseNavigationDrawerFragmentActivity) getActivity();
            navigationDrawerFragmentActivity.removeContentFramePadding();

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Padding is restored only when onStart or setFlockContentPadding cached the activity.
        if (navigationDrawerFragmentActivity != null) {
            navigationDrawerFragmentActivity.setContentFramePadding();
        }
    }

    /**
     * The index constants match the order of PROJECTION.
     */
    public interface IFilterStatusQuery {
        String[] PROJECTION = {
                HAS_FILTERS,
                IS_FILTERED,
        };

        int HAS_FILTERS_INDEX = 0;
        int IS_FILTERED_INDEX = 1;
    }

    private List<String> getDaysListFromDates(List<Long> dates) {

        // Locale.US keeps the digits ASCII on any device locale. Without an event time zone the
        // device default decides where days split, so a late-evening UTC timestamp can land on the
        // next day in a zone east of UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        if (!StringUtils.isEmpty(mEventTimeZone)) {
            format.setTimeZone(TimeZone.getTimeZone(mEventTimeZone));
        }

        // Distinct days, kept in the order they were read
        Set<String> orderedDays = new LinkedHashSet<>();

        // Several items on one day collapse into a single entry, and the order follows the cursor,
        // so the pages are in date order only if the query returns sorted timestamps.
        for(Long date : dates){
            Date day = new Date(date);
            orderedDays.add(format.format(day));
        }

        List<String> days = new ArrayList<String>();

        // Copies the ordered set into a list so onLoadFinished can compare it with mDays by
        // content.
        Iterator<String> iterator = orderedDays.iterator();

        while (iterator.hasNext()) {
            days.add(iterator.next());
        }

        return days;

    }

    @Override
    public boolean onBackButtonPressed(int keyCode) {
        // Returns true when the back press was handled here.
        boolean isConsumed = false;
        // While a showcase is visible, back is consumed and does nothing; otherwise an expanded
        // panel collapses first, and only with the panel collapsed or absent does back reach the
        // superclass.
        if (!mShowcaseVisible) {
            if (mSlidingUpPanelView !=null && mSlidingUpPanelView.isExpanded() ) {
                mSlidingUpPanelView.collapsePane();
                isConsumed = true;
            } else {
                isConsumed = super.onBackButtonPressed(keyCode);
            }
        } else {
            isConsumed = true;
        }
       return isConsumed;
    }

    private boolean isMyAgendaEnabled() {
        // Checks the activity before reading config, so it yields false once the fragment is
        // detached or the activity is finishing; the setting defaults to off.
        return getActivity()!=null && !getActivity().isFinishing() && CloudConfigFileManager.isSettingEnabled(getActivity(), CloudConfigSetting.ENABLE_MY_AGENDA, false);
    }
}

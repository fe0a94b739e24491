/*
 * Shows a pull-to-refresh list of activity groups read from a local content provider, either the
 * global feed or one filtered by the user, item or hashtag in the source URI. Fetching and display
 * are split. triggerDataSync asks DDService for a page, and its status comes back through
 * CResultReceiver into onReceiveResult. The rows are read by two chained CursorLoaders: the group
 * loader, restarted on each resume, restarts the item loader whenever it delivers. When the items
 * arrive, both cursors go to the adapter and the paging cutoff mModifiedBefore advances. Scrolling
 * to the bottom requests the next page, gated by mIsSyncing and mHasMore. onCreate must set
 * mLoaderUri and mFeedType before the later lifecycle methods read them.
 */
package me.welretor.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;

import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.analytics.DDTracker;
import me.welretor.api.RequestExecutor;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.UserContextCacheListener;
import me.welretor.cache.cursoradaptors.ActivityCursorAdapter;
import me.welretor.cache.service.CResultReceiver;
import me.welretor.cache.service.DDService;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.ActivityTable;
import me.welretor.db.tables.HashtagTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.UserTable;
import me.welretor.events.PhotoUploadedEvent;
import me.welretor.image.Utils;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CrashReportUtils;
import me.welretor.views.activityfeed.ActivityInfoClickListener;
import me.welretor.views.activityfeed.ActivityItemCursorDataChangedEvent;

import org.apache.commons.lang.StringUtils;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.DefaultHeaderTransformer;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Takes loader callbacks for both cursors, sync status from the service and user-cache updates.
 * Subclasses can change the title, the adapter, refreshing and syncing through the protected
 * methods.
 */
public class ActivityFeedFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        CResultReceiver.Receiver, UserContextCacheListener {

    /**
     * GLOBAL_LOADER_ID and FEED_ITEMS_LOADER must stay distinct, since onCreateLoader and
     * onLoadFinished branch on the id.
     */
    public final static int GLOBAL_LOADER_ID = 0;
    /**
     * Request code for UpdateFragmentActivity. A RESULT_OK reply with SHOULD_REFRESH_KEY set to
     * true scrolls to the top and refreshes.
     */
    public final static int REFRESH_REQUEST_CODE = 1;
    public static final String SHOULD_REFRESH_KEY = "shouldRefresh";
    /**
     * Loads every ActivityTable row newest first. It is only restarted from onLoadFinished of the
     * group loader.
     */
    private final static int FEED_ITEMS_LOADER = 1;

    protected Context mContext;
    private CResultReceiver mReceiver;
    private ActivityCursorAdapter mAdapter;
    /**
     * Set by the scroll listener before a paging sync starts. Cleared when the item loader
     * delivers with an open group cursor, or on STATUS_ERROR.
     */
    private boolean mIsSyncing = false;
    /**
     * Cleared when the service reports an empty list or page end, which stops scroll-triggered
     * syncs. doRefresh sets it back to true.
     */
    private boolean mHasMore = true;
    /**
     * Updated time of the oldest loaded group. It is sent as the first sync parameter when set;
     * null means the first page is requested.
     */
    private Date mModifiedBefore;
    /**
     * Source of the feed: the activity's intent data, else a non-blank ARGS argument, else
     * ActivityGroupTable.CONTENT_URI. For filtered feeds its last path segment is the user id,
     * item id or hashtag.
     */
    private Uri mLoaderUri;
    private ListView mListView;
    private View mFooterView;
    private PullToRefreshLayout mPullToRefreshLayout;
    /**
     * Set on a no-connection error and cleared on STATUS_RUNNING. Read at STATUS_FINISHED to
     * choose whether the network error frame is shown.
     */
    private boolean isNetworkSyncError = false;
    protected FeedType mFeedType = FeedType.DEFAULT;
    /**
     * Orientation the activity requested before this fragment locked it to portrait. onDestroy
     * restores it.
     */
    private int mPreviousOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    /**
     * Latest group cursor from the group loader. An item cursor is applied only while this cursor
     * is non-null and open.
     */
    private Cursor mGroupFeedCursor;

    /**
     * DEFAULT is the global grouped feed. The other three filter by the id taken from mLoaderUri.
     */
    protected enum FeedType {
        DEFAULT, USER, ITEM, HASHTAG
    }

    @Override
    public ArrayList<HashMap<String, Fragment>> createFragmentListNavigationMap(Context context) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The old request is saved before the portrait lock so onDestroy can put it back.
        mPreviousOrientation = getActivity().getRequestedOrientation();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // Receiver for results from the sync service
        mReceiver = new CResultReceiver(new Handler());
        mReceiver.setReceiver(ActivityFeedFragment.this);
        mContext = getActivity();
        setHasOptionsMenu(true);
        informActionBarModeChange(ActionBar.NAVIGATION_MODE_STANDARD);
        setFlockActionBarTitle(getActionBarTitle());

        // Needed so PhotoUploadedEvent reaches onEvent. It is unregistered in onDestroy.
        EventBus.getDefault().register(this);

        mLoaderUri = getActivity().getIntent().getData();

        // ARGS is used only when the intent carries no data. Example: with no intent data and ARGS
        // holding a hashtag URI, that hashtag's feed is loaded.
        if (mLoaderUri == null && getArguments() != null &&
                StringUtils.isNotBlank(getArguments().getString("ARGS"))) {
            mLoaderUri = Uri.parse(getArguments().getString("ARGS"));
        } else if (mLoaderUri == null) {
            mLoaderUri = ActivityGroupTable.CONTENT_URI;
        }

        // Determine the feed type (global feed vs user feed vs item feed vs hashtag feed)
        if (UserTable.isUserUri(mLoaderUri)) {
            // The checks run in this order, so a URI that passes more than one takes the first
            // matching type. A URI that passes none keeps DEFAULT.
            mFeedType = FeedType.USER;
        } else if (ItemTable.isItemUri(mLoaderUri)){
            mFeedType = FeedType.ITEM;
        } else if (HashtagTable.isHashtagUri(mLoaderUri)) {
            mFeedType = FeedType.HASHTAG;
        }

    }

    /**
     * Overridable; onCreate applies the result as the action bar title.
     */
    protected String getActionBarTitle() {
        return getString(R.string.activity_feed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout from getViewIdToInflate, so the pull-to-refresh ids
        // looked up below come from that layout.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        Context context = getActivity();

        // Get colors from resources
        int blue = getResources().getColor(R.color.pull_to_refresh_blue);
        int green = getResources().getColor(R.color.pull_to_refresh_green);
        int yellow = getResources().getColor(R.color.pull_to_refresh_yellow);
        int red = getResources().getColor(R.color.pull_to_refresh_red);
        int primaryColor = UIUtils.getPrimaryColor(context);
        int greyColor = getResources().getColor(R.color.pull_to_refresh_grey);

        // Pull to refresh library
        mPullToRefreshLayout = (PullToRefreshLayout) v.findViewById(R.id.pull_to_refresh_layout);
        // A pull on any child view starts a refresh through doRefresh.
        ActionBarPullToRefresh.from(getActivity())
                              .allChildrenArePullable()
                              .listener(new OnRefreshListener() {

                                  @Override
                                  public void onRefreshStarted(View view) {
                                      doRefresh();
                                  }
                              }).setup(mPullToRefreshLayout);
        ((DefaultHeaderTransformer)mPullToRefreshLayout.getHeaderTransformer()).setProgressBarColor(greyColor);

        // Restyles the library's own header: the text gets the app's primary colour, and the
        // progress bar gets the four-colour animated drawable built below.
        View headerView = mPullToRefreshLayout.getHeaderView();
        View headerTextView = headerView.findViewById(R.id.ptr_text); // ID used by PTR lib
        headerTextView.setBackgroundColor(primaryColor);
        SmoothProgressBar progressBar = (SmoothProgressBar) headerView.findViewById(R.id.ptr_progress); // ID used by PTR lib

        // Set progressBar colors
        int colors[] = new int[] { blue, green, yellow, red };
        // Three sections separated by 2dp converted to pixels, running reversed and mirrored at
        // 0.8 speed.
        Drawable progressBarDrawable = new SmoothProgressDrawable.Builder(getActivity()).colors(colors)
                                                                                        .sectionsCount(3)
                                                                                        .separatorLength(UIUtils.convertDPtoPX(2, context))
                                                                                        .speed(0.8f)
                                                                                        .reversed(true)
                                                                                        .mirrorMode(true)
                                                                                        .interpolator(new AccelerateDecelerateInterpolator()).build();
        progressBar.setIndeterminateDrawable(progressBarDrawable);

        return v;
    }

    @Override
    public int getViewIdToInflate() {
        return R.layout.pull_to_refresh_list_view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The "loading more" footer. triggerDataSync shows it, and page end or endRefresh hides
        // it. It must exist before the triggerDataSync call at the end of this method, which sets
        // its visibility.
        mFooterView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_more,
                                                                                                                 null, false);

        mListView = (ListView)getAbsListView();

        ColorDrawable transparentDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
        mListView.addFooterView(mFooterView);
        mListView.setDivider(transparentDrawable);

        // The cursor adapter is wrapped in a swing-in animation adapter, and the wrapper is told
        // which list it animates before being set on it.
        mAdapter = createAdapter();

        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(mAdapter);
        swingBottomInAnimationAdapter.setAbsListView(mListView);

        mListView.setAdapter(swingBottomInAnimationAdapter);

        // Prevent ListView from drawing on the edge
        mListView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Add padding to content
        mListView.setBackgroundColor(getResources().getColor(R.color.card_holder_background_color));
        mListView.setClipToPadding(false);
        // The same pixel size serves as padding on all four sides and as divider height, so cards
        // are spaced evenly. clipToPadding false lets rows scroll through the padding.
        int padding = getResources().getDimensionPixelSize(R.dimen.feed_list_padding);
        mListView.setPadding(padding, padding, padding, padding);
        // Set divider (invisible and padding)
        mListView.setDividerHeight(padding);

        // Show no spinner on a user, item or hashtag feed
        if (mFeedType == FeedType.USER || mFeedType == FeedType.ITEM || mFeedType == FeedType.HASHTAG) {
            setListShown(true);
        } else {
            // The global feed stays hidden behind the spinner until the first item cursor arrives
            // in onLoadFinished.
            setListShown(false);
        }

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible 5, 5 visible, total 10 gives lastInScreen 10, which
                // equals the total, so the bottom is reached. The check visibleItemCount <
                // totalItemCount skips loading when the whole list already fits on screen, and
                // lastInScreen != 0 skips an empty list.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if (lastInScreen == totalItemCount) {
                    if (!isSyncing()) {
                        if (hasMore() && lastInScreen != 0 && visibleItemCount < totalItemCount) {
                            // Set before the sync starts so repeated onScroll calls do not queue
                            // duplicate requests. It is cleared when the item loader delivers or
                            // the sync fails.
                            setIsSyncing(true);
                            triggerDataSync();
                        }
                    }
                }

            }
        });

        // First page request: mModifiedBefore is still null here, so no cutoff date is sent.
        triggerDataSync();
        mListView.setSelector(android.R.color.transparent);

    }

    @Override
    public void onResume() {
        super.onResume();
        // restartLoader, rather than initLoader, reloads the group cursor on every resume, and
        // that in turn restarts the item loader.
        getLoaderManager().restartLoader(GLOBAL_LOADER_ID, null, this);

        // Paired with removal in onPause, so cache updates only refresh rows while the fragment is
        // resumed.
        UserContextCacheImpl.getInstance().addListener(this);

        HashMap<String, String> metadata = new HashMap<>();

        // USER has no branch, so both DEFAULT and USER feeds are tracked as "global".
        String type = "global";
        if (mFeedType == FeedType.ITEM) {
            type = "item";
        } else if (mFeedType == FeedType.HASHTAG) {
            type = "hashtagfeed";
            metadata.put("hashtag", mLoaderUri.getLastPathSegment());
        }
        metadata.put("type", type);

        DDTracker.getInstance()
                 .trackViewWithValue("activities", null, metadata);
    }

    @Override
    public void onPause() {
        super.onPause();
        UserContextCacheImpl.getInstance().removeListener(this);
    }

    @SuppressLint("AlwaysShowAction")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // ProfileFragment subclasses do not get the update menu.
        if (!(this instanceof ProfileFragment)) {
            inflater.inflate(R.menu.action_update_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.checkin_menu_item) {

            DDTracker.getInstance()
                     .trackActionWithMetadata("newpostbutton", null, makeActionMetadataMap());

            // An item feed passes the item id from the URI to the new post. The activity is
            // started for a result so that a successful post can trigger a refresh.
            Intent intent;
            if (mFeedType == FeedType.ITEM) {
                String itemId = mLoaderUri.getLastPathSegment();
                intent = UpdateFragmentActivity.createIntent(getActivity(), itemId);
            } else {
                intent = new Intent(getActivity(), UpdateFragmentActivity.class);
            }
            startActivityForResult(intent, REFRESH_REQUEST_CODE);
        }
        return super.onOptionsItemSelected(item);
    }

    protected void doRefresh() {

        // Clearing the cutoff before triggerDataSync, which reads it at once, makes this request
        // ask for the first page. setHasMore(true) then reopens paging that a page end may have
        // stopped.
        mModifiedBefore = null;
        triggerDataSync();
        setHasMore(true);

        mPullToRefreshLayout.setRefreshing(true);

        DDTracker.getInstance()
                 .trackActionWithMetadata("refreshbutton", null, makeActionMetadataMap());
    }

    protected void endRefresh() {
        mPullToRefreshLayout.setRefreshComplete();
        hideLoadingView();
    }

    protected ActivityCursorAdapter createAdapter() {
        return new ActivityCursorAdapter(mContext);
    }

    /**
     * Parameters keep a fixed order: the optional cutoff date first, then the id. Example: a user
     * feed with cutoff D and a URI whose last segment is 42 sends [D, "42"] to
     * getActivityFeedForUser. The first global page sends an empty list to getActivityFeedGroups.
     */
    protected void triggerDataSync() {
        mFooterView.setVisibility(View.VISIBLE);
        Intent intent = new Intent(Intent.ACTION_SYNC, null, getActivity(), DDService.class);
        ArrayList<Object> params = new ArrayList<>();

        if (mModifiedBefore != null){
            params.add(mModifiedBefore);
        }

        if (mFeedType == FeedType.USER) {
            intent.putExtra("method_name", "getActivityFeedForUser");
            String userId = mLoaderUri.getLastPathSegment();
            params.add(userId);

        } else if (mFeedType == FeedType.ITEM) {
            intent.putExtra("method_name", "getActivityFeedForItem");
            String itemId = mLoaderUri.getLastPathSegment();
            params.add(itemId);

        } else if (mFeedType == FeedType.HASHTAG) {
            intent.putExtra("method_name", "getActivityFeedForHashtag");
            String hashtag = mLoaderUri.getLastPathSegment();
            params.add(hashtag);

        } else {
            intent.putExtra("method_name", "getActivityFeedGroups");
        }

        // The service reports its status through mReceiver, which ends up in onReceiveResult.
        intent.putExtra("me.dd.cache.service", mReceiver);
        intent.putExtra("method_param", params);
        getActivity().startService(intent);
    }

    /**
     * Switches between the base class's loading and empty views. Any exception here is sent to
     * crash reporting instead of propagating.
     */
    public void updateCustomEmptyView(boolean isLoading) {

        try {
            if (isLoading) {
                mLoadingView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
            } else {
                mLoadingView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            CrashReportUtils.reportException(e);
        }

    }

    /** Database Methods */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any id other than the two loader constants returns null.
        return (id == GLOBAL_LOADER_ID ? createActivitiesLoader()
                                       : id == FEED_ITEMS_LOADER ? new CursorLoader(getActivity(),
                                                                                    ActivityTable.CONTENT_URI,
                                                                                    UtilCursor.IActivityQuery.PROJECTION,
                                                                                    null,
                                                                                    null,
                                                                                    "created DESC")
                                                                 : null);
    }

    /**
     * Filtered feeds read groups by the grouping id in the URI's last segment; the global feed
     * reads all groups. Both sort by updated DESC, so the last row is the oldest, which
     * updateModifiedBefore depends on.
     */
    public Loader<Cursor> createActivitiesLoader() {
        Uri uri;
        if (mFeedType == FeedType.ITEM || mFeedType == FeedType.USER || mFeedType == FeedType.HASHTAG) {
            uri = ActivityGroupTable.buildActivitiesByActivityGroupingIdUri(mLoaderUri.getLastPathSegment());
        } else {
            uri = ActivityGroupTable.CONTENT_URI;
        }
        return new CursorLoader(getActivity(), uri, UtilCursor.IActivityGroupsQuery.PROJECTION, null, null,
                                "updated DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == GLOBAL_LOADER_ID) {
            // The group cursor is swapped in at once so the list can update. The item loader is
            // restarted each time so its items are read after this group set arrives.
            mGroupFeedCursor = data;
            getLoaderManager().restartLoader(FEED_ITEMS_LOADER, null, this);
            mAdapter.swapCursor(mGroupFeedCursor);
        } else if (loader.getId() == FEED_ITEMS_LOADER) {
            // Skipped when the group cursor was closed because the group loader delivered a
            // replacement, or dropped because it was restarted.
            if (mGroupFeedCursor != null && !mGroupFeedCursor.isClosed()) {
                mAdapter.setItemCursor(data);
                // The event carries the cutoff as it was before updateModifiedBefore moves it on
                // the next line.
                EventBus.getDefault().post(new ActivityItemCursorDataChangedEvent(mModifiedBefore));
                updateModifiedBefore(mGroupFeedCursor);
                mAdapter.swapCursor(mGroupFeedCursor);
                mAdapter.notifyDataSetChanged(); // Catch updates to the list item views not triggered by the adaptor (e.g., reply button click)
                // Ends the paging sync that onScroll started, which allows the next
                // scroll-triggered page.
                setIsSyncing(false);
                setListShown(true);
            }

        }
    }

    /**
     * Reads "updated" from the last row, the oldest given the updated DESC order. Whatever the
     * comparison gives, the final assignment leaves the cutoff at that row's time. Example: rows
     * updated at 300, 200 and 100 set it to Date(100). An empty cursor leaves it unchanged.
     */
    private void updateModifiedBefore(Cursor data) {
        Date modifiedTime;
        int columnIndex;
        if (data.moveToLast()) {
            columnIndex = data.getColumnIndex("updated");
            modifiedTime = new Date(data.getLong(columnIndex));

            if (mModifiedBefore == null || mModifiedBefore.compareTo(modifiedTime) > 0) {
                mModifiedBefore = modifiedTime;
            }
            mModifiedBefore = modifiedTime;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only a group loader reset clears the adapter. The item cursor is dropped with it because
        // items are only shown alongside their groups.
        if (loader.getId() == GLOBAL_LOADER_ID) {
            mAdapter.setItemCursor(null);
            mGroupFeedCursor = null;
            mAdapter.swapCursor(null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onListItemClick(AbsListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Cursor cursor = mAdapter.getCursor();
        if (cursor != null && position < cursor.getCount()) { // Make sure we aren't clicking on the loading view
            ActivityInfoClickListener activityInfoView = (ActivityInfoClickListener)v.findViewById(R.id.activity_list_item_info);
            if (activityInfoView != null) {
                cursor.moveToPosition(position);
                // The group is built from the row at the clicked position, then its items are
                // attached from the adapter's separate item cursor.
                ActivityFeedGroup activityGroup = new ActivityFeedGroup(cursor, Utils.createGsonParser());
                activityGroup.initFeedItemList(mAdapter.getItemCursor(), Utils.createGsonParser());
                activityInfoView.onActivityItemClicked(activityGroup);
            }
        }
    }

    /** CResultReceiver.Receiver Methods */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Results that arrive while the fragment has no activity are ignored.
        BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        if (activity != null) {

            // Only STATUS_RUNNING leaves this true. Every other result code, including codes not
            // listed here, ends the refresh below.
            boolean isSyncing = false;
            switch (resultCode) {
                case DDService.STATUS_RUNNING:
                    isSyncing = true;
                    isNetworkSyncError = false;
                    activity.hideNetworkErrorFrame();
                    break;
                case DDService.STATUS_ERROR:
                    // A missing ERROR_CODE reads as 0. Only the no-connection code marks a network
                    // error for the next STATUS_FINISHED.
                    if (resultData.getInt("ERROR_CODE", 0) == RequestExecutor.ERROR_NO_CONNECTION) {
                        isNetworkSyncError = true;
                    }
                    // No rows come for a failed page, so the item loader will not clear this.
                    setIsSyncing(false);
                    break;
                case DDService.STATUS_FINISHED:
                    if (isNetworkSyncError) {
                        activity.showNetworkErrorFrame();
                    } else {
                        activity.hideNetworkErrorFrame();
                    }

                    // Either flag ends paging: the footer is hidden and no scroll sync happens
                    // until doRefresh resets mHasMore.
                    if (resultData.containsKey("EMPTY_LIST") || resultData.getBoolean("PAGE_END")) {
                        setHasMore(false);
                        hideLoadingView();
                        break;
                    }
                    break;
            }
            // Runs for every result code while attached, so the activity's refresh indicator and
            // the empty or loading view follow each status.
            activity.updateRefreshStatus(isSyncing);
            updateCustomEmptyView(isSyncing);
            if(!isSyncing) {
                endRefresh();
            }
        }
    }

    private void hideLoadingView() {
        mFooterView.setVisibility(View.GONE);
    }

    @Override
    public void userContextCacheUpdated() {
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Restores the orientation saved in onCreate.
        getActivity().setRequestedOrientation(mPreviousOrientation);

        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(mAdapter);

        UserContextCacheImpl.getInstance().removeListener(this);
        mReceiver.clearReceiver();
    }

    public boolean isSyncing() {
        return mIsSyncing;
    }

    public void setIsSyncing(boolean isSyncing) {
        this.mIsSyncing = isSyncing;
    }

    public boolean hasMore() {
        return mHasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.mHasMore = hasMore;
    }

    private HashMap<String, String> makeActionMetadataMap() {
        HashMap<String, String> metadaMap = new HashMap<>();
        metadaMap.put("view", "activities");
        return metadaMap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The extras are read only for RESULT_OK on this request code. A missing
        // SHOULD_REFRESH_KEY counts as false.
        if (requestCode == REFRESH_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            boolean shouldRefresh = data.getBooleanExtra(SHOULD_REFRESH_KEY, false);
            if (shouldRefresh) {
                getAbsListView().setSelection(0);
                doRefresh();
            }
        }
    }

    /**
     * EventBus calls this through the onEvent naming convention after the registration in
     * onCreate. Each uploaded photo reloads the feed from its first page.
     */
    public void onEvent(final PhotoUploadedEvent photoUploadedEvent) {
        doRefresh();
    }
}

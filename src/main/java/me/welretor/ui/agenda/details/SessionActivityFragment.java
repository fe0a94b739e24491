/*
 * Shows the activity feed of a single session item. It extends the general feed fragment with a
 * padded list header, a load-more trigger on scroll, and a second loader that reads the item's
 * showups. The arguments hold the item URI as a string, and the showup loader takes the item id
 * from its last path segment. Each time the inherited GLOBAL_LOADER_ID load finishes, the showup
 * loader restarts; its rows become Showup objects and go to the registered listener. Scroll
 * offsets go to the sticky listener only while the parent pager shows this page.
 */
package me.welretor.ui.agenda.details;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.api.model.v2.Showup;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.ShowupTable;
import me.welretor.ui.ActivityFeedFragment;
import me.welretor.ui.agenda.details.view.SessionLayoutUtils;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.views.parallexedtabs.StickyFragmentHelper;
import me.welretor.ui.views.parallexedtabs.StickyScrollListener;

import org.apache.commons.lang.StringUtils;

public class SessionActivityFragment extends ActivityFeedFragment implements StickyFragmentHelper {

    /**
     * onCreateLoader and onLoadFinished dispatch on this id, so it must not clash with the base
     * class loader ids.
     */
    private static final int SHOWUP_LOADER_ID = 602;
    private OnActivityDataLoadedListener mOnActivityDataLoadedListener;
    private StickyScrollListener mStickyScrollListener;
    /**
     * Set only when a parent fragment exists, and the cast assumes that parent is always a
     * SessionDetailsFragment.
     */
    private SessionDetailsFragment sessionDetailsFragment;

    public static SessionActivityFragment newInstance(String itemId) {
        SessionActivityFragment sessionActivityFragment = new SessionActivityFragment();
        Bundle args = new Bundle();
        Uri uri = ItemTable.buildItemUri(itemId);
        args.putString("ARGS", uri.toString());
        sessionActivityFragment.setArguments(args);
        return sessionActivityFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFlockActionBarTitle("");
        if (getParentFragment() != null) {
            sessionDetailsFragment = (SessionDetailsFragment) getParentFragment();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ((ListView) getAbsListView()).addHeaderView(getHeaderView());
        super.onActivityCreated(savedInstanceState);
        int padding = getResources().getDimensionPixelSize(R.dimen.feed_list_padding);
        getAbsListView().setPadding(padding, 0, padding, padding);
    }

    @Override
    public void onResume() {
        // The data is refreshed before the scroll listener is replaced and the base class resumes.
        doRefresh();
        getAbsListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 10 with 5 visible of 15 gives lastInScreen 15, which
                // equals the total. The end is reached, so a sync starts if more data exists and
                // none is running. lastInScreen != 0 skips an empty list, and visibleItemCount <
                // totalItemCount skips a list that fits on screen.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if (lastInScreen == totalItemCount && !isSyncing() && hasMore() && lastInScreen != 0 && visibleItemCount < totalItemCount) {
                    // The flag is set before syncing, so the scroll callbacks that follow do not
                    // start a second sync.
                    setIsSyncing(true);
                    triggerDataSync();
                }
                if (mStickyScrollListener != null && isCurrentlyVisible())
                    if (getAbsListView().getChildCount() > 0 && getAbsListView().getFirstVisiblePosition() == 0) {
                        int top = -getAbsListView().getChildAt(0).getTop();
                        mStickyScrollListener.onScrollChanged(top);
                    }
            }
        });
        super.onResume();
    }

    private boolean isCurrentlyVisible() {
        // Index 1 is this feed's page in the parent's pager; with no parent, the fragment always
        // counts as visible.
        return sessionDetailsFragment == null || sessionDetailsFragment.getCurrentPagerIndex() == 1;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //suppress the inherited options menu
    }

    protected void setActivityDataLoadedListener(OnActivityDataLoadedListener activityDataLoadedListener) {
        mOnActivityDataLoadedListener = activityDataLoadedListener;
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle data) {
        // The showup query is built only for its own id and a non-blank URI argument; every other
        // case goes to the base class.
        if (id == SHOWUP_LOADER_ID && getArguments() != null && StringUtils.isNotBlank(getArguments().getString("ARGS"))) {
            Uri uri = Uri.parse(getArguments().getString("ARGS"));
            // The item id is read back from the last path segment of the URI built in newInstance.
            String itemId = uri.getLastPathSegment();
            if (StringUtils.isNotBlank(itemId)) {
                return new CursorLoader(getActivity(), ShowupTable.buildShowupsForItemUri(itemId), UtilCursor.IShowupQuery.PROJECTION, null, null, null);
            }
        }

        return super.onCreateLoader(id, data);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);
        // moveToNext walks the cursor from its current position, and every row becomes a Showup;
        // the list may be empty.
        if (mOnActivityDataLoadedListener != null && loader.getId() == SHOWUP_LOADER_ID) {
            List<Showup> showups = new ArrayList<>();
            while (cursor.moveToNext()) {
                Showup showup = new Showup(cursor);
                showups.add(showup);
            }
            mOnActivityDataLoadedListener.onShowupsLoaded(showups);
        } else if (loader.getId() == GLOBAL_LOADER_ID) {
            // Every finished global feed load restarts the showup loader, so the attendee list
            // refreshes along with the feed.
            getLoaderManager().restartLoader(SHOWUP_LOADER_ID, null, this);
        }
    }

    private View getHeaderView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.session_padded_header, getAbsListView(), false);
    }

    @Override
    public void setFragmentScrollListener(StickyScrollListener scrollListener) {
        this.mStickyScrollListener = scrollListener;
    }

    @Override
    public ScrollView getScrollView() {
        // There is no ScrollView here; syncScroll moves the list directly instead.
        return null;
    }

    @Override
    public void syncScroll(float mTabYCoord) {
        // The inherited list is treated as a ListView, as in onActivityCreated.
        SessionLayoutUtils.moveListViewToOffset((ListView) getAbsListView(), (int) mTabYCoord);
    }

    public interface OnActivityDataLoadedListener {
        void onShowupsLoaded(List<Showup> showupList);
    }
}

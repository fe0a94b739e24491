/*
 * Lists exhibitor booths from a content provider in one of three modes, chosen by the fragment
 * arguments: booths for a given list of exhibitor ids, a searchable list restricted to one level
 * with one booth excluded, or all booths. A CursorLoader feeds a CursorAdapter that shows each row
 * as a MapsBoothHeaderView. Search callbacks from SearchHelper swap between the default loader and
 * the search loader by id. Tapping a row either returns the booth to the calling activity as a
 * result or opens MapsActivity on that item, depending on the mode.
 */
package me.welretor.ui.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.ArrayList;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.db.tables.BoothTable;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.MapsActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.SearchHelper;

import org.apache.commons.lang.StringUtils;

public class MapsExhibitorListFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, SearchHelper.SearchHandler {

    /**
     * Argument and intent-extra key for the exhibitor id list; the hosting activity reads the same
     * key, so both sides must keep it in step.
     */
    public static final String EXHIBITOR_IDS = "exhibitorids";

    /**
     * Loader ids: onCreateLoader tells a search request from the default list by this id, unless
     * exhibitor ids are present, which win over either id.
     */
    protected static final int SEARCH_BOOTH_LIST_FRAGMENT_IDENTIFIER = 1405;
    protected static final String SEARCH_FILTER = "search_filter";
    protected static final int MAPS_EXHIBITOR_LIST_FRAGMENT_IDENTIFIER = 1402;

    private Activity mContext;
    private ListView mListView;
    private String mFilter;
    private SearchView mSearchView;

    /**
     * Bundle handed back to the default loader when a search closes outside filtered mode, then
     * cleared.
     */
    private Bundle mPreSearchBundle;
    /**
     * Read only in onCreateOptionsMenu, so a change has to happen before the options menu is built
     * to take effect.
     */
    private boolean isSearchEnabled = true;
    private String mLevelId;
    private String mExcludedBoothId;
    private String mLevelName;

    public boolean isSearchEnabled()
	{
		return isSearchEnabled;
	}

    public void setSearchEnabled(boolean isSearchEnabled)
    {
        this.isSearchEnabled = isSearchEnabled;
    }

    private class MapsExhibitorCursorAdapter extends CursorAdapter {
        public MapsExhibitorCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            MapsBoothHeaderView view = new MapsBoothHeaderView(context);
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_background_selector));
            return view;
        }

        @Override
        public void bindView(View view, Context context, final Cursor cursor) {
            // These column indexes are positional, so they must match the order of
            // ExhibitorBooth.ExhibitorBoothListQuery.PROJECTION; reordering that projection
            // changes what each view shows.
            String exhibitorName = cursor.getString(8);
            String boothLevel = cursor.getString(6);
            String boothLocation = cursor.getString(7);
            final String itemId = cursor.getString(9);

            ((MapsBoothHeaderView) view).setData(exhibitorName, boothLevel, boothLocation, itemId);
            final ExhibitorBooth exhibitorBooth = new ExhibitorBooth(cursor);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In filtered mode the screen acts as a picker: the booth goes back as the
                    // activity result under "selectedBoothKey". Otherwise MapsActivity is started
                    // fresh with the item id under "ARGS".
                    if (isInFilteredMode()) {
                        Intent mapsIntent = new Intent(getActivity(), MapsActivity.class);
                        mapsIntent.putExtra("selectedBoothKey", exhibitorBooth);
                        getActivity().setResult(Activity.RESULT_OK, mapsIntent);
                        getActivity().finish();
                    } else {
                        Intent mapsIntent = new Intent(getActivity(), MapsActivity.class);
                        mapsIntent.putExtra("ARGS", itemId);
                        // NEW_TASK together with CLEAR_TASK clears the existing task before
                        // MapsActivity starts, so back does not return to this list.
                        mapsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mapsIntent);
                        getActivity().finish();
                    }
                }
            });
        }
    }

    public static MapsExhibitorListFragment createInstance() {
        return new MapsExhibitorListFragment();
    }

    public static MapsExhibitorListFragment createInstance(ArrayList<String> exhibitorIds) {
        MapsExhibitorListFragment fragment = new MapsExhibitorListFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(EXHIBITOR_IDS, exhibitorIds);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The parameter order is excluded booth first, then level; the activity's intent factory takes
     * them the other way round.
     */
    public static MapsExhibitorListFragment createInstance(String excludedBoothId, String selectedLevelId) {
        MapsExhibitorListFragment fragment = new MapsExhibitorListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("excludedBoothIdKey", excludedBoothId);
        bundle.putString("selectedLevelKey", selectedLevelId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.maps_exhibitor_list_fragment, container, false);

        mListView = (ListView)view.findViewById(android.R.id.list);
        // The adapter starts with no cursor until the first loader finishes. mContext is already
        // set here because onAttach runs before onCreateView.
        mListView.setAdapter(new MapsExhibitorCursorAdapter(mContext, null, 0));
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isInFilteredMode()) {
            // getArguments() is non-null here because isInFilteredMode checked it.
            if (!StringUtils.isBlank(getArguments().getString("selectedLevelKey"))) {
                String boothLevel = getArguments().getString("selectedLevelKey");
                try {
                    // The level id is used as an index into the map level list; for example "2"
                    // picks the third level's name. A non-numeric or out-of-range id throws, and
                    // the catch falls back to a formatted string built from the raw id.
                    mLevelName = StateManager.getMapLevels(mContext).get(Integer.parseInt(boothLevel)).getName();
                } catch (Exception e) {
                    mLevelName = getResources().getString(R.string.booths_on_level, boothLevel);
                }
                getActivity().getActionBar().setTitle(mLevelName);
            }
            // Filtered mode starts straight on the search loader with an empty filter, so the list
            // shows the level's booths at once.
            searchBooths("");
        } else {
            getLoaderManager().restartLoader(MAPS_EXHIBITOR_LIST_FRAGMENT_IDENTIFIER, null, this);
        }
    }

    @Override
    public void onSearch(String filter) {
        mFilter = filter;
        // The default loader is destroyed first so that only the search loader keeps delivering
        // cursors to the adapter.
        getLoaderManager().destroyLoader(MAPS_EXHIBITOR_LIST_FRAGMENT_IDENTIFIER);
        searchBooths(filter);
    }

    @Override
    public void onSearchClose() {
        mFilter = null;
        // Filtered mode has no default list to go back to, so it reruns the level search with an
        // empty filter.
        if (isInFilteredMode()) {
            searchBooths("");
            return;
        }
        getLoaderManager().destroyLoader(SEARCH_BOOTH_LIST_FRAGMENT_IDENTIFIER);
        getLoaderManager().restartLoader(MAPS_EXHIBITOR_LIST_FRAGMENT_IDENTIFIER, mPreSearchBundle, this);
        mPreSearchBundle = null;
    }

    private void searchBooths(String filter) {
        Bundle bundle = new Bundle();
        bundle.putString(SEARCH_FILTER, filter);
        getLoaderManager().restartLoader(SEARCH_BOOTH_LIST_FRAGMENT_IDENTIFIER, bundle, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
		if(isSearchEnabled())
			SearchHelper.setupQuickSearch(menu, inflater, this, false);
		// The query hint and keyboard are set up only when no exhibitor id list was given. The
		// hint needs mLevelName, which onActivityCreated sets in filtered mode.
		if(getArguments() == null || getArguments().getStringArrayList(EXHIBITOR_IDS) == null){
			MenuItem searchViewMenuItem = menu.findItem(R.id.menu_search);
	        SearchView searchView = (SearchView) searchViewMenuItem.getActionView();
	        mSearchView = searchView;
	        setSearchOnLevelHint();
	        UIUtils.showKeyboard(getActivity(), searchView);
		}
    }

    private void setSearchOnLevelHint() {
        if (mLevelName != null && mSearchView != null) {
            mSearchView.setQueryHint(getString(R.string.searching_on, mLevelName));
        }
    }

    private boolean isInFilteredMode() {
        // Both keys must be non-null; a level without an excluded booth id, or the reverse, falls
        // back to the unfiltered modes.
        return getArguments() != null && getArguments().getString("excludedBoothIdKey") != null && getArguments().getString("selectedLevelKey") != null;
    }

    /* ------------ Loader methods ------------ */

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        CursorLoader loader = null;

        if (isInFilteredMode()) {
            // Copies the arguments into fields each time a loader is created, so getLevelId and
            // getExcludedBoothId are current before the search URI is built.
            setExcludedBoothId(getArguments().getString("excludedBoothIdKey"));
            setLevelId(getArguments().getString("selectedLevelKey"));
        }

        if (getArguments()!=null && getArguments().getStringArrayList(EXHIBITOR_IDS) != null) {
            loader = new CursorLoader(mContext,
                    BoothTable.buildBoothByExhibitorIds(getArguments().getStringArrayList(EXHIBITOR_IDS)),
                    ExhibitorBooth.ExhibitorBoothListQuery.PROJECTION,
                    null, null, "name");
        } else if (loaderId == SEARCH_BOOTH_LIST_FRAGMENT_IDENTIFIER) {
            if (getActivity() != null && bundle != null) {
                String filter = bundle.getString(SEARCH_FILTER);
                // An empty or null filter becomes a single space before the search URI is built,
                // so an empty search still yields a query string.
                if (StringUtils.isEmpty(filter)) {
                    filter = " ";
                }
                // No loader is created, and null is returned, when the activity is gone or the
                // search bundle is missing.
                loader = new CursorLoader(getActivity(),
                        BoothTable.buildBoothSearchByLevelIdWithExclusion(filter, getLevelId(), getExcludedBoothId()),
                        ExhibitorBooth.ExhibitorBoothListQuery.PROJECTION,
                        null, null, "name");
            }
        } else {
            loader = new CursorLoader(mContext, BoothTable.buildBoothAll(),
                    ExhibitorBooth.ExhibitorBoothListQuery.PROJECTION,
                    null, null, "name");
        }

        return loader;
    }
    
    /**
     * changeCursor also closes the cursor it replaces; onLoaderReset passes null so the adapter
     * lets go of a cursor the loader is about to close.
     */
    @Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        ((MapsExhibitorCursorAdapter)mListView.getAdapter()).changeCursor(cursor);
      
    }

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		((MapsExhibitorCursorAdapter)mListView.getAdapter()).changeCursor(null);
	}

	public String getLevelId() {
		return mLevelId;
	}

	public void setLevelId(String levelId) {
		this.mLevelId = levelId;
	}

	public String getExcludedBoothId() {
		return mExcludedBoothId;
	}

	public void setExcludedBoothId(String excludedBoothId) {
		this.mExcludedBoothId = excludedBoothId;
	}

}

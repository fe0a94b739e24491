/*
 * Lists global polls in a card list. The query options are set in onCreate, then onActivityCreated
 * binds the adapter and starts loader 1502, which builds a PollViewModelLoader from those options.
 * Loaded polls are handed to the adapter. On an error or not-found status it calls triggerDataSync
 * instead, and a loader reset clears the adapter.
 */
package me.welretor.ui.poll;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.R;
import me.welretor.analytics.DDTracker;
import me.welretor.ui.BaseListFragment;

public class PollListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<PollViewModelList> {

	/**
	 * Distinct from PollFragment's loader id 1500.
	 */
	private static final int GLOBAL_POLL_LOADER_ID = 1502;
	private Context mContext;
	private PollViewModelLoader.PollQueryOptions mPollQueryOptions;
	private PollListAdapter mPollListAdapter;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Options must be set before onActivityCreated, since the loader reads them when it is
		// created.
		setPollQueryOptions(new PollViewModelLoader.PollQueryOptions(PollViewModelLoader.PollQueryType.GLOBAL, null, null));
	}

	@Override
	public void onResume() {
		super.onResume();
		DDTracker.getInstance().trackViewWithValue("polls");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,  MenuInflater inflater) {
		// adds no menu items
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter must exist before the loader starts, because onLoadFinished and
		// onLoaderReset write to it.
		mPollListAdapter = new PollListAdapter(mContext, R.layout.poll_card_item);
		// Bind the adapter to the list View
		getAbsListView().setAdapter(mPollListAdapter);	
		// restartLoader discards any existing loader with this id, so each activity creation runs
		// a fresh query.
		getLoaderManager().restartLoader(GLOBAL_POLL_LOADER_ID, null, PollListFragment.this);
	}

	@Override
	public Loader<PollViewModelList> onCreateLoader(int id, Bundle args) {
		PollViewModelLoader loader = new PollViewModelLoader(mContext, getPollQueryOptions());
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<PollViewModelList> loader, PollViewModelList data) {
		if (!isAdded()) {
			return;
		}
		// Error and not-found results leave the adapter's current data unchanged.
		if(data == null || data.getStatus() == PollViewModelList.ERROR || data.getStatus() == PollViewModelList.NOT_FOUND) {
			triggerDataSync();
			return;
		}
		mPollListAdapter.setData(data.getPolls());
	}

	public void triggerDataSync() {
	}

	@Override
	public void onLoaderReset(Loader<PollViewModelList> loader) {
		mPollListAdapter.setData(null);
	}

	public PollViewModelLoader.PollQueryOptions getPollQueryOptions() {
		return mPollQueryOptions;
	}

	public void setPollQueryOptions(
			PollViewModelLoader.PollQueryOptions mPollQueryOptions) {
		this.mPollQueryOptions = mPollQueryOptions;
	}

	@Override
	public int getViewIdToInflate() {
		return R.layout.poll_list;
	}

}

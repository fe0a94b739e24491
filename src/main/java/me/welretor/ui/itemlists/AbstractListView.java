/*
 * Base list fragment that ties one cursor loader, a section adapter and an optional search menu
 * together, with subclasses supplying the queries and rows. onCreate reads the arguments and
 * builds the adapter. onActivityCreated attaches the adapter, starts the loader and, on first
 * creation only, triggers a data sync. Search input is stored in mSearchFilter, and goSearch
 * reloads through createCursorLoader, which reads it back. Sync progress comes back through
 * mReceiver, which switches the empty view between loading text and empty text.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.cache.service.DDService;
import me.welretor.ui.BaseListFragment;
import me.welretor.util.SearchHelper;
import me.welretor.views.CursorSectionAdapter;

/**
 * List over one cursor loader (id getLoaderIndentifier()) with an optional section adapter and
 * an optional search field. Data is fetched by triggerDataSync(); getReceiver() is the
 * ResultReceiver to hand to DDService, which shows the loading view while the sync runs.
 */
public abstract class AbstractListView extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		SearchHelper.SearchHandler {

	/**
	 * Created in onCreate and reused across view recreation. It receives every cursor the loader
	 * delivers.
	 */
	private CustomCursorAdapter mAdapter;
	/**
	 * Current search text. It is null when search is closed, and subclasses read it through
	 * getSearchFilter.
	 */
	private String mSearchFilter;
	/**
	 * True only while the last result code from the sync service was STATUS_RUNNING. Any other
	 * code counts as finished.
	 */
	private boolean mSyncing;
	/**
	 * The handler runs on the main looper, so onReceiveResult may safely change the empty view
	 * whatever thread the service reports from.
	 */
	private final ResultReceiver mReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			mSyncing = resultCode == DDService.STATUS_RUNNING;
			updateEmptyView();
		}
	};

	public class CustomCursorAdapter extends CursorSectionAdapter {

		public CustomCursorAdapter(Context context, Cursor cursor, int headerLayout, int groupColumn) {
			// When sections are disabled, 0 is passed instead of the header layout.
			// isSectionEnabled is called while the adapter is built in onCreate, so it must not
			// depend on view state.
			super(context, cursor, isSectionEnabled() ? headerLayout : 0, groupColumn);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return newViewImpl(context, cursor, parent);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			getViewImpl(view, context, cursor);
		}
	}

	protected abstract boolean isSearch();

	protected abstract void onItemSelection(AbsListView listView, View view, int position, long id);

	protected abstract CursorLoader createCursorLoader(int id, Bundle args);

	protected abstract View newViewImpl(Context context, Cursor cursor, ViewGroup parent);

	protected abstract void getViewImpl(View view, Context context, Cursor cursor);

	/**
	 * Reads the fragment arguments. It runs first in onCreate, before the adapter is created.
	 */
	protected abstract void getIntentArgs();

	protected abstract int getLoaderIndentifier();

	protected abstract void triggerDataSync();

	protected abstract void goSearch();

	protected abstract int getGroupColumn();

	protected abstract int getHeaderLayout();

	public abstract boolean isSectionEnabled();

	/**
	 * Hook for list headers. It runs before the adapter is set, which ListView required on older
	 * platform versions.
	 */
	public void addHeader(ListView listView) {
	}

	protected CursorSectionAdapter createCursorAdapter() {
		return new CustomCursorAdapter(getActivity(), null, getHeaderLayout(), getGroupColumn());
	}

	protected String getEmptyViewText() {
		return getString(R.string.nothing_to_show);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentArgs();
		// The cast requires createCursorAdapter overrides to return a CustomCursorAdapter.
		mAdapter = (CustomCursorAdapter) createCursorAdapter();
		// Search gets its options menu only when the subclass enables it.
		setHasOptionsMenu(isSearch());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The empty text is set only when the empty view is a TextView. Otherwise it is left as
		// inflated.
		if (mEmptyView instanceof TextView) {
			((TextView) mEmptyView).setText(getEmptyViewText());
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getAbsListView() instanceof ListView) {
			addHeader((ListView) getAbsListView());
		}
		getAbsListView().setAdapter(mAdapter);
		// The list stays hidden until the first cursor arrives in onLoadFinished.
		setListShown(false);
		getLoaderManager().initLoader(getLoaderIndentifier(), null, this);
		// A sync starts only on first creation. After recreation the loader reattaches to its
		// existing data instead of fetching again.
		if (savedInstanceState == null) {
			triggerDataSync();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (isSearch()) {
			SearchHelper.setupQuickSearch(menu, inflater, this, false);
		}
	}

	@Override
	public void onSearch(String filter) {
		mSearchFilter = filter;
		goSearch();
	}

	@Override
	public void onSearchClose() {
		// Clearing the filter and running goSearch again returns the list to its unfiltered query.
		mSearchFilter = null;
		goSearch();
	}

	protected String getSearchFilter() {
		return mSearchFilter;
	}

	@Override
	public void onListItemClick(AbsListView listView, View view, int position, long id) {
		onItemSelection(listView, view, position, id);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return createCursorLoader(id, args);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor hands the new cursor to the adapter. After the first load the list is shown,
		// and the empty text is refreshed in case the sync state changed.
		mAdapter.swapCursor(cursor);
		setListShown(true);
		updateEmptyView();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The cursor is dropped on reset, so the adapter holds no cursor the loader is about to
		// close.
		mAdapter.swapCursor(null);
	}

	private void updateEmptyView() {
		if (mEmptyView instanceof TextView) {
			((TextView) mEmptyView).setText(mSyncing ? getString(R.string.list_loading) : getEmptyViewText());
		}
	}

	public CustomCursorAdapter getAbstractAdapter() {
		return mAdapter;
	}

	public Cursor getCursor() {
		// Returns null before onCreate has created the adapter.
		return mAdapter == null ? null : mAdapter.getCursor();
	}

	/**
	 * Subclasses pass this receiver to DDService, so its progress reaches mSyncing.
	 */
	public ResultReceiver getReceiver() {
		return mReceiver;
	}
}

/*
 * createInstance copies the parent's arguments and adds the list id under "ARGS" and the day
 * string. onActivityCreated attaches an AgendaCursorAdapter and starts the loader. createAgendaUri
 * turns the day into a millisecond range that onCreateLoader queries from ItemTable, sorted by
 * start and then end. The fragment listens to UserContextCacheImpl only between onResume and
 * onPause, and restarts the loader on each update.
 */
package me.welretor.ui.agenda;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import me.welretor.R;
import me.welretor.api.model.Admin;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.UserContextCacheListener;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.LogUtils;

import org.apache.commons.lang.StringUtils;

/**
 * One page of the agenda day pager: the sessions of the list that start on the given day
 * ("yyyy-MM-dd" in the event's time zone), with the agenda filters applied. Reloads when the
 * agenda or the user's favourites change.
 */
public class AgendaDayListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, UserContextCacheListener {

	private static final String TAG = LogUtils.getTag(AgendaDayListFragment.class);
	private static final int AGENDA_LOADER_ID = 0;
	private static final String DAY = "DAY";
	private AgendaCursorAdapter mAdapter;

	public static Fragment createInstance(String listId, String day, Bundle parentArgs) {
		AgendaDayListFragment fragment = new AgendaDayListFragment();
		// Copying keeps the parent's keys, such as its filters, without changing the parent's
		// bundle.
		Bundle args = parentArgs == null ? new Bundle() : new Bundle(parentArgs);
		args.putString("ARGS", listId);
		args.putString(DAY, day);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new AgendaCursorAdapter(getActivity(), null, 0);
		getAbsListView().setAdapter(mAdapter);
		((TextView) mEmptyView).setText(getEmptyText());
		// The list stays hidden until the first load finishes.
		setListShown(false);
		getLoaderManager().initLoader(AGENDA_LOADER_ID, null, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		UserContextCacheImpl.getInstance().addListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		UserContextCacheImpl.getInstance().removeListener(this);
	}

	@Override
	public void userContextCacheUpdated() {
		// An update can arrive while the fragment is detached, and getLoaderManager needs it to be
		// attached.
		if (isAdded()) {
			getLoaderManager().restartLoader(AGENDA_LOADER_ID, null, this);
		}
	}

	/**
	 * Subclasses can override this to show different text for an empty day.
	 */
	protected String getEmptyText() {
		return getString(R.string.agenda_day_empty);
	}

	/**
	 * The list's sessions from the start of the day to its last millisecond.
	 */
	protected Uri createAgendaUri() {
		String listId = getArguments().getString("ARGS");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Admin config = CloudConfigFileManager.getEventConfig(getActivity());
		// Without a configured zone, the format keeps the device's default time zone.
		if (config != null && !StringUtils.isEmpty(config.getTimeZone())) {
			format.setTimeZone(TimeZone.getTimeZone(config.getTimeZone()));
		}
		try {
			// The Calendar uses the same zone, so adding a day lands on the next local midnight. A
			// normal day starting at T ms ends at T + 86,400,000 − 1, and a day with a
			// daylight-saving change spans 23 or 25 hours.
			Calendar day = Calendar.getInstance(format.getTimeZone());
			day.setTime(format.parse(getArguments().getString(DAY)));
			long start = day.getTimeInMillis();
			day.add(Calendar.DAY_OF_MONTH, 1);
			return ItemTable.buildAgendaUri(listId, start, day.getTimeInMillis() - 1);
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage(), e);
			// An unparsable day gives null bounds instead of a range.
			return ItemTable.buildAgendaUri(listId, null, null);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(), createAgendaUri(), UtilCursor.IAgendaQuery.PROJECTION, null, null,
				"items.start_date, items.end_date");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		mAdapter.swapCursor(cursor);
		setListShown(true);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the old cursor so the adapter holds nothing the loader is about to close.
		mAdapter.swapCursor(null);
	}
}

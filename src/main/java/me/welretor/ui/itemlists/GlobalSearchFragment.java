/*
 * Runs each submitted query against the local full-text search table and, in parallel, as two
 * DDService calls. onSearch stores the trimmed query in mQuery, restarts the loader and starts the
 * server calls. mReceiver restarts the loader after every finished call so the local query is read
 * again, and onSearchClose clears mQuery and the list. onCreateLoader reads mQuery, and the
 * adapter built in onActivityCreated must exist before any search callback arrives.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

import me.welretor.R;
import me.welretor.cache.service.DDService;
import me.welretor.db.tables.GlobalSearchFTSTable;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.util.SearchHelper;
import me.welretor.views.CircularPersonView;

/**
 * Searches people and items (sessions, speakers, exhibitors, ...) by the words they start with.
 * A submitted search shows the local matches at once and also asks the server, whose answers
 * join the list when they arrive. A tap opens the profile or the item.
 */
public class GlobalSearchFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		SearchHelper.SearchHandler {

	/**
	 * Shared by onSearch, the receiver and onSearchClose, so all three act on the same loader.
	 */
	private static final int SEARCH_LOADER_ID = 800;
	/**
	 * Passed as the count argument of searchItems.
	 */
	private static final int SERVER_SEARCH_COUNT = 50;
	/**
	 * Each row is either a person or an item: column 1 holds a user id only for people, 3 to 7 are
	 * user fields and 8 to 10 are item fields.
	 */
	private static final String[] PROJECTION = { "global_search_table.rowid AS _id", "global_search_user_id",
			"global_search_item_id", "user.first_name", "user.last_name", "user.title", "user.company", "user.image_url",
			"items.name", "items.item_image_url", "items.description" };

	private String mQuery;
	private CursorAdapter mAdapter;
	/**
	 * The main-looper handler delivers results on the UI thread where the loader manager is used.
	 * The checks skip statuses other than finished, searches already closed (mQuery null) and a
	 * detached fragment, where getLoaderManager cannot be used.
	 */
	private final ResultReceiver mReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			if (resultCode == DDService.STATUS_FINISHED && mQuery != null && isAdded()) {
				getLoaderManager().restartLoader(SEARCH_LOADER_ID, null, GlobalSearchFragment.this);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setFlockActionBarTitle(R.string.nav_search);
		// Starts with no cursor, so the empty view with the search hint shows until the first
		// load.
		mAdapter = new CursorAdapter(getActivity(), null, 0) {
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				return LayoutInflater.from(context).inflate(R.layout.generic_list_item, parent, false);
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				bindResult(view, cursor);
			}
		};
		getAbsListView().setAdapter(mAdapter);
		if (mEmptyView instanceof TextView) {
			((TextView) mEmptyView).setText(R.string.search_hint);
		}
	}

	private void bindResult(View view, Cursor cursor) {
		CircularPersonView icon = (CircularPersonView) view.findViewById(R.id.generic_list_item_icon);
		TextView name = (TextView) view.findViewById(R.id.generic_list_item_text);
		TextView description = (TextView) view.findViewById(R.id.generic_list_item_description);
		String text;
		String details;
		// A user id in column 1 marks a person row; otherwise the row is an item.
		if (cursor.getString(1) != null) {
			// First and last name join with a space, e.g. "Ann" and "Lee" give "Ann Lee", and the
			// same text goes to the icon.
			text = CUsersListFragment.joinNonBlank(" ", cursor.getString(3), cursor.getString(4));
			details = CUsersListFragment.joinNonBlank(", ", cursor.getString(5), cursor.getString(6));
			icon.setData(cursor.getString(7), text);
		} else {
			text = cursor.getString(8);
			// The item description is HTML, so it is turned into plain trimmed text; a null
			// description stays null and the line is hidden.
			details = cursor.getString(10) == null ? null : Html.fromHtml(cursor.getString(10)).toString().trim();
			icon.setData(cursor.getString(9), text);
		}
		name.setText(text);
		description.setText(details);
		description.setVisibility(StringUtils.isBlank(details) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		SearchHelper.setupQuickSearch(menu, inflater, this, true);
		((SearchView) menu.findItem(R.id.menu_search).getActionView()).setIconified(false);
	}

	@Override
	public void onSearch(String filter) {
		// A query that trims to nothing closes the search instead of querying.
		mQuery = filter.trim();
		if (mQuery.length() == 0) {
			onSearchClose();
			return;
		}
		// Local matches load now; the server calls finish later and trigger the receiver's reload.
		getLoaderManager().restartLoader(SEARCH_LOADER_ID, null, this);
		searchServer("searchUsersByName", mQuery);
		searchServer("searchItems", mQuery, SERVER_SEARCH_COUNT, 1);
	}

	private void searchServer(String methodName, Object... params) {
		Intent intent = new Intent(Intent.ACTION_SYNC, null, getActivity(), DDService.class);
		intent.putExtra("method_name", methodName);
		// The varargs are copied into an ArrayList, which can travel as a serializable intent
		// extra.
		ArrayList<Object> paramList = new ArrayList<Object>();
		for (Object param : params) {
			paramList.add(param);
		}
		intent.putExtra("method_param", paramList);
		intent.putExtra("me.dd.cache.service", mReceiver);
		getActivity().startService(intent);
	}

	@Override
	public void onSearchClose() {
		mQuery = null;
		// Destroying the loader stops reloads for the old query; swapCursor(null) empties the list
		// at once.
		getLoaderManager().destroyLoader(SEARCH_LOADER_ID);
		mAdapter.swapCursor(null);
	}

	@Override
	public void onListItemClick(AbsListView listView, View v, int position, long id) {
		Cursor cursor = (Cursor) mAdapter.getItem(position);
		// Uses the same rule as bindResult: a user id opens a profile, otherwise column 2's item
		// id opens the item.
		String userId = cursor.getString(1);
		startActivity(userId != null ? ProfileDisplayFragmentActivity.createProfileActivityIntent(userId, getActivity())
				: ItemDetailsFragmentActivity.createItemDetailsIntent(cursor.getString(2), getActivity()));
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// mQuery is read when the loader is built, which is why every new query restarts the
		// loader. People sort by last name and items by name.
		return new CursorLoader(getActivity(), GlobalSearchFTSTable.buildGlobalSearchUri(mQuery), PROJECTION, null, null,
				"user.last_name COLLATE LOCALIZED, items.name COLLATE LOCALIZED");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		mAdapter.swapCursor(cursor);
		// After the first load, an empty list means no matches, so the hint is replaced.
		if (mEmptyView instanceof TextView) {
			((TextView) mEmptyView).setText(R.string.no_results);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Releases the cursor the loader is about to close.
		mAdapter.swapCursor(null);
	}
}

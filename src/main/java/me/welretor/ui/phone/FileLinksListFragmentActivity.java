/*
 * Lists the files of one list and opens a file's url on tap. The fragment starts a CursorLoader
 * for the list, and the loaded cursor feeds a SimpleCursorAdapter showing name and description. A
 * click reads the url column from the adapter's cursor at that position.
 */
package me.welretor.ui.phone;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AbsListView;

import me.welretor.R;
import me.welretor.db.tables.FileTable;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.util.CrashReportUtils;

/**
 * Drawer screen with the files (documents, links) of one list (extra "ARGS" = list id); a tap
 * opens the file's url.
 */
public class FileLinksListFragmentActivity extends BaseNavigationDrawerFragmentActivity {

	private static final String ARGS = "ARGS";

	public static Intent createIntent(Context context, String listId) {
		return new Intent(context, FileLinksListFragmentActivity.class).putExtra(ARGS, listId);
	}

	@Override
	protected Fragment onCreatePane() {
		return new FileLinksListFragment();
	}

	public static class FileLinksListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

		/**
		 * The click handler reads file_url by index 3, so this order must be kept.
		 */
		private static final String[] PROJECTION = { "_id", "file_name", "file_description", "file_url" };
		private SimpleCursorAdapter mAdapter;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setFlockActionBarTitle(R.string.files);
			// The adapter starts without a cursor. Flags 0 leave change tracking to the loader.
			mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.file_list_item, null,
					new String[] { "file_name", "file_description" },
					new int[] { R.id.file_list_item_name, R.id.file_list_item_description }, 0);
			getAbsListView().setAdapter(mAdapter);
			// The list stays hidden until onLoadFinished delivers the first cursor.
			setListShown(false);
			getLoaderManager().initLoader(0, null, this);
		}

		@Override
		public void onListItemClick(AbsListView listView, View v, int position, long id) {
			// The adapter returns its cursor moved to this position, not a copy.
			Cursor cursor = (Cursor) mAdapter.getItem(position);
			try {
				// Index 3 is file_url. When no app can open the url, the exception is only
				// reported and the user sees nothing.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(cursor.getString(3))));
			} catch (ActivityNotFoundException e) {
				CrashReportUtils.reportException(e);
			}
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// The query uri is the file table's content uri plus "list" and the list id, e.g.
			// .../list/42. The id is read from the fragment's arguments under ARGS.
			Uri uri = FileTable.CONTENT_URI.buildUpon().appendPath("list").appendPath(getArguments().getString(ARGS)).build();
			return new CursorLoader(getActivity(), uri, PROJECTION, null, null, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// swapCursor does not close the previous cursor, which the loader owns.
			mAdapter.swapCursor(cursor);
			setListShown(true);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// The cursor is released before the loader closes it, so the list never reads a closed
			// cursor.
			mAdapter.swapCursor(null);
		}
	}
}

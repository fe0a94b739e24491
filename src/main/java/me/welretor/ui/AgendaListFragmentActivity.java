/*
 * Reads the list id from extra "ARGS", looks up the list's name through the content provider and
 * passes both to AgendaViewFragment.createInstance. The lookup runs synchronously while the pane
 * is built.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;

import me.welretor.db.tables.ListTable;
import me.welretor.ui.agenda.AgendaViewFragment;

/**
 * Drawer screen of an agenda list (extra "ARGS" = list id): the day pager, titled with the list's
 * name.
 */
public class AgendaListFragmentActivity extends BaseNavigationDrawerFragmentActivity {

	public static Intent createIntent(Context context, String listId) {
		Intent intent = new Intent(context, AgendaListFragmentActivity.class);
		intent.putExtra("ARGS", listId);
		return intent;
	}

	@Override
	protected Fragment onCreatePane() {
		String listId = getIntent().getStringExtra("ARGS");
		return AgendaViewFragment.createInstance(listId, getListName(listId));
	}

	private String getListName(String listId) {
		// A missing extra skips the query, so the fragment gets a null id and a null name.
		if (listId == null) {
			return null;
		}
		String name = null;
		// Queries CONTENT_URI/listtype/<id> with all columns. The second column of the first row
		// is taken as the name, and no row leaves the name null.
		Cursor cursor = getContentResolver().query(
				ListTable.CONTENT_URI.buildUpon().appendPath("listtype").appendPath(listId).build(), null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(1);
			}
			// The cursor is closed whether or not a row was found.
			cursor.close();
		}
		return name;
	}
}

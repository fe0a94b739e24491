/*
 * Picks the list fragment by the list's type, read from the list table when the pane is created,
 * and sets the title from the extra or the list's stored name.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;

import me.welretor.api.model.v2.ListConfig;
import me.welretor.api.model.v2.ListType;
import me.welretor.db.tables.ListTable;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.itemlists.BaseItemsListFragment;
import me.welretor.ui.speaker.SpeakerListFragment;

/**
 * Drawer screen with the items of one list, titled with the list's name: the speaker list for a
 * speaker list, else the plain item list with descriptions.
 */
public class ItemsWithDescriptionFragmentActivity extends BaseNavigationDrawerFragmentActivity {

	private static final String ARGS = "ARGS";
	private static final String TITLE = "TITLE";

	/**
	 * @param title the screen's title; null takes the list's name
	 */
	public static Intent createIntent(Context context, ListConfig listConfig, String title) {
		Intent intent = new Intent(context, ItemsWithDescriptionFragmentActivity.class);
		// Only the list id is stored, and the type and name are looked up again in onCreatePane.
		intent.putExtra(ARGS, listConfig.getId());
		intent.putExtra(TITLE, title);
		return intent;
	}

	@Override
	protected Fragment onCreatePane() {
		String listId = getIntent().getStringExtra(ARGS);
		String title = getIntent().getStringExtra(TITLE);
		ListType listType = null;
		// The uri is .../listtype/<listId>. Column 0 is read as a ListType ordinal and column 1 as
		// the list's name.
		Cursor cursor = getContentResolver().query(
				ListTable.CONTENT_URI.buildUpon().appendPath("listtype").appendPath(listId).build(), null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// A null type column means a plain item list. A non-null value must be a valid
				// ordinal, because it indexes ListType.values() directly.
				listType = cursor.isNull(0) ? null : ListType.values()[cursor.getInt(0)];
				if (title == null) {
					title = cursor.getString(1);
				}
			}
			// The cursor is closed whether or not it had a row.
			cursor.close();
		}
		// With no extra and no row, the action bar title is left as it was.
		if (title != null) {
			getFlockActionBar().setTitle(title);
		}
		// Only ListType.SPEAKER gets the speaker list. Every other type, including null, gets
		// BaseItemsListFragment.
		return listType == ListType.SPEAKER ? new SpeakerListFragment() : new BaseItemsListFragment();
	}
}

/*
 * Supplies BookmarksListFragment as the pane; the drawer, the Home behaviour and the argument
 * merging come from the base activity.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.ui.bookmarks.BookmarksListFragment;

/**
 * Drawer screen listing the user's bookmarked items.
 */
public class BookmarksFragmentActivity extends BaseNavigationDrawerFragmentActivity {

	/**
	 * Plain intent without extras, so the pane gets only its default arguments.
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, BookmarksFragmentActivity.class);
	}

	@Override
	protected Fragment onCreatePane() {
		return new BookmarksListFragment();
	}
}

/*
 * createIntent stores the Item under RatingListFragment.ITEM. onCreatePane reads it back as a
 * Serializable to build the fragment the drawer base hosts.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.api.model.v2.Item;

/**
 * Screen with the reviews of one item (RatingListFragment) under the user's own rating card.
 */
public class RatingListFragmentActivity extends BaseNavigationDrawerFragmentActivity {

	public static Intent createIntent(Context context, Item item) {
		Intent intent = new Intent(context, RatingListFragmentActivity.class);
		intent.putExtra(RatingListFragment.ITEM, item);
		return intent;
	}

	@Override
	protected Fragment onCreatePane() {
		// The cast holds only when the intent carries an Item under that key, as createIntent sets
		// it.
		return RatingListFragment.createFragment((Item) getIntent().getSerializableExtra(RatingListFragment.ITEM));
	}
}

/*
 * The intent extra is read again by onCreatePane on a fresh start and passed to the map fragment.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.ui.map.MapsFragment;

/**
 * The floor map section. Extra "ARGS" is an item id whose booth the map opens on.
 */
public class MapsActivity extends BaseNavigationDrawerFragmentActivity {

	public static Intent createIntent(Context context, String itemId) {
		Intent intent = new Intent(context, MapsActivity.class);
		intent.putExtra("ARGS", itemId);
		return intent;
	}

	@Override
	protected Fragment onCreatePane() {
		// A missing extra gives a null id.
		return MapsFragment.createInstance(getIntent().getStringExtra("ARGS"));
	}
}

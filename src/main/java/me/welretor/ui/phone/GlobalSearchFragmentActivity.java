package me.welretor.ui.phone;

import android.os.Bundle;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.ui.itemlists.GlobalSearchFragment;

/*
 * Global Search FragmentActivity
 */
public class GlobalSearchFragmentActivity extends BaseFragmentActivity {

	// ----------------------------------------------------------------------
	// LIFECYCLE CALLBACKS
	// ----------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set first so that R.id.root_container exists when the search fragment
		// transaction commits.
		setContentView(R.layout.activity_singlepane_empty);
		// show the home button as up navigation
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// After a recreation the restored search fragment is already in place.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.root_container, new GlobalSearchFragment()).commit();
		}
	}

}

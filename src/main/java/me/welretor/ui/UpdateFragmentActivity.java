/*
 * createIntent stores the item id under UpdateFragment.ITEM_ID_KEY. onCreate shows the container
 * layout with an up arrow and puts a new UpdateFragment into root_container.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;

/**
 * Hosts UpdateFragment, which reads its item, item id or shared content from this activity's intent.
 */
public class UpdateFragmentActivity extends BaseFragmentActivity {

	public static Intent createIntent(Context context, String itemId) {
		Intent intent = new Intent(context, UpdateFragmentActivity.class);
		intent.putExtra(UpdateFragment.ITEM_ID_KEY, itemId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_fragment_container);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// On recreation the fragment manager restores the existing UpdateFragment; adding another
		// here would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.root_container, new UpdateFragment())
					.commit();
		}
	}
}

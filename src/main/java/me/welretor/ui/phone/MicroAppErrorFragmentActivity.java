/*
 * Shows a fixed error layout whose text is formatted with the route passed in the intent.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;

/**
 * Opened for a route the app cannot show: tells the user the feature is unavailable and names
 * the route.
 */
public class MicroAppErrorFragmentActivity extends BaseFragmentActivity {

	private static final String ROUTE = "route";

	public static Intent createIntent(Context context, String route) {
		return new Intent(context, MicroAppErrorFragmentActivity.class).putExtra(ROUTE, route);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.micro_app_error);
		getActionBar().setTitle(R.string.app_name);
		// A missing route is shown as an empty string, so the literal "null" never appears in the
		// text.
		String route = getIntent().getStringExtra(ROUTE);
		((TextView) findViewById(R.id.micro_app_error_text)).setText(getString(R.string.micro_app_error, route == null ? "" : route));
	}
}

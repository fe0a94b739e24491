/*
 * Shows the about_confirmation layout under the About title; the done button finishes the activity
 * and returns to the screen beneath it.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;

/**
 * Thanks the user after interest was declared on the About page.
 */
public class AboutConfirmationFragmentActivity extends BaseFragmentActivity {

	public static Intent createIntent(Context context) {
		return new Intent(context, AboutConfirmationFragmentActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_confirmation);
		getActionBar().setTitle(R.string.about);
		findViewById(R.id.about_confirmation_done_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish rather than starting a screen, so Back does not lead here again.
				finish();
			}
		});
	}
}

/*
 * Shows a server confirmation as its own screen. createIntent puts the Confirmation into the
 * intent, onCreate reads it back to fill the title and message, and the done button finishes the
 * activity. Callers go through showConfirmationCards, which skips the screen when there is nothing
 * to show.
 */
package me.welretor.ui.confirmationcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.model.Confirmation;

import org.apache.commons.lang.StringUtils;

/**
 * Shows the confirmation that the server sent back with a post or a poll answer.
 */
public class ConfirmationCardFragmentActivity extends BaseFragmentActivity {

	private static final String CONFIRMATION_KEY = "confirmation";

	/**
	 * The confirmation is stored under CONFIRMATION_KEY, and onCreate reads it back as a
	 * Serializable extra.
	 */
	public static Intent createIntent(Context context, Confirmation confirmation) {
		Intent intent = new Intent(context, ConfirmationCardFragmentActivity.class);
		intent.putExtra(CONFIRMATION_KEY, confirmation);
		return intent;
	}

	/**
	 * Does nothing when there is no activity or nothing to confirm.
	 */
	public static void showConfirmationCards(Confirmation confirmation, Activity activity) {
		// Either field is enough. A blank title with the message "Saved" still opens the screen.
		if (activity != null && confirmation != null
				&& (StringUtils.isNotBlank(confirmation.getTitle()) || StringUtils.isNotBlank(confirmation.getMessage()))) {
			activity.startActivity(createIntent(activity, confirmation));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirmation_card);

		// The activity expects the extra written by createIntent. It is not checked for null here.
		Confirmation confirmation = (Confirmation) getIntent().getSerializableExtra(CONFIRMATION_KEY);
		((TextView) findViewById(R.id.confirmation_card_title)).setText(confirmation.getTitle());
		((TextView) findViewById(R.id.confirmation_card_message)).setText(confirmation.getMessage());
		findViewById(R.id.confirmation_card_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

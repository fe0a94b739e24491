/*
 * Extends the dialog builder with the guest-mode message and a button that sends the user back to
 * onboarding.
 */
package me.welretor.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.ui.OnboardingFlowActivity;

/**
 * Tells a guest that the action needs an account and offers to log out and sign in.
 */
public class GuestModeLogoutAlertDialog extends AlertDialog.Builder {

	public GuestModeLogoutAlertDialog(final Context context) {
		super(context);
		setTitle(R.string.guest_mode);
		setMessage(R.string.guest_mode_logout_message);
		setPositiveButton(R.string.settings_logout_confirm_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The logged-out state is set before onboarding starts, so the new flow starts
				// from it.
				WelreTorApplication.getInstance().setLoggedOut(false);
				Intent intent = OnboardingFlowActivity.createIntent(context);
				// NEW_TASK together with CLEAR_TASK removes the current back stack, so onboarding
				// becomes the only screen. NEW_TASK also allows starting from a context that is
				// not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(intent);
			}
		});
		// A null listener means "no" only dismisses the dialog.
		setNegativeButton(R.string.settings_logout_confirm_no, null);
	}
}

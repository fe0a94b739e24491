/*
 * Builds a confirmation dialog for logging out, in which only the positive button acts. That
 * button runs an ApiCaller that reads the push registration id, updates the application state
 * through logout() and then calls the server's logout with that id. Success and error end the same
 * way: the activity gets RESULT_OK and finishes.
 */
package me.welretor.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.services.ResponseException;

/**
 * Customized AlertDialog of Logout option.
 */
public class LogoutAlertDialog extends AlertDialog.Builder {
	public LogoutAlertDialog(final Activity activity) {
		super(activity);
		setTitle(R.string.settings_logout);
		setMessage(R.string.settings_logout_confirm_message);
		setPositiveButton(R.string.settings_logout_confirm_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int witch) {
				// perform logout
				callLogoutApi(activity);
			}
		}).setNegativeButton(R.string.settings_logout_confirm_no, null);
	}

	private void callLogoutApi(final Activity activity) {
		ApiCaller<Boolean> task = new ApiCaller<Boolean>(activity, activity.getString(R.string.logout), R.string.logging_out) {

			@Override
			protected Boolean callApi(Object... params) throws ResponseException {
				String deviceId = StateManager.getPushRegistrationId(activity);
				logout();//runs before the server call, so it happens even if that fails
				return ServerApi.logout(deviceId);
			}
			
			@Override
			protected void onError(ResponseException e) {
				// An error is handled exactly like success. No message is shown and the caller
				// still receives RESULT_OK, so it cannot tell the two apart by result code.
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}

			@Override
			protected void onCallback(Boolean result, Object... params) {
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}

            
		};
		task.doCall();
	}
    /**
     * Updates the application's logged-out state
     */
    private void logout() {

    	WelreTorApplication.getInstance().setLoggedOut(false);
    }
}

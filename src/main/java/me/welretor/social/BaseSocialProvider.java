/*
 * deleteToken runs as an ApiCaller call. In the background it deletes the partner's OAuth token on
 * the server, then fetches the signed-in user again, by the id StateManager holds. The fetched
 * user is stored in the application and then passed to the caller's UpdateUserCallback.
 */
package me.welretor.social;

import android.app.Activity;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.OAuthPartner;
import me.welretor.api.model.v2.User;
import me.welretor.api.services.ResponseException;

/**
 * Social accounts of the signed-in user. Connecting goes through WebOAuthActivity; disconnecting
 * deletes the partner's token on the server and keeps the user the server then returns.
 */
public class BaseSocialProvider {

	public static void deleteToken(final Activity activity, final OAuthPartner partner, final UpdateUserCallback callback) {
		new ApiCaller<User>(activity, activity.getString(R.string.disconnecting_account), R.string.disconnecting_account_) {
			@Override
			protected User callApi(Object... params) throws ResponseException {
				ServerApi.deleteUserOAuthToken(partner);
				// Fetched after the delete, so the returned user no longer lists the removed
				// account.
				return ServerApi.getUserById(StateManager.getUserId(activity));
			}

			@Override
			protected void onCallback(User user, Object... params) {
				((WelreTorApplication) activity.getApplication()).updateUser(user);
				// The application already holds the new user when the callback runs, so code it
				// triggers reads the updated state.
				callback.userUpdated(user);
			}
		}.doCall();
	}
}

/*
 * Starts the getUserDump sync for the signed-in user through DataDumpFetcher.startSync, passing
 * the callback through unchanged.
 */
package me.welretor.api.model.v2.services;

import java.util.ArrayList;

import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.ui.SyncStatusUpdaterFragment;

/**
 * Syncs the signed-in user's own data (likes, follows, favourites, ratings, notifications, ...).
 */
public class UserDumpFetcher {

	public static void fetchDump(SyncStatusUpdaterFragment.OnFinishedCallback callback) {
		ArrayList<Object> params = new ArrayList<Object>();
		// The user id is read at call time and is the method's only argument.
		params.add(StateManager.getUserId(WelreTorApplication.getInstance()));
		DataDumpFetcher.startSync("getUserDump", params, callback);
	}
}

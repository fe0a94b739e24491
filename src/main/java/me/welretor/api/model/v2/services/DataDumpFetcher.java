/*
 * Starts a background sync by packing a ServerApi method name and its arguments into a sync Intent
 * for DDService. UserDumpFetcher and UsersInAppFetcher reuse startSync with their own method
 * names. Status codes from the service flow back through a ResultReceiver to the caller's
 * callback.
 */
package me.welretor.api.model.v2.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import java.util.ArrayList;

import me.welretor.WelreTorApplication;
import me.welretor.cache.service.DDService;
import me.welretor.ui.SyncStatusUpdaterFragment;

/**
 * Syncs the event's data dump (lists, items, filters, surveys, polls, ...) into the database.
 */
public class DataDumpFetcher {

	/**
	 * The data dump method takes no arguments, so the list is empty.
	 */
	public static void fetchDump(SyncStatusUpdaterFragment.OnFinishedCallback callback) {
		startSync("getDataDump", new ArrayList<Object>(), callback);
	}

	/**
	 * Starts DDService on the ServerApi method and reports its status to the callback on the main
	 * thread. DDService sends "finished" after an error too; that one is not reported as success.
	 */
	static void startSync(String methodName, ArrayList<Object> params, final SyncStatusUpdaterFragment.OnFinishedCallback callback) {
		// Uses the application context, so the started service keeps no caller's activity alive.
		Context context = WelreTorApplication.getInstance();
		Intent intent = new Intent(Intent.ACTION_SYNC, null, context, DDService.class);
		intent.putExtra(DDService.METHOD_NAME, methodName);
		// The list travels as a Serializable extra, so every element must itself be serializable.
		intent.putExtra(DDService.METHOD_PARAM, params);
		// With a null callback no receiver is attached, and the service runs without reporting
		// back.
		if (callback != null) {
			// The handler is bound to the main looper, so callback methods run on the UI thread
			// whatever thread called startSync.
			intent.putExtra(DDService.STATUS_RECEIVER, new ResultReceiver(new Handler(Looper.getMainLooper())) {
				// Each sync gets its own receiver, so an error in one sync never suppresses the
				// success report of another.
				private boolean mFailed = false;

				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					// Result codes other than these three are ignored. For the sequence RUNNING,
					// ERROR, FINISHED the callback gets onRunning and then onError only.
					switch (resultCode) {
						case DDService.STATUS_RUNNING:
							callback.onRunning();
							break;
						case DDService.STATUS_ERROR:
							mFailed = true;
							callback.onError(resultData);
							break;
						case DDService.STATUS_FINISHED:
							if (!mFailed) {
								callback.onSuccess(resultData);
							}
							break;
					}
				}
			});
		}
		context.startService(intent);
	}
}

/*
 * Push setup helpers. checkPlayServices tells whether the package has a broadcast receiver for the
 * push receive action. registerInBackground gets a registration id from GoogleCloudMessaging on a
 * worker thread, reports it to the server through ServerApi, and only then keeps it with
 * StateManager.
 */
package me.welretor.gcm;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.api.services.ResponseException;
import me.welretor.util.LogUtils;

public class GcmUtils {
	private static final String TAG = LogUtils.getTag(GcmUtils.class);
	private static final String RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";

	/**
	 * Push messages can reach the app only when it has a receiver for them.
	 */
	public static boolean checkPlayServices(Activity activity) {
		// Limiting the intent to this package means only this app's own receivers count, not those
		// of other apps.
		Intent intent = new Intent(RECEIVE_ACTION).setPackage(activity.getPackageName());
		boolean available = !activity.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty();
		if (!available) {
			Log.i(TAG, "No push receiver: push notifications are off");
		}
		return available;
	}

	/**
	 * Registers for push off the main thread, tells the server the registration id and keeps it.
	 * It starts once the main thread's current work is done, so a user signed in there is the one
	 * registered.
	 */
	public static void registerInBackground(final GoogleCloudMessaging gcm) {
		final WelreTorApplication app = WelreTorApplication.getInstance();
		// Read on the calling thread, before the worker starts.
		final String senderId = app.getString(R.string.gcm_sender_id);
		final Thread registration = new Thread("GcmRegistration") {
			@Override
			public void run() {
				try {
					// A blocking network call, which is why it runs on this thread and not the
					// main one.
					String registrationId = gcm.register(senderId);
					// The id is kept only after the server accepted it; an IOException or
					// ResponseException at either step skips keepPushRegistrationId, so nothing
					// new is kept.
					ServerApi.pushRegistration(registrationId);
					StateManager.keepPushRegistrationId(app, registrationId);
				} catch (IOException e) {
					Log.e(TAG, "Push registration failed", e);
				} catch (ResponseException e) {
					Log.e(TAG, "Push registration not accepted", e);
				}
			}
		};
		// Posting to the main looper makes the start wait until the work already queued there has
		// run.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				registration.start();
			}
		});
	}
}

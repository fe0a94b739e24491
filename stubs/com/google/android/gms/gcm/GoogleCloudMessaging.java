// Stand-in for Google Play services' GoogleCloudMessaging (push registration; the push service can't be had here).
// It hands out one registration id per install and sender, kept in its own preferences; no message is ever pushed.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {
	private static final String PREFS = "gcm_standin";
	private static GoogleCloudMessaging sInstance;

	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleCloudMessaging(context);
		}
		return sInstance;
	}

	public synchronized String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		String key = "reg_" + Arrays.toString(senderIds);
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(key, null);
		if (id == null) {
			// Made locally from the package name and a random UUID; the real register fetches the
			// id from the push service over the network.
			id = mContext.getPackageName() + ":" + UUID.randomUUID();
			prefs.edit().putString(key, id).apply();
		}
		return id;
	}
}

/*
 * Keeps one shared timestamp for all callers. Each mark logs the milliseconds since the previous
 * mark and then moves the timestamp forward.
 */
package me.welretor.api.model.v2.services;

import android.os.SystemClock;
import android.util.Log;

import me.welretor.util.LogUtils;

/**
 * Logs how long each step of the sync (data dump, user dump, user list) took since the step before.
 */
public class ApiTimer {

	private static final String TAG = LogUtils.getTag(ApiTimer.class);
	/**
	 * Starts at class load, so the first mark measures from then. elapsedRealtime ignores
	 * wall-clock changes.
	 */
	private static long sLastMark = SystemClock.elapsedRealtime();

	public enum TimedApi {
		DATA_DUMP, USER_DUMP, USER_LIST
	}

	/**
	 * Synchronized, so two threads marking together do not both log from the same stale timestamp.
	 */
	public static synchronized void mark(TimedApi api) {
		long now = SystemClock.elapsedRealtime();
		Log.d(TAG, api + " done after " + (now - sLastMark) + " ms");
		sLastMark = now;
	}
}

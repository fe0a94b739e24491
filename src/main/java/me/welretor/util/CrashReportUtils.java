/*
 * Keeps no state; each call writes one error entry with the throwable's full stack trace.
 */
package me.welretor.util;

import android.util.Log;

/**
 * Reports caught exceptions; the report goes to the log under the crash tag.
 */
public class CrashReportUtils {
	private static final String TAG = LogUtils.getTag(CrashReportUtils.class);

	public static void reportException(Throwable throwable) {
		Log.e(TAG, "Caught exception", throwable);
	}
}

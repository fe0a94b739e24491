/*
 * Measures with elapsedRealtime, which keeps counting during sleep and ignores wall-clock changes;
 * a mark before any start reports the time since boot.
 */
package me.welretor.util;

import android.os.SystemClock;
import android.util.Log;

/**
 * Logs the time from start() to each mark(), e.g. "gc_gc_ Users processed: 120 ms".
 */
public class SimpleTimer {
	private static final String TAG = LogUtils.getTag(SimpleTimer.class);
	/**
	 * Empty by default, so the log line then begins with a space.
	 */
	private String mSessionName = "";
	private long mStart;

	public SimpleTimer withSessionName(String sessionName) {
		mSessionName = sessionName;
		return this;
	}

	public synchronized void start() {
		mStart = SystemClock.elapsedRealtime();
	}

	public synchronized void mark(String label) {
		Log.d(TAG, mSessionName + " " + label + ": " + (SystemClock.elapsedRealtime() - mStart) + " ms");
	}
}

/*
 * Remembers, per api key, an uptime deadline before which the server asked not to be called.
 * RequestExecutor stores deadlines from a reply header through setDoNotCallTime, and callers ask
 * canCallAPi before calling.
 */
package me.welretor.api;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps, per api key (e.g. "polls/%s"), how long the server asked not to be called again.
 */
public class ApiDoNotCallManager {

	private final Map<String, Long> mDoNotCallUntil = new HashMap<String, Long>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface CanCallListener {
		void onSafeToCall();
	}

	public synchronized void setDoNotCallTime(String key, long millis) {
		mDoNotCallUntil.put(key, SystemClock.uptimeMillis() + millis);
	}

	public synchronized long getDoNotCallTimeLeft(String key) {
		Long until = mDoNotCallUntil.get(key);
		// Unknown keys and passed deadlines give 0; e.g. a 5000 ms wait set 2000 ms ago leaves
		// 3000.
		return until == null ? 0 : Math.max(0, until - SystemClock.uptimeMillis());
	}

	/**
	 * True when the api may be called now; otherwise the listener is called on the main thread once
	 * the time is up.
	 */
	public boolean canCallAPi(String key, final CanCallListener listener) {
		long timeLeft = getDoNotCallTimeLeft(key);
		if (timeLeft <= 0) {
			return true;
		}
		// Each refused call posts its own callback, so asking twice schedules the listener twice.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listener.onSafeToCall();
			}
		}, timeLeft);
		return false;
	}
}

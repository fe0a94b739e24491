/*
 * Caches the current event in one process-wide instance: getEventConfig reads it from StateManager
 * once, and reload marks the cache stale so the next call reads it again.
 */
package me.welretor;

import android.content.Context;

import me.welretor.api.model.Admin;

/**
 * The current event, as kept by StateManager.setCurrentEvent; reload() reads it again.
 */
public class EventConfigManager {
	private static EventConfigManager sInstance;

	private final Context mContext;
	private Admin mEventConfig;
	private boolean mLoaded;

	private EventConfigManager(Context context) {
		// Keeps the application context, so the singleton never holds on to a screen.
		mContext = context.getApplicationContext();
	}

	public static synchronized EventConfigManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new EventConfigManager(context);
		}
		return sInstance;
	}

	public synchronized Admin getEventConfig() {
		// A missing event is cached as null too, and it is read again only after reload.
		if (!mLoaded) {
			mEventConfig = StateManager.getCurrentEvent(mContext);
			mLoaded = true;
		}
		return mEventConfig;
	}

	public synchronized void reload() {
		mLoaded = false;
	}
}

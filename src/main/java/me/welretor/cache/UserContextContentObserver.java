/*
 * Forwards every change notification it receives to the user context cache's onUpdate and keeps no
 * state of its own.
 */
package me.welretor.cache;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

/**
 * Reloads the user context cache when the user_sync rows change. Changes are delivered on the main
 * thread, where the cache starts its loader; it tells its listeners once the loader ends.
 */
public class UserContextContentObserver extends ContentObserver {

	private final UserContextCache mCache;

	public UserContextContentObserver(UserContextCache cache) {
		// A main-looper handler means onChange, and so onUpdate, runs on the UI thread.
		super(new Handler(Looper.getMainLooper()));
		mCache = cache;
	}

	@Override
	public void onChange(boolean selfChange) {
		mCache.onUpdate();
	}
}

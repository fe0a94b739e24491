/*
 * Holds one State field that updateState sets from the active network. startListening sets it once
 * and registers the receiver, and after that every CONNECTIVITY_ACTION broadcast refreshes it and
 * then posts a message to each handler in mHandlers.
 */
package me.welretor.util.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the last known network state, updated from CONNECTIVITY_ACTION broadcasts once
 * startListening has run, and sends each registered handler its message on every change.
 */
public class NetworkConnectivityManager {

	public enum State {
		UNKNOWN, CONNECTED, NOT_CONNECTED
	}

	/**
	 * Volatile so getNetworkState can read it without the lock; it is UNKNOWN until startListening
	 * first runs.
	 */
	private volatile State mState = State.UNKNOWN;
	/**
	 * Keeps repeated startListening calls from registering the receiver twice.
	 */
	private boolean mListening;
	/**
	 * Maps each handler to its message code; registering the same handler again replaces its code.
	 */
	private final Map<Handler, Integer> mHandlers = new HashMap<Handler, Integer>();
	private final NetworkConnectionReceiver mReceiver = new NetworkConnectionReceiver();

	public synchronized void startListening(Context context) {
		if (!mListening) {
			// Reads the state before registering, so getNetworkState has a value right away rather
			// than after the first broadcast.
			updateState(context);
			context.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			mListening = true;
		}
	}

	public State getNetworkState() {
		return mState;
	}

	public synchronized void registerHandler(Handler target, int what) {
		mHandlers.put(target, what);
	}

	public synchronized void unregisterHandler(Handler target) {
		mHandlers.remove(target);
	}

	private void updateState(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network, or one that is not connected, counts as NOT_CONNECTED.
		mState = info != null && info.isConnected() ? State.CONNECTED : State.NOT_CONNECTED;
	}

	public class NetworkConnectionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				updateState(context);
				// Locks the manager while iterating, so register and unregister on other threads
				// cannot change the map in the middle of the loop.
				synchronized (NetworkConnectivityManager.this) {
					for (Map.Entry<Handler, Integer> entry : mHandlers.entrySet()) {
						// Each handler receives only its code on its own thread and must call
						// getNetworkState to learn the new state.
						entry.getKey().sendMessage(Message.obtain(entry.getKey(), entry.getValue()));
					}
				}
			}
		}
	}
}

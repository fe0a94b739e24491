/*
 * Separates the Parcelable receiver from whatever handles its results. setReceiver attaches a
 * handler, clearReceiver detaches it, and results that arrive while none is set are dropped.
 */
package me.welretor.cache.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * ResultReceiver handed to DDService; it passes the service's status codes on to the Receiver set
 * on it, until that is cleared.
 */
public class CResultReceiver extends ResultReceiver {

	/**
	 * Swapped through setReceiver and clearReceiver, so the same receiver object can be handed to
	 * the service once and rebound later.
	 */
	private Receiver mReceiver;

	public CResultReceiver(Handler handler) {
		super(handler);
	}

	public void setReceiver(Receiver receiver) {
		mReceiver = receiver;
	}

	public void clearReceiver() {
		mReceiver = null;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		if (mReceiver != null) {
			mReceiver.onReceiveResult(resultCode, resultData);
		}
	}

	/**
	 * Has the same signature as onReceiveResult, so the handler sees the code and bundle
	 * unchanged.
	 */
	public interface Receiver {
		void onReceiveResult(int resultCode, Bundle resultData);
	}
}

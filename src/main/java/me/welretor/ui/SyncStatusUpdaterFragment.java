/*
 * A caller gets the fragment by tag from getInstance, sets its callback and hands getReceiver() to
 * the service. Status codes then arrive on the main looper and are forwarded to the callback. The
 * callback lives in a field, so a recreated caller must call setCallback again. Because the
 * instance is retained, the same receiver outlives configuration changes.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Headless fragment that owns the ResultReceiver handed to DDService and turns its status codes
 * (1 running, 2 error, 3 finished) into OnFinishedCallback calls. It works without being added
 * to a FragmentManager; getInstance keeps one retained instance per tag.
 */
public class SyncStatusUpdaterFragment extends Fragment {

	public interface OnFinishedCallback {
		void onSuccess(Bundle resultData);

		void onError(Bundle resultData);

		void onRunning();
	}

	private static final int STATUS_RUNNING = 1;
	private static final int STATUS_ERROR = 2;
	private static final int STATUS_FINISHED = 3;

	private OnFinishedCallback mCallback;
	/**
	 * A main-looper handler makes every callback method run on the UI thread, whatever thread
	 * sends the result.
	 */
	private final ResultReceiver mReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// Results that arrive while no callback is set are dropped, and unknown codes are
			// ignored.
			if (mCallback == null) {
				return;
			}
			switch (resultCode) {
			case STATUS_RUNNING:
				mCallback.onRunning();
				break;
			case STATUS_ERROR:
				mCallback.onError(resultData);
				break;
			case STATUS_FINISHED:
				mCallback.onSuccess(resultData);
				break;
			}
		}
	};

	public SyncStatusUpdaterFragment() {
		setRetainInstance(true);
	}

	public static SyncStatusUpdaterFragment getInstance(String tag, FragmentManager fragmentManager) {
		SyncStatusUpdaterFragment fragment = (SyncStatusUpdaterFragment) fragmentManager.findFragmentByTag(tag);
		if (fragment == null) {
			fragment = new SyncStatusUpdaterFragment();
			// commitAllowingStateLoss lets this run even after state was saved. A later call finds
			// the fragment by tag once the transaction has executed.
			fragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
		}
		return fragment;
	}

	public void setCallback(OnFinishedCallback callback) {
		mCallback = callback;
	}

	public ResultReceiver getReceiver() {
		return mReceiver;
	}
}

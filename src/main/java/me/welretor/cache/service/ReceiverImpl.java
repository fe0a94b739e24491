/*
 * Turns the result codes that a DDService run sends through CResultReceiver into screen state, and
 * leaves the actual view changes to subclasses through the four abstract methods. A missing
 * network is only recorded when the error result arrives. The frame is shown or hidden later, on
 * the finished result, so the frame is right only if the error comes before finish. Every result,
 * unknown codes included, also refreshes the refresh icon and the empty view of the fragment in
 * root_container.
 */
package me.welretor.cache.service;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import me.welretor.R;
import me.welretor.api.RequestExecutor;

/**
 * Shows the DDService status on a screen: the refresh icon while running, and the network error
 * frame when the last run failed for want of a network (error code 1000).
 */
public abstract class ReceiverImpl implements CResultReceiver.Receiver {

	private final FragmentActivity mActivity;
	/**
	 * Kept across callbacks because the error and the finish arrive as separate results, and the
	 * finish must know about the earlier error.
	 */
	private boolean mNetworkError = false;

	public ReceiverImpl(FragmentActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// Only STATUS_RUNNING turns syncing on, so error, finished and any unknown code all stop
		// the refresh icon.
		boolean syncing = false;
		switch (resultCode) {
			case DDService.STATUS_RUNNING:
				syncing = true;
				// A new run clears the earlier failure, so a later finish with no error hides the
				// frame.
				mNetworkError = false;
				hideNetworkErrorFrame();
				break;
			case DDService.STATUS_ERROR:
				// Other error codes, or a missing bundle, leave the flag as it was; nothing is
				// shown yet, because the frame waits for STATUS_FINISHED.
				if (resultData != null && resultData.getInt(DDService.ERROR_CODE, 0) == RequestExecutor.ERROR_NO_CONNECTION) {
					mNetworkError = true;
				}
				break;
			case DDService.STATUS_FINISHED:
				if (mNetworkError) {
					showNetworkErrorFrame();
				} else {
					hideNetworkErrorFrame();
				}
				break;
		}
		updateRefreshIconStatus(syncing);
		// The fragment can be null when root_container holds none, and it is passed on as is.
		updateCustomEmptyView(mActivity.getSupportFragmentManager().findFragmentById(R.id.root_container), syncing);
	}

	protected abstract void updateRefreshIconStatus(boolean syncing);

	protected abstract void showNetworkErrorFrame();

	protected abstract void hideNetworkErrorFrame();

	public abstract void updateCustomEmptyView(Fragment fragment, boolean syncing);
}

/*
 * The host calls show and hide from its own network checks.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.R;

/**
 * A "no network connection" banner. Show and hide may come before the view exists; the last
 * state is applied when it is created.
 */
public class NoNetworkConnectionFragment extends Fragment {

	/**
	 * Starts false, so the banner is hidden until show is called.
	 */
	private boolean mShown;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.no_network_connection, container, false);
		view.setVisibility(mShown ? View.VISIBLE : View.GONE);
		return view;
	}

	public void showNoNetworkErrorFrame() {
		setShown(true);
	}

	public void hideNoNetworkErrorFrame() {
		setShown(false);
	}

	private void setShown(boolean shown) {
		mShown = shown;
		// Before onCreateView, or after the view is gone, only the flag changes; onCreateView
		// applies it.
		if (getView() != null) {
			getView().setVisibility(shown ? View.VISIBLE : View.GONE);
		}
	}
}

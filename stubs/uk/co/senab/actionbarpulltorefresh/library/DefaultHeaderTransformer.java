// Stand-in for ActionBar-PullToRefresh's DefaultHeaderTransformer: shows the header text and progress bar.
package uk.co.senab.actionbarpulltorefresh.library;

import android.view.View;
import android.widget.TextView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import me.welretor.R;

public class DefaultHeaderTransformer {

	private final View mHeaderView;
	private final TextView mHeaderTextView;
	private final SmoothProgressBar mProgressBar;

	DefaultHeaderTransformer(View headerView) {
		mHeaderView = headerView;
		mHeaderTextView = (TextView) headerView.findViewById(R.id.ptr_text);
		mProgressBar = (SmoothProgressBar) headerView.findViewById(R.id.ptr_progress);
		onReset();
	}

	public void setProgressBarColor(int color) {
		mProgressBar.setSmoothProgressDrawableColor(color);
	}

	/**
	 * Here the progress bar is hidden while pulling, while the library's transformer shows it
	 * filling in step with the pull.
	 */
	void onPulled(boolean releaseToRefresh) {
		mHeaderView.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(releaseToRefresh ? R.string.ptr_release_to_refresh : R.string.ptr_pull_to_refresh);
		mProgressBar.setVisibility(View.INVISIBLE);
	}

	void onRefreshStarted() {
		mHeaderView.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.ptr_refreshing);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	void onReset() {
		mHeaderView.setVisibility(View.GONE);
	}
}

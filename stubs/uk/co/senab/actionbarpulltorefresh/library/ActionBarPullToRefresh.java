// Stand-in for ActionBar-PullToRefresh's ActionBarPullToRefresh set-up builder (the served 0.5 has another API).
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

	/**
	 * The activity is ignored here, while the library keeps it to place the header in its window.
	 */
	public static SetupWizard from(Activity activity) {
		return new SetupWizard();
	}

	public static class SetupWizard {
		private boolean mAllChildrenArePullable;
		private OnRefreshListener mListener;

		public SetupWizard allChildrenArePullable() {
			mAllChildrenArePullable = true;
			return this;
		}

		public SetupWizard listener(OnRefreshListener listener) {
			mListener = listener;
			return this;
		}

		public void setup(PullToRefreshLayout layout) {
			layout.setPullable(mAllChildrenArePullable);
			layout.setOnRefreshListener(mListener);
		}
	}
}

/*
 * Main tabbed screen. getTabsForPager builds the two tabs, and the order they are put in fixes
 * their page indices. onCreate picks the starting page from saved state, else from the launching
 * intent's extra, else the feed. createNotificationsIntent is what GcmIntentService falls back to
 * when a notification has no target.
 */
package me.welretor.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;

import java.util.LinkedHashMap;

import me.welretor.BaseFragmentTabsPagerActivity;
import me.welretor.R;
import me.welretor.notifications.NotificationFragment;

/**
 * The main screen after sign-in: two tabs, the notifications (page 0) and the activity feed
 * (page 1, shown first), with the app's navigation drawer.
 */
public class ActivityFeedFragmentActivity extends BaseFragmentTabsPagerActivity {

	private static final String EXTRA_PAGE = "page";
	/**
	 * These indices must match the insertion order in getTabsForPager: notifications are put
	 * first, so they are page 0.
	 */
	private static final int NOTIFICATIONS_PAGE = 0;
	private static final int FEED_PAGE = 1;

	public static Intent createIntent(Context context) {
		return new Intent(context, ActivityFeedFragmentActivity.class);
	}

	public static Intent createNotificationsIntent(Context context) {
		return createIntent(context).putExtra(EXTRA_PAGE, NOTIFICATIONS_PAGE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The saved "index" wins over the intent extra, so a restored activity keeps its tab
		// rather than going back to the page the launching intent asked for.
		int page = savedInstanceState != null ? savedInstanceState.getInt("index", FEED_PAGE)
				: getIntent().getIntExtra(EXTRA_PAGE, FEED_PAGE);
		switchToPage(page);
	}

	@Override
	protected Fragment onCreatePane() {
		// No single pane; the pages of this screen come from getTabsForPager.
		return null;
	}

	@Override
	public LinkedHashMap<ActionBar.Tab, Pair<Class<?>, Bundle>> getTabsForPager(ActionBar actionBar) {
		// LinkedHashMap keeps insertion order, which a HashMap would not, and that order is what
		// maps the tabs to the page constants.
		LinkedHashMap<ActionBar.Tab, Pair<Class<?>, Bundle>> tabs = new LinkedHashMap<ActionBar.Tab, Pair<Class<?>, Bundle>>();
		tabs.put(actionBar.newTab().setText(R.string.nav_notifications), new Pair<Class<?>, Bundle>(NotificationFragment.class, null));
		tabs.put(actionBar.newTab().setText(R.string.activity_feed), new Pair<Class<?>, Bundle>(ActivityFeedFragment.class, null));
		return tabs;
	}
}

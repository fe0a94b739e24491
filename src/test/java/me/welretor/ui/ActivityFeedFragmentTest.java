/*
 * Checks the activity feed tab and the feeds built on it: paging as the list is scrolled, a stored
 * post of an unknown kind, pull to refresh, and the hashtag and profile feeds. Every test signs in
 * as Anna first, and openFeed builds the main screen and waits until a given text shows in the
 * feed fragment. drag sends raw touch events to the pull-to-refresh layout, and open builds
 * whatever activity an intent names.
 */
package me.welretor.ui;

import static me.welretor.ui.ActivityFeedFragmentActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import me.welretor.AppTestCase;
import me.welretor.BaseFragmentTabsPagerActivity;
import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.api.model.activityfeed.ActivityGroupType;
import me.welretor.api.model.activityfeed.ActivityType;
import me.welretor.api.model.v2.requests.CheckinPost;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.ui.activityfeed.HashtagFeedFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class ActivityFeedFragmentTest extends AppTestCase {

	/**
	 * Text of the newest post, used to know the first page has loaded and to check that filtered
	 * feeds leave it out.
	 */
	private static final String NEWEST = "Packing my bags for #ndd. See you in Berlin!";

	@Before
	public void signInAsAnna() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
	}

	private ActivityFeedFragment openFeed(String shown) throws Exception {
		ActivityFeedFragmentActivity main = Robolectric.buildActivity(ActivityFeedFragmentActivity.class).setup().get();
		ActivityFeedFragment feed = (ActivityFeedFragment) main.getSupportFragmentManager()
				.findFragmentByTag(BaseFragmentTabsPagerActivity.makeFragmentName(1));
		// Loading is asynchronous, so the fragment is returned only once the text appears.
		waitFor(() -> texts(feed.getView()).contains(shown));
		return feed;
	}

	@Test
	public void scrollingToTheEndLoadsOlderPosts() throws Exception {
		ListView list = (ListView) openFeed(NEWEST).getAbsListView();
		assertEquals(21, list.getCount());
		scrollToEnd(list);
		// Reaching the end loads older posts, taking the first page's 21 rows to 22.
		waitFor(() -> list.getCount() == 22);
		scrollToEnd(list);
		waitFor(() -> texts(list).contains("Warm-up post 1\n"));
		// A second scroll reaches the oldest post; after settle the count is still 22, so no row
		// is added past the end.
		settle();
		assertEquals(22, list.getCount());
	}

	@Test
	public void aStoredPostOfANewerKindScrollsWithTheOthers() throws Exception {
		ListView list = (ListView) openFeed(NEWEST).getAbsListView();
		ContentValues group = new ContentValues();
		group.put("activity_group_id", "group-newer");
		group.put("grouping_id", "0");
		group.put("updated", System.currentTimeMillis());
		group.put("group_type", ActivityGroupType.Default.ordinal());
		// An activity type two past the last ActivityType value is one the app has no case for.
		group.put("activity_type", ActivityType.values().length + 2);
		app().getContentResolver().insert(ActivityGroupTable.buildbyActivityGroupId("group-newer"), group);
		// notifyChange makes the feed query again and pick up the inserted row.
		app().getContentResolver().notifyChange(ActivityGroupTable.CONTENT_URI, null);
		waitFor(() -> list.getCount() == 22);
		scrollToEnd(list);
		// Paging must still work with that row in the list, taking the count from 22 to 23.
		waitFor(() -> list.getCount() == 23);
	}

	@Test
	public void pullingDownShowsNewPosts() throws Exception {
		ActivityFeedFragment feed = openFeed(NEWEST);
		CheckinPost post = new CheckinPost();
		post.setNotes("Doors open at nine");
		// The post is made on the server after the feed has loaded, so only a refresh can bring it
		// in.
		ServerApi.checkin(post);
		PullToRefreshLayout layout = (PullToRefreshLayout) feed.getView().findViewById(R.id.pull_to_refresh_layout);
		drag(layout, 300);
		// The header stays visible while the refresh runs and is hidden once the new post is
		// shown.
		assertTrue(layout.getHeaderView().isShown());
		waitFor(() -> texts(feed.getView()).contains("Doors open at nine"));
		assertFalse(layout.getHeaderView().isShown());
	}

	@Test
	public void hashtagFeedShowsTheTaggedPosts() throws Exception {
		Activity hashtag = open(HashtagFeedFragmentActivity.createIntent(app(), "expo"));
		waitFor(() -> texts(hashtag.findViewById(android.R.id.list)).contains("Who else is visiting the expo?"));
		assertEquals("#expo", hashtag.getActionBar().getTitle().toString());
		// The hashtag feed leaves out posts without #expo, such as the newest one.
		assertFalse(texts(hashtag.findViewById(android.R.id.list)).contains(NEWEST));
	}

	@Test
	public void usersFeedShowsTheirPosts() throws Exception {
		Activity profile = open(ProfileDisplayFragmentActivity.createProfileActivityIntent("204", app()));
		waitFor(() -> texts(profile.findViewById(android.R.id.list)).contains("Front row for the opening keynote"));
		// User 204's profile feed leaves out other users' posts.
		assertFalse(texts(profile.findViewById(android.R.id.list)).contains(NEWEST));
	}

	private Activity open(Intent intent) throws Exception {
		// The activity class is loaded by name from the intent's component, so any screen an
		// intent names can be built.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	/** A finger pulls the content down from near its top by the given distance and lets go. */
	private static void drag(PullToRefreshLayout layout, float distance) {
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		// The finger moves in two steps from y 20: for a distance of 300 it passes 170, then 320,
		// 50 ms apart, and lifts there.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 20 + distance / 2, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 20 + distance, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 20 + distance, 0));
	}
}

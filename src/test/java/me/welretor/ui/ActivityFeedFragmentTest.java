package me.welretor.ui;

import static me.welretor.ui.ActivityFeedFragmentActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import me.welretor.api.model.v2.requests.CheckinPost;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class ActivityFeedFragmentTest extends AppTestCase {

	private ActivityFeedFragmentActivity mActivity;
	private ActivityFeedFragment mFeed;
	private ListView mList;

	@Before
	public void openFeed() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		mActivity = Robolectric.buildActivity(ActivityFeedFragmentActivity.class).setup().get();
		mFeed = (ActivityFeedFragment) mActivity.getSupportFragmentManager()
				.findFragmentByTag(BaseFragmentTabsPagerActivity.makeFragmentName(1));
		mList = (ListView) mFeed.getAbsListView();
		try { waitFor(() -> texts(mList).contains("Packing my bags for #ndd. See you in Berlin!")); } catch (AssertionError e) { System.out.println("DBG " + mList.getFirstVisiblePosition() + " sel " + mList.getSelectedItemPosition() + " touch " + mList.isInTouchMode() + " focus " + mList.hasFocus() + " " + mList.getCount() + " " + mList.getChildCount() + " " + mList.getHeight() + "\n" + texts(mFeed.getView())); throw e; }
	}

	@Test
	public void scrollingToTheEndLoadsOlderPosts() throws Exception {
		assertEquals(21, mList.getCount());
		mList.setSelection(mList.getCount() - 1);
		waitFor(() -> mList.getCount() == 22);
		mList.setSelection(mList.getCount() - 1);
		settle();
		System.out.println(texts(mList));
		assertTrue(texts(mList).contains("Warm-up post 1\n"));
	}

	@Test
	public void pullingDownShowsNewPosts() throws Exception {
		CheckinPost post = new CheckinPost();
		post.setNotes("Doors open at nine");
		ServerApi.checkin(post);
		PullToRefreshLayout layout = (PullToRefreshLayout) mFeed.getView().findViewById(R.id.pull_to_refresh_layout);
		drag(layout, 20, 300);
		assertTrue(layout.isRefreshing());
		waitFor(() -> texts(mList).contains("Doors open at nine"));
		assertFalse(layout.isRefreshing());
	}

	private static void drag(PullToRefreshLayout layout, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, toY, 0));
	}
}

/*
 * Opens the main screen as a signed-in user and checks its tabs, titles and navigation drawer.
 * openMainScreen signs in and stores the built activity in mActivity, which every test then reads.
 * texts flattens a view tree into the text of its TextViews, one per line, and is shared with the
 * feed and comment tests, which wait on it for content to appear.
 */
package me.welretor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.welretor.AppTestCase;
import me.welretor.BaseFragmentTabsPagerActivity;
import me.welretor.R;
import me.welretor.ui.phone.LeadListFragmentActivity;

public class ActivityFeedFragmentActivityTest extends AppTestCase {

	/**
	 * Set by openMainScreen; null until a test calls it.
	 */
	private ActivityFeedFragmentActivity mActivity;

	private void openMainScreen(String email, String password) throws Exception {
		signIn(email, password, "1");
		mActivity = Robolectric.buildActivity(ActivityFeedFragmentActivity.class).setup().get();
	}

	@Test
	public void mainScreenShowsTheActivityFeed() throws Exception {
		openMainScreen("anna@example.com", "welcome1");
		final ActivityFeedFragment feed = (ActivityFeedFragment) mActivity.getSupportFragmentManager()
				.findFragmentByTag(BaseFragmentTabsPagerActivity.makeFragmentName(1));
		waitFor(() -> texts(feed.getView()).contains("Who else is visiting the expo? Acme Devices has the new scanners on show. #ndd #expo"));
		assertEquals(1, mActivity.getActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void titleIsThatOfTheTabShown() throws Exception {
		openMainScreen("anna@example.com", "welcome1");
		assertEquals("Activity", mActivity.getActionBar().getTitle());
		// Selecting tab 0 changes the title to that tab's name.
		mActivity.getActionBar().selectTab(mActivity.getActionBar().getTabAt(0));
		assertEquals("Notifications", mActivity.getActionBar().getTitle());
	}

	@Test
	public void drawerOpensEachSection() throws Exception {
		openMainScreen("anna@example.com", "welcome1");
		// The home button opens the drawer and must not finish the activity.
		mActivity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertFalse(mActivity.isFinishing());
		ListView drawer = (ListView) mActivity.findViewById(R.id.left_drawer);
		// An attendee's drawer has 17 entries, filled in after launch.
		waitFor(() -> drawer.getCount() == 17);
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < drawer.getCount(); i++) {
			// The item id passed equals the position; each click starts one activity, which is
			// then built from the same intent to see that it does not close itself on launch.
			drawer.performItemClick(null, i, i);
			Intent intent = shadowOf(mActivity).getNextStartedActivity();
			// Each entry is recorded as its label plus the short class name relative to the app
			// package, for example Agenda .ui.AgendaListFragmentActivity.
			opened.add(drawer.getItemAtPosition(i) + " " + intent.getComponent().getShortClassName());
			Activity section = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			settle();
			// The message lists every section opened so far, so a failure shows which one closed.
			assertFalse(opened.toString(), section.isFinishing());
		}
		assertEquals(Arrays.asList("Activity .ui.ActivityFeedFragmentActivity",
				"Notifications (3) .ui.ActivityFeedFragmentActivity", "Search .ui.phone.GlobalSearchFragmentActivity",
				"Agenda .ui.AgendaListFragmentActivity", "Documents .ui.phone.FileLinksListFragmentActivity",
				"Exhibitors .ui.phone.ItemsWithDescriptionFragmentActivity",
				"Speakers .ui.phone.ItemsWithDescriptionFragmentActivity", "Polls .ui.poll.PollListFragmentActivity",
				"My bookmarks .ui.BookmarksFragmentActivity", "Attendees .ui.phone.UsersFragmentActivity",
				"Connections .ui.phone.ConnectionsFragmentActivity", "My profile .ui.phone.ProfileDisplayFragmentActivity",
				"Leaderboard .ui.LeaderboardActivity", "Map .ui.MapsActivity", "Photos .ui.phone.PhotoFeedFragmentActivity",
				"Settings .ui.PreferencesActivity", "About .ui.AboutFragmentActivity"), opened);
	}

	@Test
	public void exhibitorsAlsoGetLeadsAndScanner() throws Exception {
		openMainScreen("carla@example.com", "welcome3");
		ListView drawer = (ListView) mActivity.findViewById(R.id.left_drawer);
		// An exhibitor's drawer has 19 entries, and positions 15 and 16 are leads and the scanner,
		// where an attendee's drawer has Settings and About.
		waitFor(() -> drawer.getCount() == 19);
		drawer.performItemClick(null, 15, 15);
		assertEquals(LeadListFragmentActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
		drawer.performItemClick(null, 16, 16);
		assertEquals(QRCodeActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
	}

	public static String texts(View view) {
		// Collects every TextView's text in depth-first order, each followed by a newline, so
		// searching for \nYou\n matches a line that is exactly You after some earlier text.
		StringBuilder texts = new StringBuilder();
		collect(view, texts);
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		// TextView subclasses such as buttons and edit fields count too, hidden views are included
		// since no visibility is checked, and views that are neither add nothing.
		if (view instanceof TextView) {
			texts.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}

/*
 * Robolectric tests of two user lists, using the signed-in user from the @Before method. The
 * attendee list is grouped under section letters and filtered through the search view in the
 * options menu. The leaderboard is ranked by points.
 */
package me.welretor.ui.itemlists;

import static me.welretor.ui.ActivityFeedFragmentActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import me.welretor.AppTestCase;
import me.welretor.R;
import me.welretor.ui.LeaderboardActivity;
import me.welretor.ui.phone.UsersFragmentActivity;

public class CUsersListFragmentTest extends AppTestCase {

	@Before
	public void signInAsAnna() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
	}

	@Test
	public void attendeesBySectionAndSearch() throws Exception {
		Activity activity = Robolectric.buildActivity(UsersFragmentActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Section letters follow the surname, so Anna Berg sits under B, and each person's line is
		// followed by title and company.
		waitFor(() -> texts(list).startsWith("B\nAnna Berg\nAndroid Developer, Skyline Labs\nC\nBen Carter\n"));
		SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).getActionView();
		// The query is not submitted; the list filters as typed, and "fisch" leaves only Elena
		// Fischer.
		search.setQuery("fisch", false);
		waitFor(() -> texts(list).equals("F\nElena Fischer\nUX Designer, Pixelworks\n"));
		// Position 1, because position 0 is the section header F.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		assertEquals("205", shadowOf(activity).getNextStartedActivity().getStringExtra("user_id"));
		// An empty query must bring back the full list.
		search.setQuery("", false);
		waitFor(() -> texts(list).startsWith("B\nAnna Berg\n"));
	}

	@Test
	public void leaderboardRanksByPoints() throws Exception {
		Activity activity = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Ranks are numbered from 1 in descending order of points.
		waitFor(() -> texts(list).startsWith("1. Greta Hansen\n180 points\n2. Elena Fischer\n32 points\n3. David Evans\n25 points\n"));
	}
}

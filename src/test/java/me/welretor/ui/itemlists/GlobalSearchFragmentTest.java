/*
 * Drives the global search screen under Robolectric as a signed-in user. Queries go into the
 * options-menu SearchView, the test waits for matching rows in the shared list, clicks them and
 * checks the intent the activity starts next. The second test recreates the activity and checks
 * that the root container holds a single child, so the search is shown only once.
 */
package me.welretor.ui.itemlists;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import me.welretor.AppTestCase;
import me.welretor.R;
import me.welretor.ui.ActivityFeedFragmentActivityTest;
import me.welretor.ui.phone.GlobalSearchFragmentActivity;

public class GlobalSearchFragmentTest extends AppTestCase {

	@Test
	public void findsASessionAndAPerson() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		Activity activity = Robolectric.buildActivity(GlobalSearchFragmentActivity.class).setup().get();
		// The search view is the action view of the menu_search item in the options menu
		// Robolectric recorded for the activity, so it exists only after setup() has created that
		// menu.
		SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).getActionView();
		ListView list = (ListView) activity.findViewById(android.R.id.list);

		search.setQuery("keyn", true);
		waitFor(() -> ActivityFeedFragmentActivityTest.texts(list).contains("Opening Keynote"));
		// The click passes position 0 with the list's own item id. A session row starts an intent
		// carrying the id under ITEM_ID, while the person row below uses user_id.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Intent item = shadowOf(activity).getNextStartedActivity();
		assertEquals("301", item.getStringExtra("ITEM_ID"));

		search.setQuery("elena", true);
		waitFor(() -> ActivityFeedFragmentActivityTest.texts(list).contains("Elena Fischer\nUX Designer, Pixelworks"));
		assertEquals(1, list.getCount());
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		assertEquals("205", shadowOf(activity).getNextStartedActivity().getStringExtra("user_id"));

		// Clearing the query without submitting empties the list straight away, so the count is
		// checked without waiting.
		search.setQuery("", false);
		assertEquals(0, list.getCount());
	}

	@Test
	public void searchIsShownOnceAfterARotation() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		ActivityController<GlobalSearchFragmentActivity> controller = Robolectric.buildActivity(GlobalSearchFragmentActivity.class).setup();
		controller.recreate();
		// settle() runs after recreate so the recreated activity's views are in place before the
		// container's children are counted.
		settle();
		assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.root_container)).getChildCount());
	}
}

/*
 * Checks the people-matching screen: choosing groups, saving them locally and on the server, and
 * how the list shows saved groups when reopened. choose() waits for the rows, taps two groups,
 * checks when Continue appears, taps it and waits for the local save. tapRow() and checkBox()
 * climb from a text view to its row, so clicks and checks act on the row itself. The screen is
 * opened from settings, or with createIntent(app(), true) as an onboarding step that finishes with
 * RESULT_OK. createIntent(app(), false) reopens it later.
 */
package me.welretor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

import me.welretor.AppTestCase;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.db.tables.GroupTable;
import me.welretor.ui.phone.PeopleMatchingFragmentActivity;

public class PeopleMatchingFragmentTest extends AppTestCase {

	@Test
	public void fromSettingsTheChosenGroupsAreSavedAndTheMatchesShown() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		// The settings entry starts the host, and the test builds the host from that very intent.
		clickPreference(settings, "people_matching");
		PeopleMatchingFragmentActivity host = Robolectric.buildActivity(PeopleMatchingFragmentActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		// On this server, Designers and Managers have the ids 3 and 4 checked just below.
		ListView groups = choose(host, "Designers", "Managers");
		// Opened from settings, saving keeps the screen open and turns it to the matches.
		assertFalse(host.isFinishing());
		assertEquals(new HashSet<>(Arrays.asList(3, 4)), new HashSet<>(StateManager.getUserSelectedGroups(app())));
		// "201" is anna's account, so the choice must reach the server as well as local state.
		assertEquals(new HashSet<>(Arrays.asList(3, 4)), new HashSet<>(ServerApi.getUserById("201").getUserGroups()));
		View screen = host.getWindow().getDecorView();
		waitFor(() -> findText(screen, "David Evans") != null);
		// The group list gives way to the matches, and Farid Ghani must not be among them.
		assertFalse(groups.isShown());
		assertNull(findText(screen, "Farid Ghani"));
	}

	@Test
	public void duringOnboardingSavingTheGroupsEndsTheStepAndLaterTheyComeCheckedWithContinueOffered() throws Exception {
		signIn("ben@example.com", null, "1");
		// true opens the screen as an onboarding step.
		PeopleMatchingFragmentActivity host = Robolectric.buildActivity(PeopleMatchingFragmentActivity.class,
				PeopleMatchingFragmentActivity.createIntent(app(), true)).setup().get();
		choose(host, "Developers", "Designers");
		waitFor(() -> host.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
		assertEquals(new HashSet<>(Arrays.asList(2, 3)), new HashSet<>(ServerApi.getUserById("202").getUserGroups()));

		// false opens it again later, outside onboarding.
		PeopleMatchingFragmentActivity again = Robolectric.buildActivity(PeopleMatchingFragmentActivity.class,
				PeopleMatchingFragmentActivity.createIntent(app(), false)).setup().get();
		ListView list = (ListView) again.findViewById(android.R.id.list);
		// The list has four children: the first is skipped below, and the next three are the group
		// rows.
		waitFor(() -> list.getChildCount() == 4);
		StringBuilder checked = new StringBuilder();
		for (int i = 1; i < 4; i++) {
			checked.append(((CheckBox) list.getChildAt(i).findViewById(R.id.people_matching_checkBox)).isChecked() ? 1 : 0);
		}
		// One digit per group row, in list order. "110" means the first two rows are checked and
		// the third is not, matching Developers and Designers.
		assertEquals("110", checked.toString());
		// getGlobalVisibleRect is true only if part of the button is on screen, so Continue is
		// offered before anything changes.
		assertTrue(again.findViewById(R.id.people_matching_continue_button).getGlobalVisibleRect(new Rect()));
	}

	/** On a small screen the last group is out of sight until the list is scrolled. */
	@Test
	@Config(qualifiers = "h200dp")
	public void theSavedGroupsFurtherDownComeCheckedToo() throws Exception {
		signIn("ben@example.com", null, "1");
		PeopleMatchingFragmentActivity host = Robolectric.buildActivity(PeopleMatchingFragmentActivity.class,
				PeopleMatchingFragmentActivity.createIntent(app(), true)).setup().get();
		ListView groups = (ListView) host.findViewById(android.R.id.list);
		// More than one child means the list has bound rows beyond the first.
		waitFor(() -> groups.getChildCount() > 1);
		tapRow(groups, "Designers");
		// With the 200dp height, Managers can only be tapped after scrolling down to it.
		scrollToEnd(groups);
		tapRow(groups, "Managers");
		tap(host.findViewById(R.id.people_matching_continue_button), "Continue");
		waitFor(() -> host.isFinishing());

		PeopleMatchingFragmentActivity again = Robolectric.buildActivity(PeopleMatchingFragmentActivity.class,
				PeopleMatchingFragmentActivity.createIntent(app(), false)).setup().get();
		ListView list = (ListView) again.findViewById(android.R.id.list);
		waitFor(() -> list.getChildCount() > 1);
		// The groups' sync lands while Managers is still out of sight: the list draws its rows again.
		app().getContentResolver().notifyChange(GroupTable.CONTENT_URI, null);
		// The reload after the notification is asynchronous. Ten rounds of settling with short
		// sleeps give it time to finish before the check.
		for (int i = 0; i < 10; i++) {
			settle();
			Thread.sleep(50);
		}
		// Managers' row is only bound, and its check box set, once it has been scrolled into view.
		scrollToEnd(list);
		assertTrue(checkBox(list, "Managers").isChecked());
		assertTrue(again.findViewById(R.id.people_matching_continue_button).getGlobalVisibleRect(new Rect()));
	}

	@Test
	public void theSettingsOfferNoPeopleMatchingWhenTheEventHasItOff() throws Exception {
		signIn("anna@example.com", "welcome1", "2");
		// Event "2" has people matching off, so the key is absent from the settings.
		assertNull(Robolectric.buildActivity(PreferencesActivity.class).setup().get().findPreference("people_matching"));
	}

	/** Checks the groups in the list (only the limit's worth brings Continue), then taps Continue. */
	private ListView choose(PeopleMatchingFragmentActivity host, String first, String second) throws Exception {
		ListView list = (ListView) host.findViewById(android.R.id.list);
		// Continue must stay hidden until the limit's worth of groups is checked.
		waitFor(() -> list.getChildCount() == 4);
		View button = host.findViewById(R.id.people_matching_continue_button);
		tapRow(list, first);
		assertFalse(button.isShown());
		tapRow(list, second);
		assertTrue(button.isShown());
		tap(button, "Continue");
		// Saving is asynchronous, so the test waits for the local record before callers read the
		// saved groups.
		waitFor(() -> StateManager.hasUserSelectedGroup(app()));
		return list;
	}

	private static CheckBox checkBox(ListView list, String group) {
		View row = findText(list, group);
		// Text views sit inside the row; climbing until the parent is the list gives the row
		// itself.
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		return (CheckBox) row.findViewById(R.id.people_matching_checkBox);
	}

	private static void tapRow(ListView list, String text) {
		View row = findText(list, text);
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		// Position and id are read from the list, just as a real tap passes them to the item click
		// listener.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}
}

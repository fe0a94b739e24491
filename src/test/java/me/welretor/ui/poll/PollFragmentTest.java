/*
 * Tests the poll list and the poll screen as a signed-in attendee. The @Before step opens the poll
 * list and waits for its three cards. card() climbs from a matching text to the enclosing
 * PollCard, text() reads a card field only when it is shown, and openPoll() clicks a card's action
 * button and builds the PollFragmentActivity it started. Tests cover card states, answering,
 * closed polls, leaving during a server-requested wait, recreation and fetching a poll missing
 * from the database.
 */
package me.welretor.ui.poll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import me.welretor.AppTestCase;
import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.provider.DataBaseHelper;
import me.welretor.ui.cards.PollCard;

public class PollFragmentTest extends AppTestCase {

	/**
	 * Title of the poll that is open for answers in the test data.
	 */
	private static final String OPEN = "Which topic do you want more of?";

	private ListView mList;

	@Before
	public void openPollList() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		PollListFragmentActivity activity = Robolectric.buildActivity(PollListFragmentActivity.class,
				PollListFragmentActivity.createIntent(app())).setup().get();
		mList = (ListView) activity.findViewById(android.R.id.list);
		waitFor(() -> mList.getChildCount() == 3);
	}

	private View card(String pollName) {
		View card = findText(mList, pollName);
		// Walks up the parents until it reaches a PollCard, so it relies on the text lying inside
		// one.
		while (!(card instanceof PollCard)) {
			card = (View) card.getParent();
		}
		return card;
	}

	private String text(String pollName, int id) {
		TextView view = (TextView) card(pollName).findViewById(id);
		// Returns null for a hidden view, so tests can assert that a field is not shown by
		// comparing with null.
		return view.isShown() ? view.getText().toString() : null;
	}

	private PollFragmentActivity openPoll(String pollName) {
		card(pollName).findViewById(R.id.poll_card_action_button).performClick();
		// The started intent is read from the application's shadow and used to build the poll
		// screen.
		return Robolectric.buildActivity(PollFragmentActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
	}

	@Test
	public void listShowsPollsNotStartedOpenAndClosed() {
		// Not-started poll: a countdown and no action button. Open poll: no countdown, an answer
		// button and a participation line. Closed poll: a closed label and a results button.
		assertTrue(text("Where should we meet next year?", R.id.poll_card_polling_countdown_text).startsWith("Polling will begin in "));
		assertEquals(null, text("Where should we meet next year?", R.id.poll_card_action_button));
		assertEquals(null, text(OPEN, R.id.poll_card_polling_countdown_text));
		assertEquals("Answer this poll", text(OPEN, R.id.poll_card_action_button));
		assertTrue(text(OPEN, R.id.poll_card_completed_poll_text).endsWith(" people just took this poll"));
		assertEquals("Polling closed", text("How did you travel here?", R.id.poll_card_polling_countdown_text));
		assertEquals("View results", text("How did you travel here?", R.id.poll_card_action_button));
	}

	@Test
	public void answerNeedsAChoiceAndThenShowsTheCountsFromTheServer() throws Exception {
		PollFragmentActivity activity = openPoll(OPEN);
		View submit = activity.findViewById(R.id.poll_bottom_button);
		// Submit stays disabled until an answer is picked, and the click goes to the button's
		// first child.
		assertFalse(submit.isEnabled());
		activity.findViewById(R.id.poll_answer_2).performClick();
		assertTrue(submit.isEnabled());
		((ViewGroup) submit).getChildAt(0).performClick();

		View design = activity.findViewById(R.id.poll_answer_2);
		// The server's counts arrive asynchronously: 4 responses split 50% and 50% between answers
		// 1 and 2. Option 612 is then stored for poll 601 in the user cache, the submit button is
		// gone, and the list card counts the user plus 3 others.
		waitFor(() -> findText(design, "50%") != null);
		assertNotNull(findText(activity.findViewById(R.id.poll_answer_1), "50%"));
		assertEquals("4 responses", ((TextView) activity.findViewById(R.id.poll_number_of_responses)).getText().toString());
		assertEquals("612", UserContextCacheImpl.getInstance().getPollAnswerOptionId("601"));
		assertEquals(View.GONE, submit.getVisibility());
		assertEquals("You and 3 people completed this poll", text(OPEN, R.id.poll_card_completed_poll_text));
	}

	@Test
	public void closedPollOnlyShowsResults() {
		PollFragmentActivity activity = openPoll("How did you travel here?");
		assertEquals(View.GONE, activity.findViewById(R.id.poll_bottom_button).getVisibility());
		// performClick returns false when no click listener ran, so a closed poll's answers cannot
		// be picked.
		assertFalse(activity.findViewById(R.id.poll_answer_1).performClick());
		assertEquals("0 responses", ((TextView) activity.findViewById(R.id.poll_number_of_responses)).getText().toString());
	}

	@Test
	public void aPollLeftWhileTheServerAsksForRestIsNotRefreshedAfterwards() throws Exception {
		ActivityController<PollFragmentActivity> screen = Robolectric.buildActivity(PollFragmentActivity.class,
				PollFragmentActivity.createIntent(app(), "602")).setup();
		PollFragmentActivity activity = screen.get();
		waitFor(() -> activity.findViewById(R.id.poll_answer_2) != null && activity.findViewById(R.id.poll_answer_2).isShown());
		activity.findViewById(R.id.poll_answer_2).performClick();
		((ViewGroup) activity.findViewById(R.id.poll_bottom_button)).getChildAt(0).performClick();
		// Another poll's refresh: the server asks the app to wait a minute before it asks again.
		ServerApi.getPollById("604");
		// Six seconds of main-looper time pass with the answered screen still open, and then it is
		// destroyed. A further 60 seconds must start no service, so no refresh fires for the
		// screen that was left.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		settle();
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(null, shadowOf(app()).getNextStartedService());
	}

	@Test
	public void aTurnedScreenShowsThePollOnce() {
		card(OPEN).findViewById(R.id.poll_card_action_button).performClick();
		ActivityController<PollFragmentActivity> screen = Robolectric.buildActivity(PollFragmentActivity.class,
				shadowOf(app()).getNextStartedActivity()).setup();
		screen.recreate();
		// After recreate, the manager holds one fragment and the root container one child, so the
		// poll is not added a second time.
		assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
		assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.root_container)).getChildCount());
	}

	@Test
	public void pollMissingLocallyIsFetchedWhenOpenedById() throws Exception {
		// Exactly one row for poll 601 is deleted, and the screen is then opened from a poll
		// route, so the poll must be fetched rather than read locally.
		assertEquals(1, new DataBaseHelper(app()).getWritableDatabase().delete("poll", "poll_id = ?", new String[] { "601" }));
		View root = Robolectric.buildActivity(PollFragmentActivity.class, RouteHelper.getIntentFromRoute("dd://poll/601", app(), null))
				.setup().get().getWindow().getDecorView();
		// The title appears once the fetch completes, and an answer text must be shown with it.
		waitFor(() -> findText(root, OPEN) != null);
		assertNotNull(findText(root, "Offline and sync"));
	}
}

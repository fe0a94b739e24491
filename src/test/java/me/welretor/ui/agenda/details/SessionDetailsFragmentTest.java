/*
 * Robolectric tests open the session detail screen for a seeded session id and check its tabs.
 * open() builds ItemDetailsFragmentActivity for the id and waits until the session pager exists
 * and has an adapter. activityList() switches to page 1 and returns that page's list. The tests
 * cover the about tab, the activity feed with paging and check-ins, closing when the item is
 * absent, and the countdown's lifecycle. One test checks the Pacific-to-local conversion of server
 * times in DateUtils.
 */
package me.welretor.ui.agenda.details;

import static me.welretor.ui.ActivityFeedFragmentActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import me.welretor.AppTestCase;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.util.DateUtils;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.dto.AgendaDTO;
import me.welretor.api.model.v2.requests.CheckinPost;
import me.welretor.db.tables.ItemTable;
import me.welretor.provider.DataBaseHelper;
import me.welretor.ui.UpdateFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;

public class SessionDetailsFragmentTest extends AppTestCase {

	private ActivityController<ItemDetailsFragmentActivity> mController;
	/**
	 * The window's decor view, so lookups also reach views outside the pager's fragments.
	 */
	private View mRoot;
	private ViewPager mPager;

	@Before
	public void signInAsAnna() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
	}

	/** Opens a session; the tests share the server, so each posts only to its own session. */
	private void open(String sessionId) throws Exception {
		mController = Robolectric.buildActivity(ItemDetailsFragmentActivity.class,
				ItemDetailsFragmentActivity.createItemDetailsIntent(sessionId, app())).setup();
		mRoot = mController.get().getWindow().getDecorView();
		// The first check guards the cast, because the pager view appears only once the fragment
		// is added.
		waitFor(() -> mRoot.findViewById(R.id.session_view_pager) != null
				&& ((ViewPager) mRoot.findViewById(R.id.session_view_pager)).getAdapter() != null);
		mPager = (ViewPager) mRoot.findViewById(R.id.session_view_pager);
	}

	/**
	 * Selecting page 1 first makes the pager create that fragment and its view before
	 * getPagerFragment(1).getView() is read.
	 */
	private ListView activityList() {
		mPager.setCurrentItem(1);
		return (ListView) ((SessionDetailsViewPagerAdapter) mPager.getAdapter()).getPagerFragment(1).getView()
				.findViewById(android.R.id.list);
	}

	@Test
	public void aboutTabShowsSpeakersFilesDetailsAndAddsToMyAgenda() throws Exception {
		open("301");
		// Session 301 has only the about and activity tabs; session 302 has a third, polls tab.
		assertEquals(2, mPager.getAdapter().getCount());
		assertTrue(((TextView) mRoot.findViewById(R.id.collapsable_about_web_card_subtitle)).getText().toString().endsWith("\nMain Hall"));
		tap(mRoot, "Maria Lopez");
		// getNextStartedActivity takes intents from a queue, so each check reads the intent of the
		// tap just before it.
		assertEquals("321", shadowOf(app()).getNextStartedActivity().getStringExtra(ItemDetailsFragmentActivity.ITEM_ID));
		tap(mRoot, "Keynote slides");
		assertEquals("https://northwind.example/files/keynote.pdf", shadowOf(app()).getNextStartedActivity().getDataString());

		tap(mRoot, "Add to My Agenda");
		waitFor(() -> findText(mRoot, "Remove from My Agenda") != null);
		// Index 1, because the favourites list already has one entry ahead of the session just
		// added.
		assertEquals("301", ServerApi.getFavorites(StateManager.getUserId(app())).get(1).getId());
		assertEquals(1, shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
	}

	@Test
	public void activityTabShowsTheSessionsPostsAndWhoIsThere() throws Exception {
		// The showup is posted before opening, so the attendee strip has one person when the tab
		// loads.
		ServerApi.createShowup("301");
		open("301");
		ListView list = activityList();
		waitFor(() -> texts(list).contains("Front row for the opening keynote with @Anna Berg. #ndd"));
		// A post without this session as its target must not appear in the session's feed.
		assertFalse(texts(list).contains("Packing my bags for #ndd. See you in Berlin!"));
		ViewGroup attendees = (ViewGroup) mRoot.findViewById(R.id.session_detail_showup_horizontalPersonView);
		waitFor(() -> attendees.getChildCount() == 1);
		assertTrue(mRoot.findViewById(R.id.session_attending).isShown());
		attendees.getChildAt(0).performClick();
		Intent profile = shadowOf(app()).getNextStartedActivity();
		assertEquals(ProfileDisplayFragmentActivity.class.getName(), profile.getComponent().getClassName());
		// The only attendee is the signed-in user, so the profile intent carries that user's id.
		assertEquals(StateManager.getUserId(app()), profile.getStringExtra("user_id"));
	}

	@Test
	public void scrollingTheActivityTabToTheEndLoadsOlderPosts() throws Exception {
		Item session = new Item();
		session.setId("303");
		// 21 check-ins on session 303; after the first load, scrolling to the end must add exactly
		// one row.
		for (int i = 0; i < 21; i++) {
			CheckinPost post = new CheckinPost();
			post.setNotes("Note " + i);
			post.setTarget(session);
			ServerApi.checkin(post);
		}
		open("303");
		ListView list = activityList();
		waitFor(() -> texts(list).contains("Note 20"));
		int loaded = list.getAdapter().getCount();
		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == loaded + 1);
	}

	@Test
	public void aCheckInFromTheSessionShowsInItsActivity() throws Exception {
		// Stores the server's current user settings locally before the check-in flow runs.
		StateManager.keepUserSettings(app(), ServerApi.getCurrentUserSettings());
		open("304");
		Activity session = mController.get();
		session.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.checkin_menu_item));
		// Robolectric records started activities without launching them, so the check-in intent is
		// used to build the update screen by hand.
		Activity update = Robolectric.buildActivity(UpdateFragmentActivity.class, shadowOf(session).getNextStartedActivity())
				.setup().get();
		((TextView) update.findViewById(R.id.update_text)).setText("Great start");
		update.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_update_post));
		// The update screen finishes once its post is sent.
		waitFor(update::isFinishing);

		// The session screen must show the new post after it pauses and resumes.
		mController.pause().resume();
		ListView list = activityList();
		waitFor(() -> texts(list).contains("Great start"));
	}

	@Test
	public void aboutTabOfASessionWithoutItsItemClosesTheScreen() throws Exception {
		// The fragment has a host but an AgendaDTO without its item, and the host must already be
		// finishing when commitNow returns.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, SessionAboutFragment.createInstance(new AgendaDTO(3))).commitNow();
		assertTrue(host.isFinishing());
	}

	@Test
	public void countdownStopsWhenTheSessionIsShownAgainOrTheScreenCloses() throws Exception {
		// The seed's sessions start tomorrow, which can be more than a day away, and then the
		// countdown reads "1 day"; both are moved to start within hours, where it is a clock.
		moveSession("301", 3600000);
		moveSession("302", 7200000);
		open("301");
		TextView countdown = (TextView) mRoot.findViewById(R.id.session_activity_time);
		// Matches a clock of any number of hour digits, then mm:ss, as opposed to a day count.
		waitFor(() -> countdown.getText().toString().matches("\\d+:\\d\\d:\\d\\d"));
		// Moving the start two hours back ends the session an hour ago; notifyChange on its item
		// URI makes the screen reload it.
		moveSession("301", -7200000);
		app().getContentResolver().notifyChange(ItemTable.buildItemUri("301"), null);
		waitFor(() -> "Session has ended".equals(countdown.getText().toString()));
		// Three seconds of main-looper time pass, and the text must not change, so the countdown
		// has stopped and is not still ticking.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("Session has ended", countdown.getText().toString());

		open("302");
		TextView next = (TextView) mRoot.findViewById(R.id.session_activity_time);
		waitFor(() -> next.getText().toString().matches("\\d+:\\d\\d:\\d\\d"));
		// After destroy, another three seconds must leave the last shown text untouched.
		mController.pause().stop().destroy();
		String shown = next.getText().toString();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(shown, next.getText().toString());
	}

	/** Gives a session an hour that starts the given millis from now, in the items table. */
	private void moveSession(String sessionId, long fromNow) {
		// Each session gets a one-hour slot; the assertion that exactly one row changed catches an
		// unknown id.
		ContentValues times = new ContentValues();
		times.put("start_date", System.currentTimeMillis() + fromNow);
		times.put("end_date", System.currentTimeMillis() + fromNow + 3600000);
		assertEquals(1, new DataBaseHelper(app()).getWritableDatabase().update("items", times, "id = ?", new String[] { sessionId }));
	}

	/** A server time read as Pacific time: 10:00 on a winter day in Los Angeles is 18:00 in a phone set to UTC. */
	@Test
	public void aPacificServerTimeBecomesTheLocalTime() {
		// The default zone is saved and put back in finally, so the UTC setting cannot leak into
		// later tests.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			Calendar server = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
			// clear() zeroes seconds and milliseconds, which would otherwise carry the current
			// time into both calendars and break the equality.
			server.clear();
			server.set(2026, Calendar.DECEMBER, 16, 10, 0);
			Calendar local = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
			local.clear();
			local.set(2026, Calendar.DECEMBER, 16, 18, 0);
			assertEquals(local.getTime(), DateUtils.convertToLocal(server));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}

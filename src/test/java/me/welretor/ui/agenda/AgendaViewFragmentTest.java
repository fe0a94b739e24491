/*
 * Robolectric tests drive the agenda screen as a signed-in user, working on the local items table
 * and the shared test server. Before each test the user signs in. Each test then calls open(),
 * which builds AgendaListFragmentActivity and waits until the day pager has an adapter and the
 * current page shows the given session. page() gets the current day's fragment view, and row()
 * climbs from a session title to its clickable row. setDates() changes session times before the
 * screen opens. Any test that changes the default time zone has it put back by restoreTimeZone().
 */
package me.welretor.ui.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;

import me.welretor.AppTestCase;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.Item;
import me.welretor.db.tables.ItemTable;
import me.welretor.provider.DataBaseHelper;
import me.welretor.ui.AgendaListFragmentActivity;
import me.welretor.ui.itemlists.UtilCursor;

public class AgendaViewFragmentTest extends AppTestCase {

	/**
	 * One hour in milliseconds, used to place sessions relative to now; for example now - 48 *
	 * HOUR puts a session two calendar days back.
	 */
	private static final long HOUR = 60 * 60 * 1000L;

	private final TimeZone mDeviceZone = TimeZone.getDefault();
	private ActivityController<AgendaListFragmentActivity> mController;
	private AgendaListFragmentActivity mActivity;
	private ViewPager mPager;

	@Before
	public void signInAsAnna() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
	}

	@After
	public void restoreTimeZone() {
		TimeZone.setDefault(mDeviceZone);
	}

	/**
	 * The wait needs both conditions, because the adapter and the list rows arrive in separate
	 * loads; asserting before the given title shows would race the background load.
	 */
	private void open(String firstSession) throws Exception {
		mController = Robolectric.buildActivity(AgendaListFragmentActivity.class, AgendaListFragmentActivity.createIntent(app(), "11"))
				.setup();
		mActivity = mController.get();
		mPager = (ViewPager) mActivity.getMainFragment().getView().findViewById(R.id.pager);
		waitFor(() -> mPager.getAdapter() != null && findText(page(), firstSession) != null);
	}

	/**
	 * Relies on instantiateItem handing back the fragment of the current position, so the view it
	 * returns is the page the user sees.
	 */
	private View page() {
		return ((Fragment) mPager.getAdapter().instantiateItem(mPager, mPager.getCurrentItem())).getView();
	}

	/**
	 * The text must exist and one of its ancestors must have a click listener; otherwise the climb
	 * reaches a null or non-View parent and the test fails with an exception.
	 */
	private static View row(View list, String session) {
		View view = findText(list, session);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		return view;
	}

	/**
	 * A raw SQL update sends no content change notification, so it must run before open() for the
	 * screen to load the new times.
	 */
	private void setDates(String itemId, long start, long end) {
		new DataBaseHelper(app()).getWritableDatabase().execSQL("UPDATE items SET start_date = ?, end_date = ? WHERE id = ?",
				new Object[] { start, end, itemId });
	}

	@Test
	public void listsTheSessionsByDayOpeningOnToday() throws Exception {
		// A fixed zone makes day grouping and the page title independent of the host's zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		long now = System.currentTimeMillis();
		// Session 301 moves two days back and 302 moves to now, so the pager gets an earlier day
		// at page 0, today at page 1 with only 302, and later days at pages 2 and 3.
		setDates("301", now - 48 * HOUR, now - 47 * HOUR);
		setDates("302", now, now + HOUR);
		open("Building Offline-First Apps");
		assertEquals("Agenda", mActivity.getActionBar().getTitle());
		assertEquals(4, mPager.getAdapter().getCount());
		assertEquals(1, mPager.getCurrentItem());
		assertEquals(new SimpleDateFormat("EEE, MMM dd").format(new Date()), mPager.getAdapter().getPageTitle(1));
		assertEquals(1, ((ListView) page().findViewById(android.R.id.list)).getCount());

		mPager.setCurrentItem(3);
		waitFor(() -> findText(page(), "Closing Remarks") != null);
		assertNotNull(findText(page(), "Data Sync at Scale"));
		assertNotNull(findText(page(), "Security Panel"));

		// A full background-and-return cycle must keep the chosen day (page 3) instead of jumping
		// back to today.
		mController.pause().stop().restart().start().resume();
		settle();
		assertEquals(3, mPager.getCurrentItem());
	}

	@Test
	public void aFilterGroupNarrowsTheAgendaUntilCleared() throws Exception {
		open("Opening Keynote");
		AlertDialog dialog = openFilters();
		ListView choices = dialog.getListView();
		int mobile = 0;
		// Scans the choice labels for the Mobile track; if that label is missing, getItem runs
		// past the end and throws.
		while (!"Track: Mobile".equals(choices.getAdapter().getItem(mobile))) {
			mobile++;
		}
		// getChildAt takes a visible child index, which equals the adapter position only while the
		// list is not scrolled.
		choices.performItemClick(choices.getChildAt(mobile), mobile, mobile);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> findText(page(), "Opening Keynote") == null);
		assertEquals("Filtering on", mActivity.getActionBar().getSubtitle());
		assertNotNull(findText(page(), "Designing for Small Screens"));

		openFilters().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitFor(() -> findText(page(), "Opening Keynote") != null);
		assertNull(mActivity.getActionBar().getSubtitle());
	}

	/**
	 * Sends the filter menu item straight to the activity, then returns whatever dialog
	 * Robolectric saw shown last.
	 */
	private AlertDialog openFilters() {
		mActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_filter));
		settle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void aSessionAddedToMyAgendaIsRemindedAndListedUntilRemoved() throws Exception {
		open("Opening Keynote");
		String userId = StateManager.getUserId(app());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		row(page(), "Opening Keynote").findViewById(R.id.agenda_list_item_add_to_agenda_button).performClick();
		waitFor(() -> alarms.getScheduledAlarms().size() == 1);
		// The server's favourites already held 302; the session just added, 301, follows it, and
		// adding it also scheduled exactly one reminder alarm.
		assertEquals(Arrays.asList("302", "301"), favouriteIds(userId));

		mActivity.findViewById(R.id.panel_header).performClick();
		View myAgenda = mActivity.findViewById(R.id.my_agenda_fragment_container);
		waitFor(() -> findText(myAgenda, "Opening Keynote") != null);
		assertNotNull(findText(myAgenda, "Building Offline-First Apps"));

		// Removing from My Agenda must cancel the alarm and drop 301 from the server list, leaving
		// only 302.
		row(myAgenda, "Opening Keynote").findViewById(R.id.agenda_list_item_add_to_agenda_button).performClick();
		waitFor(() -> findText(myAgenda, "Opening Keynote") == null);
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals(Arrays.asList("302"), favouriteIds(userId));
	}

	@Test
	public void myAgendaShowsTheFavouritesOnceTheirReloadEnds() throws Exception {
		open("Opening Keynote");
		mActivity.findViewById(R.id.panel_header).performClick();
		View myAgenda = mActivity.findViewById(R.id.my_agenda_fragment_container);
		waitFor(() -> findText(myAgenda, "Building Offline-First Apps") != null);
		// The cache reloads in the background, here only once the sync has ended, as on a slow device.
		Semaphore reload = new Semaphore(0);
		// The first task submitted holds the single serial worker until released, so every
		// AsyncTask queued after it, including the reload that the sync starts, waits.
		AsyncTask.SERIAL_EXECUTOR.execute(reload::acquireUninterruptibly);
		ServerApi.createFavorite(StateManager.getUserId(app()), "301", null);
		sync(false);
		// Released only after sync() returns, so the favourite must show through the delayed
		// reload and not through an earlier one.
		reload.release();
		waitFor(() -> findText(myAgenda, "Opening Keynote") != null);
	}

	/**
	 * Keeps the order the server returns, which the assertions compare against.
	 */
	private static List<String> favouriteIds(String userId) throws Exception {
		List<String> ids = new ArrayList<>();
		for (Item item : ServerApi.getFavorites(userId)) {
			ids.add(item.getId());
		}
		return ids;
	}

	@Test
	public void aReusedRowShowsItsOwnTimeAndEndedSessionsAreGreyed() throws Exception {
		long now = System.currentTimeMillis();
		// Zeroed times and a null description give session 301 no displayable time.
		setDates("301", 0, 0);
		new DataBaseHelper(app()).getWritableDatabase().execSQL("UPDATE items SET description = NULL WHERE id = '301'");
		setDates("303", now - 2 * HOUR, now - HOUR);
		// Sorting by items.id fixes the cursor order at 301, 302, 303, matching the three binds
		// below.
		Cursor cursor = app().getContentResolver().query(ItemTable.buildAgendaItemListUri(Arrays.asList("301", "302", "303")),
				UtilCursor.IAgendaQuery.PROJECTION, null, null, "items.id");
		// One row view is bound three times, as a list recycles rows, so each bind must set the
		// time visibility and title colour itself.
		View row = AgendaCursorAdapter.newView(app(), null);
		TextView title = (TextView) row.findViewById(R.id.agenda_list_item_title_text);
		TextView time = (TextView) row.findViewById(R.id.agenda_list_item_time_text);
		cursor.moveToNext();
		AgendaCursorAdapter.bindView(app(), row, new Item(cursor, true), true, null, null);
		assertEquals(View.GONE, time.getVisibility());
		cursor.moveToNext();
		AgendaCursorAdapter.bindView(app(), row, new Item(cursor, true), true, null, null);
		assertEquals(View.VISIBLE, time.getVisibility());
		// 302 lies in the future and gives the upcoming colour; 303 ended an hour ago, so its
		// colour must differ.
		int upcoming = title.getCurrentTextColor();
		cursor.moveToNext();
		AgendaCursorAdapter.bindView(app(), row, new Item(cursor, true), true, null, null);
		cursor.close();
		assertNotEquals(upcoming, title.getCurrentTextColor());
	}
}

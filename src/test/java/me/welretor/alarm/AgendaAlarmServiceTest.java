/*
 * Tests the agenda reminder service, which schedules an alarm before a session in the user's
 * agenda and turns that alarm into a notification. The CREATE and CANCEL actions are sent to the
 * service, and AlarmManager and NotificationManager are then inspected. Session 302's start time
 * is read from, and rewritten in, the items table to test the cut-off rules.
 */
package me.welretor.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import me.welretor.AppTestCase;
import me.welretor.StateManager;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.ItemTable;
import me.welretor.provider.DataBaseHelper;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

public class AgendaAlarmServiceTest extends AppTestCase {

	/**
	 * 10 * 60 * 1000 = 600,000 ms, the lead time the reminder is expected to use before a
	 * session's start.
	 */
	private static final long TEN_MINUTES = 10 * 60 * 1000L;

	private ShadowAlarmManager mAlarms;

	/**
	 * Signing in syncs the agenda, so the test waits until session 302 is a favorite before any
	 * reminder can be scheduled.
	 */
	@Before
	public void signInWithASessionInMyAgenda() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		waitFor(() -> UserContextCacheImpl.getInstance().isFavorite("302"));
		mAlarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	private void start(String action) {
		startService(new Intent(app(), AgendaAlarmService.class).setAction(action));
	}

	/**
	 * Reads session 302's start_date in milliseconds from the items table; this expects the row to
	 * exist.
	 */
	private static long startOf302(Context context) {
		Cursor cursor = context.getContentResolver().query(ItemTable.buildItemUri("302"), new String[] { "start_date" }, null, null, null);
		cursor.moveToFirst();
		long start = cursor.getLong(0);
		cursor.close();
		return start;
	}

	@Test
	public void aReminderFiresAsANotificationThatOpensTheSession() throws Exception {
		start("CREATE");
		List<ShadowAlarmManager.ScheduledAlarm> alarms = mAlarms.getScheduledAlarms();
		assertEquals(1, alarms.size());
		// The alarm must trigger exactly ten minutes before the session's stored start.
		assertEquals(startOf302(app()) - TEN_MINUTES, alarms.get(0).getTriggerAtMs());

		mAlarms.fireAlarm(alarms.get(0));
		settle();
		Notification notification = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification("302".hashCode());
		assertEquals("Building Offline-First Apps", notification.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("10:30 AM - 11:30 AM"));
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ItemDetailsFragmentActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void remindersFollowTheSettingAndTheSessionsStart() throws Exception {
		StateManager.setAgendaNotification(app(), false);
		start("CREATE");
		// With reminders off, CREATE schedules nothing.
		assertEquals(0, mAlarms.getScheduledAlarms().size());

		StateManager.setAgendaNotification(app(), true);
		start("CREATE");
		assertEquals(1, mAlarms.getScheduledAlarms().size());
		start("CANCEL");
		assertEquals(0, mAlarms.getScheduledAlarms().size());

		// soon is five minutes from now, so ten minutes before it is already in the past.
		long soon = System.currentTimeMillis() + TEN_MINUTES / 2;
		new DataBaseHelper(app()).getWritableDatabase().execSQL("UPDATE items SET start_date = ? WHERE id = '302'", new Object[] { soon });
		start("CREATE");
		long triggerAt = mAlarms.getScheduledAlarms().get(0).getTriggerAtMs();
		// Even then a reminder is scheduled, at a time between the usual trigger and the session's
		// start.
		assertTrue(triggerAt > soon - TEN_MINUTES && triggerAt < soon);

		// A session that started five minutes ago gets no reminder, and the alarm from the earlier
		// CREATE is gone too, so CREATE replaces what was scheduled.
		new DataBaseHelper(app()).getWritableDatabase().execSQL("UPDATE items SET start_date = ? WHERE id = '302'", new Object[] { soon - TEN_MINUTES });
		start("CREATE");
		assertEquals(0, mAlarms.getScheduledAlarms().size());
	}
}

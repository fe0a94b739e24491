/*
 * Runs each request on the IntentService worker thread, one at a time. Armed alarms are recorded
 * in the agenda_alarms preferences as item id to trigger time. That record is what cancelAll
 * walks, since AlarmManager cannot list its alarms. The agenda notification setting is checked
 * when arming and again when a reminder fires, so turning it off silences reminders already armed.
 */
package me.welretor.alarm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.Admin;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.UserAction;
import me.welretor.api.model.v2.UserSyncAction;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.UserSyncTable;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils;
import me.welretor.util.LogUtils;

/**
 * Agenda reminders: an alarm before each timed session in My Agenda while agenda notifications are
 * on, and a notification when it fires. CREATE arms all of them, CANCEL removes all,
 * CREATESINGLE / CANCELSINGLE do one session (extra BUSINESS = the Item). The alarm comes back
 * to this service as REMIND.
 */
public class AgendaAlarmService extends IntentService {

	private static final String TAG = LogUtils.getTag(AgendaAlarmService.class);
	private static final String ACTION_CREATE = "CREATE";
	private static final String ACTION_CANCEL = "CANCEL";
	public static final String ACTION_CREATE_SINGLE = "CREATESINGLE";
	public static final String ACTION_CANCEL_SINGLE = "CANCELSINGLE";
	private static final String ACTION_REMIND = "REMIND";
	public static final String EXTRA_BUSINESS = "BUSINESS";
	/**
	 * Ten minutes in milliseconds, the time by which a reminder comes before a session starts.
	 */
	private static final long REMINDER_LEAD_TIME = 10 * 60 * 1000L;
	private static final String ALARMS_PREFS = "agenda_alarms";
	private static final String CHANNEL_ID = "agenda_reminders";

	public AgendaAlarmService() {
		super("AgendaAlarmService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || intent.getAction() == null) {
			return;
		}
		String action = intent.getAction();
		Item item = (Item) intent.getSerializableExtra(EXTRA_BUSINESS);
		boolean enabled = StateManager.isAgendaNotificationEnabled(this);
		if (ACTION_CREATE.equals(action)) {
			// Everything armed is removed first, so sessions no longer in My Agenda lose their
			// reminders.
			cancelAll();
			if (enabled) {
				for (Item session : loadMyAgendaSessions()) {
					schedule(session);
				}
			}
		} else if (ACTION_CANCEL.equals(action)) {
			cancelAll();
		} else if (item == null) {
			Log.w(TAG, action + " without an item");
		} else if (ACTION_CREATE_SINGLE.equals(action)) {
			if (enabled) {
				schedule(item);
			}
		} else if (ACTION_CANCEL_SINGLE.equals(action)) {
			cancel(item.getId());
		} else if (ACTION_REMIND.equals(action)) {
			// The alarm has fired, so its record goes; the record is removed even when the
			// reminder is not shown.
			alarms().edit().remove(item.getId()).apply();
			if (enabled) {
				showReminder(item);
			}
		}
	}

	private SharedPreferences alarms() {
		return getSharedPreferences(ALARMS_PREFS, Context.MODE_PRIVATE);
	}

	private PendingIntent createAlarmIntent(String itemId, Item item, int flags) {
		Intent intent = new Intent(this, AgendaAlarmService.class);
		intent.setAction(ACTION_REMIND);
		// The item uri in the data makes each item's PendingIntent distinct, because extras do not
		// count when Android matches intents. All items share request code 0, so cancel can
		// rebuild the intent without the item and still match it.
		intent.setData(ItemTable.buildItemUri(itemId));
		if (item != null) {
			intent.putExtra(EXTRA_BUSINESS, item);
		}
		return PendingIntent.getService(this, 0, intent, flags | PendingIntent.FLAG_IMMUTABLE);
	}

	private void schedule(Item item) {
		// Sessions without timings, and ones already started, get no alarm.
		if (!item.hasItemTimings() || item.getStartDate().getTime() <= System.currentTimeMillis()) {
			return;
		}
		// Example: for a session starting in 4 minutes, start minus 10 minutes is 6 minutes ago,
		// so the max sets the alarm for now and it fires at once. A session starting in an hour
		// fires 50 minutes from now.
		long triggerAt = Math.max(System.currentTimeMillis(), item.getStartDate().getTime() - REMINDER_LEAD_TIME);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing alarm intent, so rescheduling
		// carries the latest item.
		alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, createAlarmIntent(item.getId(), item, PendingIntent.FLAG_UPDATE_CURRENT));
		alarms().edit().putLong(item.getId(), triggerAt).apply();
	}

	private void cancel(String itemId) {
		// FLAG_NO_CREATE returns null when no matching intent exists, so an item that was never
		// armed only loses its record.
		PendingIntent pendingIntent = createAlarmIntent(itemId, null, PendingIntent.FLAG_NO_CREATE);
		if (pendingIntent != null) {
			((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
			pendingIntent.cancel();
		}
		alarms().edit().remove(itemId).apply();
	}

	private void cancelAll() {
		// Iterates a copy of the keys because cancel removes each one from the same preferences.
		for (String itemId : new ArrayList<String>(alarms().getAll().keySet())) {
			cancel(itemId);
		}
	}

	/**
	 * The agenda sessions the user has in My Agenda.
	 */
	private List<Item> loadMyAgendaSessions() {
		List<Item> sessions = new ArrayList<Item>();
		List<String> favoriteIds = new ArrayList<String>();
		Cursor actions = getContentResolver().query(UserSyncTable.CONTENT_URI, UtilCursor.IUserSyncQuery.PROJECTION, null, null, null);
		while (actions.moveToNext()) {
			UserSyncAction action = new UserSyncAction(actions);
			// Favorite actions in the user sync table mark the sessions in My Agenda; their
			// mapping ids select the items below.
			if (action.getType() == UserAction.FAVORITE) {
				favoriteIds.add(action.getMappingId());
			}
		}
		actions.close();
		if (favoriteIds.isEmpty()) {
			// Returns early, so no item query is built from an empty id list.
			return sessions;
		}
		Cursor cursor = getContentResolver().query(ItemTable.buildAgendaItemListUri(favoriteIds), UtilCursor.IAgendaQuery.PROJECTION, null, null, "items.start_date");
		while (cursor.moveToNext()) {
			sessions.add(new Item(cursor, true));
		}
		cursor.close();
		return sessions;
	}

	private void showReminder(Item item) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.agenda_reminders), NotificationManager.IMPORTANCE_DEFAULT));
		}
		Admin eventConfig = CloudConfigFileManager.getEventConfig(this);
		// Without an event configuration the time zone is null, and DateUtils decides which zone
		// to use.
		String text = DateUtils.getPeriod(item.getStartDate(), item.getEndDate(), eventConfig == null ? null : eventConfig.getTimeZone());
		Intent details = ItemDetailsFragmentActivity.createItemDetailsIntent(item.getId(), this);
		// Needed because the activity is started from a service, outside any task.
		details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The hash of the item id is both the request code and the notification id. Each session
		// therefore has its own tap target, and a second reminder for the same session replaces
		// the first.
		PendingIntent contentIntent = PendingIntent.getActivity(this, item.getId().hashCode(), details,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(item.getName())
				.setContentText(text)
				.setSubText(item.getLocation())
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		notificationManager.notify(item.getId().hashCode(), builder.build());
	}
}

/*
 * Routes each push: one whose origin is the support SDK goes to HelpShiftHelper, and otherwise a
 * notification payload is parsed and shown, but only while a user is signed in, after which a user
 * dump fetch starts. showNotification takes the title and text from NotificationHelper and the
 * target from NotificationsManager, and falls back to the notifications tab when there is no
 * target. completeWakefulIntent runs in finally, so it is reached on every path, including a parse
 * failure.
 */
package me.welretor.tmobileunwrap;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.JsonParseException;

import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.Admin;
import me.welretor.api.model.v2.Notification;
import me.welretor.api.model.v2.services.UserDumpFetcher;
import me.welretor.image.Utils;
import me.welretor.notifications.NotificationHelper;
import me.welretor.notifications.NotificationsManager;
import me.welretor.ui.ActivityFeedFragmentActivity;
import me.welretor.util.HelpShiftHelper;
import me.welretor.util.LogUtils;

/**
 * Handles a push handed over by GcmBroadcastReceiver. Extra "notification" holds a Notification
 * in the server's JSON: it becomes a system notification that opens what the notification is
 * about, and the user dump is synced so the notifications list and count show it. A push with
 * extra "origin" = "helpshift" is a support reply for the support SDK.
 */
public class GcmIntentService extends IntentService {
	private static final String TAG = LogUtils.getTag(GcmIntentService.class);
	public static final String EXTRA_NOTIFICATION = "notification";
	public static final String EXTRA_ORIGIN = "origin";

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			String payload = intent.getStringExtra(EXTRA_NOTIFICATION);
			// The origin is checked first, so a support push is never shown as an app
			// notification, even if it also carries a notification extra.
			if (HelpShiftHelper.ORIGIN.equals(intent.getStringExtra(EXTRA_ORIGIN))) {
				new HelpShiftHelper().handlePush(this, intent);
			} else if (payload != null && StateManager.isLoggedIn(this)) {
				showNotification(Utils.createV2GsonParser().fromJson(payload, Notification.class));
				UserDumpFetcher.fetchDump(null);
			}
		} catch (JsonParseException e) {
			Log.w(TAG, "Unreadable push", e);
		} finally {
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	private void showNotification(Notification notification) {
		NotificationHelper helper = new NotificationHelper(notification);
		Admin event = EventConfigManager.getInstance(this).getEventConfig();
		CharSequence text = helper.getNotificationTextSpan(this);
		Intent intent = NotificationsManager.getNotificationIntent(this, notification);
		// No target screen: the notification opens the notifications tab instead.
		if (intent == null) {
			intent = ActivityFeedFragmentActivity.createNotificationsIntent(this);
		}
		// The id serves as both the notification id and the PendingIntent request code, so a
		// second push with the same notification id, say "abc", replaces the first entry and
		// reuses its PendingIntent, with FLAG_UPDATE_CURRENT putting in the new extras. All null
		// ids share 0 and replace one another.
		int id = notification.getId() == null ? 0 : notification.getId().hashCode();
		// The title is the event name, or the app name when no event config is loaded.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setContentTitle(helper.getUsernameSpan(event == null ? getString(R.string.app_name) : event.getName(), this))
				.setContentText(text)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
				.setSmallIcon(R.drawable.notifications_icon)
				.setDefaults(android.app.Notification.DEFAULT_ALL)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, id, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(id, builder.build());
	}
}

/*
 * Checks what the app does with a push message: push sends the broadcast that carries GCM data,
 * lets the app run, then returns Robolectric's notification manager to inspect. The payload is a
 * JSON string in the notification extra, and its Route decides which screen the notification's
 * content intent opens. A notification is shown only while a user is signed in.
 */
package me.welretor.tmobileunwrap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

import me.welretor.AppTestCase;
import me.welretor.ui.ActivityFeedFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

public class GcmIntentServiceTest extends AppTestCase {

	private static final String MESSAGE = "{\"Id\":\"9001\",\"Type\":6,\"Title\":\"Keynote moved\","
			+ "\"Description\":\"The keynote starts at 10:00 in Hall B.\",\"Route\":\"dd://item/301\"}";

	@Test
	public void aPushShowsANotificationThatOpensItsRoute() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		ShadowNotificationManager shown = push(MESSAGE);
		waitFor(() -> shown.size() == 1);
		Notification notification = shown.getAllNotifications().get(0);
		// The title is a fixed message label rather than the payload's Title, while the payload's
		// Description becomes the text.
		assertEquals("Message from Northwind Developer Days", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("The keynote starts at 10:00 in Hall B.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ItemDetailsFragmentActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("301", opens.getStringExtra(ItemDetailsFragmentActivity.ITEM_ID));
	}

	@Test
	public void aPushWithNothingToOpenOpensTheNotifications() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		// An empty Route falls back to the notifications tab of the main screen.
		ShadowNotificationManager shown = push(MESSAGE.replace("dd://item/301", ""));
		waitFor(() -> shown.size() == 1);
		Intent opens = shadowOf(shown.getAllNotifications().get(0).contentIntent).getSavedIntent();
		// Intent has no value equality, so both intents are compared by their URI form, which
		// includes component and extras.
		assertEquals(ActivityFeedFragmentActivity.createNotificationsIntent(app()).toUri(0), opens.toUri(0));
	}

	@Test
	public void aPushIsIgnoredWhenSignedOut() throws Exception {
		ShadowNotificationManager shown = push(MESSAGE);
		// push has already settled, so the count is final without waiting.
		assertEquals(0, shown.size());
	}

	/** GCM hands the push's data to the app as a broadcast. */
	private ShadowNotificationManager push(String notification) {
		// The action and the app's package as category address the broadcast to this app, with the
		// JSON under the notification extra.
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("me.welretor")
				.putExtra("notification", notification));
		// settle lets the receiver and any work it starts run before the notification manager is
		// read.
		settle();
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}
}

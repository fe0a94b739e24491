/*
 * Checks under Robolectric that both of the app's ways into support lead to an e-mail: the
 * settings' support preference, and a notifications-list row that announces a support reply
 * received by push. Each test signs in first. It then reads the next activity that the screen
 * started and passes it to assertMail, which unwraps it as a chooser and checks the mail inside
 * it.
 */
package me.welretor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import me.welretor.AppTestCase;
import me.welretor.R;
import me.welretor.ui.ActivityFeedFragmentActivity;
import me.welretor.ui.PreferencesActivity;

public class HelpShiftHelperTest extends AppTestCase {

	@Test
	public void supportOpensFromTheSettings() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		clickPreference(settings, "support");
		assertMail(shadowOf(settings).getNextStartedActivity(), "FAQ");
	}

	@Test
	public void aSupportReplyIsAnnouncedAboveTheNotificationsUntilTheConversationIsOpened() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		// Imitates a received push message. The broadcast is addressed to the app's package by its
		// category, and its origin extra marks it as a support reply.
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("me.welretor").putExtra("origin", "helpshift"));
		settle();
		ActivityFeedFragmentActivity main = notifications();
		// The row is found by its text inside the notifications list and tapped there.
		tap(main.findViewById(R.id.notifications_list), "You have 1 new support message");
		assertMail(shadowOf(main).getNextStartedActivity(), "Conversation");
		// A fresh notifications screen is built so that the list is read anew; the announcement
		// row must be gone now that the conversation has been opened.
		assertNull(findText(notifications().findViewById(R.id.notifications_list), "You have 1 new support message"));
	}

	/**
	 * Builds the activity from the intent that opens its notifications, then settles so the list
	 * is filled before anyone reads it.
	 */
	private ActivityFeedFragmentActivity notifications() {
		ActivityFeedFragmentActivity main = Robolectric.buildActivity(ActivityFeedFragmentActivity.class,
				ActivityFeedFragmentActivity.createNotificationsIntent(app())).setup().get();
		settle();
		return main;
	}

	/**
	 * The started intent must be a chooser whose EXTRA_INTENT is a SENDTO mailto to the support
	 * address. The subject is what tells the FAQ apart from a conversation. A start without that
	 * extra leaves mail null, and the next line then fails.
	 */
	private static void assertMail(Intent chooser, String subject) {
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:welretor@support.example.com", mail.getDataString());
		assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}

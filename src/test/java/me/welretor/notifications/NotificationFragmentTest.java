/*
 * Drives the notifications tab of the main screen through Robolectric and checks each row's read
 * overlay against the read flags the server reports. The main test has Ben comment on post
 * checkin-1103, signs in as Anna, taps the resulting row and then uses Clear all; the other two
 * tests only wait for a known row to appear. The overlays and serverReadFlags helpers turn both
 * sides into strings of 0 and 1, so a single assertEquals compares a whole list in the same row
 * order.
 */
package me.welretor.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import me.welretor.AppTestCase;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.CheckinComment;
import me.welretor.api.model.v2.Notification;
import me.welretor.ui.ActivityFeedFragmentActivity;
import me.welretor.ui.CheckinCommentsFragment;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;

/**
 * The tall screen lets all five notification rows be laid out at once; overlays reads only the
 * list's child views, so a shorter screen would give a shorter string.
 */
@Config(qualifiers = "h1000dp")
public class NotificationFragmentTest extends AppTestCase {

	@Test
	public void anotherUsersCommentIsListedTappingItOpensThePostAndClearAllMarksAllRead() throws Exception {
		signIn("ben@example.com", null, "1");
		CheckinComment comment = new CheckinComment();
		comment.setComments("See you at the keynote");
		ServerApi.createComment("checkin-1103", comment);
		// Switching to Anna afterwards makes Ben's comment arrive as another user's comment on her
		// post.
		signIn("anna@example.com", "welcome1", "1");
		ActivityFeedFragmentActivity main = Robolectric.buildActivity(ActivityFeedFragmentActivity.class,
				ActivityFeedFragmentActivity.createNotificationsIntent(app())).setup().get();
		ListView list = (ListView) main.findViewById(R.id.notifications_list);
		waitFor(() -> list.getChildCount() == 5);
		View row = findText(list, "Ben Carter commented on your post: Packing my bags for #ndd. See you in Berlin!");
		// Before any tap only the fourth row is read; Ben's row is the first, as the change to
		// 10010 after tapping it shows.
		assertEquals("00010", overlays(list));

		tap(row, "Ben Carter commented on your post: Packing my bags for #ndd. See you in Berlin!");
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(CheckinCommentsFragmentActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("checkin-1103", opened.getStringExtra(CheckinCommentsFragment.INTENT_ARG_ACTIVITY_ID));
		// Opening the post marks its row read on screen and on the server, and the server string
		// must match in the same order.
		waitFor(() -> overlays(list).equals("10010"));
		assertEquals("10010", serverReadFlags());

		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_clear_all));
		waitFor(() -> overlays(list).equals("11111"));
		// With nothing unread, the drawer's second entry reads plain Notifications, with no unread
		// count after it.
		assertEquals("Notifications", ((ListView) main.findViewById(R.id.left_drawer)).getAdapter().getItem(1).toString());
		assertEquals("11111", serverReadFlags());
	}

	@Test
	public void clearAllIsOfferedOnceTheNotificationsArrive() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		ActivityFeedFragmentActivity main = Robolectric.buildActivity(ActivityFeedFragmentActivity.class,
				ActivityFeedFragmentActivity.createNotificationsIntent(app())).setup().get();
		ListView list = (ListView) main.findViewById(R.id.notifications_list);
		waitFor(() -> findText(list, "David Evans is now following you: David Evans is now following you") != null);
		// settle lets the options menu be rebuilt after the rows load, so the check sees the
		// item's final visibility.
		settle();
		assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.menu_clear_all).isVisible());
	}

	@Test
	public void rowsAreShownWhenNoEventIsKept() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		// Clearing the kept event must not stop the notifications from loading.
		StateManager.setCurrentEvent(app(), null);
		ActivityFeedFragmentActivity main = Robolectric.buildActivity(ActivityFeedFragmentActivity.class,
				ActivityFeedFragmentActivity.createNotificationsIntent(app())).setup().get();
		ListView list = (ListView) main.findViewById(R.id.notifications_list);
		waitFor(() -> findText(list, "David Evans is now following you: David Evans is now following you") != null);
	}

	/** 1 for each row drawn as read, newest first. */
	private static String overlays(ListView list) {
		StringBuilder flags = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			// isShown is true only if the overlay and every ancestor are visible, so a row whose
			// overlay is hidden counts as 0.
			flags.append(list.getChildAt(i).findViewById(R.id.notification_list_item_overlay).isShown() ? 1 : 0);
		}
		return flags.toString();
	}

	private static String serverReadFlags() throws Exception {
		StringBuilder flags = new StringBuilder();
		List<Notification> notifications = new ArrayList<>(ServerApi.getNotifications());
		for (Notification notification : notifications) {
			// Each notification goes through Notification.getContentValuesForNotification and its
			// notification_is_hidden value is appended, 1 for read and 0 for unread as the
			// assertions expect.
			flags.append(Notification.getContentValuesForNotification(notification).getAsInteger("notification_is_hidden"));
		}
		return flags.toString();
	}
}

/*
 * Tests the app's beacon handling: message beacons that show a notification, and headcount beacons
 * that record showups and then ask the user to check in. Setup signs in, enables Bluetooth LE, and
 * sends the "Bluetooth on" broadcast so the app starts ranging. scan then plays one scan cycle,
 * and open plays a tap on the resulting notification. Notifications are looked up by id in the
 * NotificationManager.
 */
package me.welretor.ibeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import me.welretor.AppTestCase;
import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.Showup;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

/**
 * Bluetooth turns on and the app starts its beacon service; the library's scans are played by handing
 * its range callback the beacons a scan would report, one call a scan cycle (60 s apart).
 */
public class BeaconServiceTest extends AppTestCase {

	/**
	 * The notification manager's shadow, used to check which notifications are shown and their
	 * ids.
	 */
	private ShadowNotificationManager mShown;

	@Before
	public void turnBluetoothOn() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		// Range notifiers left from earlier tests are removed, so the app registers its own when
		// Bluetooth turns on.
		BeaconManager.getInstanceForApplication(app()).removeAllRangeNotifiers();
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), org.altbeacon.beacon.service.BeaconService.class),
				new Messenger(new Handler(Looper.getMainLooper())).getBinder());
		// This broadcast makes the app start its beacon service, which binds to the BeaconService
		// component registered above.
		app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		settle();
		mShown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void aMessageBeaconShowsItsMessageAfterItsDelayAndItsButtonOpensTheRoute() throws Exception {
		// The first sighting of the message beacon shows nothing; the message appears on the next
		// scan, one cycle later.
		scan(1, 1);
		assertEquals(0, mShown.size());
		scan(1, 1);
		Notification message = mShown.getNotification(801);
		assertEquals("Welcome to the Main Hall", message.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent opened = shadowOf(open(message)).getNextStartedActivity();
		assertEquals(ItemDetailsFragmentActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("301", opened.getStringExtra(ItemDetailsFragmentActivity.ITEM_ID));
		((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(801);
		scan(1, 1);
		scan(1, 1);
		assertEquals(0, mShown.size());
	}

	@Test
	public void headcountBeaconsRecordASoftShowupThenAskAndATapRecordsTheShowupOfItsItem() throws Exception {
		// Major 0 marks headcount beacons, here for items 301 and 302.
		scan(0, 301, 302);
		// The first sighting already records a soft showup for user 201 on the server.
		waitFor(() -> showupUsers("301").contains("201"));
		// Ten scans in all (one plus nine) still show no question; the eleventh shows one for each
		// item.
		for (int i = 0; i < 9; i++) {
			scan(0, 301, 302);
		}
		settle();
		assertNull(mShown.getNotification(301));
		scan(0, 301, 302);
		waitFor(() -> mShown.getNotification(301) != null && mShown.getNotification(302) != null);
		Notification question = mShown.getNotification(301);
		assertEquals("Are you here?", question.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Tap to check in at Opening Keynote", question.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Activity action = open(question);
		// Opening the question records the showup for item 301 in the user cache and then opens
		// that item.
		waitFor(() -> UserContextCacheImpl.getInstance().hasShownupForItem("301"));
		assertEquals("301", shadowOf(action).getNextStartedActivity().getStringExtra(ItemDetailsFragmentActivity.ITEM_ID));
		assertEquals("302", shadowOf(open(mShown.getNotification(302))).getNextStartedActivity().getStringExtra(ItemDetailsFragmentActivity.ITEM_ID));
	}

	/**
	 * Builds one beacon per minor, with the app's UUID and the given major, and hands them to the
	 * ranging notifier as one scan result before letting background work settle.
	 */
	private void scan(int major, int... minors) {
		List<Beacon> beacons = new ArrayList<Beacon>();
		for (int minor : minors) {
			beacons.add(new Beacon.Builder().setId1(BeaconService.UUID).setId2(String.valueOf(major)).setId3(String.valueOf(minor)).build());
		}
		BeaconManager.getInstanceForApplication(app()).getRangingNotifier().didRangeBeaconsInRegion(beacons, new Region("scan", null, null, null));
		settle();
	}

	/** The user taps the notification: the system starts the activity its intent names. */
	private Activity open(Notification notification) throws Exception {
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		assertTrue(activity.isFinishing());
		return activity;
	}

	/**
	 * Joins the ids of the users with a showup for the item, each followed by a space, so a caller
	 * can use contains to test for one id.
	 */
	private static String showupUsers(String itemId) throws Exception {
		StringBuilder users = new StringBuilder();
		for (Showup showup : ServerApi.getShowupsForItem(itemId)) {
			users.append(showup.getUser().getId()).append(' ');
		}
		return users.toString();
	}
}

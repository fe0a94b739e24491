/*
 * Tests the event picker shown after sign-in: how it lists events, what choosing one sets up, a
 * server reply that carries no user, and logging out from the picker. Each test signs in against
 * the test server first and then drives the real activity. The tests wait on UI or stored state
 * because event loading, linking and syncing finish in the background.
 */
package me.welretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.provider.BaseColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.welretor.api.ServerApi;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.ItemTable;

public class SignInEventPickerActivityTest extends AppTestCase {

	@Test
	public void listsUpcomingThenPastEventsAndLinkingOneSyncsItsDataRemindersAndBeacons() throws Exception {
		// Turning on Bluetooth LE and the adapter, and giving the beacon service a binder, lets
		// linking an event start beacon scanning; the last assertion counts that binding.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), org.altbeacon.beacon.service.BeaconService.class),
				new Messenger(new Handler(Looper.getMainLooper())).getBinder());
		// authenticateV2 returns a list of users, and the first one becomes the signed-in account
		// that the picker lists events for.
		StateManager.setGlobalUser(app(), ServerApi.authenticateV2("anna@example.com", "welcome1", "test-install").get(0));
		SignInEventPickerActivity picker = Robolectric.buildActivity(SignInEventPickerActivity.class).setup().get();
		ViewGroup list = (ViewGroup) picker.findViewById(R.id.signin_event_list);
		// Events arrive asynchronously, so the rows are read only once the list is on screen.
		waitFor(() -> list.isShown());
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View name = list.getChildAt(i).findViewById(R.id.signin_event_name);
			// Header and spacer rows have no event-name view and are read as TextViews themselves,
			// so the expected list shows a header, an event, an empty spacer, a header, an event.
			rows.add(((TextView) (name != null ? name : list.getChildAt(i))).getText().toString());
		}
		assertEquals(Arrays.asList("Upcoming events", "Northwind Developer Days", "", "Past events", "Northwind Spring Meetup"), rows);
		// Child 1 is the first upcoming event, because child 0 is the "Upcoming events" header.
		list.getChildAt(1).performClick();
		waitFor(() -> picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("1", StateManager.getCurrentEvent(app()).getId());
		assertEquals("201", StateManager.getUserId(app()));
		// One row for item 301 shows that the event's data was synced into the database.
		assertEquals(1, count());
		// The push registration is stored by a separate background step, so it is awaited instead
		// of asserted at once.
		waitFor(() -> StateManager.getPushRegistrationId(app()) != null);
		// One scheduled alarm is the agenda reminder that the sync sets up.
		assertEquals(1, shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
		assertEquals(1, shadowOf(app()).getBoundServiceConnections().size());
	}

	@Test
	public void aLinkThatReturnsNoUserIsShownAsAnErrorAndThePickerStays() throws Exception {
		StateManager.setGlobalUser(app(), ServerApi.authenticateV2("anna@example.com", "welcome1", "test-install").get(0));
		SignInEventPickerActivity picker = Robolectric.buildActivity(SignInEventPickerActivity.class).setup().get();
		ViewGroup list = (ViewGroup) picker.findViewById(R.id.signin_event_list);
		waitFor(() -> list.isShown());
		// From here on the server answers every call with success and no value.
		HttpServer noUsers = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		noUsers.createContext("/", exchange -> {
			byte[] reply = "{\"IsSuccess\":true,\"ErrorCode\":0,\"Value\":[]}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		noUsers.start();
		// The real server URL is saved so the finally block can restore it for later tests, even
		// if an assertion fails.
		String server = System.getProperty("api_base_url");
		try {
			System.setProperty("api_base_url", "http://127.0.0.1:" + noUsers.getAddress().getPort() + "/");
			// initialize is called again so the API picks up the changed api_base_url property.
			app().initialize();
			list.getChildAt(1).performClick();
			waitFor(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
			// A link with no user must leave the picker open and no event selected.
			assertFalse(picker.isFinishing());
			assertNull(StateManager.getCurrentEvent(app()));
		} finally {
			System.setProperty("api_base_url", server);
			noUsers.stop(0);
		}
	}

	@Test
	public void logoutFromThePickerForgetsTheAccountAndItsData() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		waitFor(() -> UserContextCacheImpl.getInstance().isInitialized());
		// The registration is made on the server and kept locally so the logout has one to drop,
		// which the last assertion checks.
		ServerApi.pushRegistration("registration-1");
		StateManager.keepPushRegistrationId(app(), "registration-1");
		SignInEventPickerActivity picker = Robolectric.buildActivity(SignInEventPickerActivity.class,
				new Intent().putExtra(SignInEventPickerActivity.FROM_MAIN_ACTIVITY_KEY, true)).setup().get();
		RoboMenu menu = new RoboMenu(picker);
		picker.onCreateOptionsMenu(menu);
		picker.onOptionsItemSelected(menu.findItem(R.id.menu_logout));
		// Logout asks for confirmation, and the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertFalse(StateManager.isLoggedIn(app()));
		assertNull(StateManager.getGlobalUser(app()));
		assertNull(EventConfigManager.getInstance(app()).getEventConfig());
		assertEquals(0, count());
		// logout returns false here because the picker's logout already dropped this registration.
		assertFalse("registration dropped by the logout", ServerApi.logout("registration-1"));
	}

	/** Rows of the event's opening keynote in the app's database. */
	private int count() {
		// The query is for item 301, so the result is 1 while the event's data is stored and 0
		// once it has been wiped. The cursor is closed before returning.
		Cursor items = app().getContentResolver().query(ItemTable.buildItemUri("301"), new String[] { BaseColumns._ID }, null, null, null);
		int count = items.getCount();
		items.close();
		return count;
	}
}

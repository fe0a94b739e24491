/*
 * Checks the settings screen as a signed-in user. Each toggle must write through to the server and
 * to local state, the page links must open the right screens, and switching events must restart
 * onboarding. openSettings() runs before each test, storing the server's settings locally and
 * opening the screen. click() finds a preference's row in the list adapter and clicks that row, as
 * a tap would.
 */
package me.welretor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import me.welretor.AppTestCase;
import me.welretor.R;
import me.welretor.SignInEventPickerActivity;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.ui.phone.WebsiteFragmentActivity;

public class PreferencesActivityTest extends AppTestCase {

	private PreferencesActivity mActivity;

	@Before
	public void openSettings() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		// Stores the server's settings locally first, so both sides start from the same values.
		StateManager.keepUserSettings(app(), ServerApi.getCurrentUserSettings());
		mActivity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		// Lets the screen finish loading before tests read its preferences.
		settle();
	}

	@Test
	public void eachToggleIsSaved() throws Exception {
		// Read before the click, so the check holds whichever way the toggle starts.
		boolean receive = ServerApi.getCurrentUserSettings().isReceiveFromFollowers();
		click("receive_from_followers");
		// Both the server copy and the local copy must flip, and each is written asynchronously.
		waitFor(() -> ServerApi.getCurrentUserSettings().isReceiveFromFollowers() != receive);
		waitFor(() -> StateManager.getUserSettings(app()).isReceiveFromFollowers() != receive);

		boolean agenda = StateManager.isAgendaNotificationEnabled(app());
		click("agenda_notifications");
		assertEquals(!agenda, StateManager.isAgendaNotificationEnabled(app()));
		// Turning agenda reminders on starts the service with "CREATE"; turning them off starts it
		// with "CANCEL".
		assertEquals(agenda ? "CANCEL" : "CREATE", shadowOf(app()).getNextStartedService().getAction());
		boolean beacons = StateManager.isBeaconNotificationEnabled(app());
		click("beacon_notifications");
		assertEquals(!beacons, StateManager.isBeaconNotificationEnabled(app()));

		boolean messages = StateManager.getUser(app()).isAllowMessaging();
		click("allow_private_messages");
		// Messaging lives on the stored user, not on the settings object.
		waitFor(() -> StateManager.getUser(app()).isAllowMessaging() != messages);
	}

	@Test
	public void aFollowerToggleIsSavedWhenNoSettingsAreStoredYet() throws Exception {
		// The screen is rebuilt after clearing, so it starts with no stored settings.
		StateManager.keepUserSettings(app(), null);
		mActivity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		settle();
		click("push_to_followers");
		// Read after the click, so this is the new state.
		boolean send = ((CheckBoxPreference) mActivity.findPreference("push_to_followers")).isChecked();
		// The toggle alone must create the stored settings.
		waitFor(() -> StateManager.getUserSettings(app()) != null);
		assertEquals(send, StateManager.getUserSettings(app()).isSendToFollowers());
		assertEquals(send, ServerApi.getCurrentUserSettings().isSendToFollowers());
	}

	@Test
	public void pagesAndEventSwitch() {
		click("about_this_app");
		Intent about = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(WebsiteFragmentActivity.class.getName(), about.getComponent().getClassName());
		// ARGS carries the page's URL and TITLE carries its heading.
		assertEquals(mActivity.getString(R.string.about_this_app_url), about.getStringExtra("ARGS"));
		assertEquals("About this app", about.getStringExtra("TITLE"));

		click("privacy_policy");
		assertEquals(WebsiteFragmentActivity.class.getName(),
				shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Version 1.0", String.valueOf(mActivity.findPreference("version").getTitle()));

		click("switch_event");
		Intent picker = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(SignInEventPickerActivity.class.getName(), picker.getComponent().getClassName());
		assertTrue(picker.getBooleanExtra("frommainactivity", false));
		// An OK from the picker must make settings relaunch onboarding and close itself.
		shadowOf(mActivity).receiveResult(picker, Activity.RESULT_OK, null);
		assertEquals(OnboardingFlowActivity.class.getName(),
				shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(mActivity.isFinishing());
	}

	private void click(String key) {
		Preference preference = mActivity.findPreference(key);
		// The adapter lists the preferences flat, and the matching row index is what
		// performItemClick needs.
		ListAdapter adapter = mActivity.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == preference) {
				// A null view is passed; the position and id alone select the preference.
				mActivity.getListView().performItemClick(null, i, i);
				return;
			}
		}
		// A preference that is absent or hidden is not in the adapter, so the test fails and names
		// the key.
		throw new AssertionError("not shown: " + key);
	}
}

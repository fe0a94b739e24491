/*
 * Drives the sign-in screens end to end by playing the activity system by hand. start() pushes a
 * set-up controller onto mStack, and screen() calls advance() until an activity of the wanted type
 * is on top. advance() follows whatever the top activity started, and empties the stack first when
 * the start carries FLAG_ACTIVITY_CLEAR_TASK. When the top activity is finishing, advance() pops
 * it and hands its result to the activity below if that one asked for one. mStack and mRequests
 * always change together, so each activity has one request code. Tests of a single screen build
 * their activity directly instead.
 */
package me.welretor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import me.welretor.AppTestCase;
import me.welretor.ProfileFillerActivity;
import me.welretor.R;
import me.welretor.SignInChooseAccountActivity;
import me.welretor.SignInEventPickerActivity;
import me.welretor.SigninEnterEmailActivity;
import me.welretor.SigninEnterPasswordActivity;
import me.welretor.StateManager;
import me.welretor.WebOAuthActivity;

/** The sign-in steps as the launcher runs them, with the results handed back as the system does. */
public class OnboardingFlowActivityTest extends AppTestCase {

	/**
	 * Controllers from the bottom of the task to the top; the last entry is what top() returns.
	 */
	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
	/**
	 * Runs parallel to mStack and holds the request code each activity was started with. It is -1
	 * when start() pushed the activity itself, and such an activity never gets a result back.
	 */
	private final List<Integer> mRequests = new ArrayList<>();

	@Test
	public void passwordUserGetsThePasswordStepAndAWrongPasswordIsRefused() throws Exception {
		// The package's launch intent, so the test begins where tapping the app icon would.
		start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
		// anna has a password, so the email step must lead on to the password screen.
		enter(screen(SigninEnterEmailActivity.class), R.id.signin_email, "anna@example.com");
		SigninEnterPasswordActivity password = screen(SigninEnterPasswordActivity.class);
		enter(password, R.id.signin_password, "welcome2");
		TextView incorrect = (TextView) password.findViewById(R.id.signin_incorrect_password);
		// The refusal arrives asynchronously, so the test waits for the message to show instead of
		// checking at once.
		waitFor(() -> incorrect.isShown());
		assertEquals("Incorrect password", incorrect.getText().toString());
		// A refused password must leave no global user signed in.
		assertNull(StateManager.getGlobalUser(app()));
		enter(password, R.id.signin_password, "welcome1");
		assertEquals("Signed in as anna@example.com", text(screen(SignInEventPickerActivity.class), R.id.signin_signed_in_as));
	}

	@Test
	public void userWithoutPasswordSignsInWithTheEmailAloneAndCompletesTheProfile() throws Exception {
		start(OnboardingFlowActivity.createIntent(app()));
		enter(screen(SigninEnterEmailActivity.class), R.id.signin_email, "ben@example.com");
		// With no password, the email alone signs ben in and goes straight to the event picker.
		SignInEventPickerActivity picker = screen(SignInEventPickerActivity.class);
		assertEquals("102", StateManager.getGlobalUser(app()).getId());
		waitFor(() -> picker.findViewById(R.id.signin_event_list).isShown());
		// Choosing this event leads to the profile form, which must then be filled in and
		// confirmed.
		tap(picker.getWindow().getDecorView(), "Northwind Spring Meetup");
		ProfileFillerActivity profile = screen(ProfileFillerActivity.class);
		((EditText) profile.findViewById(R.id.profile_first_name_editText)).setText("Ben");
		((EditText) profile.findViewById(R.id.profile_last_name_editText)).setText("Carter");
		profile.findViewById(R.id.profile_continueButton).performClick();
		screen(ActivityFeedFragmentActivity.class);
		// Reaching the feed is not enough: the stored user must also be marked as having set up
		// the profile.
		assertTrue(StateManager.getUser(app()).isProfileSetup());
	}

	@Test
	public void guestSignsInFromTheAccountChooser() throws Exception {
		start(OnboardingFlowActivity.createIntent(app()));
		// Backing out of the email step must land on the account chooser, which offers guest mode.
		screen(SigninEnterEmailActivity.class).onBackPressed();
		SignInChooseAccountActivity chooser = screen(SignInChooseAccountActivity.class);
		chooser.findViewById(R.id.signin_guest_mode).performClick();
		assertEquals("Signed in as a guest", text(screen(SignInEventPickerActivity.class), R.id.signin_signed_in_as));
		assertTrue(StateManager.isGuestMode(app()));
	}

	@Test
	public void ssoSignInOnTheServersPageOpensTheAccountsEvents() throws Exception {
		start(new Intent(app(), SSOLoginActivity.class));
		// The single sign-on button hands over to a web page hosted in WebOAuthActivity.
		tap(screen(SSOLoginActivity.class).findViewById(R.id.sso_button), "Continue");
		WebOAuthActivity oauth = screen(WebOAuthActivity.class);
		// The web view is the first child of the content frame, and its shadow reports the last
		// URL it was asked to load.
		WebView page = (WebView) ((ViewGroup) oauth.findViewById(android.R.id.content)).getChildAt(0);
		// The shadowed web view loads nothing, so the test posts the email itself as an extra
		// query parameter. Redirects are not followed, so the server's Location header can be read
		// directly.
		HttpURLConnection form = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl() + "&email="
				+ Uri.encode("carla@example.com")).openConnection();
		form.setInstanceFollowRedirects(false);
		String redirect = form.getHeaderField("Location");
		// The page's WebViewClient must claim the redirect URL, and that is what completes the
		// sign-in.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect));
		// advance() always returns false, so this wait ends only once every activity has finished
		// and been popped.
		waitFor(() -> mStack.isEmpty() || advance());
		assertEquals("103", StateManager.getGlobalUser(app()).getId());
		// Launching again as the signed-in account must show the picker with that account's
		// events.
		start(OnboardingFlowActivity.createIntent(app()));
		SignInEventPickerActivity picker = screen(SignInEventPickerActivity.class);
		waitFor(() -> picker.findViewById(R.id.signin_event_list).isShown());
		assertEquals("Signed in as carla@example.com", text(picker, R.id.signin_signed_in_as));
		assertNotNull(findText(picker.getWindow().getDecorView(), "Northwind Developer Days"));
	}

	@Test
	public void signedInUserGoesStraightToTheMainScreen() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		// Built on its own, outside mStack: the launcher only has to forward to the feed and
		// finish.
		Activity launcher = Robolectric.buildActivity(OnboardingFlowActivity.class).setup().get();
		assertEquals(ActivityFeedFragmentActivity.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void anEventSwitchAsksForTheProfileTheNewEventLacks() throws Exception {
		signIn("ben@example.com", null, "2");
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		// clickPreference starts the event picker from settings; the next line answers it with
		// RESULT_OK, as a choice in the picker would.
		clickPreference(settings, "switch_event");
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK, null);
		// The onboarding start that settings makes after the OK becomes the bottom of mStack.
		// screen() then follows it until the profile form appears.
		start(shadowOf(settings).getNextStartedActivity());
		screen(ProfileFillerActivity.class);
	}

	private void start(Intent intent) throws Exception {
		// setup() takes the activity through create, start and resume, so it is on top and visible
		// before the test reads it.
		mStack.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup());
		// A placeholder that advance() overwrites when another activity made this start.
		mRequests.add(-1);
	}

	/** Plays the system until an activity of the type is on top: starts what the top one starts, hands back results. */
	private <T extends Activity> T screen(Class<T> type) throws Exception {
		// Each pass moves the system at most one step, and the loop stops as soon as the wanted
		// type is on top.
		waitFor(() -> {
			advance();
			return type.isInstance(top());
		});
		return type.cast(top());
	}

	private boolean advance() throws Exception {
		Activity top = top();
		// Activity.startActivity goes through startActivityForResult with request code -1, so
		// plain starts show up here as well.
		ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
		// A start with no component is taken off the queue but not built. The branch then falls
		// through to the finishing check on the next pass.
		if (started != null && started.intent.getComponent() != null) {
			// Takes the same start off the application's record as well, so that record is not
			// left holding it.
			shadowOf(app()).getNextStartedActivity();
			// FLAG_ACTIVITY_CLEAR_TASK empties the task first, destroying activities from the top
			// down. The new activity then becomes the bottom of the stack.
			while ((started.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && !mStack.isEmpty()) {
				mStack.remove(mStack.size() - 1).pause().stop().destroy();
				mRequests.remove(mRequests.size() - 1);
			}
			// The activity underneath is only paused, so it can resume later when the new one
			// finishes.
			if (!mStack.isEmpty()) {
				mStack.get(mStack.size() - 1).pause();
			}
			start(started.intent);
			// Overwrites the -1 from start() so the result goes back when this activity finishes.
			mRequests.set(mRequests.size() - 1, started.requestCode);
		} else if (top.isFinishing()) {
			// The local `top` still refers to the popped activity, so its result code and result
			// intent can be read after removal.
			mStack.remove(mStack.size() - 1).pause().stop().destroy();
			int request = mRequests.remove(mRequests.size() - 1);
			if (!mStack.isEmpty()) {
				// Only a start made for a result (code 0 or more) gets onActivityResult. It is
				// delivered before the activity below resumes, in the same order the system uses.
				if (request >= 0) {
					shadowOf(top()).callOnActivityResult(request, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
				}
				mStack.get(mStack.size() - 1).resume();
			}
		}
		// Always false, so callers decide when to stop waiting.
		return false;
	}

	/**
	 * Throws on an empty stack, so something must have been started first.
	 */
	private Activity top() {
		return mStack.get(mStack.size() - 1).get();
	}

	/**
	 * The email and password steps share the signin_continue button, so one helper fills either
	 * field and submits it.
	 */
	private static void enter(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
		screen.findViewById(R.id.signin_continue).performClick();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}

/*
 * Tests the password screen's error text and the help links on the sign-in screens. Each test
 * stores a username first, because the screens read the address from StateManager rather than from
 * an input field. The results are checked through toasts, the alert view's text, and the intents
 * the screens start.
 */
package me.welretor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The password screen's alerts and the help the sign-in screens offer: password reset, support e-mail, privacy policy. */
public class SigninEnterPasswordActivityTest extends AppTestCase {

	@Test
	public void resetPasswordAsksTheServerAndNamesAnUnknownAddress() throws Exception {
		// A known address gets the confirmation toast, while an unknown one gets a toast that
		// names the address.
		resetPassword("anna@example.com");
		waitFor(() -> "The password reset e-mail is on its way".equals(ShadowToast.getTextOfLatestToast()));
		resetPassword("zoe@example.com");
		waitFor(() -> "The e-mail address zoe@example.com does not exist.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void anErrorOtherThanAWrongPasswordKeepsItsMessageWhenTheScreenTurns() throws Exception {
		// This account and password make the server answer with an error other than a wrong
		// password, so the screen's generic message is expected.
		StateManager.keepUsername(app(), "nora@example.com");
		ActivityController<SigninEnterPasswordActivity> controller = Robolectric.buildActivity(SigninEnterPasswordActivity.class).setup();
		((EditText) controller.get().findViewById(R.id.signin_password)).setText("welcome4");
		controller.get().findViewById(R.id.signin_continue).performClick();
		// The sign-in call runs in the background, so the test waits for the alert view to become
		// visible.
		waitFor(() -> controller.get().findViewById(R.id.signin_incorrect_password).getVisibility() == View.VISIBLE);
		assertEquals("Something went wrong. Please try again.", alertText(controller));
		// The current configuration is copied so that only the orientation changes when the
		// activity is recreated.
		Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		// The same text after recreation shows that the message is restored, not rebuilt as the
		// default text.
		assertEquals("Something went wrong. Please try again.", alertText(controller));
	}

	/**
	 * The text is read through controller.get(), so after a configuration change it comes from the
	 * new activity instance.
	 */
	private static String alertText(ActivityController<SigninEnterPasswordActivity> controller) {
		return ((TextView) controller.get().findViewById(R.id.signin_incorrect_password)).getText().toString();
	}

	@Test
	public void supportEmailGoesToTheSupportAddressWithTheUsersAddress() {
		StateManager.keepUsername(app(), "anna@example.com");
		SigninEnterPasswordActivity screen = Robolectric.buildActivity(SigninEnterPasswordActivity.class).setup().get();
		screen.findViewById(R.id.signin_email_support).performClick();
		// The support button starts a send intent rather than opening a screen in the app.
		Intent mail = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "support@welretor.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("anna@example.com"));
	}

	@Test
	public void privacyPolicyLinkShowsThePolicyPage() {
		// The privacy link sits on the e-mail screen, and the intent it starts is handed to
		// PrivacyPolicyActivity to follow the full path.
		SigninEnterEmailActivity screen = Robolectric.buildActivity(SigninEnterEmailActivity.class).setup().get();
		screen.findViewById(R.id.signin_privacy_policy).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
		// The policy's WebView is expected as the first child of the content view.
		WebView page = (WebView) ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(app().getString(R.string.privacy_policy_url), shadowOf(page).getLastLoadedUrl());
	}

	/**
	 * Stores the address the screen uses, taps "forgot password", then confirms the dialog to send
	 * the request.
	 */
	private void resetPassword(String email) {
		StateManager.keepUsername(app(), email);
		SigninEnterPasswordActivity screen = Robolectric.buildActivity(SigninEnterPasswordActivity.class).setup().get();
		screen.findViewById(R.id.signin_forgot_password).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}

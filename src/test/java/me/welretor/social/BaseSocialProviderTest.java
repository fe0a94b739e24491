/*
 * Connects and then disconnects a Facebook account from the settings screen, running the OAuth
 * sign-in page inside Robolectric. Settings starts WebOAuthActivity for a result; the test submits
 * the page's form over HTTP itself, hands the redirect target to the page's WebViewClient, and
 * feeds the finished activity's result back into settings by hand. Each step is checked both in
 * the preferences shown and in user 201's record on the server.
 */
package me.welretor.social;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import me.welretor.AppTestCase;
import me.welretor.WebOAuthActivity;
import me.welretor.api.ServerApi;
import me.welretor.ui.PreferencesActivity;

public class BaseSocialProviderTest extends AppTestCase {

	@Test
	public void aFacebookAccountIsConnectedOnItsSignInPageThenDisconnected() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		clickPreference(settings, "facebook");
		ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
		WebOAuthActivity oauth = Robolectric.buildActivity(WebOAuthActivity.class, started.intent).setup().get();
		// The OAuth screen's WebView is the first child of the content frame.
		WebView page = (WebView) ((ViewGroup) oauth.findViewById(android.R.id.content)).getChildAt(0);
		// Appending the email to the last loaded URL submits the sign-in form; with redirects off,
		// the Location header holds the URL the page is sent to next.
		HttpURLConnection form = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl() + "&email="
				+ Uri.encode("anna.berg@example.com")).openConnection();
		form.setInstanceFollowRedirects(false);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, form.getHeaderField("Location"));
		waitFor(() -> oauth.isFinishing());
		// Robolectric does not pass results between activities, so the OAuth activity's result
		// code and intent are delivered to settings explicitly.
		shadowOf(settings).receiveResult(started.intent, shadowOf(oauth).getResultCode(), shadowOf(oauth).getResultIntent());
		assertNull(settings.findPreference("facebook"));
		assertNotNull(settings.findPreference("disconnect_facebook"));
		assertTrue(ServerApi.getUserById("201").isOAuthConnectedToFacebook());

		clickPreference(settings, "disconnect_facebook");
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> settings.findPreference("facebook") != null);
		assertNull(settings.findPreference("disconnect_facebook"));
		assertFalse(ServerApi.getUserById("201").isOAuthConnectedToFacebook());
	}
}

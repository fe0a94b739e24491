/*
 * Runs one OAuth round trip in a full-screen web view and returns the outcome as the activity
 * result. The web view's client catches the final redirect. onRedirect then cancels, returns the
 * SSO fields directly, or links the token to the user through the server before finishing.
 */
package me.welretor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.OAuthPartner;
import me.welretor.api.model.v2.User;
import me.welretor.api.model.v2.requests.OAuthTokenRequest;
import me.welretor.api.services.ResponseException;

/**
 * Signs in on the server's OAuth page in a web view. Extra "MODE": 1 Twitter, 2 Facebook,
 * 3 LinkedIn (the token is linked to the signed-in user, whose updated copy comes back as "USER"),
 * 4 SSO (the result carries "USER_EMAIL", "GLOBAL_USER_ID" and "TOKEN"). The page ends by
 * redirecting to REDIRECT_URI with "token", "email" and "global_user_id" in the query.
 */
public class WebOAuthActivity extends FragmentActivity {
	private static final String REDIRECT_URI = "welretor://oauth";
	/**
	 * Indexed by mode; index 0 is unused because mode 0 is rejected.
	 */
	private static final String[] PARTNER_NAMES = { null, "twitter", "facebook", "linkedin", "sso" };
	/**
	 * Has no entry for SSO, since an SSO token is returned rather than linked.
	 */
	private static final OAuthPartner[] PARTNERS = { null, OAuthPartner.TWITTER, OAuthPartner.FACEBOOK, OAuthPartner.LINKEDIN };
	private static final int MODE_SSO = 4;

	private int mMode;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMode = getIntent().getIntExtra("MODE", 0);
		// Mode 0, the default when the extra is missing, and any mode above 4 close the screen at
		// once without setting a result.
		if (mMode < 1 || mMode > MODE_SSO) {
			finish();
			return;
		}
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the web view from loading the app's own scheme and hands
				// the answer to onRedirect.
				if (url.startsWith(REDIRECT_URI)) {
					onRedirect(Uri.parse(url));
					return true;
				}
				return false;
			}
		});
		setContentView(webView);
		webView.loadUrl(getPageUrl());
	}

	private String getPageUrl() {
		// A system property named api_base_url overrides the bundled server address, as
		// WelreTorApplication.initialize also does.
		String baseUrl = System.getProperty("api_base_url", getString(R.string.api_base_url));
		// A trailing slash is added when missing before oauth/authorize is appended. The partner
		// name and redirect uri go in as encoded query parameters.
		return Uri.parse(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/").buildUpon()
				.appendEncodedPath("oauth/authorize")
				.appendQueryParameter("partner", PARTNER_NAMES[mMode])
				.appendQueryParameter("redirect_uri", REDIRECT_URI)
				.build().toString();
	}

	void onRedirect(Uri answer) {
		// A redirect without a token counts as a cancelled sign-in, whatever the mode.
		if (answer.getQueryParameter("token") == null) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (mMode == MODE_SSO) {
			Intent data = new Intent();
			data.putExtra("USER_EMAIL", answer.getQueryParameter("email"));
			data.putExtra("GLOBAL_USER_ID", answer.getQueryParameter("global_user_id"));
			data.putExtra("TOKEN", answer.getQueryParameter("token"));
			setResult(RESULT_OK, data);
			finish();
		} else {
			linkToken(answer.getQueryParameter("token"));
		}
	}

	private void linkToken(final String token) {
		new ApiCaller<User>(this, getString(R.string.connecting_account), R.string.connecting_account_) {
			@Override
			protected User callApi(Object... params) throws ResponseException {
				OAuthTokenRequest request = new OAuthTokenRequest();
				request.setToken(token);
				ServerApi.updateUserOAuthToken(PARTNERS[mMode], request);
				// After linking, the user is fetched again by the stored id, so the result carries
				// the server's updated copy.
				return ServerApi.getUserById(StateManager.getUserId(WebOAuthActivity.this));
			}

			@Override
			protected void onCallback(User user, Object... params) {
				((WelreTorApplication) getApplication()).updateUser(user);
				setResult(RESULT_OK, new Intent().putExtra("USER", user));
				finish();
			}

			@Override
			protected void onError(ResponseException e) {
				super.onError(e);
				setResult(RESULT_CANCELED);
				finish();
			}
		}.doCall();
	}
}

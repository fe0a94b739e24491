/*
 * createIntent puts the url under "url". onCreate makes a WebView the whole content, enables
 * JavaScript and loads getUrl(), which subclasses may override to supply another address. The up
 * arrow closes the screen at once, while back first steps through the page history.
 */
package me.welretor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page inside the app; links open in the same view.
 */
public class WebViewActivity extends FragmentActivity {
	private static final String EXTRA_URL = "url";

	protected WebView mWebView;

	public static Intent createIntent(Context context, String url) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra(EXTRA_URL, url);
		return intent;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		mWebView.setWebViewClient(new WebViewClient());
		setContentView(mWebView);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mWebView.loadUrl(getUrl());
	}

	protected String getUrl() {
		return getIntent().getStringExtra(EXTRA_URL);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back walks the page history until none is left, then closes the activity.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}

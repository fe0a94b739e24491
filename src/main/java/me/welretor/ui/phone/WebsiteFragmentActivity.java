/*
 * Shows a web page in a WebView, with JavaScript on and a progress view while a page loads. The
 * client routes app links to their screens and keeps every other link in the view. The page
 * history survives recreation through saveState and restoreState, and Back walks it before
 * leaving.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.impl.util.RouteHelper;

/**
 * Shows a web page (extra "ARGS" = url) with the title of extra "TITLE" or else the page's own.
 * Links stay in the page, except app routes (dd://, tt://), which open their screens.
 */
public class WebsiteFragmentActivity extends BaseFragmentActivity {

	private static final String ARGS = "ARGS";
	private static final String TITLE = "TITLE";

	private WebView mWebView;

	public static Intent createIntent(Context context, String url) {
		return new Intent(context, WebsiteFragmentActivity.class).putExtra(ARGS, url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.website);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		final String title = getIntent().getStringExtra(TITLE);
		if (title != null) {
			getActionBar().setTitle(title);
		}
		final View progress = findViewById(R.id.website_progress);
		mWebView = (WebView) findViewById(R.id.website_web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String lowerUrl = url.toLowerCase(Locale.US);
				if (lowerUrl.startsWith("dd:") || lowerUrl.startsWith("tt:")) {
					startActivity(RouteHelper.getIntentFromRoute(url, WebsiteFragmentActivity.this, null));
					return true;
				}
				// false lets the WebView load any other link itself.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.GONE);
				// The page's title is used only when no TITLE extra was given and the page's title
				// is not blank.
				if (title == null && StringUtils.isNotBlank(view.getTitle())) {
					getActionBar().setTitle(view.getTitle());
				}
			}
		});
		// After recreation the saved history is restored instead of loading the start url again.
		if (savedInstanceState != null) {
			mWebView.restoreState(savedInstanceState);
		} else {
			mWebView.loadUrl(getIntent().getStringExtra(ARGS));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This saves the WebView's history so that onCreate can restore it.
		mWebView.saveState(outState);
	}

	@Override
	public void onBackPressed() {
		// Back goes to the previous page first, and only leaves the screen when there is none.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up only finishes this activity.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

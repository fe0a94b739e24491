/*
 * Installed on a WebView as its WebViewClient, it takes every link navigation and hands it to
 * another activity. Because it always returns true, the WebView never loads a tapped link itself.
 */
package me.welretor.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import me.welretor.api.impl.util.RouteHelper;
import me.welretor.util.CrashReportUtils;

/**
 * Opens links tapped in an item's HTML description: app routes (dd://, tt://) through
 * RouteHelper, everything else (web, mail, phone) with the device's apps.
 */
public class ItemDetailsWebViewClient extends WebViewClient {

	private final Context mContext;

	public ItemDetailsWebViewClient(Context context) {
		mContext = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The scheme is compared in lower case, so "DD:" also counts as a route, but the URL is
		// passed on unchanged.
		String lowerUrl = url.toLowerCase(Locale.US);
		Intent intent;
		if (lowerUrl.startsWith("dd:") || lowerUrl.startsWith("tt:")) {
			intent = RouteHelper.getIntentFromRoute(url, mContext, null);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		// NEW_TASK is needed because the context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			CrashReportUtils.reportException(e);
		}
		// The link is consumed even when no app can open it; the failure is only reported.
		return true;
	}
}

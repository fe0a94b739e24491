/*
 * Wraps the Helpshift SDK. The constructor installs it with the key, domain and app id from string
 * resources, and the other methods pass calls straight to the SDK. Create an instance before
 * calling any of them.
 */
package me.welretor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.helpshift.Helpshift;

import me.welretor.R;
import me.welretor.WelreTorApplication;

/**
 * Support through the Helpshift SDK: the help pages, the conversation with support ("inbox") and
 * the count of support replies not yet read.
 */
public class HelpShiftHelper {
	public static final String ORIGIN = "helpshift";

	public HelpShiftHelper() {
		// Every new instance installs the SDK again with the same values.
		WelreTorApplication app = WelreTorApplication.getInstance();
		Helpshift.install(app, app.getString(R.string.helpshift_api_key), app.getString(R.string.helpshift_domain),
				app.getString(R.string.helpshift_app_id));
	}

	public void showSupport(Activity activity) {
		Helpshift.showFAQs(activity);
	}

	public void showInbox(Activity activity) {
		Helpshift.showConversation(activity);
	}

	public int getCacheNotificationCount() {
		return Helpshift.getNotificationCount();
	}

	public void handlePush(Context context, Intent intent) {
		Helpshift.handlePush(context, intent);
	}
}

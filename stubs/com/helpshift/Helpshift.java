// Stand-in for the Helpshift support SDK (com.helpshift.Helpshift): its hosted help desk can't be reached here.
// Help pages and the support conversation open an e-mail to the help desk's domain; support replies pushed to the
// app are counted (kept in preferences) until the conversation is opened.
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public final class Helpshift {
	private static final String PREFS = "helpshift_standin";
	private static final String UNREAD = "unread";

	private static Context sContext;
	private static String sDomain;
	private static String sAppId;

	private Helpshift() {
	}

	/**
	 * The apiKey argument is ignored.
	 */
	public static void install(Application application, String apiKey, String domain, String appId) {
		sContext = application;
		sDomain = domain;
		sAppId = appId;
	}

	public static void showFAQs(Activity activity) {
		open(activity, "FAQ");
	}

	public static void showConversation(Activity activity) {
		prefs(activity).edit().putInt(UNREAD, 0).apply();
		open(activity, "Conversation");
	}

	public static Integer getNotificationCount() {
		return prefs(sContext).getInt(UNREAD, 0);
	}

	/**
	 * Any intent adds one to the count and no notification is shown, unlike the library, which
	 * posts a notification for the push.
	 */
	public static void handlePush(Context context, Intent intent) {
		SharedPreferences prefs = prefs(context);
		prefs.edit().putInt(UNREAD, prefs.getInt(UNREAD, 0) + 1).apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static void open(Activity activity, String subject) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + sAppId + "@" + sDomain));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		activity.startActivity(Intent.createChooser(intent, null));
	}
}

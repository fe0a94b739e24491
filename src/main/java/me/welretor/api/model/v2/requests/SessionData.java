/*
 * Records the platform, OS release, device model, locale and time zone, read from Android's Build
 * constants and the default Locale and TimeZone.
 */
package me.welretor.api.model.v2.requests;

import android.os.Build;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The device a metric comes from.
 */
public class SessionData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String platform;
	private String osVersion;
	private String deviceModel;
	private String locale;
	private String timeZone;

	/**
	 * Reads the values at call time and has no setters beside it, so a later change to the locale
	 * or zone needs a fresh call.
	 */
	public static SessionData generateDefault() {
		SessionData data = new SessionData();
		data.platform = "Android";
		data.osVersion = Build.VERSION.RELEASE;
		// Joined with one space, so maker M and model X give "M X".
		data.deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
		data.locale = Locale.getDefault().toString();
		// The zone id comes back in region form, for example "Europe/Berlin".
		data.timeZone = TimeZone.getDefault().getID();
		return data;
	}
}

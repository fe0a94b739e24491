/*
 * Keeps sign-in, event and preference state in SharedPreferences behind static getters and
 * setters. Objects are stored as JSON strings through one shared Gson parser and read back with a
 * type, so a stored value survives restarts; simple flags and strings go in directly. Nothing is
 * cached here, so every getter reads the preferences again and sees the latest apply.
 */
package me.welretor;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.welretor.api.model.Admin;
import me.welretor.api.model.CurrentUserSettings;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.model.v2.MapLevel;
import me.welretor.api.model.v2.User;
import me.welretor.image.Utils;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang.StringUtils;

/**
 * Static access to the kept state. Sign-in and event state lives in STATE_PREFS, which
 * clearSharedPref empties; install and anonymous ids live in DEVICE_PREFS and are never cleared.
 */
public class StateManager {
	private static final String STATE_PREFS = "welretor_state";
	private static final String DEVICE_PREFS = "welretor_device";

	private static final String INSTALL_ID = "install_id";
	private static final String GLOBAL_USER = "global_user";
	private static final String USERNAME = "username";
	private static final String USER = "user";
	private static final String PASSWORD_TOKEN = "password_token";
	private static final String CURRENT_EVENT = "current_event";
	private static final String USER_SETTINGS = "user_settings";
	private static final String PUSH_REGISTRATION_ID = "push_registration_id";
	private static final String AGENDA_NOTIFICATION = "agenda_notification";
	private static final String BEACON_NOTIFICATION = "beacon_notification";
	private static final String MAP_LEVELS = "map_levels";
	private static final String IGNORE_BEACONS = "ignore_beacons";
	private static final String HAS_MORE_USERS = "has_more_users";
	private static final String HAS_SELECTED_GROUP = "has_selected_group";
	private static final String SELECTED_GROUPS = "selected_groups";
	/**
	 * Each prefix combines with a caller's value into one key per value; for example, push_to_
	 * plus facebook gives push_to_facebook.
	 */
	private static final String PUSH_TO_PREFIX = "push_to_";
	private static final String SYNC_TIME_PREFIX = "sync_time_";
	private static final String SURVEY_ANSWER_PREFIX = "survey_answer_";
	/**
	 * Read from the cloud configuration, not from these preferences.
	 */
	private static final String PRIMARY_COLOR_KEY = "PrimaryColor";

	/**
	 * keepObject and getObject both use this parser, so a stored value is read back with the
	 * settings it was written with.
	 */
	private static Gson sGson = Utils.createV2GsonParser();

	private static SharedPreferences state(Context context) {
		return context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
	}

	private static SharedPreferences device(Context context) {
		return context.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
	}

	private static void keepObject(Context context, String key, Object value) {
		// A null value stores no JSON, so getObject returns null for the key afterwards.
		state(context).edit().putString(key, value == null ? null : sGson.toJson(value)).apply();
	}

	private static <T> T getObject(Context context, String key, Type type) {
		String json = state(context).getString(key, null);
		// The type argument lets generic lists come back typed, as in the TypeToken callers below;
		// the result is cast unchecked to whatever the caller assigns it to.
		return json == null ? null : sGson.<T>fromJson(json, type);
	}

	public static String getInstallId(Context context) {
		return device(context).getString(INSTALL_ID, null);
	}

	public static void keepInstallId(Context context, String installId) {
		device(context).edit().putString(INSTALL_ID, installId).apply();
	}

	/**
	 * Any key given here lives in the device preferences, so it survives clearSharedPref and
	 * logout.
	 */
	public static String getPersistedString(Context context, String key) {
		return device(context).getString(key, null);
	}

	public static void keepString(Context context, String key, String value) {
		device(context).edit().putString(key, value).apply();
	}

	public static GlobalUser getGlobalUser(Context context) {
		return getObject(context, GLOBAL_USER, GlobalUser.class);
	}

	public static void setGlobalUser(Context context, GlobalUser globalUser) {
		keepObject(context, GLOBAL_USER, globalUser);
	}

	public static void clearGlobalUser(Context context) {
		state(context).edit().remove(GLOBAL_USER).apply();
	}

	/**
	 * Empties the sign-in and event state. With keepGlobalUser the global user and the user name
	 * survive, so the signed-in account can go on to link an event.
	 */
	public static void clearSharedPref(Context context, boolean keepGlobalUser) {
		SharedPreferences prefs = state(context);
		// Both values are read before clear, because the edit below wipes every key of the file
		// when applied.
		String globalUser = prefs.getString(GLOBAL_USER, null);
		String username = prefs.getString(USERNAME, null);
		SharedPreferences.Editor editor = prefs.edit().clear();
		if (keepGlobalUser) {
			// The editor applies clear before any put in the same edit, so these two survive. With
			// keepGlobalUser false they are gone like the rest.
			editor.putString(GLOBAL_USER, globalUser).putString(USERNAME, username);
		}
		editor.apply();
		// The stored event was cleared too, so the cached copy must be read again.
		EventConfigManager.getInstance(context).reload();
	}

	public static void keepUsername(Context context, String username) {
		state(context).edit().putString(USERNAME, username).apply();
	}

	public static String getUsername(Context context) {
		return state(context).getString(USERNAME, null);
	}

	public static String getUserName(Context context) {
		return getUsername(context);
	}

	public static User getUser(Context context) {
		return getObject(context, USER, User.class);
	}

	public static String getUserId(Context context) {
		User user = getUser(context);
		// Null when no user is stored, for example after logout.
		return user == null ? null : user.getId();
	}

	public static void updateUser(Context context, User user, String passwordToken) {
		// A null token leaves getPasswordToken returning null, so isLoggedIn turns false.
		keepObject(context, USER, user);
		keepPasswordToken(context, passwordToken);
	}

	public static String getPasswordToken(Context context) {
		return state(context).getString(PASSWORD_TOKEN, null);
	}

	public static void keepPasswordToken(Context context, String passwordToken) {
		state(context).edit().putString(PASSWORD_TOKEN, passwordToken).apply();
	}

	public static boolean isLoggedIn(Context context) {
		// Both are needed: a stored user with an empty or missing token counts as logged out.
		return getUser(context) != null && StringUtils.isNotEmpty(getPasswordToken(context));
	}

	public static boolean isGuestMode(Context context) {
		User user = getUser(context);
		// The event user's guest flag wins; the global user is consulted only when no event user
		// is stored.
		if (user != null) {
			return user.isGuest();
		}
		GlobalUser globalUser = getGlobalUser(context);
		return globalUser != null && globalUser.isGuest();
	}

	public static boolean isBundledApp(Context context) {
		// Comes from a build resource, not saved state, so it does not change at runtime.
		return context.getResources().getBoolean(R.bool.bundled_app);
	}

	public static boolean isCurrentUserAnExhibitor(Context context) {
		User user = getUser(context);
		return user != null && user.isExhibitor();
	}

	public static void setCurrentEvent(Context context, Admin event) {
		// reload makes the EventConfigManager cache pick up the new event on its next read; a null
		// event clears it.
		keepObject(context, CURRENT_EVENT, event);
		EventConfigManager.getInstance(context).reload();
	}

	public static Admin getCurrentEvent(Context context) {
		return getObject(context, CURRENT_EVENT, Admin.class);
	}

	public static String getPrimaryColor(Context context) {
		return CloudConfigFileManager.getSetting(context, PRIMARY_COLOR_KEY);
	}

	public static String getPushRegistrationId(Context context) {
		return state(context).getString(PUSH_REGISTRATION_ID, null);
	}

	public static void keepPushRegistrationId(Context context, String registrationId) {
		state(context).edit().putString(PUSH_REGISTRATION_ID, registrationId).apply();
	}

	public static CurrentUserSettings getUserSettings(Context context) {
		return getObject(context, USER_SETTINGS, CurrentUserSettings.class);
	}

	public static void keepUserSettings(Context context, CurrentUserSettings settings) {
		keepObject(context, USER_SETTINGS, settings);
	}

	public static boolean isAgendaNotificationEnabled(Context context) {
		// Defaults to true, so reminders stay on until the user turns them off; the beacon flag
		// below works the same way.
		return state(context).getBoolean(AGENDA_NOTIFICATION, true);
	}

	public static void setAgendaNotification(Context context, boolean enabled) {
		state(context).edit().putBoolean(AGENDA_NOTIFICATION, enabled).apply();
	}

	public static boolean isBeaconNotificationEnabled(Context context) {
		return state(context).getBoolean(BEACON_NOTIFICATION, true);
	}

	public static void setBeaconNotification(Context context, boolean enabled) {
		state(context).edit().putBoolean(BEACON_NOTIFICATION, enabled).apply();
	}

	public static boolean isPushTo(Context context, String network) {
		// Off by default for every network.
		return state(context).getBoolean(PUSH_TO_PREFIX + network, false);
	}

	public static void setPushTo(Context context, String network, boolean push) {
		state(context).edit().putBoolean(PUSH_TO_PREFIX + network, push).apply();
	}

	public static List<MapLevel> getMapLevels(Context context) {
		// Null when nothing was stored, unlike the two list getters below.
		return getObject(context, MAP_LEVELS, new TypeToken<ArrayList<MapLevel>>() {}.getType());
	}

	public static void keepMapLevels(Context context, List<MapLevel> mapLevels) {
		keepObject(context, MAP_LEVELS, mapLevels);
	}

	public static List<String> getIgnoreBeaconList(Context context) {
		List<String> list = getObject(context, IGNORE_BEACONS, new TypeToken<ArrayList<String>>() {}.getType());
		// Returns a new empty list when none is stored. Changes to the returned list are not kept
		// until keepIgnoreBeaconList is called.
		return list == null ? new ArrayList<String>() : list;
	}

	public static void keepIgnoreBeaconList(Context context, List<String> beaconIds) {
		keepObject(context, IGNORE_BEACONS, beaconIds);
	}

	public static boolean getHasMoreUsers(Context context) {
		return state(context).getBoolean(HAS_MORE_USERS, false);
	}

	public static void setHasMoreUsers(Context context, boolean hasMoreUsers) {
		state(context).edit().putBoolean(HAS_MORE_USERS, hasMoreUsers).apply();
	}

	public static boolean hasUserSelectedGroup(Context context) {
		return state(context).getBoolean(HAS_SELECTED_GROUP, false);
	}

	public static void setHasUserSelectedGroup(Context context, boolean selected) {
		state(context).edit().putBoolean(HAS_SELECTED_GROUP, selected).apply();
	}

	public static List<Integer> getUserSelectedGroups(Context context) {
		List<Integer> groups = getObject(context, SELECTED_GROUPS, new TypeToken<ArrayList<Integer>>() {}.getType());
		// Has the same empty-list default as the ignore list; keepUserSelectedGroups stores
		// changes.
		return groups == null ? new ArrayList<Integer>() : groups;
	}

	public static void keepUserSelectedGroups(Context context, List<Integer> groups) {
		keepObject(context, SELECTED_GROUPS, groups);
	}

	/**
	 * A null date leaves the stored time as it was.
	 */
	public static void setAPISyncTime(Context context, String url, Date date) {
		if (date != null) {
			// One key per url, sync_time_ plus the url, holding milliseconds since the epoch.
			state(context).edit().putLong(SYNC_TIME_PREFIX + url, date.getTime()).apply();
		}
	}

	public static Date getAPISyncTime(Context context, String url) {
		long time = state(context).getLong(SYNC_TIME_PREFIX + url, -1);
		// -1 marks a url never synced; any date stored as a negative count would also read back as
		// null.
		return time < 0 ? null : new Date(time);
	}

	public static void storeSurveyQuestionAnswered(String questionId, String answer) {
		// Uses the application instance because no Context is passed, so this works only after the
		// application's onCreate. A null answer is stored as an empty string.
		state(WelreTorApplication.getInstance()).edit().putString(SURVEY_ANSWER_PREFIX + questionId, StringUtils.defaultString(answer)).apply();
	}
}

/*
 * Saves the event configuration from the server to a private file and serves it back, cached in a
 * static field after the first read. keepEventConfig writes the file and the cache, clear removes
 * both, and getEventConfig falls back to EventConfigManager's event when the saved copy is missing
 * or belongs to another event. Every method that touches the file or cache is synchronized on the
 * class, so a write and a read can't overlap. All getSetting and isSettingEnabled overloads end in
 * the key form, which turns any gap into "".
 */
package me.welretor.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;

import me.welretor.EventConfigManager;
import me.welretor.api.model.Admin;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.Utils;

import org.apache.commons.lang.StringUtils;

/**
 * The current event's downloaded configuration, kept as JSON in the file CONFIG_FILE. Its
 * settings are read by their CloudConfigSetting key.
 */
public class CloudConfigFileManager {
	private static final String TAG = LogUtils.getTag(CloudConfigFileManager.class);
	private static final String CONFIG_FILE = "cloudconfig.json";

	/**
	 * Null means the file has not been read yet or was cleared; getEventConfig tries the file
	 * again while this stays null.
	 */
	private static Admin sConfig;

	private static File getFile(Context context) {
		return new File(context.getFilesDir(), CONFIG_FILE);
	}

	static synchronized void keepEventConfig(Context context, Admin config) throws IOException {
		Writer writer = new OutputStreamWriter(new FileOutputStream(getFile(context)), "UTF-8");
		Utils.createV2GsonParser().toJson(config, writer);
		writer.close();
		// The cache is set only after the file is written, so a failed write leaves the previous
		// copy in memory.
		sConfig = config;
	}

	public static synchronized void clear(Context context) {
		getFile(context).delete();
		sConfig = null;
	}

	/**
	 * The downloaded configuration when it belongs to the current event, else the current event as
	 * listed by the server; null when no event is linked.
	 */
	public static synchronized Admin getEventConfig(Context context) {
		Admin current = EventConfigManager.getInstance(context).getEventConfig();
		// After one successful read the file is not read again; after a failed read the cache
		// stays null, and the next call retries.
		if (sConfig == null && getFile(context).exists()) {
			try {
				Reader reader = new InputStreamReader(new FileInputStream(getFile(context)), "UTF-8");
				sConfig = Utils.createV2GsonParser().fromJson(reader, Admin.class);
				reader.close();
			} catch (IOException e) {
				Log.e(TAG, "Can't read the event configuration", e);
			}
		}
		if (sConfig != null && current != null && StringUtils.equals(sConfig.getId(), current.getId())) {
			return sConfig;
		}
		return current;
	}

	public static String getSetting(Context context, CloudConfigSetting setting) {
		return getSetting(context, setting.getConfigKey());
	}

	public static String getSetting(Context context, CloudConfigSetting setting, String defaultValue) {
		String value = getSetting(context, setting.getConfigKey());
		return StringUtils.isBlank(value) ? defaultValue : value;
	}

	/**
	 * Never null: a setting the configuration lacks reads as "".
	 */
	public static String getSetting(Context context, String key) {
		Admin config = getEventConfig(context);
		Map<String, String> settings = config == null ? null : config.getSettings();
		String value = settings == null ? null : settings.get(key);
		return value == null ? "" : value;
	}

	public static boolean isSettingEnabled(Context context, CloudConfigSetting setting) {
		return isSettingEnabled(context, setting, false);
	}

	public static boolean isSettingEnabled(Context context, CloudConfigSetting setting, boolean defaultValue) {
		String value = getSetting(context, setting.getConfigKey()).trim();
		if (value.length() == 0) {
			return defaultValue;
		}
		// "TRUE" and "1" count as enabled, "yes" and "0" do not, and a blank value takes the
		// default.
		return value.equalsIgnoreCase("true") || value.equals("1");
	}
}

/*
 * Fetches the linked event's configuration from the server, saves the first entry through
 * CloudConfigFileManager, then loads the event icon with Picasso. ApiCaller runs callApi for the
 * work. onCallback or onError then reports the outcome to the listener.
 */
package me.welretor.util;

import android.content.Context;
import android.util.Log;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

import me.welretor.EventConfigManager;
import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.Admin;
import me.welretor.api.services.ResponseException;

import org.apache.commons.lang.StringUtils;

/**
 * Downloads the current event's configuration into CloudConfigFileManager and fetches its icon.
 */
public class ConfigAndAssetsDownloader {
	private static final String TAG = LogUtils.getTag(ConfigAndAssetsDownloader.class);

	public interface ConfigAndAssetsDownloadListener {
		void onConfigDownloadSuccess();

		void onConfigDownloadError();
	}

	/**
	 * True while an event is linked: its configuration is then fetched anew.
	 */
	public static boolean shouldDownloadConfig(Context context) {
		Admin event = EventConfigManager.getInstance(context).getEventConfig();
		return event != null && StringUtils.isNotBlank(event.getId());
	}

	public static void downloadConfig(final Context context, final ConfigAndAssetsDownloadListener listener) {
		// Call only when shouldDownloadConfig is true: the event id is read from the linked event
		// without a null check.
		final String eventId = EventConfigManager.getInstance(context).getEventConfig().getId();
		new ApiCaller<List<Admin>>(context, "Downloading config") {
			@Override
			protected List<Admin> callApi(Object... params) throws ResponseException {
				List<Admin> configs = ServerApi.getAppConfigV2(eventId);
				if (configs == null || configs.isEmpty()) {
					// An empty or missing answer counts as a failure, so the listener hears
					// onConfigDownloadError rather than a success with nothing saved.
					throw new ResponseException("No configuration for event " + eventId);
				}
				try {
					// Only the first configuration is kept. A write failure becomes a
					// ResponseException, so it also ends in onConfigDownloadError.
					CloudConfigFileManager.keepEventConfig(context.getApplicationContext(), configs.get(0));
				} catch (IOException e) {
					throw new ResponseException(e.getMessage());
				}
				if (StringUtils.isNotBlank(configs.get(0).getIcon())) {
					try {
						Picasso.with(context).load(configs.get(0).getIcon()).get();
					} catch (IOException e) {
						// An icon that can't be fetched doesn't fail the download; it is only
						// logged.
						Log.w(TAG, "Can't fetch the event icon", e);
					}
				}
				return configs;
			}

			@Override
			protected void onCallback(List<Admin> result, Object... params) {
				listener.onConfigDownloadSuccess();
			}

			@Override
			protected void onError(ResponseException e) {
				Log.e(TAG, "Config download failed", e);
				listener.onConfigDownloadError();
			}
		}.doCall();
	}
}

/*
 * Static helpers for the rest of the app: the two Gson setups used for stored JSON and for server
 * JSON, checks for background state, BLE support and guest mode, screen density and its asset
 * bucket, string resource lookup by text, URL tidying, and turning a picked content Uri into a
 * file Uri. copy is package-private and is shared with ImageFetcher for writing streams to files.
 */
package me.welretor.image;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.ui.dialog.GuestModeLogoutAlertDialog;
import me.welretor.util.ISO8601;
import me.welretor.util.LogUtils;

import org.apache.commons.lang.StringUtils;

public class Utils {
	private static final String TAG = LogUtils.getTag(Utils.class);

	/**
	 * UpperCamelCase names and Gson's default dates: reads and writes the JSON kept in the database.
	 */
	public static Gson createGsonParser() {
		return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
	}

	/**
	 * UpperCamelCase names and ISO-8601 dates: the server's wire format.
	 */
	public static Gson createV2GsonParser() {
		// Dates go through ISO8601 both ways, replacing Gson's default date format; the field
		// naming matches createGsonParser.
		return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
				.registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
					@Override
					public void write(JsonWriter out, Date value) throws IOException {
						out.value(ISO8601.fromDate(value));
					}

					@Override
					public Date read(JsonReader in) throws IOException {
						try {
							return ISO8601.toDate(in.nextString());
						} catch (ParseException e) {
							// Wrapped so Gson reports a bad date as a JSON parse failure and not
							// as an IOException.
							throw new JsonParseException(e);
						}
					}
				}.nullSafe()).create();
	}

	public static boolean isApplicationBroughtToBackground() {
		return !WelreTorApplication.getInstance().isInForeground();
	}

	public static boolean isBeaconAvailable(Context context) {
		// Bluetooth LE arrived in API 18 (JELLY_BEAN_MR2). The default adapter is null on devices
		// with no Bluetooth, so all three checks must pass.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
				&& context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
				&& BluetoothAdapter.getDefaultAdapter() != null;
	}

	/**
	 * Guests can't use the feature: they are offered to log out and sign in, and true is returned.
	 */
	public static boolean checkAndHandleGuestMode(Activity activity) {
		if (StateManager.isGuestMode(activity)) {
			new GuestModeLogoutAlertDialog(activity).show();
			return true;
		}
		return false;
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string, not an exception, when the package lookup fails.
			return "";
		}
	}

	/**
	 * The image assets the server should list for this screen, named by density bucket.
	 */
	public static String getAssetsPackageType(Context context) {
		// Low and medium screens share mdpi, and anything above extra-high falls to xxhdpi.
		switch (getDensityBucket(context)) {
		case DisplayMetrics.DENSITY_LOW:
		case DisplayMetrics.DENSITY_MEDIUM:
			return "mdpi";
		case DisplayMetrics.DENSITY_HIGH:
			return "hdpi";
		case DisplayMetrics.DENSITY_XHIGH:
			return "xhdpi";
		default:
			return "xxhdpi";
		}
	}

	/**
	 * Rounds up to the next standard bucket; for example, 200 dpi is above 160 and at most 240, so
	 * it gives DENSITY_HIGH, which maps to hdpi.
	 */
	public static int getDensityBucket(Context context) {
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		if (dpi <= DisplayMetrics.DENSITY_LOW) {
			return DisplayMetrics.DENSITY_LOW;
		} else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
			return DisplayMetrics.DENSITY_MEDIUM;
		} else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
			return DisplayMetrics.DENSITY_HIGH;
		} else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
			return DisplayMetrics.DENSITY_XHIGH;
		}
		return DisplayMetrics.DENSITY_XXHIGH;
	}

	/**
	 * The app's string resource named after the text ("Where are you" → where_are_you), or the text
	 * itself when there is none.
	 */
	public static String getLocalizeString(Context context, String text) {
		// Runs of characters other than a-z and 0-9 become one underscore, so punctuation at the
		// end gives a trailing underscore; for example, Sign-in now! gives sign_in_now_.
		String name = text.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "_");
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		// getIdentifier returns 0 when no such string resource exists.
		return id == 0 ? text : context.getString(id);
	}

	public static int getScreenWidthInPixels(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeightInPixels(Activity activity) {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

	public static String getValidUrl(String url) {
		if (StringUtils.isBlank(url) || url.matches("(?i)^[a-z][a-z0-9+.-]*://.*")) {
			return url;
		}
		return "http://" + url.trim();
	}

	/**
	 * Asks the image server for the picture at the screen's width.
	 */
	public static String formatFullScaleImageSizeUrl(String url, Context context) {
		// Picks & when a query is already present; for example, a URL ending in ?id=3 on a
		// 1080-pixel-wide screen gets &width=1080.
		return url + (url.contains("?") ? "&" : "?") + "width=" + context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * A file Uri for a content Uri: the media file's path, or else a copy in the cache directory.
	 * Null when neither can be had.
	 */
	public static Uri getRealPathFromURI(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(contentUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			// The media path is used only when the column is non-null and the file exists;
			// otherwise the stream copy below is tried.
			if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null && new File(cursor.getString(0)).exists()) {
				return Uri.fromFile(new File(cursor.getString(0)));
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "No media path for " + contentUri, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		try {
			InputStream in = context.getContentResolver().openInputStream(contentUri);
			if (in == null) {
				return null;
			}
			// A time-based name, so each pick writes its own file in the cache dir.
			File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
			copy(in, file);
			return Uri.fromFile(file);
		} catch (IOException e) {
			Log.e(TAG, "Can't copy " + contentUri, e);
			return null;
		}
	}

	/**
	 * Reads in 8 KB chunks until read returns end of stream, then closes both streams. The
	 * caller's input stream is closed here.
	 */
	static void copy(InputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) > 0) {
			out.write(buffer, 0, read);
		}
		out.close();
		in.close();
	}
}

/*
 * Application object holding process-wide services. It starts server access, image loading and
 * connectivity listeners in onCreate, and exposes them through a static instance. initialize
 * configures server calls from StateManager; logout runs it again after wiping state, so the
 * server layer falls back to the bundled app key without credentials. An activity lifecycle
 * counter tracks whether any screen is started, and the static session flag makes analytics record
 * one start and one end per foreground change.
 */
package me.welretor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.squareup.picasso.Picasso;

import dagger.ObjectGraph;

import java.util.Properties;
import java.util.concurrent.Executors;

import me.welretor.activity.BaseFragmentActivity;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.analytics.DDTracker;
import me.welretor.api.ApiDoNotCallManager;
import me.welretor.api.ServerApi;
import me.welretor.api.model.Admin;
import me.welretor.api.model.v2.User;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.ibeacon.BeaconService;
import me.welretor.provider.DDProvider;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.LogUtils;
import me.welretor.util.offline.BluetoothConnectivityManager;
import me.welretor.util.offline.CacheBoundService;
import me.welretor.util.offline.LeadTaskQueueHelper;
import me.welretor.util.offline.NetworkConnectivityManager;

public class WelreTorApplication extends Application {
	private static final String TAG = LogUtils.getTag(WelreTorApplication.class);
	private static final String FACEBOOK = "facebook";
	private static final String TWITTER = "twitter";
	private static final String LINKEDIN = "linkedin";
	/**
	 * Passed to requestLocationUpdates as the minimum time in milliseconds and the minimum
	 * distance in metres between updates.
	 */
	private static final long LOCATOR_MIN_TIME = 60 * 1000;
	private static final float LOCATOR_MIN_DISTANCE = 50;

	public static Resources resources;
	private static WelreTorApplication sInstance;
	/**
	 * True while no analytics session is open, so the next return to the foreground starts one.
	 */
	private static boolean sInBackground;

	private ObjectGraph mObjectGraph;
	/**
	 * Set by callers before initialize. It stays set until they clear it, so every later
	 * initialize refreshes the cache too.
	 */
	private boolean mEventChanged;
	/**
	 * Started minus stopped activities; a value above zero means some screen is started.
	 */
	private int mStartedActivities;
	private NetworkConnectivityManager mConnectivityManager;
	private LeadTaskQueueHelper mLeadTaskQueue;
	private ApiDoNotCallManager mApiDoNotCallManager;
	private Location mLastKnownLocation;

	private final LocationListener mLocator = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			mLastKnownLocation = location;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public static WelreTorApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		// Set before anything else, so code reached during startup can use getInstance and
		// resources.
		sInstance = this;
		resources = getResources();
		super.onCreate();

		mObjectGraph = ObjectGraph.create(new AppModule(), new ApiModule());
		mApiDoNotCallManager = new ApiDoNotCallManager();
		registerActivityLifecycleCallbacks(new ForegroundCounter());
		// A signed-in user starting the app begins a new analytics session on the first screen.
		sInBackground = StateManager.isLoggedIn(this);

		initialize();
		// Image loading gets a pool of three threads instead of Picasso's default executor.
		Picasso.setSingletonInstance(new Picasso.Builder(this).executor(Executors.newFixedThreadPool(3)).build());

		mConnectivityManager = new NetworkConnectivityManager();
		mConnectivityManager.startListening(this);
		// getDefaultAdapter returns null on devices without Bluetooth, so that listener starts
		// only when there is an adapter.
		if (BluetoothAdapter.getDefaultAdapter() != null) {
			new BluetoothConnectivityManager().startListening(this);
		}
	}

	public ObjectGraph getObjectGraph() {
		return mObjectGraph;
	}

	/**
	 * Points the server calls at the configured server with the current event's key and the
	 * signed-in user's credentials.
	 */
	public void initialize() {
		Properties properties = new Properties();
		properties.setProperty("baseUrl", System.getProperty("api_base_url", getString(R.string.api_base_url)));
		Admin event = StateManager.getCurrentEvent(this);
		// With no event chosen, the bundled app_key is used, as after logout.
		String appKey = event != null ? event.getId() : getString(R.string.app_key);
		ServerApi.initialize(properties, appKey, getResources().getBoolean(R.bool.sso_enabled));
		// Only a logged-in state sets credentials; logout resets them before calling this.
		if (StateManager.isLoggedIn(this)) {
			ServerApi.setUserCredentials(StateManager.getUserId(this), StateManager.getPasswordToken(this));
		}
		if (mEventChanged) {
			UserContextCacheImpl.getInstance().refreshCache();
		}
	}

	public void setEventChanged(boolean eventChanged) {
		mEventChanged = eventChanged;
	}

	public void setLoggedIn(Context context, User user, String passwordToken) {
		StateManager.updateUser(context, user, passwordToken);
		// State is stored first, then the server layer is updated, so the stored user and the
		// credentials in use agree.
		ServerApi.setUserCredentials(user.getId(), passwordToken);
	}

	/**
	 * Forgets the account and its event data and closes the app's screens that are in the
	 * background. Called with true when the server ended the session; may run on any thread.
	 */
	public synchronized void setLoggedOut(boolean sessionExpired) {
		Log.i(TAG, sessionExpired ? "Session expired, logging out" : "Logging out");
		if (ServerApi.getProvider() != null) {
			ServerApi.resetUserCredentials();
		}
		stopService(new Intent(this, BeaconService.class));
		stopService(new Intent(this, CacheBoundService.class));
		// Dropped so that provideLeadTaskQueue builds a fresh queue for the next account. Both
		// methods are synchronized, so no caller gets the old queue mid-logout.
		mLeadTaskQueue = null;
		// Asks AgendaAlarmService to remove every armed reminder.
		startService(new Intent(this, AgendaAlarmService.class).setAction("CANCEL"));
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
		getContentResolver().delete(DDProvider.EventUpdater.CONTENT_URI, null, null);
		// false drops the global user and the user name as well.
		StateManager.clearSharedPref(this, false);
		CloudConfigFileManager.clear(this);
		// Runs after the state is gone, so the server layer is reset to the bundled app key with
		// no credentials.
		initialize();
		sendBroadcast(new Intent(BaseFragmentActivity.SUICIDE_ACTION));
	}

	public void updateUser(User user) {
		// Keeps the stored password token, so only the user object changes.
		StateManager.updateUser(this, user, StateManager.getPasswordToken(this));
	}

	public boolean isToPushToFacebook() {
		return StateManager.isPushTo(this, FACEBOOK);
	}

	public void setPushToFacebook(boolean push) {
		StateManager.setPushTo(this, FACEBOOK, push);
	}

	public boolean isToPushToTwitter() {
		return StateManager.isPushTo(this, TWITTER);
	}

	public void setPushToTwitter(boolean push) {
		StateManager.setPushTo(this, TWITTER, push);
	}

	public boolean isPushToLinkedIn() {
		return StateManager.isPushTo(this, LINKEDIN);
	}

	public void setPushToLinkedIn(boolean push) {
		StateManager.setPushTo(this, LINKEDIN, push);
	}

	public NetworkConnectivityManager getConnectivityManager() {
		return mConnectivityManager;
	}

	public synchronized LeadTaskQueueHelper provideLeadTaskQueue() {
		if (mLeadTaskQueue == null) {
			mLeadTaskQueue = new LeadTaskQueueHelper(this);
		}
		return mLeadTaskQueue;
	}

	public ApiDoNotCallManager getApiDoNotCallManager() {
		return mApiDoNotCallManager;
	}

	public boolean checkNetworkService() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// False when there is no active network or the active one is still connecting.
		return info != null && info.isConnected();
	}

	/**
	 * Keeps the last known location current while a screen needs it. Without the location
	 * permission it is asked for and nothing is tracked.
	 */
	public void activateLocator(Activity activity, LocationListener listener) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// Uses request code 0. The permission answer goes to the activity, and nothing is
			// tracked until this method is called again after the permission is granted.
			activity.requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 0);
			return;
		}
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		try {
			for (String provider : locationManager.getProviders(true)) {
				Location last = locationManager.getLastKnownLocation(provider);
				// Keeps whichever cached fix is newest across providers, so the value is usable
				// before the first update arrives.
				if (last != null && (mLastKnownLocation == null || last.getTime() > mLastKnownLocation.getTime())) {
					mLastKnownLocation = last;
				}
				// All enabled providers report to the same mLocator, which overwrites
				// mLastKnownLocation with each update whatever its provider.
				locationManager.requestLocationUpdates(provider, LOCATOR_MIN_TIME, LOCATOR_MIN_DISTANCE, mLocator);
			}
		} catch (SecurityException e) {
			Log.w(TAG, "No location permission", e);
		}
	}

	public void deactivateLocator() {
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(mLocator);
	}

	public Location getLastKnownLocation() {
		return mLastKnownLocation;
	}

	public boolean isInForeground() {
		return mStartedActivities > 0;
	}

	public static void onAppInBackground() {
		// The flag makes repeated calls end the analytics session only once.
		if (!sInBackground) {
			sInBackground = true;
			DDTracker.getInstance().trackEndSession();
		}
	}

	public static void onAppReturnedToForeground() {
		// Likewise, only the first return to the foreground opens a new session.
		if (sInBackground) {
			sInBackground = false;
			DDTracker.getInstance().trackStartSession();
		}
	}

	private class ForegroundCounter implements ActivityLifecycleCallbacks {
		@Override
		public void onActivityStarted(Activity activity) {
			// Counts starts rather than resumes. When switching between two app screens, the next
			// screen starts before the previous one stops, so the count never drops to zero.
			mStartedActivities++;
		}

		@Override
		public void onActivityStopped(Activity activity) {
			mStartedActivities--;
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}

/*
 * Adjusts Robolectric's host in three places, each installed on its own. The application subclass
 * is named in @Config. The two shadows are listed in @Config's shadows and replace methods through
 * @Implements and @Implementation. InstalledApplication grants every permission that its manifest
 * requests before the app's own startup runs. The ResultReceiver shadow moves delivery onto the
 * receiver's Handler. The ContentResolver shadow extends Robolectric's exact-URI notification to
 * observers registered on URIs below the changed one.
 */
package runner;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

import me.welretor.WelreTorApplication;

/**
 * Points where Robolectric's host behaves otherwise than Android's and the app relies on
 * Android's: used by the start runner and the tests.
 */
public class HostShadows {

	/** Android grants an installed app the permissions that it asks for before it starts (the user has allowed them). */
	public static class InstalledApplication extends WelreTorApplication {
		@Override
		public void onCreate() {
			// The grant comes before super.onCreate, so the app's own startup already holds the
			// permissions. The app's own package is what is looked up; if that lookup fails, the
			// start ends with an IllegalStateException.
			try {
				shadowOf(this).grantPermissions(getPackageManager().getPackageInfo(getPackageName(),
						PackageManager.GET_PERMISSIONS).requestedPermissions);
			} catch (PackageManager.NameNotFoundException e) {
				throw new IllegalStateException(e);
			}
			super.onCreate();
		}
	}

	/** Android delivers a ResultReceiver's result on its Handler, not on the sender's thread. */
	@Implements(ResultReceiver.class)
	public static class ShadowPostingResultReceiver {
		/**
		 * Robolectric injects the real ResultReceiver that this shadow stands beside.
		 */
		@RealObject
		private ResultReceiver mReceiver;

		@Implementation
		protected void send(final int resultCode, final Bundle resultData) {
			// The private mHandler field is read by reflection. It is null when the receiver was
			// built without a Handler, and then the result is delivered at once on the sender's
			// thread.
			Handler handler = ReflectionHelpers.getField(mReceiver, "mHandler");
			// onReceiveResult is protected, so it is called by reflection with its exact parameter
			// types.
			Runnable deliver = () -> ReflectionHelpers.callInstanceMethod(mReceiver, "onReceiveResult",
					ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
			if (handler != null) {
				handler.post(deliver);
			} else {
				deliver.run();
			}
		}
	}

	/** Android's notifyChange(uri) also reaches the observers registered on URIs below uri. */
	@Implements(ContentResolver.class)
	public static class ShadowDescendantNotifyingContentResolver extends ShadowContentResolver {

		@Override
		@Implementation
		protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
			// The superclass first notifies the observers registered on exactly this URI; the loop
			// below adds those registered further down.
			super.notifyChange(uri, observer, flags);
			String parent = uri.toString() + "/";
			// Reads Robolectric's static list of registrations and the uri and observer fields of
			// each entry by name.
			List<Object> entries = ReflectionHelpers.getStaticField(ShadowContentResolver.class, "contentObservers");
			for (Object entry : entries) {
				Uri registered = ReflectionHelpers.getField(entry, "uri");
				ContentObserver registeredObserver = ReflectionHelpers.getField(entry, "observer");
				// The observer that made the change is skipped unless it asks for self
				// notifications. The others are called with selfChange false and the changed URI.
				if (registered.toString().startsWith(parent)
						&& (registeredObserver != observer || observer.deliverSelfNotifications())) {
					registeredObserver.dispatchChange(false, uri);
				}
			}
		}
	}
}

/*
 * Base for Robolectric tests that drive the real app against an EventServer started once per test
 * class on a free port. Before each test it clears static singletons and credentials, installs the
 * content providers and sets touch mode. After each test it waits for running server calls and
 * replaces the image loader. Tests call signIn and sync to reach a synced state, and settle or
 * waitFor to let the main looper and started services do their work, since Robolectric runs no
 * service on its own.
 */
package me.welretor;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import eventserver.EventServer;
import runner.HostShadows;
import me.welretor.action.ApiCaller;
import me.welretor.analytics.DDTracker;
import me.welretor.api.ServerApi;
import me.welretor.api.model.Admin;
import me.welretor.api.model.v2.User;
import me.welretor.api.model.v2.services.DataDumpFetcher;
import me.welretor.api.model.v2.services.UserDumpFetcher;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.ui.SyncStatusUpdaterFragment;

/**
 * Runs the app under Robolectric against a fresh stand-in event server for each test class, and
 * plays the system's part: the services the app starts, its background work and the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.ShadowPostingResultReceiver.class,
		HostShadows.ShadowDescendantNotifyingContentResolver.class })
public abstract class AppTestCase {

	protected static EventServer sServer;

	@BeforeClass
	public static void startServer() {
		// Port 0 lets the system choose a free port, which getPort then reports for the base URL.
		sServer = EventServer.start(0);
		System.setProperty("api_base_url", "http://127.0.0.1:" + sServer.getPort() + "/");
	}

	@AfterClass
	public static void stopServer() {
		sServer.stop();
	}

	/** Forgets the static state an earlier test left: its server's credentials and singletons bound to its application. */
	@Before
	public void forgetEarlierTests() throws Exception {
		ServerApi.resetUserCredentials();
		for (Class<?> type : new Class<?>[] {UserContextCacheImpl.class, EventConfigManager.class, DDTracker.class}) {
			for (Field field : type.getDeclaredFields()) {
				// Clears every static field whose type can hold an instance of the class, such as
				// a static instance of it, so the next access builds a new one for this test's
				// application. Fields of other types are left alone.
				if (Modifier.isStatic(field.getModifiers()) && field.getType().isAssignableFrom(type)) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	/**
	 * Installs the app's content providers for this test's application, as Android does when the process starts.
	 * Robolectric would make each at its first query, and a loader still running from the previous test could then
	 * bind it to that test's application (its user, its database).
	 */
	@Before
	public void installProviders() throws Exception {
		for (ProviderInfo provider : app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
			// Each provider gets its ProviderInfo from the manifest, as it would when the process
			// starts.
			Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
		}
	}

	/** Lets the server calls still running end, so that their results can't reach the next test's application. */
	@After
	public void endServerCalls() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// The prefix also matches nested and anonymous classes of ApiCaller. Each thread gets
			// up to 20 seconds.
			if (thread.getClass().getName().startsWith(ApiCaller.class.getName())) {
				thread.join(20000);
			}
		}
	}

	/** The next test's application sets up its image loader as the app's process does when it starts. */
	@After
	public void forgetImageLoader() {
		Picasso picasso = Picasso.with(app());
		// Picasso will not shut down the instance that is still its singleton, so the field is
		// cleared before shutdown.
		ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
		picasso.shutdown();
	}

	/** As on a phone, the screen is in touch mode, so a list selects no row of its own. */
	@Before
	public void touchMode() {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	protected WelreTorApplication app() {
		return (WelreTorApplication) RuntimeEnvironment.getApplication();
	}

	/** Signs in and links to the event as the event picker does, then syncs the event's data and the user's. */
	protected User signIn(String email, String password, String eventId) throws Exception {
		WelreTorApplication app = app();
		StateManager.keepInstallId(app, "test-install");
		StateManager.setGlobalUser(app, ServerApi.authenticateV2(email, password, "test-install").get(0));
		Admin event = null;
		// The last application whose id matches becomes the current event; it stays null if none
		// matches.
		for (Admin candidate : ServerApi.listApplicationsV2()) {
			if (candidate.getId().equals(eventId)) {
				event = candidate;
			}
		}
		List<User> users = ServerApi.linkUser(eventId);
		// The first linked user is the one signed in.
		User user = users.get(0);
		StateManager.clearSharedPref(app, true);
		StateManager.setCurrentEvent(app, event);
		StateManager.keepPasswordToken(app, user.getPasswordToken());
		app.setLoggedIn(app, user, user.getPasswordToken());
		// The event-changed flag is raised only for this one initialize call.
		app.setEventChanged(true);
		app.initialize();
		app.setEventChanged(false);
		sync(true);
		return user;
	}

	/** Runs the data dump (when asked) and the user dump through DDService, as the app starts them. */
	protected void sync(boolean dataDump) throws Exception {
		// An array, so the callback can set the flag. It is reset between the two dumps, so the
		// second wait sees the user dump's own success.
		final boolean[] done = new boolean[1];
		SyncStatusUpdaterFragment.OnFinishedCallback callback = new SyncStatusUpdaterFragment.OnFinishedCallback() {
			@Override
			public void onSuccess(Bundle resultData) {
				done[0] = true;
			}

			@Override
			public void onRunning() {
			}

			@Override
			public void onError(Bundle resultData) {
				throw new AssertionError("sync failed: " + resultData);
			}
		};
		if (dataDump) {
			DataDumpFetcher.fetchDump(callback);
			waitFor(() -> done[0]);
			done[0] = false;
		}
		UserDumpFetcher.fetchDump(callback);
		waitFor(() -> done[0]);
	}

	/** Runs the started services, background work and main looper until the condition holds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked before each turn, so one that is already true returns at once.
		// Otherwise the wait fails after 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			settle();
			// The pause lets threads outside the looper, such as server calls, make progress
			// between turns.
			Thread.sleep(20);
		}
	}

	/** Drags the list up with a finger until it can scroll no further, as a user reaching its end does. */
	protected void scrollToEnd(final AbsListView list) throws Exception {
		waitFor(() -> {
			long t = SystemClock.uptimeMillis();
			float x = list.getWidth() / 2f;
			float bottom = list.getHeight() - 1;
			// Each round drags from the bottom row of pixels to the top in three moves 50 ms
			// apart. waitFor then settles, so rows loaded at the end appear before the next round.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, bottom / 2, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, 0, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, 0, 0));
			// canScrollList(1) asks whether the list can scroll further down.
			return !list.canScrollList(1);
		});
	}

	/** One turn of the system: the main looper (with its clock) and the services started so far. */
	protected void settle() {
		// idleFor advances the main looper's clock by 50 ms and runs whatever falls due, so
		// delayed posts also run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Intent intent;
		// The queue is drained in a loop, so services started by other services during this turn
		// run too.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			startService(intent);
		}
	}

	/** Runs one started service: an IntentService handles the intent at once, on this thread. */
	protected Service startService(Intent intent) {
		try {
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			if (IntentService.class.isAssignableFrom(type)) {
				return Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent().get();
			}
			ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
			// Other services get one onStartCommand with flags 0 and start id 1.
			return controller.startCommand(0, 1).get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The shown TextView at or under the view whose text is the given text, or null. */
	protected static TextView findText(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		// Searches depth first, so the first match in child order wins. isShown requires the view
		// and all its ancestors to be visible.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = findText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the shown text under root as a finger would: the nearest view that handles clicks gets it. */
	protected static void tap(View root, String text) {
		View view = findText(root, text);
		// The text must be shown under root. The click goes to the nearest ancestor with a
		// listener, as it would for a label inside a clickable row.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** Taps the preference with the key in a settings screen, as a tap on its row does (also when it is scrolled out of sight). */
	protected void clickPreference(android.preference.PreferenceActivity activity, String key) {
		settle();
		android.widget.ListAdapter rows = activity.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// Rows are matched to the Preference by identity, and onItemClick is called by
			// position, so the row need not be laid out.
			if (rows.getItem(i) == activity.findPreference(key)) {
				activity.getPreferenceScreen().onItemClick(null, null, i, 0);
			}
		}
	}
}

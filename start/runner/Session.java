/*
 * Runs the app under Robolectric from a script of steps and plays the Android system around it.
 * run() first sets up the device and launches the launcher activity. For each step it then calls
 * step() and show(). Every step except account and wait ends in settle(), which keeps advancing
 * the main looper and handing over what the app asked of the system: started or finished
 * activities go to manageActivities and launch, started and stopped services to runServices, due
 * alarms to fireAlarms and web view loads to loadPages. mStack, whose last entry is the shown
 * activity, is read by almost every method, and roots() and find() search the windows over that
 * entry. An intent that leaves the app goes to leave(); if it asks for a result, it waits in
 * mRequester until pick answers it.
 */
package runner;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import me.welretor.ibeacon.BeaconService;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.StartRMData;

import org.apache.commons.lang.StringEscapeUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the device's and the system's part for the app, and no more: an activity stack that starts
 * what the app starts and hands results back, the services the app starts, the alarms that fall due,
 * the push service, the beacon radio, the network, the notification shade, the device's accounts and its clock.
 * Steps, one a line: tap &lt;id-name|text|content description|a link's text&gt; (a drop-down opens) ·
 * type &lt;id-name&gt; &lt;text&gt; · back · menu &lt;id-name|title|home&gt; · scan &lt;code&gt; (what the camera
 * reads) · swipe left|right|down (a finger's drag) · pick (the camera, gallery or crop app answers the
 * request for an image) · wait [seconds] · push &lt;json&gt; · beacon &lt;major&gt; &lt;minor&gt;|off ·
 * notification &lt;title|text&gt; · later &lt;hours&gt; · network off|on · account &lt;e-mail&gt; (the first
 * lines, before the launcher starts). After each step it prints the current activity, the texts on its screen and the
 * notifications posted since, and saves a PNG of the screen; what leaves the app is printed as the
 * other app gets it. It plays the web views too: a page that the app loads is fetched from this machine
 * and printed with the screen's texts, and tap and type also reach a page's links, buttons and fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = HostShadows.InstalledApplication.class, shadows = { HostShadows.ShadowPostingResultReceiver.class,
		HostShadows.ShadowDescendantNotifyingContentResolver.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Session {

	// One activity on the stack: its controller and the request code it was started with, or -1
	// when no result goes back to the activity below.
	private static class Entry {
		final ActivityController<? extends Activity> controller;
		final int requestCode;

		Entry(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	/** What a web view shows: its page's address, the HTML and what has been typed into its form. */
	private static class Page {
		final String url;
		final String html;
		/**
		 * Values typed into the page's inputs, keyed by input name. They override the inputs'
		 * value attributes until a new Page replaces this one.
		 */
		final Map<String, String> typed = new HashMap<>();

		Page(String url, String html) {
			this.url = url;
			this.html = html;
		}
	}

	// All three patterns ignore case and let dot cross line breaks. Their lazy bodies end each
	// match at the first closing tag.
	private static final Pattern FORM = Pattern.compile("(?is)<form\\b([^>]*)>(.*?)</form>");
	private static final Pattern INPUT = Pattern.compile("(?is)<input\\b[^>]*>");
	private static final Pattern LINK = Pattern.compile("(?is)<a\\b([^>]*)>(.*?)</a>");

	// Bottom activity first, shown activity last. top() and roots() read the last entry, and an
	// empty stack means the app has closed.
	private final List<Entry> mStack = new ArrayList<>();
	// Long-lived services keyed by class name, so a second start reaches the same instance. A stop
	// removes the service from the map and destroys it.
	private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
	private Application mApp;
	// The toast text printed last, so one toast is printed once and not again after each later
	// step.
	private String mLastToast;
	// Number of the last saved screen image; the next PNG takes the following number.
	private int mScreen;
	// The notifications that were active at the last look. New ones are told apart by comparing
	// against these objects.
	private final List<Notification> mNotifications = new ArrayList<>();
	private final List<Beacon> mBeacons = new ArrayList<>();
	// Monitored regions, each with whether the last scan cycle found a beacon inside. A newly
	// added region starts as outside.
	private final Map<Region, Boolean> mMonitored = new HashMap<>();
	private final Set<Region> mRanged = new HashSet<>();
	// Handler on the main looper. It takes the beacon library's messages to its scanning service
	// and runs the scan cycles.
	private Handler mRadio;
	// A single Runnable instance, so hasCallbacks can tell whether a cycle is already due.
	private final Runnable mScanCycle = this::scanCycle;
	// Delay between scan cycles. Each monitor or range request replaces it with that request's
	// scan period plus its between-scan period.
	private long mScanPeriod = BeaconManager.DEFAULT_FOREGROUND_SCAN_PERIOD;
	// Milliseconds by which later steps have moved the clock on. fireAlarms adds them to the wall
	// clock when it decides what is due.
	private long mLater;
	// The activity that asked another app for a result, kept together with the intent it sent
	// (mRequest), until pick answers the request.
	private Entry mRequester;
	private Intent mRequest;
	// For each web view: slot 0 holds the last loaded URL already handled, and slot 1 the last
	// loadDataWithBaseURL record already handled.
	private final Map<WebView, Object[]> mWebLoads = new HashMap<>();
	private final Map<WebView, Page> mPages = new HashMap<>();
	// The active network as it was before the first network step, so that network on can restore
	// it.
	private NetworkInfo mNetwork;
	// The proxy selector in place when the session was built; network on puts it back.
	private final ProxySelector mProxies = ProxySelector.getDefault();

	/** The phone without a network: each connection that the app opens is refused (by a proxy on a port that takes none). */
	private final ProxySelector mNoNetwork = new ProxySelector() {
		@Override
		public List<Proxy> select(URI uri) {
			return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)));
		}

		@Override
		public void connectFailed(URI uri, SocketAddress address, IOException e) {
		}
	};

	// The whole session is one JUnit test, so Robolectric's runner builds the app and installs the
	// shadows named in @Config before it starts.
	@Test
	public void run() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		// start.steps names a file of steps. The default "-" reads the steps from standard input
		// instead.
		String steps = System.getProperty("start.steps", "-");
		BufferedReader in = new BufferedReader("-".equals(steps)
				? new InputStreamReader(System.in) : new FileReader(steps));
		// The device is prepared, and the leading account lines are run, before the launcher
		// starts, so the app finds those accounts from its first screen.
		device(in);
		Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
		// Request code -1: the launcher is not started for a result.
		launch(launch, -1);
		settle(2);
		show("start");
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			// A step that throws a RuntimeException is printed with "!" and the session goes on;
			// the screen is still shown as it now is. A checked exception ends the run.
			try {
				step(line);
			} catch (RuntimeException e) {
				System.out.println("! " + e);
			}
			show(line);
			// The stack becomes empty once the last activity finishes, for example after back on
			// the first screen; no later step could act on anything.
			if (mStack.isEmpty()) {
				System.out.println("the app has closed");
				break;
			}
		}
	}

	private void step(String line) throws Exception {
		// Splits at the first run of whitespace into the step's name and the rest, which keeps its
		// inner spaces. For example, "tap Sign in" gives "tap" and "Sign in".
		String[] words = line.split("\\s+", 2);
		String arg = words.length > 1 ? words[1] : "";
		switch (words[0]) {
			case "tap":
				// A link or button of that text on a shown web page wins over native views.
				if (tapInPage(arg)) {
					break;
				}
				View view = find(arg);
				ClickableSpan link = link(view, arg);
				if (link != null) {
					tap((TextView) view, link);
					break;
				}
				// Climbs from the found view, often a label, to the nearest ancestor that handles
				// clicks. It stops below an AdapterView, whose rows take item clicks instead.
				while (!view.isClickable() && !view.hasOnClickListeners() && view.getParent() instanceof View
						&& !(view.getParent() instanceof AdapterView)) {
					view = (View) view.getParent();
				}
				// A view inside a Spinner opens the Spinner's drop-down.
				if (view.getParent() instanceof Spinner) {
					((Spinner) view.getParent()).performClick();
				} else if (!view.isClickable() && !view.hasOnClickListeners() && view.getParent() instanceof AdapterView) {
					// A row that handles no clicks itself is clicked through its list, so the
					// list's OnItemClickListener gets the row's position and id.
					AdapterView<?> list = (AdapterView<?>) view.getParent();
					int position = list.getPositionForView(view);
					list.performItemClick(view, position, list.getItemIdAtPosition(position));
				} else if (!view.isEnabled()) {
					// A disabled view is reported and left unclicked.
					System.out.println("(" + arg + " is disabled)");
				} else {
					view.performClick();
				}
				break;
			case "type":
				// type's argument splits once more: first the id name or input name, then the
				// text, which is empty when missing.
				String[] parts = arg.split("\\s+", 2);
				if (typeInPage(parts[0], parts.length > 1 ? parts[1] : "")) {
					break;
				}
				EditText field = (EditText) find(parts[0]);
				// Focus comes first, as from a finger. The old text is then cleared, so the new
				// text replaces it instead of adding to it.
				field.requestFocus();
				field.setText("");
				field.getText().append(parts.length > 1 ? parts[1] : "");
				break;
			case "back":
				// Back closes a showing dialog first. Otherwise the top activity gets the key as a
				// press: down, then up.
				Dialog dialog = dialog();
				if (dialog != null) {
					dialog.cancel();
				} else {
					top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				}
				break;
			case "menu":
				menu(arg);
				break;
			case "scan":
				// scan needs a top activity that is a ZBarScannerView.ResultHandler; on any other
				// screen the cast throws, and run prints the error.
				Result code = new Result();
				code.setContents(arg);
				((ZBarScannerView.ResultHandler) top()).handleResult(code);
				break;
			case "push":
				// Sent as the broadcast for a received push message, addressed to the app's
				// package by category, with the step's JSON in the notification extra.
				mApp.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(mApp.getPackageName())
						.putExtra("notification", arg));
				break;
			case "beacon":
				beacon(arg);
				break;
			case "notification":
				notification(arg);
				break;
			case "account":
				// Adds an account of type com.google with that e-mail to the device. Like wait, it
				// returns without the closing settle.
				shadowOf(AccountManager.get(mApp)).addAccount(new Account(arg, "com.google"));
				return;
			case "later":
				later(Double.parseDouble(arg));
				break;
			case "swipe":
				swipe(arg);
				break;
			case "pick":
				pick();
				break;
			case "network":
				network("on".equals(arg));
				break;
			case "wait":
				// wait settles for its own number of seconds, 2 when none is given, and so returns
				// instead of settling a second time.
				settle(arg.isEmpty() ? 2 : Double.parseDouble(arg));
				return;
			default:
				throw new IllegalArgumentException("unknown step: " + words[0]);
		}
		// Every other step gives the app two seconds to react before the screen is shown.
		settle(2);
	}

	/** Runs the main looper, background work, started services and due alarms for about the given time. */
	private void settle(double seconds) throws Exception {
		// The loop's length is measured in real time, while each pass runs the main looper through
		// 100 ms of its own clock.
		long end = System.nanoTime() + (long) (seconds * 1e9);
		// A do-while, so even settle(0) makes one full pass.
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The short real sleep lets the app's background threads finish work; the next pass
			// picks up what they posted.
			Thread.sleep(20);
			manageActivities();
			loadPages();
			runServices();
			fireAlarms();
		} while (System.nanoTime() < end);
		// A last idle runs whatever the passes posted, and the activity handling after it catches
		// any start or finish that this caused.
		shadowOf(Looper.getMainLooper()).idle();
		manageActivities();
	}

	private void manageActivities() {
		// Repeats until a pass neither starts nor finishes an activity, since a launch or a return
		// can itself start or finish another one.
		boolean changed = true;
		while (changed && !mStack.isEmpty()) {
			changed = false;
			ShadowActivity shadow = shadowOf(top());
			// A start for a result is recorded on the top activity. Any other start is taken from
			// the application's queue and launched with request code -1.
			ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
			if (started == null) {
				Intent intent = shadowOf(mApp).getNextStartedActivity();
				if (intent != null) {
					started = new ShadowActivity.IntentForResult(intent, -1, null);
				}
			} else {
				// The same start also sits in the application's queue; it is taken off there so it
				// is not launched a second time.
				shadowOf(mApp).getNextStartedActivity();
			}
			if (started != null) {
				launch(started.intent, started.requestCode);
				changed = true;
			}
			Activity top = top();
			// A finishing or destroyed top is popped. Its result is read before its controller
			// destroys it, and the result goes to the activity below only when a request code was
			// given (0 or more).
			if (top.isFinishing() || top.isDestroyed()) {
				Entry done = mStack.remove(mStack.size() - 1);
				int resultCode = shadowOf(top).getResultCode();
				Intent data = shadowOf(top).getResultIntent();
				if (!top.isDestroyed()) {
					done.controller.pause().stop().destroy();
				}
				if (!mStack.isEmpty()) {
					Entry below = mStack.get(mStack.size() - 1);
					if (done.requestCode >= 0) {
						shadowOf(below.controller.get()).callOnActivityResult(done.requestCode, resultCode, data);
					}
					// The activity below comes back through restart, start and resume, and becomes
					// visible again.
					below.controller.restart().start().resume().visible();
					// The screen that comes back is drawn again, which ends the animations that it left running (a closing drawer).
					View decor = below.controller.get().getWindow().getDecorView();
					// The bitmap is at least 1×1, because createBitmap rejects a zero size, as for
					// a window that has not been laid out yet.
					decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
					shadowOf(Looper.getMainLooper()).idle();
				}
				changed = true;
			}
		}
	}

	private void launch(Intent intent, int requestCode) {
		// An implicit intent is resolved first. One that no activity of this app handles leaves
		// the app and is printed by leave instead.
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = mApp.getPackageManager().resolveActivity(intent, 0);
			if (info == null || !mApp.getPackageName().equals(info.activityInfo.packageName)) {
				leave(intent, requestCode);
				return;
			}
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
		Class<? extends Activity> type;
		try {
			// A class that cannot be loaded is reported, and the stack is left as it was.
			type = Class.forName(component.getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			System.out.println("(no such activity: " + component.getClassName() + ")");
			return;
		}
		int flags = intent.getFlags();
		// The top before this launch. Clearing below may destroy it, so the checks further down
		// test whether it is still on top.
		Entry resumed = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
		// CLEAR_TASK empties the whole stack. CLEAR_TOP pops down to, and including, the nearest
		// activity of the same class, so a new instance is created. For example, with A B C on the
		// stack, C starting B with CLEAR_TOP leaves A and then a new B.
		if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			while (!mStack.isEmpty()) {
				destroyTop(resumed);
			}
		} else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = mStack.size() - 1; i >= 0; i--) {
				if (mStack.get(i).controller.get().getClass() == type) {
					while (mStack.size() > i) {
						destroyTop(resumed);
					}
					break;
				}
			}
		}
		// The old top is paused before the new activity is created and stopped after the new one
		// is resumed. An old top that the clearing removed was already handled by destroyTop.
		if (!mStack.isEmpty() && mStack.get(mStack.size() - 1) == resumed) {
			mStack.get(mStack.size() - 1).controller.pause();
		}
		// setup() creates, starts and resumes the new activity; window focus and app visibility
		// then follow, as when its window reaches the screen.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
		// dispatchAppVisibility is not public, so it is called by reflection on the window's
		// ViewRootImpl.
		ReflectionHelpers.callInstanceMethod(controller.get().getWindow().getDecorView().getViewRootImpl(),
				"dispatchAppVisibility", ClassParameter.from(boolean.class, true));
		if (!mStack.isEmpty() && mStack.get(mStack.size() - 1) == resumed) {
			mStack.get(mStack.size() - 1).controller.stop();
		}
		mStack.add(new Entry(controller, requestCode));
	}

	private void runServices() {
		Intent intent;
		// Each start reaches the service's controller as onStartCommand. An intent with no
		// component, or naming a class that cannot be loaded, is dropped.
		while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
			ServiceController<? extends Service> controller = service(intent.getComponent());
			if (controller != null) {
				// Every start passes flags 0 and start id 1.
				controller.withIntent(intent).startCommand(0, 1);
			}
		}
		while ((intent = shadowOf(mApp).getNextStoppedService()) != null) {
			// A stop destroys only a service held in mServices; an IntentService is never held
			// there.
			ServiceController<? extends Service> controller = mServices.remove(intent.getComponent().getClassName());
			if (controller != null) {
				controller.destroy();
			}
		}
	}

	private ServiceController<? extends Service> service(ComponentName component) {
		if (component == null) {
			return null;
		}
		ServiceController<? extends Service> controller = mServices.get(component.getClassName());
		if (controller == null) {
			try {
				Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
				controller = Robolectric.buildService(type).create();
			} catch (ClassNotFoundException e) {
				return null;
			}
			// An IntentService subclass is not kept, so each start creates a new instance that
			// handles only that intent.
			if (!IntentService.class.isAssignableFrom(controller.get().getClass())) {
				mServices.put(component.getClassName(), controller);
			}
		}
		return controller;
	}

	private void fireAlarms() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// An alarm is due when its trigger time is no later than now plus the time that later
			// steps added. For example, after later 2, an alarm set 90 minutes ahead fires.
			if (alarm.getTriggerAtMs() <= System.currentTimeMillis() + mLater) {
				alarms.fireAlarm(alarm);
			}
		}
	}

	/** Removes the top activity as a launch that clears it does: only the resumed one is paused and stopped first. */
	private void destroyTop(Entry resumed) {
		Entry top = mStack.remove(mStack.size() - 1);
		// The activities beneath were paused and stopped when they were covered, so they are only
		// destroyed here.
		if (top == resumed) {
			top.controller.pause().stop();
		}
		top.controller.destroy();
	}

	/**
	 * The phone as the app finds it: Bluetooth LE on, the beacon library's scanning service there to bind
	 * (played by mRadio), and the accounts that the steps' first lines add.
	 */
	private void device(BufferedReader in) throws Exception {
		shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// The adapter reports itself on, and the package manager reports Bluetooth LE, so the
		// beacon library finds a usable radio.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
		// Messages that the app sends to the library's scanning service arrive at scanRequest on
		// the main looper.
		mRadio = new Handler(Looper.getMainLooper(), this::scanRequest);
		// Binding to the library's BeaconService returns mRadio's Messenger binder, so the library
		// talks to this class instead of a real scanner.
		shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, org.altbeacon.beacon.service.BeaconService.class),
				new Messenger(mRadio).getBinder());
		String line;
		// A mark is set before each line, so reset returns to the start of the first line that is
		// not blank, a comment or an account line, and run reads its steps from there. The mark
		// allows reading up to 1 << 16 characters ahead.
		in.mark(1 << 16);
		// ready() stops at input not yet available on standard input, so the launcher is not held
		// back waiting for more lines.
		while (in.ready() && (line = in.readLine()) != null
				&& (line.trim().isEmpty() || line.trim().startsWith("#") || line.trim().startsWith("account "))) {
			if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
				step(line.trim());
				System.out.println("> " + line.trim());
			}
			in.mark(1 << 16);
		}
		in.reset();
	}

	/** The radio sees a beacon of the app's UUID from now on (off: none any more). */
	private void beacon(String arg) {
		if ("off".equals(arg)) {
			mBeacons.clear();
			return;
		}
		// Major and minor are taken as given, for example "beacon 1 7". A missing minor throws,
		// and run prints the error.
		String[] ids = arg.split("\\s+");
		// Id1 is the UUID constant of the app's BeaconService, read by reflection.
		mBeacons.add(new Beacon.Builder().setId1(ReflectionHelpers.getStaticField(BeaconService.class, "UUID"))
				.setId2(ids[0]).setId3(ids[1]).build());
		// The beacon is added either way; only the missing service is reported.
		if (!mServices.containsKey(BeaconService.class.getName())) {
			System.out.println("(the app's beacon service is not running)");
		}
	}

	/** The beacon library's scanning service takes the app's requests to monitor and range a region. */
	private boolean scanRequest(Message message) {
		// Only StartRMData requests change state. Any other message is consumed and ignored.
		if (message.obj instanceof StartRMData) {
			StartRMData data = (StartRMData) message.obj;
			Region region = data.getRegionData();
			// Every request resets the cycle delay to its scan period plus its between-scan
			// period.
			mScanPeriod = data.getScanPeriod() + data.getBetweenScanPeriod();
			if (message.what == org.altbeacon.beacon.service.BeaconService.MSG_START_MONITORING) {
				// A new monitored region is recorded as outside. The first cycle that finds a
				// beacon in it reports an entry; a cycle that finds none reports nothing.
				mMonitored.put(region, false);
			} else if (message.what == org.altbeacon.beacon.service.BeaconService.MSG_STOP_MONITORING) {
				mMonitored.remove(region);
			} else if (message.what == org.altbeacon.beacon.service.BeaconService.MSG_START_RANGING) {
				mRanged.add(region);
			} else if (message.what == org.altbeacon.beacon.service.BeaconService.MSG_STOP_RANGING) {
				mRanged.remove(region);
			}
			// A cycle is scheduled only when none is pending, so repeated requests never run
			// cycles side by side.
			if (!mRadio.hasCallbacks(mScanCycle)) {
				mRadio.postDelayed(mScanCycle, mScanPeriod);
			}
		}
		return true;
	}

	/**
	 * One scan cycle of the library while the app is bound to it: a monitored region entered or left,
	 * and the beacons in sight in each ranged region, handed to the app's notifiers.
	 */
	private void scanCycle() {
		BeaconManager manager = BeaconManager.getInstanceForApplication(mApp);
		// Once the app has no consumer bound, all regions are dropped and no further cycle is
		// scheduled.
		if (!manager.isAnyConsumerBound()) {
			mMonitored.clear();
			mRanged.clear();
			return;
		}
		for (Region region : new ArrayList<>(mMonitored.keySet())) {
			boolean inside = !inSight(region).isEmpty();
			// put returns the region's state from the last cycle, and only a change notifies. For
			// example, false then true gives INSIDE and didEnterRegion.
			if (mMonitored.put(region, inside) != inside) {
				for (MonitorNotifier notifier : manager.getMonitoringNotifiers()) {
					notifier.didDetermineStateForRegion(inside ? MonitorNotifier.INSIDE : MonitorNotifier.OUTSIDE, region);
					if (inside) {
						notifier.didEnterRegion(region);
					} else {
						notifier.didExitRegion(region);
					}
				}
			}
		}
		for (Region region : new ArrayList<>(mRanged)) {
			// Ranged regions are reported on every cycle, an empty list included.
			for (RangeNotifier notifier : manager.getRangingNotifiers()) {
				notifier.didRangeBeaconsInRegion(inSight(region), region);
			}
		}
		// The cycle reschedules itself while any region is monitored or ranged. Otherwise the next
		// request starts it again.
		if (!mMonitored.isEmpty() || !mRanged.isEmpty()) {
			mRadio.postDelayed(mScanCycle, mScanPeriod);
		}
	}

	private List<Beacon> inSight(Region region) {
		List<Beacon> beacons = new ArrayList<>();
		for (Beacon beacon : mBeacons) {
			// A beacon is in sight when it matches the region's identifiers.
			if (region.matchesBeacon(beacon)) {
				beacons.add(beacon);
			}
		}
		return beacons;
	}

	/** The notifications the app has posted since the last look, as the shade shows them. */
	private void printNotifications() {
		List<Notification> posted = new ArrayList<>();
		for (StatusBarNotification shown : ((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
			Notification notification = shown.getNotification();
			posted.add(notification);
			// A notification counts as new unless the same object was active at the last look, so
			// one posted again as a new object is printed again.
			if (!mNotifications.contains(notification)) {
				CharSequence text = text(notification);
				System.out.println("  notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
						+ (text != null ? " | " + text : ""));
			}
		}
		// The remembered set is replaced by the active notifications, so cancelled ones are
		// forgotten.
		mNotifications.clear();
		mNotifications.addAll(posted);
	}

	private static CharSequence text(Notification notification) {
		// Prefers the expanded text and falls back to the short text; null when the notification
		// has neither.
		CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
		return text != null ? text : notification.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	/** A tap on the notification with the title or text: the shade sends its content intent. */
	private void notification(String name) {
		NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification shown : manager.getActiveNotifications()) {
			Notification notification = shown.getNotification();
			// Title or text must match, ignoring case. The first match in the manager's order is
			// tapped.
			if (name.equalsIgnoreCase(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))
					|| name.equalsIgnoreCase(String.valueOf(text(notification)))) {
				// An auto-cancel notification is removed before its intent is sent.
				if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
					manager.cancel(shown.getTag(), shown.getId());
				}
				try {
					// Whatever the intent starts is handled in the settle that closes the step.
					notification.contentIntent.send();
				} catch (PendingIntent.CanceledException e) {
					throw new IllegalStateException(e);
				}
				return;
			}
		}
		// The exception reaches run, which prints it.
		throw new IllegalArgumentException("no notification " + name);
	}

	/** The phone left on for the hours: its clock moves on, minute by minute, and the alarms fall due. */
	private void later(double hours) throws Exception {
		// Advances in steps of a minute, the last one shorter. For example, later 0.05 is 180000
		// ms, three one-minute steps, and later 0.01 is 36000 ms, a single 36-second step.
		for (long left = (long) (hours * 3600000); left > 0; left -= 60000) {
			long minute = Math.min(left, 60000);
			// The looper's clock moves by the step, and mLater lets fireAlarms see the same
			// advance on the wall clock. Web pages are not loaded during these steps.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minute));
			mLater += minute;
			manageActivities();
			runServices();
			fireAlarms();
		}
	}

	/**
	 * The phone's network off or on: the app's connections fail or go through, ConnectivityManager reports
	 * no active network or the phone's own, and the system sends the connectivity broadcast.
	 */
	private void network(boolean on) {
		ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The phone's own network is captured only once, before the first change, so every later
		// on can restore it.
		if (mNetwork == null) {
			mNetwork = connectivity.getActiveNetworkInfo();
		}
		// Off routes every connection through mNoNetwork's proxy; on restores the selector found
		// when the session was built.
		ProxySelector.setDefault(on ? mProxies : mNoNetwork);
		shadowOf(connectivity).setActiveNetworkInfo(on ? mNetwork : null);
		// EXTRA_NO_CONNECTIVITY is true exactly when the network goes off.
		mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
	}

	private void menu(String name) {
		Activity activity = top();
		MenuItem item = null;
		if ("home".equals(name)) {
			// home builds the Up item directly, with android.R.id.home, as the action bar's home
			// button sends it.
			item = new RoboMenuItem(android.R.id.home);
		} else {
			// The menu is built anew from the activity's own create and prepare callbacks, so it
			// holds the items the activity would show now.
			RoboMenu menu = new RoboMenu(activity);
			activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
			activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
			// The name is first tried as an id name in the app's package (0 when there is none),
			// then against each item's title, ignoring case.
			int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
			for (int i = 0; i < menu.size() && item == null; i++) {
				MenuItem candidate = menu.getItem(i);
				if (candidate.getItemId() == id || name.equalsIgnoreCase(String.valueOf(candidate.getTitle()))) {
					item = candidate;
				}
			}
			if (item == null) {
				throw new IllegalArgumentException("no menu item " + name);
			}
		}
		// The choice goes through onMenuItemSelected for the options panel, as a tap on the item
		// would.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
	}

	/** The link (clickable span) in the view's text whose text is the word, or null. */
	private ClickableSpan link(View view, String word) {
		if (!(view instanceof TextView) || !(((TextView) view).getText() instanceof Spanned)) {
			return null;
		}
		Spanned text = (Spanned) ((TextView) view).getText();
		for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
			// The span's text is trimmed and compared ignoring case, so "Terms " in the text
			// matches "terms".
			if (word.equalsIgnoreCase(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().trim())) {
				return span;
			}
		}
		return null;
	}

	/** A finger's tap on the link's text, through the window that shows it. */
	private void tap(TextView view, ClickableSpan link) {
		Spanned text = (Spanned) view.getText();
		// The offset in the middle of the link; for example, a span from 10 to 20 gives 15.
		int middle = (text.getSpanStart(link) + text.getSpanEnd(link)) / 2;
		Layout layout = view.getLayout();
		int line = layout.getLineForOffset(middle);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Window coordinates: the view's position in its window, plus its padding, minus its
		// scroll, plus the character's x in the layout. y is the middle of the character's line.
		float x = at[0] + view.getTotalPaddingLeft() - view.getScrollX() + layout.getPrimaryHorizontal(middle);
		float y = at[1] + view.getTotalPaddingTop() - view.getScrollY() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
		long down = SystemClock.uptimeMillis();
		// Dispatched to the root view, so the touch travels down the window's hierarchy to the
		// text view.
		touch(view.getRootView(), down, MotionEvent.ACTION_DOWN, x, y);
		// Down and up share one down time and lie 60 ms apart, a tap well short of a long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		touch(view.getRootView(), down, MotionEvent.ACTION_UP, x, y);
	}

	/** A finger's drag across the middle of the topmost window, moving as a hand does. */
	private void swipe(String direction) {
		// The first root is the topmost window. The step throws when no activity is left.
		View root = roots().get(0);
		float dx = "left".equals(direction) ? -1 : "right".equals(direction) ? 1 : 0;
		float dy = "down".equals(direction) ? 1 : 0;
		if (dx == 0 && dy == 0) {
			throw new IllegalArgumentException("swipe left, right or down");
		}
		// The swipe starts a quarter of the size away from the middle, against its direction. For
		// example, left on a 1080-wide window starts at 810 and ends at 270; down starts at a
		// quarter of the height and ends at three quarters.
		float x = root.getWidth() * (0.5f - dx / 4);
		float y = root.getHeight() * (0.5f - dy / 4);
		long down = SystemClock.uptimeMillis();
		touch(root, down, MotionEvent.ACTION_DOWN, x, y);
		// Ten moves 16 ms apart, each a twentieth of the size, cover half the size in all; the up
		// lands on the same end point.
		for (int i = 1; i <= 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			touch(root, down, MotionEvent.ACTION_MOVE, x + dx * root.getWidth() * i / 20, y + dy * root.getHeight() * i / 20);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		touch(root, down, MotionEvent.ACTION_UP, x + dx * root.getWidth() / 2, y + dy * root.getHeight() / 2);
	}

	private void touch(View root, long down, int action, float x, float y) {
		// A single pointer with meta state 0, marked as coming from a touchscreen. The event is
		// recycled once it has been dispatched.
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
		root.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Prints what another app receives: a chooser's inner intent, its subject, addresses, text and the
	 * first lines of an attached file. A request for a result waits for the step that answers it.
	 */
	private void leave(Intent intent, int requestCode) {
		// A chooser is unwrapped to its inner intent, which is what the chosen app would get.
		Intent sent = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
		System.out.println("(leaves the app: " + sent.getAction() + (sent.getData() != null ? " " + sent.getData() : "")
				+ (sent.getType() != null ? " " + sent.getType() : "") + ")");
		String[] addresses = sent.getStringArrayExtra(Intent.EXTRA_EMAIL);
		print("to", addresses != null ? String.join(", ", addresses) : null);
		print("subject", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		print("text", sent.getCharSequenceExtra(Intent.EXTRA_TEXT));
		Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (stream != null) {
			StringBuilder lines = new StringBuilder();
			// The file is opened through the app's content resolver, so content and file URIs open
			// as they would for the receiving app.
			try (BufferedReader in = new BufferedReader(new InputStreamReader(mApp.getContentResolver().openInputStream(stream)))) {
				String line;
				// At most five lines are read, each printed on its own line under "file <uri>".
				for (int i = 0; i < 5 && (line = in.readLine()) != null; i++) {
					lines.append('\n').append(line);
				}
			} catch (Exception e) {
				// A stream that cannot be opened or read is reported in place of its lines.
				lines.append(" (can't be read: ").append(e).append(')');
			}
			print("file " + stream, lines);
		}
		// A start for a result is kept with the activity now on top, the one that asked, until
		// pick answers it. A newer request replaces an older one.
		if (requestCode >= 0) {
			mRequester = new Entry(mStack.get(mStack.size() - 1).controller, requestCode);
			mRequest = sent;
		}
	}

	private void print(String name, CharSequence value) {
		if (value != null) {
			// Prints only values that are not null, trimmed, with their continuation lines
			// indented under the first.
			System.out.println("  " + name + ": " + value.toString().trim().replace("\n", "\n    "));
		}
	}

	/**
	 * Answers the app's request for an image as a camera, gallery or crop app does: a small picture,
	 * written where the request says, else handed back as a file in the pictures folder, with RESULT_OK.
	 */
	private void pick() throws Exception {
		if (mRequest == null) {
			throw new IllegalStateException("no app is asked for an image");
		}
		// With EXTRA_OUTPUT, the picture is written there and the result carries no data.
		// Otherwise a new IMG_<millis>.jpg in the public pictures folder is written and its Uri
		// returned as the result's data.
		Uri output = mRequest.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Intent data = null;
		if (output == null) {
			File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			folder.mkdirs();
			output = Uri.fromFile(new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg"));
			data = new Intent().setData(output);
		}
		// A 64×64 picture in one solid colour, saved as JPEG at quality 90.
		Bitmap image = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.rgb(0x2e, 0x86, 0xc1));
		try (OutputStream out = mApp.getContentResolver().openOutputStream(output)) {
			image.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The request is cleared before the result is delivered, so each request gets a single
		// answer and a second pick throws.
		Entry requester = mRequester;
		mRequester = null;
		mRequest = null;
		// Delivered straight to the requesting activity's onActivityResult, whether or not it is
		// still on top, with RESULT_OK.
		shadowOf(requester.controller.get()).callOnActivityResult(requester.requestCode, Activity.RESULT_OK, data);
	}

	/** Plays the web views' part: a URL that the app loads is fetched, HTML that it hands over as data is shown. */
	private void loadPages() throws Exception {
		for (WebView web : webViews()) {
			ShadowWebView shadow = shadowOf(web);
			// Both slots compare by identity, so each new load record in the shadow is handled
			// once.
			Object[] seen = mWebLoads.computeIfAbsent(web, key -> new Object[2]);
			ShadowWebView.LoadDataWithBaseURL data = shadow.getLastLoadDataWithBaseURL();
			// HTML handed over as data is shown at once under its base URL, or about:blank when
			// there is none, and the client hears that the page started and finished.
			if (data != null && data != seen[1]) {
				seen[1] = data;
				String url = data.baseUrl != null ? data.baseUrl : "about:blank";
				client(web).onPageStarted(web, url, null);
				mPages.put(web, new Page(url, data.data));
				client(web).onPageFinished(web, url);
			}
			// A new URL is fetched through open, with redirects and the client included. When both
			// kinds of load are new in one pass, the URL's page is set last and so is the one
			// shown.
			if (shadow.getLastLoadedUrl() != null && shadow.getLastLoadedUrl() != seen[0]) {
				seen[0] = shadow.getLastLoadedUrl();
				open(web, shadow.getLastLoadedUrl(), "GET", null);
			}
		}
	}

	/**
	 * The web view goes to the URL as one does, but reaches only this machine: each redirect goes first to
	 * the app's client and isn't followed when the client takes it; the client hears when the page starts and finishes.
	 */
	private void open(WebView web, String url, String method, String form) throws Exception {
		String host = Uri.parse(url).getHost();
		String html = null;
		String failure = "only this machine is reached";
		if (url.startsWith("http") && ("127.0.0.1".equals(host) || "localhost".equals(host))) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				// Redirects are handled here, so the client can be asked about each one.
				connection.setInstanceFollowRedirects(false);
				connection.setRequestMethod(method);
				if (form != null) {
					connection.setDoOutput(true);
					// The form body is written before any header is read, since reading the
					// response sends the request.
					connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
				}
				String location = connection.getHeaderField("Location");
				if (connection.getResponseCode() / 100 == 3 && location != null) {
					String next = URI.create(url).resolve(location).toString();
					if (!client(web).shouldOverrideUrlLoading(web, next)) {
						open(web, next, "GET", null);
					}
					return;
				}
				// An error status still shows its body: the error stream is read when one exists.
				try (InputStream in = connection.getErrorStream() != null ? connection.getErrorStream() : connection.getInputStream()) {
					html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			} catch (IOException e) {
				// A failed connection, for example with the network off, leaves html null and uses
				// the exception as the message.
				failure = e.toString();
			}
		}
		if (html == null) {
			System.out.println("(the web view can't load " + url + ": " + failure + ")");
		}
		client(web).onPageStarted(web, url, null);
		// A failed load still replaces the page with an empty one, so the old links and fields are
		// gone.
		mPages.put(web, new Page(url, html != null ? html : ""));
		client(web).onPageFinished(web, url);
	}

	private static WebViewClient client(WebView web) {
		// Without a client of its own, the view uses WebViewClient's defaults, which take no URL,
		// so every URL is followed.
		WebViewClient client = shadowOf(web).getWebViewClient();
		return client != null ? client : new WebViewClient();
	}

	/** The web views in the windows over the current screen, shown or not. */
	private List<WebView> webViews() {
		List<WebView> found = new ArrayList<>();
		for (View root : roots()) {
			addWebViews(root, found);
		}
		return found;
	}

	private static void addWebViews(View view, List<WebView> found) {
		if (view instanceof WebView) {
			found.add((WebView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				addWebViews(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	/** The text of the web view's page, its form's fields by name and their values, and its buttons. */
	private void pageText(WebView web, StringBuilder texts) {
		Page page = mPages.get(web);
		if (page == null) {
			return;
		}
		// Head, script and style blocks are removed first. Each input is then replaced by its own
		// line, a hidden input by nothing; for example, <input name="q" value="a"> becomes "field
		// q: a".
		String html = INPUT.matcher(page.html.replaceAll("(?is)<(head|script|style)\\b.*?</\\1>", ""))
				.replaceAll(input -> Matcher.quoteReplacement(field(page, input.group())));
		// Block tags become line breaks. Each line then loses its remaining tags, has its entities
		// decoded and its whitespace collapsed, and empty lines are dropped.
		for (String line : html.replaceAll("(?i)</?(br|p|div|h[1-6]|li|tr|form)\\b[^>]*>", "\n").split("\n")) {
			line = plain(line);
			if (!line.isEmpty()) {
				texts.append("  ").append(line).append('\n');
			}
		}
	}

	private static String field(Page page, String input) {
		// A missing type becomes "null" through String.valueOf, so an input without a type is
		// shown as a field.
		String type = String.valueOf(attr(input, "type")).toLowerCase(Locale.US);
		if ("hidden".equals(type)) {
			return "";
		}
		// The entry is wrapped in line breaks, so it stands on its own line once the text is split
		// into lines.
		return "submit".equals(type) ? "\nbutton " + button(input) + "\n" : "\nfield " + attr(input, "name") + ": " + value(page, input) + "\n";
	}

	private static String button(String input) {
		// A button with no value attribute is labelled Submit.
		return attr(input, "value") != null ? attr(input, "value") : "Submit";
	}

	private static String value(Page page, String input) {
		String name = attr(input, "name");
		// A typed value wins even when it is empty, since the key is checked and not the value.
		String value = page.typed.containsKey(name) ? page.typed.get(name) : attr(input, "value");
		return value != null ? value : "";
	}

	private static String attr(String tag, String name) {
		// Finds only the first double-quoted value whose name has whitespace before it, and
		// decodes its entities; null when there is none. The name goes into the regex as it
		// stands.
		Matcher value = Pattern.compile("(?i)\\s" + name + "\\s*=\\s*\"([^\"]*)\"").matcher(tag);
		return value.find() ? StringEscapeUtils.unescapeHtml(value.group(1)) : null;
	}

	private static String plain(String html) {
		// Drops every tag, decodes entities, collapses whitespace to single spaces and trims the
		// ends.
		return StringEscapeUtils.unescapeHtml(html.replaceAll("<[^>]*>", "")).replaceAll("\\s+", " ").trim();
	}

	/** Types into the field of that name in a form of a page on the screen; false when no page shows one. */
	private boolean typeInPage(String name, String text) {
		for (WebView web : webViews()) {
			Page page = mPages.get(web);
			// A page that is missing or not shown is searched as empty text and so matches
			// nothing.
			Matcher input = INPUT.matcher(page != null && web.isShown() ? page.html : "");
			while (input.find()) {
				// The name is compared exactly, and hidden inputs cannot be typed into.
				if (name.equals(attr(input.group(), "name")) && !"hidden".equalsIgnoreCase(attr(input.group(), "type"))) {
					// Nothing is sent yet. The value waits on the page until a form is sent, and
					// it is lost when the page is replaced.
					page.typed.put(name, text);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A finger on a link or a form's button in a page on the screen: a link's URL, and a form sent by GET,
	 * go first to the app's client; a form is sent by its method to its action. False when no page shows the text.
	 */
	private boolean tapInPage(String text) throws Exception {
		for (WebView web : webViews()) {
			Page page = mPages.get(web);
			if (page == null || !web.isShown()) {
				continue;
			}
			// Within each page, links are tried before form buttons. A link needs an href, which
			// is resolved against the page's URL.
			Matcher link = LINK.matcher(page.html);
			while (link.find()) {
				if (text.equalsIgnoreCase(plain(link.group(2))) && attr(link.group(1), "href") != null) {
					go(web, URI.create(page.url).resolve(attr(link.group(1), "href")).toString());
					return true;
				}
			}
			Matcher form = FORM.matcher(page.html);
			while (form.find()) {
				// The query takes every named input of the form that is not a submit button,
				// hidden ones included, with typed values over their attributes.
				StringBuilder query = new StringBuilder();
				boolean tapped = false;
				Matcher input = INPUT.matcher(form.group(2));
				while (input.find()) {
					String name = attr(input.group(), "name");
					if ("submit".equalsIgnoreCase(attr(input.group(), "type"))) {
						// The form counts as tapped when any of its submit buttons has that label.
						// The loop still runs to the end, so fields after the button reach the
						// query too.
						tapped |= text.equalsIgnoreCase(button(input.group()));
					} else if (name != null) {
						query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(name, StandardCharsets.UTF_8))
								.append('=').append(URLEncoder.encode(value(page, input.group()), StandardCharsets.UTF_8));
					}
				}
				if (tapped) {
					String action = attr(form.group(1), "action");
					// A form without an action is sent to the page's own URL.
					action = action != null ? URI.create(page.url).resolve(action).toString() : page.url;
					// POST goes straight to open without asking the client; any other method is
					// sent as GET.
					if ("post".equalsIgnoreCase(attr(form.group(1), "method"))) {
						open(web, action, "POST", query.toString());
					} else {
						// For GET, the action's own query and fragment give way to the form's. For
						// example, /find?x=1#top with q=a becomes /find?q=a.
						go(web, action.replaceAll("[?#].*", "") + "?" + query);
					}
					return true;
				}
			}
		}
		return false;
	}

	/** The web view goes where a finger sends it, unless the app's client takes the URL. */
	private void go(WebView web, String url) throws Exception {
		if (!client(web).shouldOverrideUrlLoading(web, url)) {
			open(web, url, "GET", null);
		}
	}

	/** A view on the showing dialog or the current screen, by id name or by its text. */
	private View find(String name) {
		// Id names are looked up in the app's package first, then in android's; for example,
		// "list" finds android.R.id.list.
		int id = mApp.getResources().getIdentifier(name, "id", mApp.getPackageName());
		if (id == 0) {
			id = mApp.getResources().getIdentifier(name, "id", "android");
		}
		// Each window, topmost first, is searched by id, then by text on screen, then by text that
		// is shown but out of sight. Lists are scrolled only when all of these fail.
		for (View root : roots()) {
			View view = id != 0 ? root.findViewById(id) : null;
			if (view == null) {
				view = findByText(root, name, true);
			}
			if (view == null) {
				view = findByText(root, name, false);
			}
			if (view != null) {
				return view;
			}
		}
		for (View root : roots()) {
			View view = scrollTo(root, name);
			if (view != null) {
				return view;
			}
		}
		throw new IllegalArgumentException("no view " + name);
	}

	/** Scrolls each list on the screen, the topmost first, as a user would, until a row shows the text. */
	private View scrollTo(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof AbsListView) {
			AbsListView list = (AbsListView) view;
			// Steps through the list one visible page less one row, so the pages overlap by a row;
			// for example, with 8 rows showing it tries 0, 7, 14 and so on. max(1, …) keeps the
			// step positive when at most one child shows. The list stays scrolled where the row
			// was found.
			for (int position = 0; position < list.getCount(); position += Math.max(1, list.getChildCount() - 1)) {
				list.setSelection(position);
				// Lets the list lay out its new rows before they are searched.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				View found = findByText(list, text, true);
				if (found != null) {
					return found;
				}
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are searched from last to first, so views drawn on top come before those
			// beneath.
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View found = scrollTo(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A view that shows the text; on screen only, or also one that is shown out of sight (off a pager's page). */
	private View findByText(View view, String text, boolean onScreen) {
		// A view that is not shown hides its children as well. With onScreen set, a view also
		// needs a visible part in the window.
		if (!view.isShown() || onScreen && !view.getGlobalVisibleRect(new Rect())) {
			return null;
		}
		// Matches a TextView's trimmed text, a content description or a link in the view's text,
		// all ignoring case.
		if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())
				|| text.equalsIgnoreCase(String.valueOf(view.getContentDescription())) || link(view, text) != null) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findByText(group.getChildAt(i), text, onScreen);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The windows over the current screen (dialogs, drop-downs), topmost first, then the screen. */
	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		if (mStack.isEmpty()) {
			return roots;
		}
		View decor = top().getWindow().getDecorView();
		// WindowManagerGlobal's private list of root views in the order they were added, read by
		// reflection.
		List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		// Walks back from the newest root until it reaches the top activity's decor, so windows of
		// the activities beneath are left out; windows that are not shown are skipped.
		for (int i = windows.size() - 1; i >= 0 && windows.get(i) != decor; i--) {
			if (windows.get(i).isShown()) {
				roots.add(windows.get(i));
			}
		}
		roots.add(decor);
		return roots;
	}

	private Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the latest dialog counts, and only while it is showing.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private Activity top() {
		// Expects a non-empty stack; callers check first or run only while an activity is open.
		return mStack.get(mStack.size() - 1).controller.get();
	}

	private void show(String step) {
		System.out.println("> " + step);
		if (mStack.isEmpty()) {
			return;
		}
		Activity activity = top();
		// The screen image is saved before the texts are collected.
		save(activity);
		StringBuilder texts = new StringBuilder();
		for (View root : roots()) {
			collect(root, texts);
		}
		System.out.println("[" + activity.getClass().getName() + "] " + activity.getTitle());
		System.out.print(texts);
		String toast = ShadowToast.getTextOfLatestToast();
		// A toast is printed when its text differs from the last one printed, so the same text
		// twice in a row is printed once.
		if (toast != null && !toast.equals(mLastToast)) {
			System.out.println("  toast: " + toast);
		}
		mLastToast = toast;
		printNotifications();
	}

	private void collect(View view, StringBuilder texts) {
		// A web view's page text is printed when the view is shown and its parent has a visible
		// part in the window; the web view's own bounds are not checked.
		if (view instanceof WebView && view.isShown() && ((View) view.getParent()).getGlobalVisibleRect(new Rect())) {
			pageText((WebView) view, texts);
		}
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				// Checkable views carry [x] or [ ] according to their state.
				String mark = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
				// Line breaks inside a text become spaces, so each view prints as one line.
				texts.append("  ").append(mark).append(text.toString().trim().replace('\n', ' ')).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	private void save(Activity activity) {
		// Images go to the folder named by start.screens, target/screens by default.
		File folder = new File(System.getProperty("start.screens", "target/screens"));
		folder.mkdirs();
		View decor = activity.getWindow().getDecorView();
		// A window with no size yet gets no image, and the counter does not move.
		if (decor.getWidth() == 0 || decor.getHeight() == 0) {
			return;
		}
		// Files are numbered 001.png, 002.png and so on, in the order of the steps.
		try (FileOutputStream out = new FileOutputStream(new File(folder, String.format("%03d.png", ++mScreen)))) {
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception | LinkageError e) {
			// LinkageError is caught as well, so a failure in native drawing costs only this
			// image.
			System.out.println("(no screen image: " + e + ")");
		}
	}
}

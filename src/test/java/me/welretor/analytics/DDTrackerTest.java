/*
 * Tests the metrics tracker, which writes each metric as a file in a cache folder and sends the
 * files to the server in batches. It checks when a batch goes out, how the queue survives a server
 * that cannot be reached, what happens to an unreadable file, and that the anonymous id persists.
 * Server-side counts are read through reflection and compared with a baseline, because the server
 * keeps metrics across tests.
 */
package me.welretor.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import me.welretor.AppTestCase;

public class DDTrackerTest extends AppTestCase {

	/**
	 * The folder where each queued metric is one file, so the number of files is the queue length.
	 */
	private File mQueue;

	@Before
	public void setUp() {
		mQueue = new File(app().getCacheDir(), "Welretor");
	}

	@Test
	public void metricsAreKeptAndSentInBatchesOfThirty() throws Exception {
		int sent = serverMetrics().size();
		// 29 actions stay one short of a batch, so nothing should be sent yet.
		for (int i = 0; i < 29; i++) {
			DDTracker.getInstance().trackAction("tap", String.valueOf(i));
		}
		settle();
		assertEquals(29, mQueue.list().length);
		assertEquals(sent, serverMetrics().size());
		// The 30th metric fills a batch, and all 30 are sent together.
		DDTracker.getInstance().trackAction("tap", "29");
		waitFor(() -> mQueue.list().length == 0);
		assertEquals(sent + 30, serverMetrics().size());
		DDTracker.getInstance().trackViewWithValue("profile");
		// Ending the session sends what is queued even below 30: the view metric and the session
		// end make sent + 32.
		DDTracker.getInstance().trackEndSession();
		waitFor(() -> mQueue.list().length == 0);
		assertEquals(sent + 32, serverMetrics().size());
	}

	@Test
	public void metricsStayQueuedWhileTheServerCannotBeReachedThenGoOutThirtyARequest() throws Exception {
		String server = System.getProperty("api_base_url");
		// Port 1 refuses the connection, so every send attempt fails.
		System.setProperty("api_base_url", "http://127.0.0.1:1/");
		app().initialize();
		for (int i = 0; i < 35; i++) {
			DDTracker.getInstance().trackAction("tap", String.valueOf(i));
		}
		waitFor(() -> !DDTracker.getInstance().isProcessing());
		// All 35 metrics stay on disk after the failed sends.
		assertEquals(35, mQueue.list().length);
		System.setProperty("api_base_url", server);
		app().initialize();
		int sent = serverMetrics().size();
		DDTracker.getInstance().trackEndSession();
		// Ending the session queues a 36th metric, and one request carries 30, so 36 - 30 = 6
		// files remain.
		waitFor(() -> mQueue.list().length == 6);
		assertEquals(sent + 30, serverMetrics().size());
	}

	@Test
	public void aTruncatedMetricFileIsDroppedAndTheOthersAreSent() throws Exception {
		DDTracker.getInstance().trackAction("tap", "1");
		settle();
		// File "0" is overwritten with JSON that breaks off partway through.
		FileWriter truncated = new FileWriter(new File(mQueue, "0"));
		truncated.write("{\"MetricType\": 5, \"Created\": \"2026-");
		truncated.close();
		int sent = serverMetrics().size();
		DDTracker.getInstance().trackEndSession();
		// The queue must still empty: the unreadable file is dropped instead of blocking the
		// others.
		waitFor(() -> mQueue.list().length == 0);
		assertEquals(sent + 2, serverMetrics().size());
	}

	@Test
	public void theAnonymousIdOutlivesTheAppsProcess() throws Exception {
		DDTracker.getInstance().trackEndSession();
		waitFor(() -> mQueue.list().length == 0);
		forgetEarlierTests();
		DDTracker.getInstance().trackEndSession();
		waitFor(() -> mQueue.list().length == 0);
		JsonArray metrics = serverMetrics();
		// The last two metrics sent, one on each side of forgetEarlierTests, must carry the same
		// non-null AnonymousId.
		assertNotNull(metrics.get(metrics.size() - 1).getAsJsonObject().get("AnonymousId"));
		assertEquals(metrics.get(metrics.size() - 2).getAsJsonObject().get("AnonymousId"),
				metrics.get(metrics.size() - 1).getAsJsonObject().get("AnonymousId"));
	}

	/** The metrics the stand-in server has taken in (it has no call that lists them). */
	private static JsonArray serverMetrics() throws Exception {
		// Follows the private fields mApi, mStore and mMetrics from sServer by reflection;
		// renaming any of them makes this throw NoSuchFieldException.
		Object target = sServer;
		for (String name : new String[] { "mApi", "mStore", "mMetrics" }) {
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			target = field.get(target);
		}
		return (JsonArray) target;
	}
}

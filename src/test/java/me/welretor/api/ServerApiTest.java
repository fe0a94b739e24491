/*
 * Tests ServerApi calls against the test server: error codes for failed calls, upload progress,
 * call throttling, information requests, sync dumps and topic paging. errorCode turns an expected
 * ResponseException into its code so that a test can assert on it.
 */
package me.welretor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;
import java.util.Properties;

import me.welretor.AppTestCase;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.requests.CheckinPost;
import me.welretor.api.services.ResponseException;

public class ServerApiTest extends AppTestCase {

	/**
	 * Returns the ResponseException's code, fails with AssertionError if the call succeeds, and
	 * lets any other exception propagate.
	 */
	private static int errorCode(Call call) throws Exception {
		try {
			call.run();
		} catch (ResponseException e) {
			return e.getErrorCode();
		}
		throw new AssertionError("no error");
	}

	/**
	 * A functional interface whose run may throw checked exceptions, so ServerApi calls can be
	 * passed as lambdas.
	 */
	private interface Call {
		void run() throws Exception;
	}

	@Test
	public void aRefusedConnectionIsCode1000() throws Exception {
		Properties properties = new Properties();
		properties.setProperty("baseUrl", "http://127.0.0.1:1/");
		// Nothing listens on port 1, so the connection is refused and reported as error code 1000.
		ServerApi.initialize(properties, "1", false);
		assertEquals(1000, errorCode(() -> ServerApi.getDataDump()));
	}

	@Test
	public void aPhotoUploadReportsItsProgress() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		CheckinPost post = new CheckinPost();
		post.setNotes("Hello");
		ActivityFeedItem item = ServerApi.checkin(post).getValue();
		// Index 0 sums the bytes reported and index 1 counts the callbacks; an array is used
		// because the lambda cannot assign to a local variable.
		long[] sent = new long[2];
		assertNotNull(ServerApi.uploadImage(item.getActivityId(), new byte[10000], bytes -> {
			sent[0] += bytes;
			sent[1]++;
		}).getUrl());
		assertEquals(10000, sent[0]);
		// More than one callback for 10,000 bytes shows that progress is reported in parts, not
		// once at the end.
		assertTrue(sent[1] > 1);
	}

	@Test
	public void aPollIsNotFetchedAgainWhileTheServerSaysNotTo() throws Exception {
		signIn("ben@example.com", null, "1");
		ServerApi.getPollById("602");
		// After fetching poll 602, the do-not-call manager refuses the polls route, as the server
		// asked.
		assertFalse(app().getApiDoNotCallManager().canCallAPi("polls/%s", () -> { }));
	}

	@Test
	public void anInformationRequestCanBeCancelledOnce() throws Exception {
		signIn("ben@example.com", null, "1");
		assertEquals("202", ServerApi.sendInformationRequest("341").get(0).getLeadUser().getId());
		ServerApi.cancelInformationRequest("341");
		// The first cancel succeeds and a second one for the same item fails with 404.
		assertEquals(404, errorCode(() -> ServerApi.cancelInformationRequest("341")));
	}

	@Test
	public void syncsSendOnlyWhatChanged() throws Exception {
		signIn("ben@example.com", null, "1");
		// Right after sign-in has synced, the dumps have nothing new, so they come back empty
		// until a favorite is created.
		assertTrue(ServerApi.getDataDump().getItems().isEmpty());
		assertTrue(ServerApi.getUserDump("202").getFavorites().isEmpty());
		ServerApi.createFavorite("202", "301", null);
		assertEquals("301", ServerApi.getUserDump("202").getFavorites().get(0).getItem().getId());
	}

	@Test
	public void listsAndTheirItems() throws Exception {
		signIn("ben@example.com", null, "1");
		List<Item> page = ServerApi.getItemsInTopic("13", 3, 1);
		assertEquals("Delta Print", page.get(0).getName());
	}
}

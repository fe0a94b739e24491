package me.welretor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import me.welretor.AppTestCase;
import me.welretor.api.impl.base.Response;
import me.welretor.api.model.CurrentUserSettings;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.activityfeed.MetadataTag;
import me.welretor.api.model.v2.CheckinComment;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.ItemRating;
import me.welretor.api.model.v2.Lead;
import me.welretor.api.model.v2.Metric;
import me.welretor.api.model.v2.Notification;
import me.welretor.api.model.v2.Poll;
import me.welretor.api.model.v2.SinglePollResponse;
import me.welretor.api.model.v2.requests.CheckinPost;
import me.welretor.api.services.ResponseException;
import me.welretor.db.tables.UserTable;

public class ServerApiTest extends AppTestCase {

	private static int errorCode(Call call) throws Exception {
		try {
			call.run();
		} catch (ResponseException e) {
			return e.getErrorCode();
		}
		throw new AssertionError("no error");
	}

	private interface Call {
		void run() throws Exception;
	}

	@Test
	public void signInEventsAndTheServersErrorCode() throws Exception {
		assertEquals(1401, errorCode(() -> ServerApi.authenticateV2("anna@example.com", "wrong", "d")));
		assertTrue(ServerApi.authenticateGuest("d").get(0).isGuest());
		signIn("anna@example.com", "welcome1", "1");
		assertEquals("Northwind Developer Days", ServerApi.getAppConfigV2("1").get(0).getName());
		assertEquals(2, ServerApi.listApplicationsV2().size());
		assertTrue(ServerApi.logout("test-install"));
	}

	@Test
	public void aRefusedConnectionIsCode1000() throws Exception {
		Properties properties = new Properties();
		properties.setProperty("baseUrl", "http://127.0.0.1:1/");
		ServerApi.initialize(properties, "1", false);
		assertEquals(1000, errorCode(() -> ServerApi.getDataDump()));
	}

	@Test
	public void feedPostsLikesCommentsAndHashtags() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		CheckinPost post = new CheckinPost();
		post.setNotes("Hello #sync");
		MetadataTag tag = new MetadataTag();
		tag.setType("Hashtag");
		tag.setValue("sync");
		post.setMetadataTags(Arrays.asList(tag));
		Response<ActivityFeedItem> posted = ServerApi.checkin(post);
		assertNotNull(posted.getConfirmation().getMessage());
		ActivityFeedItem item = posted.getValue();
		long[] sent = new long[2];
		assertNotNull(ServerApi.uploadImage(item.getActivityId(), new byte[10000], bytes -> {
			sent[0] += bytes;
			sent[1]++;
		}).getUrl());
		assertEquals(10000, sent[0]);
		assertTrue(sent[1] > 1);
		ServerApi.createLike(item.getActivityId());
		CheckinComment comment = new CheckinComment();
		comment.setComments("Me too");
		ServerApi.createComment(item.getActivityId(), comment);
		ActivityFeedItem read = ServerApi.getActivityFeedItem(item.getActivityId());
		assertEquals(1, read.getImages().size());
		assertEquals(item.getMappingId(), read.getLikes().get(0).getCheckInId());
		assertEquals("Me too", read.getComments().get(0).getComments());
		List<ActivityFeedGroup> tagged = ServerApi.getActivityFeedForHashtag("#sync");
		assertEquals(1, tagged.size());
		ServerApi.deleteCheckin(item.getActivityId());
		assertTrue(ServerApi.getActivityFeedForHashtag("#sync").isEmpty());
	}

	@Test
	public void pollsForAnItemAndAnAnswer() throws Exception {
		signIn("ben@example.com", null, "1");
		List<Poll> polls = ServerApi.getPollsForItem("302");
		assertEquals(1, polls.size());
		Response<SinglePollResponse> answer = ServerApi.answerPoll("621", polls.get(0).getId());
		assertNotNull(answer.getConfirmation());
		assertEquals(1, ServerApi.getPollById("602").getResponses().getOptions().get(0).getCount());
		assertFalse(app().getApiDoNotCallManager().canCallAPi("polls/%s", () -> { }));
	}

	@Test
	public void itemsRatingsAndShowups() throws Exception {
		signIn("ben@example.com", null, "1");
		ItemRating rating = ServerApi.createItemRating(null, "342", 4, "Nice", null);
		assertEquals(4, rating.getRating());
		assertEquals(1, ServerApi.getItemRatings("342").size());
		ServerApi.createShowup("342");
		assertEquals(1, ServerApi.getShowupsForItem("342").size());
		assertEquals("Acme Devices", ServerApi.searchItems("scanners", 10, 0).get(0).getName());
	}

	@Test
	public void usersFavouritesSettingsAndGroups() throws Exception {
		signIn("carla@example.com", "welcome3", "1");
		ServerApi.followUser("207");
		assertEquals("Greta", ServerApi.getUserFollowedBy("203").get(0).getFirstName());
		ServerApi.createFavorite("203", "303", null);
		assertEquals("303", ServerApi.getFavorites("203").get(0).getId());
		CurrentUserSettings settings = ServerApi.getCurrentUserSettings();
		assertTrue(ServerApi.updateCurrentUserSettings(settings));
		assertEquals(3, ServerApi.getUserGroups().size());
		assertTrue(ServerApi.createUserGroup(Arrays.asList(3)).getUserGroups().contains(3));
	}

	@Test
	public void notificationsOfAnotherUsersLike() throws Exception {
		signIn("ben@example.com", null, "1");
		ServerApi.createLike("checkin-1103");
		signIn("anna@example.com", "welcome1", "1");
		Notification like = ServerApi.getNotifications().get(0);
		assertEquals(4, like.getType());
		ServerApi.markNotificationRead(like.getId());
		assertEquals(5, ServerApi.markAllNotificationsRead().size());
	}

	@Test
	public void syncsSendOnlyWhatChanged() throws Exception {
		signIn("ben@example.com", null, "1");
		assertTrue(ServerApi.getDataDump().getItems().isEmpty());
		assertTrue(ServerApi.getUserDump("202").getFavorites().isEmpty());
		ServerApi.createFavorite("202", "301", null);
		assertEquals("301", ServerApi.getUserDump("202").getFavorites().get(0).getItem().getId());
		ServerApi.getUsersInApplication();
		Cursor users = app().getContentResolver().query(UserTable.CONTENT_URI, new String[] {"user_id"}, null, null, null);
		assertEquals(7, users.getCount());
		users.close();
	}

	@Test
	public void listsAndTheirItems() throws Exception {
		signIn("ben@example.com", null, "1");
		List<Item> page = ServerApi.getItemsInTopic("13", 3, 1);
		assertEquals("Delta Print", page.get(0).getName());
	}

	@Test
	public void surveyAnswers() throws Exception {
		signIn("ben@example.com", null, "1");
		assertNotNull(ServerApi.answerMultipleChoiceQuestion("701", "711", Arrays.asList("721"), null));
		assertNotNull(ServerApi.answerFreeFormQuestion("702", "713", "Yes", "301", null));
	}

	@Test
	public void leadsOfAnExhibitor() throws Exception {
		signIn("carla@example.com", "welcome3", "1");
		ServerApi.createLead(Lead.createScannedLead("204", "203"));
		assertEquals(2, ServerApi.getLeads().size());
	}

	@Test
	public void metricsAreAcceptedWithoutSignIn() throws Exception {
		assertTrue(ServerApi.syncMetric(Arrays.asList(new Metric())));
	}

	@Test
	public void utilitiesTagsAndBooths() throws Exception {
		signIn("ben@example.com", null, "1");
		assertTrue(ServerApi.declareInterest());
		assertTrue(ServerApi.pushRegistration("push-id"));
		assertEquals("201", ServerApi.getMentions("ann").get(0).getUserId());
		assertEquals("ndd", ServerApi.getHashtags("nd").get(0).getValue());
		assertEquals(4, ServerApi.getBooths().size());
	}
}

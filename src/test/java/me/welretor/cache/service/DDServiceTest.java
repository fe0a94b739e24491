/*
 * Tests how synced data reaches the local database and the user cache, both through sign-in syncs
 * and through DDService calls named in intents. The results are checked by querying content URIs
 * and the UserContextCache. Parsing a dump by hand tests that a batch that cannot be stored fails
 * as a whole. Switching events from the picker tests that the old event's rows are cleared.
 */
package me.welretor.cache.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import me.welretor.AppTestCase;
import me.welretor.R;
import me.welretor.SignInEventPickerActivity;
import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.DataDump;
import me.welretor.cache.DataDumpCacheManager;
import me.welretor.cache.UserContextCache;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.ItemRatingsTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.UserSyncTable;
import me.welretor.db.tables.UserTable;
import me.welretor.image.Utils;
import me.welretor.ui.itemlists.UtilCursor;

public class DDServiceTest extends AppTestCase {

	/**
	 * Counts the rows a content URI returns for the projection and closes the cursor.
	 */
	private int count(Uri uri, String... projection) {
		Cursor c = app().getContentResolver().query(uri, projection, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	@Test
	public void theDataDumpFillsTheEventsLists() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		// Signing in to event 1 stores three items under topic 12.
		assertEquals(3, count(ItemTable.buildGetByTopicUri("12"), UtilCursor.IItemsQuery.PROJECTION));
	}

	@Test
	public void theUserDumpFillsTheUserCache() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		// The rating is made directly on the server, so only the next sync brings it into the
		// local tables.
		ServerApi.createItemRating(null, "341", 3, "Busy booth", null);
		sync(false);
		// After the sync, the user-sync table holds five rows for this user.
		assertEquals(5, count(UserSyncTable.CONTENT_URI, UtilCursor.IUserSyncQuery.PROJECTION));
		UserContextCache cache = UserContextCacheImpl.getInstance();
		// The cache is filled after the sync finishes, so the test waits for the new rating before
		// checking the rest.
		waitFor(() -> cache.hasRated("341"));
		assertTrue(cache.isFavorite("302"));
		assertTrue(cache.isLiked(ServerApi.getActivityFeedItem("checkin-1101")));
		assertTrue(cache.isFollowing(ServerApi.getUserById("205")));
		assertEquals(3, cache.getRating("341").getRating());
		assertFalse(cache.isFavorite("301"));
		ServerApi.deleteLike("checkin-1101");
		sync(false);
		// Deleting the like and syncing again must remove it from the cache.
		waitFor(() -> !cache.isLiked("1101"));
	}

	@Test
	public void aDumpSectionThatCannotBeStoredFailsTheWholeBatch() throws Exception {
		// A list of type 7 with one item is parsed into a dump to see how the cache manager
		// handles it.
		DataDump dump = Utils.createV2GsonParser().fromJson("{\"Lists\": [{\"Id\": \"19\", \"Name\": \"Workshops\", \"Type\": 7}],"
				+ " \"Items\": [{\"Id\": \"399\", \"ListId\": \"19\", \"Name\": \"Kotlin workshop\"}]}", DataDump.class);
		// Storing it throws OperationApplicationException, so none of the batch is applied.
		assertThrows(OperationApplicationException.class, () -> new DataDumpCacheManager().addTasks(dump));
	}

	@Test
	public void aFollowerListIsStoredAsFollowers() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		// DDService reads the method name and a list of parameters from the intent; here it
		// fetches who user 201 follows.
		Intent intent = new Intent(app(), DDService.class).putExtra(DDService.METHOD_NAME, "getUserFollowing")
				.putExtra(DDService.METHOD_PARAM, new ArrayList<Object>(Arrays.asList("201")));
		startService(intent);
		// Exactly one row, user 204, shows the list was stored under the following URI.
		Cursor c = app().getContentResolver().query(UserTable.buildUserFollowingUri("201"), new String[] {"user.user_id"}, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("204", c.getString(0));
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void aRatingSentThroughTheServiceIsStoredBesideTheItemsOtherRatings() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		// The item's existing ratings are loaded first, so the new rating can be checked beside
		// them.
		startService(new Intent(app(), DDService.class).putExtra(DDService.METHOD_NAME, "getItemRatings")
				.putExtra(DDService.METHOD_PARAM, new ArrayList<Object>(Arrays.asList("341"))));
		startService(new Intent(app(), DDService.class).putExtra(DDService.METHOD_NAME, "createItemRating")
				.putExtra(DDService.METHOD_PARAM, new ArrayList<Object>(Arrays.asList("rating-1", "341", 3, "Busy booth", "checkin-1101"))));
		Cursor c = app().getContentResolver().query(ItemRatingsTable.buildRatingsForItemUri("341"), UtilCursor.IItemRatingsQuery.PROJECTION,
				null, null, null);
		// Three rows are expected: the existing ratings plus the one just created.
		assertEquals(3, c.getCount());
		boolean found = false;
		while (c.moveToNext()) {
			// Columns 3 and 4 of IItemRatingsQuery.PROJECTION hold the rating and its text.
			found |= "Busy booth".equals(c.getString(4)) && c.getInt(3) == 3;
		}
		c.close();
		assertTrue(found);
	}

	@Test
	public void switchingEventEmptiesTheDatabase() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		SignInEventPickerActivity picker = Robolectric.buildActivity(SignInEventPickerActivity.class,
				new Intent(app(), SignInEventPickerActivity.class).putExtra(SignInEventPickerActivity.FROM_MAIN_ACTIVITY_KEY, true)).setup().get();
		ListView events = (ListView) picker.findViewById(R.id.signin_event_list);
		waitFor(() -> findText(events, "Northwind Spring Meetup") != null);
		View row = findText(events, "Northwind Spring Meetup");
		// The matching text view sits inside a row, so the test climbs to the list's direct child,
		// which handles the click.
		while (row.getParent() != events) {
			row = (View) row.getParent();
		}
		row.performClick();
		waitFor(picker::isFinishing);
		// Topic 12 of the old event is empty after the switch, while topic 21 of the new event has
		// three items.
		assertEquals(0, count(ItemTable.buildGetByTopicUri("12"), UtilCursor.IItemsQuery.PROJECTION));
		assertEquals(3, count(ItemTable.buildGetByTopicUri("21"), UtilCursor.IItemsQuery.PROJECTION));
	}
}

/*
 * Checks the app's content provider through the ContentResolver: rows written by sign-in syncs,
 * all-or-nothing batches, edge cases of list and agenda URIs, and the search URIs the screens use.
 * query passes no selection, so each URI alone decides which rows match, and count opens, counts
 * and closes a cursor. Tests that need stored rows sign in first.
 */
package me.welretor.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import me.welretor.AppTestCase;
import me.welretor.R;
import me.welretor.api.model.v2.services.UsersInAppFetcher;
import me.welretor.db.tables.GlobalSearchFTSTable;
import me.welretor.db.tables.HashtagTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.SurveyTable;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.itemlists.UtilCursor;

public class DDProviderTest extends AppTestCase {

	private Cursor query(Uri uri, String[] projection, String sortOrder) {
		return app().getContentResolver().query(uri, projection, null, null, sortOrder);
	}

	private int count(Uri uri, String[] projection) {
		Cursor c = query(uri, projection, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	@Test
	public void aSecondFullSyncReplacesTheRows() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		// The second sign-in runs another full sync; afterwards topic 12 must hold exactly three
		// items, not the rows of both syncs, with Becker in column 29 of the first row.
		signIn("ben@example.com", null, "1");
		Cursor speakers = query(ItemTable.buildGetByTopicUri("12"), UtilCursor.IItemsQuery.PROJECTION, null);
		assertEquals(3, speakers.getCount());
		speakers.moveToFirst();
		assertEquals("Becker", speakers.getString(29));
		speakers.close();
		// An agenda list URI of two ids yields one row per id.
		assertEquals(2, count(ItemTable.buildAgendaItemListUri(Arrays.asList("302", "303")), UtilCursor.IAgendaQuery.PROJECTION));
	}

	@Test
	public void aBatchWithAFailingOperationStoresNone() {
		ContentValues item = new ContentValues();
		item.put("id", "399");
		item.put("list_id", "12");
		item.put("name", "Late talk");
		ContentValues survey = new ContentValues();
		survey.put("survey_name", "Feedback");
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		// The item insert comes before the failing survey insert, so finding no item 399
		// afterwards shows the batch is applied all or nothing.
		batch.add(ContentProviderOperation.newInsert(ItemTable.buildItemUri("399")).withValues(item).build());
		batch.add(ContentProviderOperation.newInsert(SurveyTable.CONTENT_URI).withValues(survey).build());
		assertThrows(OperationApplicationException.class,
				() -> app().getContentResolver().applyBatch(app().getString(R.string.provider_authority), batch));
		assertEquals(0, count(ItemTable.buildItemUri("399"), UtilCursor.IItemsQuery.PROJECTION));
	}

	@Test
	public void urisOfEmptyIdListsMatchNoRows() {
		// An empty id list must build a URI that matches nothing rather than every row.
		assertEquals(0, count(ItemTable.buildItemListUri(Collections.<String>emptyList()), UtilCursor.IItemsQuery.PROJECTION));
		assertEquals(0, count(ItemTable.buildAgendaItemListUri(Collections.<String>emptyList()), UtilCursor.IAgendaQuery.PROJECTION));
		assertEquals(0, count(UserTable.buildUserListApi(Collections.<String>emptyList()), new String[] {"user.user_id"}));
	}

	@Test
	public void theAgendaUriTakesAWindowOrNone() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		// Sorting by start date puts the earliest item first; its column 4 is taken as the
		// window's start.
		Cursor all = query(ItemTable.buildAgendaUri("11", null, null), UtilCursor.IAgendaQuery.PROJECTION, "items.start_date");
		assertEquals(6, all.getCount());
		all.moveToFirst();
		long start = all.getLong(4);
		all.close();
		// The window runs 12 hours from that start, 12 * 3600000 = 43,200,000 ms, and keeps 3 of
		// the 6 agenda rows.
		assertEquals(3, count(ItemTable.buildAgendaUri("11", start, start + 12 * 3600000L), UtilCursor.IAgendaQuery.PROJECTION));
	}

	@Test
	public void theSearchUrisOfTheScreensReachTheProvider() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		// The users arrive asynchronously, so the test waits until all seven rows exist before
		// searching.
		UsersInAppFetcher.fetchDump();
		waitFor(() -> count(UserTable.CONTENT_URI, new String[] {"user_id"}) == 7);
		Cursor mention = query(UserTable.buildMentionSearchUri("Elena F", Arrays.asList("201")), UtilCursor.IMentionQuery.PROJECTION,
				"first_name,last_name COLLATE LOCALIZED LIMIT 10");
		mention.moveToFirst();
		assertEquals("Elena Fischer", mention.getString(4));
		mention.close();
		ContentValues hashtag = new ContentValues();
		hashtag.put("name", "ndd");
		hashtag.put("count", 3);
		// A hashtag row is inserted directly so the prefix search for nd has exactly one match.
		app().getContentResolver().bulkInsert(HashtagTable.CONTENT_URI, new ContentValues[] {hashtag});
		assertEquals(1, count(HashtagTable.buildHashtagSearchUri("nd"), UtilCursor.IHashtagQuery.PROJECTION));
		// The projection aliases the search table's rowid as _id and names items.name, so the
		// global search URI must accept columns from both the search table and items.
		String[] found = {"global_search_table.rowid AS _id", "global_search_user_id", "global_search_item_id", "items.name"};
		assertEquals(2, count(GlobalSearchFTSTable.buildGlobalSearchUri("Acme"), found));
	}
}

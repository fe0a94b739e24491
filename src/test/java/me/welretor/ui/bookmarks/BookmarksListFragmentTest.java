/*
 * Robolectric tests of the bookmarks list. bookmark() adds items through Bookmarker and blocks
 * until every success callback has run. BookmarksFragmentActivity is then built, and its list text
 * is checked for grouping, order, row clicks, and refresh after a data change.
 */
package me.welretor.ui.bookmarks;

import static me.welretor.ui.ActivityFeedFragmentActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import me.welretor.AppTestCase;
import me.welretor.action.Bookmarker;
import me.welretor.db.tables.ItemTable;
import me.welretor.provider.DataBaseHelper;
import me.welretor.ui.BookmarksFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

public class BookmarksListFragmentTest extends AppTestCase {

	private void bookmark(String... itemIds) throws Exception {
		// A one-element array because the anonymous callback can only capture effectively final
		// locals, yet the count must change; a failed bookmark is never counted, so the wait
		// cannot reach the total.
		int[] done = new int[1];
		for (String itemId : itemIds) {
			new Bookmarker(app(), itemId).addToBookmarks(new Bookmarker.BookmarkCallback() {
				@Override
				public void onBookmarkSuccess() {
					done[0]++;
				}

				@Override
				public void onBookmarkError() {
				}
			});
		}
		waitFor(() -> done[0] == itemIds.length);
	}

	@Test
	public void listsTheBookmarkedItemsByList() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		bookmark("342", "321", "341");
		Activity activity = Robolectric.buildActivity(BookmarksFragmentActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		waitFor(() -> texts(list).contains("Maria Lopez"));
		// Comparing the whole text pins both the section order and the order of items within each
		// section.
		assertEquals("EXHIBITORS\nAcme Devices\n\nBlue Owl Software\n\nSPEAKERS\nMaria Lopez\n\n", texts(list));
		View row = findText(list, "Blue Owl Software");
		// Climbs to the list's direct child, since getPositionForView and performItemClick work on
		// list children.
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		list.performItemClick(row, list.getPositionForView(row), 0);
		assertEquals("342", shadowOf(activity).getNextStartedActivity().getStringExtra(ItemDetailsFragmentActivity.ITEM_ID));
	}

	@Test
	public void summaryThatASyncBringsShowsInItsRow() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		bookmark("341", "342");
		Activity activity = Robolectric.buildActivity(BookmarksFragmentActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		waitFor(() -> texts(list).contains("Blue Owl Software"));

		// The raw database update sends no notification, so notifyChange on the items URI stands
		// in for the one a sync would send.
		ContentValues summary = new ContentValues();
		summary.put("item_summary", "Badge scanners and kiosks.");
		assertEquals(1, new DataBaseHelper(app()).getWritableDatabase().update("items", summary, "id = ?", new String[] { "341" }));
		app().getContentResolver().notifyChange(ItemTable.CONTENT_URI, null);
		waitFor(() -> texts(list).contains("Badge scanners and kiosks."));
		assertNotNull(findText(list, "Badge scanners and kiosks."));
	}
}

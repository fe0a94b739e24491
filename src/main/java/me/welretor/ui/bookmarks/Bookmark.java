/*
 * Holds the display fields of one bookmarked item, copied from the current cursor row.
 */
package me.welretor.ui.bookmarks;

import android.database.Cursor;

/**
 * A bookmarked item as the bookmarks list shows it, read from a BookmarksQuery row.
 */
public class Bookmark {

	private String mName;
	private String mSummary;
	private String mImageUrl;

	/**
	 * Reads the row the cursor is on. The cursor must be positioned and must use
	 * BookmarksQuery.PROJECTION, or the column indices point at the wrong fields.
	 */
	public Bookmark(Cursor cursor) {
		mName = cursor.getString(BookmarksQuery.NAME);
		mSummary = cursor.getString(BookmarksQuery.SUMMARY);
		mImageUrl = cursor.getString(BookmarksQuery.IMAGE_URL);
	}

	public String getName() {
		return mName;
	}

	public String getSummary() {
		return mSummary;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	/**
	 * Items joined with their list: 1 = item id, 8 = list name (the group header).
	 */
	public interface BookmarksQuery {
		String[] PROJECTION = { "items._id", "items.id", "items.name", "items.item_summary", "items.item_image_url",
				"items.description", "items.list_id", "items.item_location", "list.name" };

		/**
		 * Indices into PROJECTION: 2 is items.name, 3 is items.item_summary and 4 is
		 * items.item_image_url.
		 */
		int NAME = 2;
		int SUMMARY = 3;
		int IMAGE_URL = 4;
	}
}

/*
 * Carries a rating of an item with its comments and the rating user, read from a Cursor row or
 * filled through setters, and written out as ContentValues. The Cursor constructor rebuilds the
 * source User from four columns so getContentValues can read its id. The item field is never set
 * here; rows are tied to an item through itemId alone.
 */
package me.welretor.api.model.v2;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A user's rating (1..5) and review of an item.
 */
public class ItemRating extends BaseModel {
	private static final long serialVersionUID = 1L;

	private Item item;
	private String itemId;
	private int rating;
	private String comments;
	private User source;

	public ItemRating() {
	}

	/**
	 * Reads a row of UtilCursor.IItemRatingsQuery.
	 */
	public ItemRating(Cursor cursor) {
		// Column 0 is not read; the rating id is column 1 and the user columns are 5 to 8.
		setId(cursor.getString(1));
		itemId = cursor.getString(2);
		rating = cursor.getInt(3);
		comments = cursor.getString(4);
		source = new User();
		source.setId(cursor.getString(5));
		source.setFirstName(cursor.getString(6));
		source.setLastName(cursor.getString(7));
		source.setImageUrl(cursor.getString(8));
	}

	public Item getItem() {
		return item;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public User getSource() {
		return source;
	}

	public void setSource(User source) {
		this.source = source;
	}

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("rating_id", getId());
		cv.put("item_id", itemId);
		// source must be set before this call, through the Cursor constructor or setSource, since
		// its id is read here and a null source throws NullPointerException.
		cv.put("user_id", source.getId());
		cv.put("rating", rating);
		cv.put("rating_comments", comments);
		// A null updated date is stored as 0.
		cv.put("updated", getUpdated() == null ? 0 : getUpdated().getTime());
		return cv;
	}
}

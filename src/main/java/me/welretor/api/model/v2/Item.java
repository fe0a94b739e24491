/*
 * Holds one list entry and moves it between a database Cursor row and ContentValues for the items
 * table. The Cursor constructor reads by fixed column index in one of two layouts chosen by the
 * agenda flag, and getContentValues writes the fields back by column name. Dates cross that
 * boundary as epoch milliseconds through toDate and toMillis, with 0 meaning no date in both
 * directions. Only name has a setter, so every other field is filled only by the Cursor
 * constructor here.
 */
package me.welretor.api.model.v2;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

/**
 * An entry of a list: a session, speaker, exhibitor or topic.
 */
public class Item extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String listId;
	private String name;
	private String description;
	private String summary;
	private String location;
	private Date startDate;
	private Date endDate;
	private String imageUrl;
	private String colors;
	private String boothIdentifier;
	private int displayOrder;
	private String firstName;
	private String lastName;
	private String title;
	private String company;
	private String website;
	private String facebook;
	private String twitter;
	private String twitterUrl;
	private String linkedIn;
	private String email;
	private String phone;
	private String address;
	private String city;
	private String country;
	private String connectedUserId;

	public Item() {
	}

	/**
	 * Reads a row of UtilCursor.IAgendaQuery when agenda is true, else of UtilCursor.IItemsQuery.
	 */
	public Item(Cursor cursor, boolean agenda) {
		// Column 0 is never read in either layout; the id is always column 1.
		setId(cursor.getString(1));
		if (agenda) {
			name = cursor.getString(2);
			location = cursor.getString(3);
			// A stored 0 becomes null, so an item without a start time round-trips, because
			// toMillis writes null back as 0.
			startDate = toDate(cursor.getLong(4));
			endDate = toDate(cursor.getLong(5));
			description = cursor.getString(6);
			colors = cursor.getString(7);
			listId = cursor.getString(8);
			// Agenda rows carry only these fields; imageUrl, summary, the person fields and
			// displayOrder stay null or 0.
			return;
		}
		// In the items layout columns 9 and 14 are never read; each index must match the query's
		// column order exactly, or values land in the wrong fields without any error.
		listId = cursor.getString(2);
		imageUrl = cursor.getString(3);
		name = cursor.getString(4);
		description = cursor.getString(5);
		location = cursor.getString(6);
		startDate = toDate(cursor.getLong(7));
		endDate = toDate(cursor.getLong(8));
		boothIdentifier = cursor.getString(10);
		colors = cursor.getString(11);
		summary = cursor.getString(12);
		displayOrder = cursor.getInt(13);
		firstName = cursor.getString(15);
		website = cursor.getString(16);
		facebook = cursor.getString(17);
		twitter = cursor.getString(18);
		twitterUrl = cursor.getString(19);
		linkedIn = cursor.getString(20);
		connectedUserId = cursor.getString(21);
		email = cursor.getString(22);
		phone = cursor.getString(23);
		address = cursor.getString(24);
		city = cursor.getString(25);
		country = cursor.getString(26);
		title = cursor.getString(27);
		company = cursor.getString(28);
		lastName = cursor.getString(29);
	}

	/**
	 * Maps 0 to null so a missing date is not shown as the epoch start; for example 0 gives null
	 * and 1000 gives one second after the epoch.
	 */
	private static Date toDate(long millis) {
		return millis == 0 ? null : new Date(millis);
	}

	/**
	 * Inverse of toDate: null becomes 0, which toDate reads back as null.
	 */
	private static long toMillis(Date date) {
		return date == null ? 0 : date.getTime();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public String getLocation() {
		return location;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getColors() {
		return colors;
	}

	/**
	 * True only when both dates are set; an item with just a start date counts as having no
	 * timings.
	 */
	public boolean hasItemTimings() {
		return startDate != null && endDate != null;
	}

	/**
	 * Values of an items row; complete says whether the item is known in full or only as a
	 * reference from another object.
	 */
	public ContentValues getContentValues(boolean complete) {
		ContentValues cv = new ContentValues();
		cv.put("id", getId());
		cv.put("list_id", listId);
		cv.put("name", name);
		cv.put("description", description);
		// Stored as 1 for a full item and 0 for a reference-only copy.
		cv.put("complete", complete ? 1 : 0);
		cv.put("start_date", toMillis(startDate));
		cv.put("end_date", toMillis(endDate));
		cv.put("booth_identifier", boothIdentifier);
		cv.put("item_location", location);
		cv.put("item_image_url", imageUrl);
		cv.put("item_colors", colors);
		cv.put("item_first_name", firstName);
		cv.put("item_last_name", lastName);
		cv.put("item_title", title);
		cv.put("item_company", company);
		cv.put("item_website", website);
		cv.put("item_facebook", facebook);
		cv.put("item_twitter", twitter);
		cv.put("item_twitter_url", twitterUrl);
		cv.put("item_linkedin", linkedIn);
		cv.put("item_email", email);
		cv.put("item_phone", phone);
		cv.put("item_address", address);
		cv.put("item_city", city);
		cv.put("item_country", country);
		cv.put("item_user_id", connectedUserId);
		cv.put("item_summary", summary);
		cv.put("item_display_order", displayOrder);
		return cv;
	}
}

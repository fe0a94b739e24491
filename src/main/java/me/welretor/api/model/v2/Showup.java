/*
 * Links a User to an Item and serves as a Person in HorizontalPersonListView, passing image and
 * name through to the user. The Cursor constructor builds both from columns 2 to 6, and
 * getContentValues writes them back. getContentValues needs user and item set, which the
 * no-argument constructor does not do.
 */
package me.welretor.api.model.v2;

import android.content.ContentValues;
import android.database.Cursor;

import me.welretor.ui.agenda.details.view.HorizontalPersonListView;

/**
 * An attendee's presence at a session (item).
 */
public class Showup extends BaseModel implements HorizontalPersonListView.Person {
	private static final long serialVersionUID = 1L;

	private Item item;
	private User user;

	public Showup() {
	}

	/**
	 * Reads a row of UtilCursor.IShowupQuery. Such a showup stands for its attendee in person
	 * lists, so its id is the attendee's user id.
	 */
	public Showup(Cursor cursor) {
		user = new User();
		user.setId(cursor.getString(2));
		user.setFirstName(cursor.getString(4));
		user.setLastName(cursor.getString(5));
		user.setImageUrl(cursor.getString(6));
		item = new Item();
		item.setId(cursor.getString(3));
		// The showup id is replaced by the user id, so a Cursor-built showup written back stores
		// showup_id equal to user_id.
		setId(user.getId());
	}

	public Item getItem() {
		return item;
	}

	public User getUser() {
		return user;
	}

	@Override
	public String getImageUrl() {
		return user.getImageUrl();
	}

	@Override
	public String getName() {
		return user.getName();
	}

	@Override
	public PersonType getPersonType() {
		return PersonType.USER;
	}

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("showup_id", getId());
		cv.put("user_id", user.getId());
		cv.put("session_id", item.getId());
		cv.put("showup_first_name", user.getFirstName());
		cv.put("showup_last_name", user.getLastName());
		cv.put("showup_image_url", user.getImageUrl());
		return cv;
	}
}

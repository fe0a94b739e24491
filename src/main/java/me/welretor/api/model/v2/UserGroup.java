/*
 * Holds a group's id and name, read from a Cursor or written as group_app and user_group rows. The
 * id is kept as a String but stored as a number: the Cursor constructor reads an int, and
 * getContentValues parses it with Long.parseLong, which throws NumberFormatException for an id
 * that is not numeric.
 */
package me.welretor.api.model.v2;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * An interest group users can join. Its id is a number.
 */
public class UserGroup extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * transient, so serialization skips this checked flag.
	 */
	private transient boolean checked;

	public UserGroup() {
	}

	/**
	 * Reads a row of UtilCursor.IGroupsQuery.
	 */
	public UserGroup(Cursor cursor) {
		// The int column becomes a String id; for example 7 becomes "7".
		setId(String.valueOf(cursor.getInt(1)));
		name = cursor.getString(2);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * The group_app row of this group.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("group_id", Long.parseLong(getId()));
		cv.put("group_name", name);
		return cv;
	}

	/**
	 * A user_group row: the user belongs to the group.
	 */
	public static ContentValues getContentValues(String userId, long groupId) {
		ContentValues cv = new ContentValues();
		cv.put("group_id", groupId);
		cv.put("group_user_id", userId);
		return cv;
	}
}

/*
 * Carries one cached action and converts it between a Cursor row and ContentValues for user_sync.
 * The action type is stored as its UserAction ordinal and read back through values(), so
 * reordering UserAction changes the meaning of rows already stored.
 */
package me.welretor.api.model.v2;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One cached action of the current user: a row of user_sync.
 */
public class UserSyncAction {
	private String actionId;
	private UserAction type;
	private String mappingId;
	private String metadata;

	public UserSyncAction() {
	}

	/**
	 * Reads a row of UtilCursor.IUserSyncQuery.
	 */
	public UserSyncAction(Cursor cursor) {
		actionId = cursor.getString(1);
		// An index outside 0 to 7 throws ArrayIndexOutOfBoundsException; for example 1 reads back
		// as FAVORITE.
		type = UserAction.values()[cursor.getInt(2)];
		mappingId = cursor.getString(3);
		metadata = cursor.getString(4);
	}

	public String getActionId() {
		return actionId;
	}

	public UserAction getType() {
		return type;
	}

	public void setType(UserAction type) {
		this.type = type;
	}

	public String getMappingId() {
		return mappingId;
	}

	public void setMappingId(String mappingId) {
		this.mappingId = mappingId;
	}

	public String getMetadata() {
		return metadata;
	}

	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("action_id", actionId);
		// type must be set before this call, or calling ordinal() on null throws
		// NullPointerException.
		cv.put("type", type.ordinal());
		cv.put("mapping_id", mappingId);
		cv.put("metadata", metadata);
		return cv;
	}
}

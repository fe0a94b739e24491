/*
 * Beacon message model that moves between server replies, a cursor over the local beacon message
 * table and content provider writes. Rows are read back by column position, and changes are
 * written as operations keyed by column name. The names written in getContentProviderOperation
 * must therefore stay in step with the column order the cursor constructor expects.
 */
package me.welretor.api.model;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import me.welretor.api.model.v2.BaseModel;
import me.welretor.db.tables.BeaconMessagesTable;

/**
 * A message shown when the user has been near the beacon (major, minor) for secondsToTrigger.
 */
public class BeaconMessage extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String beaconId;
	private int majorId;
	private int minorId;
	private String title;
	private String body;
	private String actionButtonLink;
	private String type;
	private int secondsToTrigger;

	public BeaconMessage() {
	}

	/**
	 * Reads a row of UtilCursor.IBeaconMessagesQuery.
	 */
	public BeaconMessage(Cursor cursor) {
		// Column 0 is not read. Positions 1 to 9 must follow the query's column order, or fields
		// get each other's values.
		setId(cursor.getString(1));
		beaconId = cursor.getString(2);
		majorId = cursor.getInt(3);
		minorId = cursor.getInt(4);
		title = cursor.getString(5);
		body = cursor.getString(6);
		actionButtonLink = cursor.getString(7);
		type = cursor.getString(8);
		secondsToTrigger = cursor.getInt(9);
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public String getActionButtonLink() {
		return actionButtonLink;
	}

	public String getTypeString() {
		return type;
	}

	public int getSecondsToTrigger() {
		return secondsToTrigger;
	}

	/**
	 * Stores the message, or removes it when it was disabled.
	 */
	public ArrayList<ContentProviderOperation> getContentProviderOperation() {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// A disabled message becomes a delete of its row, addressed by appending its id to
		// CONTENT_URI, and nothing is inserted.
		if (isDisabled()) {
			ops.add(ContentProviderOperation.newDelete(Uri.withAppendedPath(BeaconMessagesTable.CONTENT_URI, getId())).build());
			return ops;
		}
		// Every other message becomes one insert carrying all of its fields. The result is an
		// ArrayList because that is the form ContentResolver.applyBatch takes.
		ops.add(ContentProviderOperation.newInsert(BeaconMessagesTable.CONTENT_URI)
				.withValue("beacon_message_id", getId())
				.withValue("beacon_id", beaconId)
				.withValue("major_id", majorId)
				.withValue("minor_id", minorId)
				.withValue("beacon_message_title", title)
				.withValue("beacon_message_body", body)
				.withValue("beacon_message_action_link", actionButtonLink)
				.withValue("beacon_message_type", type)
				.withValue("beacon_message_seconds_to_trigger", secondsToTrigger)
				.build());
		return ops;
	}
}

/*
 * Feed card model that moves between replies and two local tables: the group row and its entry
 * rows. A group is first read from a group cursor, then initFeedItemList attaches its entries by
 * filtering an entry cursor on the group id. getContentValues writes the group row and needs those
 * entries to be present.
 */
package me.welretor.api.model.activityfeed;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A card of the activity feed: one or more entries shown together. Groups of the global feed
 * are stored under grouping id "0", those of a user, item or hashtag feed under that feed's key.
 */
public class ActivityFeedGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final String GLOBAL_GROUPING_ID = "0";

	private String activityGroupId;
	private ActivityGroupType type;
	private Date updated;
	private List<ActivityFeedItem> activities;

	public ActivityFeedGroup() {
	}

	/**
	 * Reads a row of UtilCursor.IActivityGroupsQuery; the entries are not attached.
	 */
	public ActivityFeedGroup(Cursor cursor) {
		activityGroupId = cursor.getString(1);
		// group_type holds the ordinal written by getContentValues, and a value outside 0..1
		// throws ArrayIndexOutOfBoundsException. Column 2 is not read, and an updated value of 0
		// becomes the epoch date.
		type = ActivityGroupType.values()[cursor.getInt(3)];
		updated = new Date(cursor.getLong(4));
	}

	/**
	 * The Gson is not used; this constructor only delegates to the one-argument constructor.
	 */
	public ActivityFeedGroup(Cursor cursor, Gson gson) {
		this(cursor);
	}

	public String getActivityGroupId() {
		return activityGroupId;
	}

	public List<ActivityFeedItem> getActivities() {
		return activities;
	}

	public void setActivities(List<ActivityFeedItem> activities) {
		this.activities = activities;
	}

	/**
	 * The entries of this group among the rows of an UtilCursor.IActivityQuery cursor, in the
	 * cursor's order; null without a usable cursor.
	 */
	public List<ActivityFeedItem> getFeedItemList(Cursor itemCursor, Gson gson) {
		if (itemCursor == null || itemCursor.isClosed()) {
			return null;
		}
		List<ActivityFeedItem> items = new ArrayList<ActivityFeedItem>();
		// Walks every row and moves the cursor's position, so one cursor can serve many groups at
		// the cost of a full scan for each. StringUtils.equals counts two null ids as equal.
		for (boolean row = itemCursor.moveToFirst(); row; row = itemCursor.moveToNext()) {
			if (StringUtils.equals(activityGroupId, itemCursor.getString(2))) {
				items.add(new ActivityFeedItem(itemCursor, gson));
			}
		}
		return items;
	}

	public void initFeedItemList(Cursor itemCursor, Gson gson) {
		activities = getFeedItemList(itemCursor, gson);
	}

	/**
	 * Values of an activity_group row. The first entry's type picks the card layout, and a group
	 * the server sent without an updated time is dated by its first entry.
	 */
	public ContentValues getContentValues(String parentGroupId) {
		// activities must be set and non-empty, or get(0) throws. With no updated time and no
		// created time on the first entry, the updated column is 0.
		ActivityFeedItem first = activities.get(0);
		Date date = updated != null ? updated : first.getCreated();
		ContentValues cv = new ContentValues();
		cv.put("activity_group_id", activityGroupId);
		cv.put("grouping_id", StringUtils.isBlank(parentGroupId) ? GLOBAL_GROUPING_ID : parentGroupId);
		cv.put("updated", date == null ? 0 : date.getTime());
		cv.put("group_type", (type == null ? ActivityGroupType.Default : type).ordinal());
		cv.put("activity_type", (first.getType() == null ? ActivityType.Unknown : first.getType()).ordinal());
		return cv;
	}
}

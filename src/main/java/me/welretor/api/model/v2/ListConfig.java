/*
 * Describes a list and writes it as ContentValues for a row keyed by list_id. Unless changed
 * elsewhere, type is TOPIC, sort ALPHABETICAL and subjectId "0". type and sort are stored as enum
 * ordinals, and subjectId goes to the group_id column.
 */
package me.welretor.api.model.v2;

import android.content.ContentValues;

/**
 * A list of items (agenda, speakers, exhibitors, ...). Top-level lists have subject "0".
 */
public class ListConfig extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String name;
	private ListType type = ListType.TOPIC;
	private ListSortOrder sort = ListSortOrder.ALPHABETICAL;
	private String subjectId = "0";
	private String icon;
	private int displayOrder;

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("list_id", getId());
		cv.put("name", name);
		cv.put("type", type.ordinal());
		cv.put("sort", sort.ordinal());
		cv.put("group_id", subjectId);
		cv.put("list_icon", icon);
		cv.put("list_display_order", displayOrder);
		return cv;
	}
}

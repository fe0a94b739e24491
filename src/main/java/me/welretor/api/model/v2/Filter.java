/*
 * Filter model belonging to one list, converted into a filter table row.
 */
package me.welretor.api.model.v2;

import android.content.ContentValues;

import java.util.List;

/**
 * A filter (track) of a list, with the items it holds.
 */
public class Filter extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String listId;
	private String name;
	private String filterGroupId;
	private String color;
	private List<String> itemIds;

	public String getListId() {
		return listId;
	}

	public String getFilterGroupId() {
		return filterGroupId;
	}

	public List<String> getItemIds() {
		return itemIds;
	}

	/**
	 * itemIds are left out of this row and reach callers only through getItemIds. A null name or
	 * color goes in as a null column value.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("filter_id", getId());
		cv.put("list_id", listId);
		cv.put("filter_name", name);
		cv.put("filter_group_id", filterGroupId);
		cv.put("filter_color", color);
		return cv;
	}
}

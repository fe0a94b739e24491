/*
 * Document link model converted into a file table row keyed by file id and list id, with name,
 * address, description and display order copied unchanged.
 */
package me.welretor.api.model.v2;

import android.content.ContentValues;

/**
 * A document shown in a list of files.
 */
public class FileLink extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String listId;
	private String name;
	private String url;
	private String description;
	private int displayOrder;

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("file_id", getId());
		cv.put("file_list_id", listId);
		cv.put("file_name", name);
		cv.put("file_url", url);
		cv.put("file_description", description);
		cv.put("file_display_order", displayOrder);
		return cv;
	}
}

/*
 * Holds a file's name and URL, the id of its owning item and a display order, and writes them as
 * ContentValues for a row keyed by item_file_id. The two-argument constructor sets only name and
 * URL, leaving the id, itemId and display order unset, so those columns get null or 0.
 */
package me.welretor.api.model.v2;

import android.content.ContentValues;

/**
 * A document attached to an item.
 */
public class ItemFile extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String itemId;
	private String name;
	private String url;
	private int displayOrder;

	public ItemFile() {
	}

	public ItemFile(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("item_file_id", getId());
		cv.put("item_file_item_id", itemId);
		cv.put("item_file_name", name);
		cv.put("item_file_url", url);
		cv.put("item_file_display_order", displayOrder);
		return cv;
	}
}

/*
 * Links a source item id to a target item id with a type string and display order, and writes them
 * as ContentValues. No constructor or setter here fills these fields; the class only reads them
 * out.
 */
package me.welretor.api.model.v2;

import android.content.ContentValues;

/**
 * A link between two items, such as a session and its speaker ("SessionToSpeaker").
 */
public class ItemRelationship extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String sourceItemId;
	private String targetItemId;
	private String type;
	private int displayOrder;

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("item_relationship_id", getId());
		cv.put("source_item_id", sourceItemId);
		cv.put("target_item_id", targetItemId);
		cv.put("item_relationship_type", type);
		cv.put("item_relationship_display_order", displayOrder);
		return cv;
	}
}

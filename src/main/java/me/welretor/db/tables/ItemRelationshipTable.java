/*
 * Content URI for the links between items, plus a URI that picks the links pointing at one item,
 * filtered by relationship type.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.provider.DDProvider;

/**
 * URIs of the links between items ("item_relationship"), e.g. session to speaker.
 */
public class ItemRelationshipTable {

	public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("item_relationship").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.item_relationship";

	/**
	 * The item id goes in the path after target, and the type goes in the TYPE query parameter;
	 * for example, item 12 with type speaker gives item_relationship/target/12?TYPE=speaker.
	 */
	public static Uri createByItemRelationshipTarget(String itemId, String type) {
		return CONTENT_URI.buildUpon().appendPath("target").appendPath(itemId).appendQueryParameter("TYPE", type).build();
	}
}

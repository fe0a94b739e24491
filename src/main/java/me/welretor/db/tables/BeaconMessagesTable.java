/*
 * Content URI and MIME types for beacon messages, plus a lookup URI that picks a message by its
 * beacon major and minor ids.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.provider.DDProvider;

/**
 * URIs of the beacon messages table ("beacon_messages").
 */
public class BeaconMessagesTable {

	public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("beacon_messages").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.beacon_messages";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.beacon_messages";

	/**
	 * The ids go in as query parameters and not as path segments, so the path stays that of
	 * CONTENT_URI; for example, major 5 and minor 7 give
	 * beacon_messages?beaconMessageMajorId=5&beaconMessageMinorId=7.
	 */
	public static Uri buildMesssageForMajorAndMinorIdsUri(int majorId, int minorId) {
		return CONTENT_URI.buildUpon().appendQueryParameter("beaconMessageMajorId", String.valueOf(majorId))
				.appendQueryParameter("beaconMessageMinorId", String.valueOf(minorId)).build();
	}
}

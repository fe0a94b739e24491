/*
 * Builds the content URIs for booths under the booth path, one per kind of lookup: all booths, by
 * level, by item, by id, by a set of ids, and a text search. Fixed segments such as all, level,
 * item, ids and search tell the shapes apart, so a booth id equal to one of them would share its
 * path.
 */
package me.welretor.db.tables;

import android.net.Uri;

import java.util.ArrayList;

import me.welretor.provider.DDProvider;

/**
 * URIs of the booth table ("booth"), read joined with the items placed in the booths.
 */
public class BoothTable {

	public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("booth").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.booth";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.booth";

	public static Uri buildBoothAll() {
		return CONTENT_URI.buildUpon().appendPath("all").build();
	}

	public static Uri buildBoothByLevelId(String levelId) {
		return CONTENT_URI.buildUpon().appendPath("level").appendPath(levelId).build();
	}

	public static Uri buildBoothByItemId(String itemId) {
		return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();
	}

	public static Uri buildBoothById(String boothId) {
		return CONTENT_URI.buildUpon().appendPath(boothId).build();
	}

	/**
	 * The list is joined by ItemTable.joinIds, so ids a and b give booth/ids/a,b, and a null or
	 * empty list gives booth/ids/-1.
	 */
	public static Uri buildBoothByExhibitorIds(ArrayList<String> itemIds) {
		return CONTENT_URI.buildUpon().appendPath("ids").appendPath(ItemTable.joinIds(itemIds)).build();
	}

	/**
	 * The search term is a path segment. The level and the excluded booth are optional query
	 * parameters, each added only when non-null.
	 */
	public static Uri buildBoothSearchByLevelIdWithExclusion(String search, String levelId, String excludedBoothId) {
		Uri.Builder builder = CONTENT_URI.buildUpon().appendPath("search").appendPath(search);
		if (levelId != null) {
			builder.appendQueryParameter("BoothLevel", levelId);
		}
		if (excludedBoothId != null) {
			builder.appendQueryParameter("BoothExcludedId", excludedBoothId);
		}
		return builder.build();
	}
}

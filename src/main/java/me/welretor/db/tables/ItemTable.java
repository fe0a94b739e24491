/*
 * Builds the content URIs for items under the item path (single, complete, id sets, agenda views
 * and per-list views) and maps a ListSortOrder ordinal to the SQL ORDER BY used for item lists.
 * joinIds is shared with BoothTable and UserTable, which put id sets into one path segment the
 * same way. Fixed segments such as complete, ids, agenda and list come before ids, so an item id
 * equal to one of them would share a path with that shape.
 */
package me.welretor.db.tables;

import android.net.Uri;

import java.util.List;

import me.welretor.api.model.v2.ListSortOrder;
import me.welretor.provider.DDProvider;

import org.apache.commons.lang.StringUtils;

/**
 * URIs of the items table ("items").
 */
public class ItemTable {

	/**
	 * The one source of the path name for both CONTENT_URI and isItemUri.
	 */
	private static final String PATH = "item";
	public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.item";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.item";

	public static Uri buildItemUri(String id) {
		return CONTENT_URI.buildUpon().appendPath(id).build();
	}

	public static Uri buildItemCompleteUri(String id) {
		return CONTENT_URI.buildUpon().appendPath("complete").appendPath(id).build();
	}

	/**
	 * All ids share one path segment, comma-joined by joinIds.
	 */
	public static Uri buildItemListUri(List<String> ids) {
		return CONTENT_URI.buildUpon().appendPath("ids").appendPath(joinIds(ids)).build();
	}

	/**
	 * Same id encoding as buildItemListUri, under agenda/ids instead.
	 */
	public static Uri buildAgendaItemListUri(List<String> ids) {
		return CONTENT_URI.buildUpon().appendPath("agenda").appendPath("ids").appendPath(joinIds(ids)).build();
	}

	/**
	 * Both time parameters are always present; 0 means no time window.
	 */
	public static Uri buildAgendaUri(String listId, Long startTime, Long endTime) {
		// For example, a null start and an end of 1000 give StartTime=0&EndTime=1000.
		return CONTENT_URI.buildUpon().appendPath("agenda").appendPath(listId)
				.appendQueryParameter("StartTime", String.valueOf(startTime == null ? 0 : startTime))
				.appendQueryParameter("EndTime", String.valueOf(endTime == null ? 0 : endTime)).build();
	}

	public static Uri buildDaysInAgendaUri(String listId) {
		return CONTENT_URI.buildUpon().appendPath("agenda").appendPath("days").appendPath(listId).build();
	}

	public static Uri buildAgendaFilterStatusUri(String listId) {
		return CONTENT_URI.buildUpon().appendPath("agenda").appendPath("filter").appendPath(listId).build();
	}

	public static Uri buildGetByTopicUri(String listId) {
		return CONTENT_URI.buildUpon().appendPath("list").appendPath(listId).build();
	}

	/**
	 * Looks only at the first segment and needs at least two; a null URI gives false.
	 */
	public static boolean isItemUri(Uri uri) {
		return uri != null && uri.getPathSegments().size() > 1 && PATH.equals(uri.getPathSegments().get(0));
	}

	/**
	 * Each listed order ends with the name, so ties keep a stable alphabetical order. Unknown
	 * ordinals sort by name alone.
	 */
	public static String getSortOrder(int listSortOrder) {
		if (listSortOrder == ListSortOrder.LAST_NAME.ordinal()) {
			return "item_last_name COLLATE NOCASE, name COLLATE NOCASE";
		} else if (listSortOrder == ListSortOrder.DISPLAY_ORDER.ordinal()) {
			return "item_display_order, name COLLATE NOCASE";
		} else if (listSortOrder == ListSortOrder.START_DATE.ordinal()) {
			return "start_date, end_date, name COLLATE NOCASE";
		}
		return "name COLLATE NOCASE";
	}

	/**
	 * An empty list gives the id -1, which matches no row but keeps the URI pattern.
	 */
	static String joinIds(List<String> ids) {
		// For example, the ids a, b and c give a,b,c.
		return ids == null || ids.isEmpty() ? "-1" : StringUtils.join(ids, ",");
	}
}

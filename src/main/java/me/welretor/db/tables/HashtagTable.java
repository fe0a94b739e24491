/*
 * Builds hashtag URIs and the raw SQL used to read the hashtag table. The queries take the column
 * list from the caller and bind the name or prefix as the single argument.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.provider.DDProvider;

/**
 * URIs and queries of the hashtag table ("hashtag").
 */
public class HashtagTable {

	/**
	 * Shared by CONTENT_URI and isHashtagUri, so the check and the URIs always agree on the path
	 * name.
	 */
	private static final String PATH = "hashtag";
	public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.hashtag";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.hashtag";

	/**
	 * Key of a hashtag feed.
	 */
	public static Uri buildHashtagUri(String hashtag) {
		return CONTENT_URI.buildUpon().appendPath(hashtag).build();
	}

	public static Uri buildHashtagSearchUri(String search) {
		return CONTENT_URI.buildUpon().appendPath("search").appendPath(search).build();
	}

	/**
	 * Checks only that the first path segment is hashtag and that at least one more segment
	 * follows; a null URI gives false.
	 */
	public static boolean isHashtagUri(Uri uri) {
		return uri != null && uri.getPathSegments().size() > 1 && PATH.equals(uri.getPathSegments().get(0));
	}

	/**
	 * Takes one argument, the prefix to search.
	 */
	public static String createHashtagFilterQuery(String columns) {
		// The bound prefix is joined to '%' inside SQL, so a prefix of con matches every name
		// starting with con, most counted first. The columns string is inserted verbatim.
		return "SELECT " + columns + " FROM hashtag WHERE name LIKE ? || '%' ORDER BY count DESC";
	}

	public static String createHashtagQuery(String columns) {
		// Exact name match, one argument; columns is inserted verbatim.
		return "SELECT " + columns + " FROM hashtag WHERE name = ?";
	}
}

/*
 * Small rating record kept as JSON in the user cache.
 */
package me.welretor.api.model.activityfeed;

import com.google.gson.annotations.SerializedName;

/**
 * The current user's rating of an item as kept in the user cache. A synced rating is stored as a
 * whole ItemRating in upper camel case, so the names of that JSON are read too.
 */
public class Rating {
	/**
	 * The alternate names only affect reading: Gson accepts either name but always writes "rating"
	 * and "comment".
	 */
	@SerializedName(value = "rating", alternate = {"Rating"})
	private int rating;
	@SerializedName(value = "comment", alternate = {"Comments"})
	private String comment;

	public Rating(int rating, String comment) {
		this.rating = rating;
		this.comment = comment;
	}

	public int getRating() {
		return rating;
	}

	public String getComment() {
		return comment;
	}
}

/*
 * Earned badge with its id, name, description and two image addresses.
 */
package me.welretor.api.model;

import java.io.Serializable;

/**
 * A badge a user earned.
 */
public class Sticker implements Serializable {
	private static final long serialVersionUID = 1L;

	private int stickerId;
	private String name;
	private String description;
	private String imageUrl;
	/**
	 * imageUrl2x is held apart from imageUrl, and nothing here chooses between the two; callers
	 * pick one.
	 */
	private String imageUrl2x;

	public int getStickerId() {
		return stickerId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getImageUrl2x() {
		return imageUrl2x;
	}
}

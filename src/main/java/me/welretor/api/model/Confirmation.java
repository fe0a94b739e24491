/*
 * Title and message that the server returns to be shown after an action.
 */
package me.welretor.api.model;

import java.io.Serializable;

/**
 * What the server wants shown after a post or a poll answer.
 */
public class Confirmation implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String message;

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}
}

/*
 * Settings of one post-screen button, read from an event's configuration and never changed here.
 */
package me.welretor.api.model;

import java.io.Serializable;

/**
 * A button of the post screen of a bundled app: it picks an item from a list (topic) to post about.
 */
public class UpdateObjects implements Serializable {
	private static final long serialVersionUID = 1L;

	private String controller;
	private String description;
	private String icon;
	private String topicId;

	public String getController() {
		return controller;
	}

	public String getDescription() {
		return description;
	}

	public String getIcon() {
		return icon;
	}

	/**
	 * topicId names the list the button picks items from; it is a plain id and is not resolved
	 * here.
	 */
	public String getTopicId() {
		return topicId;
	}
}

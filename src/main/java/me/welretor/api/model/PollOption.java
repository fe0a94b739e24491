/*
 * One selectable choice with id, label and display position; nothing here sorts by displayOrder.
 */
package me.welretor.api.model;

import java.io.Serializable;

/**
 * A choice of a poll or of a survey question.
 */
public class PollOption implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private int displayOrder;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}
}

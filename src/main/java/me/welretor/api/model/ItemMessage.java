/*
 * Message body addressed to an item's people; it can only be set, never read here.
 */
package me.welretor.api.model;

import me.welretor.api.model.v2.BaseModel;

/**
 * A message to the people behind an item, such as an exhibitor.
 */
public class ItemMessage extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String body;

	public void setBody(String body) {
		this.body = body;
	}
}

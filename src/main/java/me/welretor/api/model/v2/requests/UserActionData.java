/*
 * Serializable pair of an action type and the id of its target, each stored as its setter receives
 * it.
 */
package me.welretor.api.model.v2.requests;

import java.io.Serializable;

public class UserActionData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String type;
	private String targetId;

	public void setType(String type) {
		this.type = type;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}
}

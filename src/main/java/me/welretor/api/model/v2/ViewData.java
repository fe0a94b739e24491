/*
 * Serializable pair of a controller name and a target id, with setters only and no getters.
 */
package me.welretor.api.model.v2;

import java.io.Serializable;

public class ViewData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String controller;
	private String targetId;

	public void setController(String controller) {
		this.controller = controller;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}
}

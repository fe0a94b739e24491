/*
 * Serializable holder of one type string; the fixed serialVersionUID keeps a recomputed id from
 * rejecting earlier serialized copies.
 */
package me.welretor.api.model.v2.requests;

import java.io.Serializable;

public class CheckPointData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String type;

	public void setType(String type) {
		this.type = type;
	}
}

/*
 * Common base of the server models: id, last change time and disabled flag.
 */
package me.welretor.api.model.v2;

import java.io.Serializable;
import java.util.Date;

/**
 * Fields every server object carries: its id, when it last changed and whether it was removed.
 */
public class BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private Date updated;
	private boolean disabled;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getUpdated() {
		return updated;
	}

	public void setUpdated(Date updated) {
		this.updated = updated;
	}

	public boolean isDisabled() {
		return disabled;
	}

	/**
	 * Protected, so besides classes in this package only subclasses such as ActivityFeedItem can
	 * change the flag in code.
	 */
	protected void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
}

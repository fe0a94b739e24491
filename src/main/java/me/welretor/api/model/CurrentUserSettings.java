/*
 * The current user's two notification preference flags, both readable and writable.
 */
package me.welretor.api.model;

import java.io.Serializable;

/**
 * Whether the user's posts notify followers and whether posts of followed users notify the user.
 */
public class CurrentUserSettings implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean receiveFromFollowers;
	private boolean sendToFollowers;

	/**
	 * Both flags are false on a new instance, and the setters let callers change them before the
	 * object is passed on.
	 */
	public boolean isReceiveFromFollowers() {
		return receiveFromFollowers;
	}

	public void setReceiveFromFollowers(boolean receiveFromFollowers) {
		this.receiveFromFollowers = receiveFromFollowers;
	}

	public boolean isSendToFollowers() {
		return sendToFollowers;
	}

	public void setSendToFollowers(boolean sendToFollowers) {
		this.sendToFollowers = sendToFollowers;
	}
}

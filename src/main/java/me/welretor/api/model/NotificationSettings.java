/*
 * Two read-only flags telling whether notifications are sent and received; both are false on a new
 * instance.
 */
package me.welretor.api.model;

import java.io.Serializable;

public class NotificationSettings implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean send;
	private boolean receive;

	public boolean isSend() {
		return send;
	}

	public boolean isReceive() {
		return receive;
	}
}

/*
 * Holds a single device id, stored exactly as its setter receives it, with no checks.
 */
package me.welretor.api.model.v2.requests;

public class AuthenticateGuestRequest {
	private String deviceId;

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}

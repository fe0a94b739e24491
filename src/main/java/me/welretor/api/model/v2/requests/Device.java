/*
 * Holds one device id, set as given by the only setter and never validated.
 */
package me.welretor.api.model.v2.requests;

public class Device {
	private String deviceId;

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}

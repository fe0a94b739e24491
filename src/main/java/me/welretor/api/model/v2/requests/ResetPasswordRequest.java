/*
 * Holds one email address; the setter stores it as given without validating it.
 */
package me.welretor.api.model.v2.requests;

public class ResetPasswordRequest {
	private String emailAddress;

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
}

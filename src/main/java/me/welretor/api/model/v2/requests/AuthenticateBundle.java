/*
 * Holds the sign-in fields through plain setters; neither setter checks its value, so null or
 * empty strings are kept as given.
 */
package me.welretor.api.model.v2.requests;

/**
 * Sign-in body: the address and, once the account needs one, the password.
 */
public class AuthenticateBundle {
	private String emailAddress;
	private String password;

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}

/*
 * Sign-in account model with user name, email, password token and guest flag.
 */
package me.welretor.api.model;

import me.welretor.api.model.v2.BaseModel;

/**
 * The account a person signs in with, across events.
 */
public class GlobalUser extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String userName;
	private String emailAddress;
	private String passwordToken;
	private boolean isGuest;

	public String getUserName() {
		return userName;
	}

	/**
	 * emailAddress can be set but is read nowhere in this class, while passwordToken can be both
	 * read and set.
	 */
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getPasswordToken() {
		return passwordToken;
	}

	public void setPasswordToken(String passwordToken) {
		this.passwordToken = passwordToken;
	}

	public boolean isGuest() {
		return isGuest;
	}
}

/*
 * Carries one User on top of the BaseModel fields, read only through getUser.
 */
package me.welretor.api.model.v2;

public class FollowLink extends BaseModel {
	private static final long serialVersionUID = 1L;

	private User user;

	public User getUser() {
		return user;
	}
}

/*
 * Holds a user id, first and last name and an image URL over the BaseModel fields; all four are
 * read-only here.
 */
package me.welretor.api.model.v2;

public class Mention extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String userId;
	private String firstName;
	private String lastName;
	private String imageUrl;

	public String getUserId() {
		return userId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}

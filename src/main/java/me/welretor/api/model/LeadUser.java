/*
 * Lead contact model with a converter to the values of that person's user row.
 */
package me.welretor.api.model;

import android.content.ContentValues;

import me.welretor.api.model.v2.BaseModel;

/**
 * The person behind a lead, as far as the exhibitor may see them.
 */
public class LeadUser extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String firstName;
	private String lastName;
	private String title;
	private String company;
	private String email;
	private String phone;
	private String imageUrl;

	/**
	 * Values of the complete user row of this person.
	 */
	public static ContentValues getContentValuesForLeadUser(LeadUser user) {
		ContentValues cv = new ContentValues();
		cv.put("user_id", user.getId());
		// is_complete is always 1 for rows built here. Absent fields go in as null column values
		// rather than being left out.
		cv.put("is_complete", 1);
		cv.put("first_name", user.firstName);
		cv.put("last_name", user.lastName);
		cv.put("title", user.title);
		cv.put("company", user.company);
		cv.put("email", user.email);
		cv.put("phone", user.phone);
		cv.put("image_url", user.imageUrl);
		return cv;
	}
}

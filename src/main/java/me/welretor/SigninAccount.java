/*
 * Plain value object built by SigninAccountHelper; every field is set once in the constructor and
 * has only a getter.
 */
package me.welretor;

import android.net.Uri;

/**
 * An e-mail account of the device, with the device owner's profile details.
 */
public class SigninAccount {
	private final String mEmail;
	private final String mFirstName;
	private final String mLastName;
	private final String mTitle;
	private final String mCompany;
	/**
	 * Parsed from the profile's photo column. Like the name, title and company fields, it is null
	 * when the owner's profile did not supply it.
	 */
	private final Uri mProfilePictureUri;

	public SigninAccount(String email, String firstName, String lastName, String title, String company, Uri profilePictureUri) {
		mEmail = email;
		mFirstName = firstName;
		mLastName = lastName;
		mTitle = title;
		mCompany = company;
		mProfilePictureUri = profilePictureUri;
	}

	public String getEmail() {
		return mEmail;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public String getLastName() {
		return mLastName;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getCompany() {
		return mCompany;
	}

	public Uri getProfilePictureUri() {
		return mProfilePictureUri;
	}
}

/*
 * Holds an attendee's profile, builds display names from first and last name, and writes user and
 * connection rows as ContentValues. getUserId and setUserId go straight to the BaseModel id, so
 * both names always refer to the same value. As a Person in HorizontalPersonListView it reports
 * the full name and the USER type. getContentValuesForUser writes name, title, company and image
 * in every case and the remaining profile fields only for a complete copy.
 * getContentValuesForConnection stands apart and needs no User at all.
 */
package me.welretor.api.model.v2;

import android.content.ContentValues;

import java.util.List;

import me.welretor.ui.agenda.details.view.HorizontalPersonListView;

import org.apache.commons.lang.StringUtils;

/**
 * An attendee of the current event. getId() and getUserId() are the same id.
 */
public class User extends BaseModel implements HorizontalPersonListView.Person {
	private static final long serialVersionUID = 1L;

	private String userName;
	private String emailAddress;
	private String passwordToken;
	private String firstName;
	private String lastName;
	private String title;
	private String company;
	private String bio;
	private String city;
	private String phone;
	private String twitterUserName;
	private String imageUrl;
	private int points;
	private boolean allowMessaging;
	private boolean isGuest;
	private boolean isProfileSetup;
	private boolean isExhibitor;
	private boolean oAuthConnectedToFacebook;
	private boolean oAuthConnectedToTwitter;
	private boolean oAuthConnectedToLinkedIn;
	/**
	 * Group ids are Integers here, while UserGroup keeps its id as a String of digits.
	 */
	private List<Integer> userGroups;

	public String getUserId() {
		return getId();
	}

	public void setUserId(String userId) {
		setId(userId);
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getPasswordToken() {
		return passwordToken;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTwitterUserName() {
		return twitterUserName;
	}

	public void setTwitterUserName(String twitterUserName) {
		this.twitterUserName = twitterUserName;
	}

	@Override
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public boolean isAllowMessaging() {
		return allowMessaging;
	}

	public void setAllowMessaging(boolean allowMessaging) {
		this.allowMessaging = allowMessaging;
	}

	public boolean isGuest() {
		return isGuest;
	}

	public boolean isProfileSetup() {
		return isProfileSetup;
	}

	public boolean isExhibitor() {
		return isExhibitor;
	}

	public boolean isOAuthConnectedToFacebook() {
		return oAuthConnectedToFacebook;
	}

	public boolean isOAuthConnectedToTwitter() {
		return oAuthConnectedToTwitter;
	}

	public boolean isOAuthConnectedToLinkedIn() {
		return oAuthConnectedToLinkedIn;
	}

	public List<Integer> getUserGroups() {
		return userGroups;
	}

	/**
	 * "First Last", without the missing part.
	 */
	public String createFullUserNameString() {
		// defaultString turns null into "", and trim drops the space left by a missing part: first
		// "Ann" and last null give "Ann", and both null give "".
		return (StringUtils.defaultString(firstName) + " " + StringUtils.defaultString(lastName)).trim();
	}

	/**
	 * Short form for tight rows: "First L.".
	 */
	public String createUserViewName() {
		// Falls back to the full name when either part is blank, since the short form needs both;
		// first "Ann" and last " " give "Ann".
		if (StringUtils.isBlank(lastName) || StringUtils.isBlank(firstName)) {
			return createFullUserNameString();
		}
		// Only the first character of the last name is kept: "Ann" and "Lee" give "Ann L.".
		return firstName + " " + lastName.charAt(0) + ".";
	}

	@Override
	public String getName() {
		return createFullUserNameString();
	}

	@Override
	public PersonType getPersonType() {
		return PersonType.USER;
	}

	public static ContentValues getContentValuesForUser(User user) {
		// Defaults to a complete copy.
		return getContentValuesForUser(user, true);
	}

	/**
	 * Values of a user row. The partial copy (complete false) holds what a sender line shows.
	 */
	public static ContentValues getContentValuesForUser(User user, boolean complete) {
		ContentValues cv = new ContentValues();
		cv.put("user_id", user.getId());
		// Stored as 1 or 0 so readers can tell a full profile from the short copy.
		cv.put("is_complete", complete ? 1 : 0);
		cv.put("first_name", user.firstName);
		cv.put("last_name", user.lastName);
		cv.put("title", user.title);
		cv.put("company", user.company);
		cv.put("image_url", user.imageUrl);
		// A partial ContentValues simply lacks these keys, so an update with it leaves those
		// columns as they were instead of clearing them.
		if (complete) {
			cv.put("bio", user.bio);
			cv.put("city", user.city);
			cv.put("phone", user.phone);
			cv.put("email", user.emailAddress);
			cv.put("twitter_user_name", user.twitterUserName);
			cv.put("allow_messaging", user.allowMessaging ? 1 : 0);
			cv.put("is_guest", user.isGuest ? 1 : 0);
			cv.put("is_disabled", user.isDisabled() ? 1 : 0);
			cv.put("points", user.points);
		}
		return cv;
	}

	/**
	 * Argument order matters: the first id goes to connection_user_id and the second to
	 * following_user_id.
	 */
	public static ContentValues getContentValuesForConnection(String followerId, String followedId) {
		ContentValues cv = new ContentValues();
		cv.put("connection_user_id", followerId);
		cv.put("following_user_id", followedId);
		return cv;
	}
}

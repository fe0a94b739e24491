/*
 * Holds one speaker's fields, read from a cursor row, plus the ids of their linked sessions, and
 * builds the name and title lines shown for them. The caller queries with SpeakersQuery.PROJECTION
 * and calls createSpeakerItem on a row. The two-argument constructor instead makes an item that
 * carries only a status and an id, with no row behind it. Being Serializable, an item can travel
 * as a Bundle or Intent extra.
 */
package me.welretor.ui.speaker.details;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * One speaker item with the ids of the sessions linked to it. Status 1 loaded, 2 failed, 3 not
 * found.
 */
public class SpeakerViewModel implements Serializable {

	private int mStatus;
	private String mItemId;
	private String mName;
	private String mDescription;
	private String mImageUrl;
	private String mFirstName;
	private String mLastName;
	private String mTitle;
	private String mCompany;
	private String mWebsite;
	private String mFacebook;
	private String mTwitter;
	private String mTwitterUrl;
	private String mLinkedIn;
	private String mConnectedUserId;
	private List<String> mLinkedSession = new ArrayList<String>();

	/**
	 * Leaves every text field null, the session list empty and the status 0, which is none of the
	 * listed status codes.
	 */
	public SpeakerViewModel() {
	}

	public SpeakerViewModel(int status, String itemId) {
		mStatus = status;
		mItemId = itemId;
	}

	/**
	 * Reads the current row of a cursor over SpeakersQuery.PROJECTION.
	 */
	public void createSpeakerItem(Cursor cursor) {
		// Each index must match its column's place in PROJECTION; changing one without the other
		// reads the wrong column. The cursor must already be positioned on a row.
		mItemId = cursor.getString(SpeakersQuery.ID);
		mName = cursor.getString(SpeakersQuery.NAME);
		mDescription = cursor.getString(SpeakersQuery.DESCRIPTION);
		mImageUrl = cursor.getString(SpeakersQuery.IMAGE_URL);
		mFirstName = cursor.getString(SpeakersQuery.FIRST_NAME);
		mLastName = cursor.getString(SpeakersQuery.LAST_NAME);
		mTitle = cursor.getString(SpeakersQuery.TITLE);
		mCompany = cursor.getString(SpeakersQuery.COMPANY);
		mWebsite = cursor.getString(SpeakersQuery.WEBSITE);
		mFacebook = cursor.getString(SpeakersQuery.FACEBOOK);
		mTwitter = cursor.getString(SpeakersQuery.TWITTER);
		mTwitterUrl = cursor.getString(SpeakersQuery.TWITTER_URL);
		mLinkedIn = cursor.getString(SpeakersQuery.LINKEDIN);
		mConnectedUserId = cursor.getString(SpeakersQuery.USER_ID);
	}

	/**
	 * "First Last" when the item has a first or last name, else the item's name.
	 */
	public String createSpeakerDisplayName() {
		// defaultString turns a missing part into "". First name "Ann" with no last name gives
		// "Ann ", trimmed to "Ann". With both parts missing the text is " ", trimmed to "", and
		// the item's name is used instead.
		String fullName = StringUtils.trimToEmpty(StringUtils.defaultString(mFirstName) + " " + StringUtils.defaultString(mLastName));
		return StringUtils.isNotBlank(fullName) ? fullName : mName;
	}

	public String createSpeakerTitleText() {
		return createSpeakerTitleText(mTitle, mCompany);
	}

	/**
	 * "Title, Company", or whichever of the two is not blank.
	 */
	public static String createSpeakerTitleText(String title, String company) {
		if (StringUtils.isNotBlank(title) && StringUtils.isNotBlank(company)) {
			return title + ", " + company;
		}
		// Title "CTO" with a blank company gives "CTO"; with both missing the result is "", never
		// null.
		return StringUtils.isNotBlank(title) ? title : StringUtils.defaultString(company);
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	/**
	 * Returns the live list, so changes made through it change this item.
	 */
	public List<String> getLinkedSession() {
		return mLinkedSession;
	}

	public void setLinkedSession(List<String> linkedSession) {
		// Stores a copy, so later changes to the caller's list don't reach this item.
		mLinkedSession = new ArrayList<String>(linkedSession);
	}

	public String getItemId() {
		return mItemId;
	}

	public String getName() {
		return mName;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public String getWebsite() {
		return mWebsite;
	}

	public String getFacebook() {
		return mFacebook;
	}

	public String getTwitter() {
		return mTwitter;
	}

	public String getTwitterUrl() {
		return mTwitterUrl;
	}

	public String getLinkedIn() {
		return mLinkedIn;
	}

	public String getConnectedUserId() {
		return mConnectedUserId;
	}

	public interface SpeakersQuery {
		String[] PROJECTION = {
				"items.id",
				"items.name",
				"items.description",
				"items.item_image_url",
				"items.item_first_name",
				"items.item_last_name",
				"items.item_title",
				"items.item_company",
				"items.item_website",
				"items.item_facebook",
				"items.item_twitter",
				"items.item_twitter_url",
				"items.item_linkedin",
				"items.item_user_id"
		};
		int ID = 0;
		int NAME = 1;
		int DESCRIPTION = 2;
		int IMAGE_URL = 3;
		int FIRST_NAME = 4;
		int LAST_NAME = 5;
		int TITLE = 6;
		int COMPANY = 7;
		int WEBSITE = 8;
		int FACEBOOK = 9;
		int TWITTER = 10;
		int TWITTER_URL = 11;
		int LINKEDIN = 12;
		int USER_ID = 13;
	}
}

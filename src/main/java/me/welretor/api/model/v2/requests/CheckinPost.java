/*
 * Collects the fields of a new feed post through setters only, with no getters. Any field left
 * unset keeps its Java default: the booleans stay false, the image count stays 0 and both
 * coordinates stay 0.0. A post given no location therefore carries 0.0, 0.0 rather than an absent
 * value.
 */
package me.welretor.api.model.v2.requests;

import java.util.List;

import me.welretor.api.model.activityfeed.MetadataTag;
import me.welretor.api.model.v2.Item;

/**
 * A new post (check-in) for the activity feed.
 */
public class CheckinPost {
	private String notes;
	private Item target;
	private boolean postToFacebook;
	private boolean postToTwitter;
	private boolean postToLinkedIn;
	private boolean notify;
	/**
	 * Only the reference is stored, so later changes the caller makes to the same list show up
	 * here.
	 */
	private List<MetadataTag> metadataTags;
	/**
	 * Any int is accepted, including zero and negatives; the setter does no range check.
	 */
	private int expectedImageCount;
	private double latitude;
	private double longitude;

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setTarget(Item target) {
		this.target = target;
	}

	public void setPostToFacebook(boolean postToFacebook) {
		this.postToFacebook = postToFacebook;
	}

	public void setPostToTwitter(boolean postToTwitter) {
		this.postToTwitter = postToTwitter;
	}

	public void setPostToLinkedIn(boolean postToLinkedIn) {
		this.postToLinkedIn = postToLinkedIn;
	}

	public void setNotify(boolean notify) {
		this.notify = notify;
	}

	public void setMetadataTags(List<MetadataTag> metadataTags) {
		this.metadataTags = metadataTags;
	}

	public void setExpectedImageCount(int expectedImageCount) {
		this.expectedImageCount = expectedImageCount;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}

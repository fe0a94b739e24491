/*
 * Holds a check-in id and the liking User over the BaseModel fields; both are only read here.
 */
package me.welretor.api.model.v2;

/**
 * A like on a feed entry. Its check-in id equals the ActivityFeedItem mapping id of the liked
 * entry, so both can key the same cached like.
 */
public class LikeCheckIn extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String checkInId;
	private User user;

	public String getCheckInId() {
		return checkInId;
	}

	public User getUser() {
		return user;
	}
}

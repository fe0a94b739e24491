package me.welretor.api.model.v2.services;

import java.util.Date;
import java.util.List;

import me.welretor.api.impl.base.IBaseService;
import me.welretor.api.impl.base.Response;
import me.welretor.api.impl.base.SupplementalResponse;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.CheckinComment;
import me.welretor.api.model.v2.Image;
import me.welretor.api.model.v2.LikeCheckIn;
import me.welretor.api.model.v2.requests.CheckinPost;
import me.welretor.api.model.v2.responses.ShowupSupplementResponse;
import me.welretor.api.services.ResponseException;
import me.welretor.http.UploadProgressListener;

/**
 * Calls for reading and writing the activity feed. Every call can throw ResponseException. The
 * date arguments bound how far back a feed fetch reaches. Return shapes differ:
 * getActivitiesForItem pairs the groups with a ShowupSupplementResponse, createCheckin wraps the
 * new item in a Response, and flagCheckin reports only a boolean. uploadImage takes the whole
 * image as one byte array and reports progress through the listener.
 */
public interface ActivityFeedV2Service extends IBaseService {
	/**
	 * Get an Activity Feed Item by the activity item's id.
	 *
	 * @param activityId ID of the Activity Item to get.
	 * @return The Activity Feed Item
	 */
	ActivityFeedItem getActivity(String activityId) throws ResponseException;

	/**
	 * Get all Activity Feed Item groups going back to the date specified.
	 *
	 * @param dateLimit Fetch activities occurring after this date.
	 * @return List of grouped Activity Feed Items.
	 */
	List<ActivityFeedGroup> getActivityGroups(Date dateLimit) throws ResponseException;

	/**
	 * Get the Activities for the User specified by the ID to display checkins up
	 * to the date specified.
	 *
	 * @param userId    String the uuid of the user
	 * @param dateLimit Date object
	 * @return List<ActivityFeedGroup>
	 */
	List<ActivityFeedGroup> getActivitiesForUser(String userId, Date dateLimit) throws ResponseException;

	/**
	 * Get the Activities for the Item specified by the ID to display checkins up
	 * to the date specified.
	 *
	 * @param itemId    String the uuid of a Sessions/Item/etc
	 * @param dateLimit Date object
	 * @return List<ActivityFeedGroup>
	 */
	SupplementalResponse<List<ActivityFeedGroup>, ShowupSupplementResponse> getActivitiesForItem(String itemId, Date dateLimit) throws ResponseException;

	/**
	 * Get the Activities for the hashtag (including the #) specified to display hashtags up
	 * to the date specified.
	 *
	 * @param hashtag     the string representation of the hashtag #general or #all_general
	 * @param lastUpdated Date object
	 * @return List<ActivityFeedGroup>
	 */
	List<ActivityFeedGroup> getActivitiesForHashtag(String hashtag, Date lastUpdated) throws ResponseException;

	/**
	 * Create a post in the Activity Feed
	 * (A Checkin)
	 *
	 * @param checkinPost The checkinPost(req body) to send
	 * @return the result of the post, newly created post
	 */
	Response<ActivityFeedItem> createCheckin(CheckinPost checkinPost) throws ResponseException;

	/**
	 * Flag a Checkin
	 *
	 * @param id Checkin's UUID
	 * @return Service Response
	 */
	boolean flagCheckin(String id) throws ResponseException;

	/**
	 * Delete a Checkin
	 *
	 * @param id Checkin's UUID
	 * @return Service Response
	 */
	ActivityFeedItem deleteCheckin(String id) throws ResponseException;

	/**
	 * Like a Checkin
	 *
	 * @param id Checkin's UUID
	 * @return the created like
	 */
	LikeCheckIn createLike(String id) throws ResponseException;

	/**
	 * Remove a like
	 */
	void deleteLike(String id) throws ResponseException;

	/**
	 * Comment on a Checkin
	 *
	 * @param checkinComment the comment to post
	 * @return the created comment
	 */
	CheckinComment createComment(String id, CheckinComment checkinComment) throws ResponseException;

	/**
	 * Delete a comment
	 */
	void deleteComment(String id, String checkinId) throws ResponseException;

	/**
	 * Upload image Item.
	 *
	 * @param fileName file name of the image
	 * @param image    bytes of the image
	 * @param listener Upload Listener
	 * @return Image response
	 */
	Image uploadImage(String fileName, byte[] image, UploadProgressListener listener) throws ResponseException;
}

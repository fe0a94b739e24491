package me.welretor.api;

import java.util.Date;
import java.util.List;
import java.util.Properties;

import me.welretor.api.impl.ServiceProvider;
import me.welretor.api.impl.base.Response;
import me.welretor.api.impl.base.SupplementalResponse;
import me.welretor.api.model.Admin;
import me.welretor.api.model.CurrentUserSettings;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.model.ItemMessage;
import me.welretor.api.model.StickersLists;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.Booth;
import me.welretor.api.model.v2.CheckinComment;
import me.welretor.api.model.v2.DataDump;
import me.welretor.api.model.v2.Hashtag;
import me.welretor.api.model.v2.Image;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.ItemRating;
import me.welretor.api.model.v2.Lead;
import me.welretor.api.model.v2.LikeCheckIn;
import me.welretor.api.model.v2.ListConfig;
import me.welretor.api.model.v2.Mention;
import me.welretor.api.model.v2.Metric;
import me.welretor.api.model.v2.Notification;
import me.welretor.api.model.v2.OAuthPartner;
import me.welretor.api.model.v2.Poll;
import me.welretor.api.model.v2.Showup;
import me.welretor.api.model.v2.SinglePollResponse;
import me.welretor.api.model.v2.User;
import me.welretor.api.model.v2.UserDump;
import me.welretor.api.model.v2.UserGroup;
import me.welretor.api.model.v2.requests.CheckinPost;
import me.welretor.api.model.v2.requests.OAuthTokenRequest;
import me.welretor.api.model.v2.requests.SurveyQuestionRequest;
import me.welretor.api.model.v2.requests.UserMessage;
import me.welretor.api.model.v2.responses.ShowupSupplementResponse;
import me.welretor.api.services.ResponseException;
import me.welretor.http.UploadProgressListener;

/**
 * Static facade over one process-wide ServiceProvider. Every call below forwards to whatever
 * provider is stored at that moment. None of them checks for null, so any call made before an
 * initialize method throws NullPointerException.
 */
public class ServerApi {

	/**
	 * Replaced as a whole by each initialize and change method. Callers read whichever instance
	 * was stored last.
	 */
	private static ServiceProvider provider;
    /**
     * Only initialize(Properties, String, boolean) sets this, and the one-argument Properties
     * overload reaches it through that method. initialize(ServiceProvider) leaves it untouched, so
     * the change methods then keep building from an earlier factory, or throw NullPointerException
     * if there never was one.
     */
    private static ServiceFactory factory;
    
	/**
	 * Gets the current provider, or null if none was set yet
	 */
	public static ServiceProvider getProvider(){
		return ServerApi.provider;
	}
    
    /**
     * Change service provider to another service format
     * @param format
     */
    public static void changeProvider(ServiceFormat format) {
    	// Needs a factory from a Properties initialize, otherwise this throws
    	// NullPointerException. The new provider object replaces the old one, and credentials or
    	// bundle settings set through this class were applied to the previous instance. Set them
    	// again after the swap unless the factory carries them over.
    	provider = factory.create(format);
    }

    /**
     * Change service provider to another key
     * @param appKey
     */
    public static void changeAppKey(String appKey) {
    	// Same rules as changeProvider: a factory must exist, and settings applied to the old
    	// provider must be set again on the new one if the factory does not carry them.
    	provider = factory.create(appKey);
    }
    
	/**
	 * Creates a new factory and a new static {@link ServiceProvider} from it.
	 * Until one of the initialize methods is called, getProvider returns null.
	 */
    public static ServiceProvider initialize(Properties properties, String appKey, boolean isSSO) {
    	// The factory is stored first because the next line calls create on it, and both change
    	// methods later depend on it.
    	factory = new ServiceFactory(properties, appKey, isSSO);
    	// This overwrites any provider injected earlier through initialize(ServiceProvider).
    	provider = factory.create();
    	return provider;
    }
    
    /**
     * @see #initialize(Properties, String, boolean)
     * @param properties
     */
    public static ServiceProvider initialize(Properties properties) {
    	// Passes no app key and turns SSO off.
    	return initialize(properties, null, false);
    }

	/**
	 * Uses the given provider for all further calls
	 * @param theProvider
	 */
	public static void initialize(ServiceProvider theProvider) {
		// Only swaps the provider. The factory stays as it was, so changeProvider and changeAppKey
		// still build from the factory of the last Properties initialize.
		provider = theProvider;
	}
    
    /**
     * Set user id and password token on the current provider.
     * 
     * @param theUserId
     * @param passwordToken
     */
    public static void setUserCredentials(String theUserId, String passwordToken){
    	// Acts on the provider current at call time only. A later initialize or change method
    	// installs a different object that these credentials were not set on.
    	provider.setCredentials(theUserId, passwordToken);
    }

    /**
     * Set bundle id and bundle key on the current provider.
     * 
     * @param bundleId
     * @param bundleKey
     */
    public static void setBundleCredentials(String bundleId, String bundleKey) {
    	// Like setUserCredentials, this affects only the current provider instance.
    	provider.setBundleCredentials(bundleId, bundleKey);
    }
    
    /**
     * Sets whether signing is done with the bundle credentials.
     * 
     * @param isSignWithBundleKey
     */
    public static void setSignWithBundle(boolean isSignWithBundleKey){
    	provider.setSignWithBundle(isSignWithBundleKey);
    }

    /**
     * Clears the user credentials of the current provider.
     */
    public static void resetUserCredentials(){
    	// Clears the current instance only; a provider swapped in later is not touched by this
    	// call.
    	provider.clearCredentials();
    }

	/**
	 * Update user
	 * @param updatedUser
	 */
	public static User updateUser(User updatedUser) throws ResponseException{
		return provider.getUserV2Service().updateUser(updatedUser);
	}

	/**
	 * Provides a url for the javascript sdk
	 */
	public static String createJavaScriptSDKUrl(String apiFragment){
		return provider.createJavaScriptSDKUrl(apiFragment);
	}
	
	/**
	 * Updates the user profile image
	 * 
	 * @param image The bytes of the image to upload
	 * @param uploadListener
	 * @throws ResponseException 
	 */
	public static Image uploadProfileImage(byte[] image, UploadProgressListener uploadListener) throws ResponseException {
		return provider.getUserV2Service().updateProfileImage(image, uploadListener);
	}

	/**
	 * Sign this url with oauth parameters
	 * @param url
	 */
	public static String signWithOauth(String url){
		return provider.signWithOauth(url);
	}

	/**
	 * Register the device's push registration id with the server.
	 * 
	 * @param registrationId
	 * @throws ResponseException 
	 */
	public static Boolean pushRegistration(String registrationId) throws ResponseException {
		return provider.getUserV2Service().pushRegistration(registrationId);
	}



	/**
	 * Get a user by id
	 * @param userId
	 * @throws ResponseException 
	 */
	public static User getUserById(String userId) throws ResponseException{
		// A null activityId means no activity context is sent with the lookup.
		return getUserById(userId, null);
	}
	
	/**
	 * @see #getUserById(String)
	 */
	public static User getUserById(String userId, String activityId) throws ResponseException{
		return provider.getUserV2Service().getUserById(userId, activityId);
	}

	/**
	 * Follow a user by userId
	 * @param userId
	 * @throws ResponseException 
	 */
	public static User followUser(String userId) throws ResponseException {
		return provider.getUserV2Service().followUser(userId);
	}
	
	/**
	 * Unfollow a user by userId
	 * @param userId
	 * @throws ResponseException 
	 */
	public static User unfollowUser(String userId) throws ResponseException{
		return provider.getUserV2Service().unfollowUser(userId);
	}

	/**
	 * Get Notifications for current user.
	 * @throws ResponseException 
	 */
	public static List<Notification> getNotifications() throws ResponseException{
		return provider.getNotificationService().getNotifications();
	}

	/**
	 * Marks all notifications as read.
	 * @throws ResponseException 
	 */
	public static List<Notification> markAllNotificationsRead() throws ResponseException{
		return provider.getNotificationService().markAllNotificationsRead();
	}
	
	/**
	 * Marks a single notification as read.
	 * @param notificationId
	 * @throws ResponseException 
	 */
	public static Notification markNotificationRead(String notificationId) throws ResponseException{
		return provider.getNotificationService().markNotificationRead(notificationId);
	}


	/**
	 * Searches for users
	 * @param keywords
	 * @throws ResponseException 
	 */
	public static List<User> searchUsersByName(String keywords) throws ResponseException{
		return provider.getUserV2Service().searchUsers(keywords);
	}
	
	/**
	 * Reports usage metrics.
	 * 
	 * @param metrics A list of metrics.
	 * @throws ResponseException 
	 */
	public static Boolean syncMetric(List<Metric> metrics) throws ResponseException {
		return provider.getUtilitiesService().syncMetric(metrics);
	}
	
	/**
	 * Get all users in the application.
	 * @throws ResponseException 
	 */
	public static List<User> getUsersInApplication() throws ResponseException{
		return provider.getAdminV2Service().getUsersInApplication();
	}
	
	/**
	 * Returns the leaderboard.
	 * @throws ResponseException 
	 */
	public static List<User> getLeaderboard() throws ResponseException{
		return provider.getUserV2Service().getLeaderboard();
	}

	/**
	 * Get the list of users that the user by userId is following.
	 * @param userId
	 * @throws ResponseException 
	 */
	public static List<User> getUserFollowedBy(String userId) throws ResponseException{
		return provider.getUserV2Service().getFollowing(userId);
	}

	/**
	 * Get followers of a user by userId.
	 * @param userId
	 * @throws ResponseException 
	 */
	public static List<User> getUserFollowing(String userId) throws ResponseException{
		return provider.getUserV2Service().getFollowers(userId);
	}

	/**
	 * Gets the users in a user group by user group id
	 * @param userGroupId
	 * @throws ResponseException 
	 */
	public static List<User> getUsersInUserGroup(String userGroupId) throws ResponseException{
		return provider.getUserV2Service().getUsersInUserGroup(userGroupId);
	}

	public static List<User> getUserInGroups(int userGroupId) throws ResponseException{
		return getUsersInUserGroup(String.valueOf(userGroupId));
	}

	public static List<UserGroup> getUserGroups() throws ResponseException{
		return provider.getUserV2Service().getUserGroups();
	}
	
	/**
	 * Returns the matches of the current user.
	 * @throws ResponseException 
	 */
	public static List<User> getUserMatches() throws ResponseException{
		return provider.getUserV2Service().getYourMatches();
	}

	/**
	 * Sends a message to a user.
	 * @param userId Identifier of the user to send the message to
	 * @param message Text of the message
	 * @throws ResponseException 
	 */
	public static UserMessage mailUser(String userId, String message) throws ResponseException {
		return provider.getUserV2Service().sendUserMessage(userId, message);
	}

	/**
	 * Get the favorites of a user
	 * @throws ResponseException 
	 */
	public static List<Item> getFavorites(String userId) throws ResponseException {
		return provider.getUserV2Service().getFavorites(userId);
	}

	/**
	 * Add an item to the favorites of a user
	 * @throws ResponseException 
	 */
	public static Item createFavorite(String userId, String itemId, String activityId) throws ResponseException {
		return provider.getUserV2Service().createFavorite(userId, itemId, activityId);
	}

	/**
	 * Remove an item from the favorites of a user
	 * @throws ResponseException 
	 */
	public static Item deleteFavorite(String userId, String itemId, String activityId) throws ResponseException {
		return provider.getUserV2Service().deleteFavorite(userId, itemId, activityId);
	}

	/**
	 * Get the settings of the current user.
	 * @throws ResponseException 
	 */
	public static CurrentUserSettings getCurrentUserSettings() throws ResponseException{
		return provider.getUserV2Service().getCurrentUserSettings();
	}

	/**
	 * Update the settings of the current user.
	 * @param settings current user settings
	 * @throws ResponseException 
	 */
	public static Boolean updateCurrentUserSettings(CurrentUserSettings settings) throws ResponseException{
		return provider.getUserV2Service().updateCurrentUserSettings(settings);
	}
	
	/**
	 * Create an oauth token for a partner
	 * @param partnerName
	 * @param tokenRequest
	 * @throws ResponseException 
	 */
	public static Boolean updateUserOAuthToken(OAuthPartner partnerName, OAuthTokenRequest tokenRequest) throws ResponseException{
		// Forwards to createOauthToken, although the method name says update.
		return provider.getUserV2Service().createOauthToken(partnerName, tokenRequest);
	}

	/**
	 * Delete the oauth token for a partner
	 * @param partnerName
	 * @throws ResponseException 
	 */
	public static Boolean deleteUserOAuthToken(OAuthPartner partnerName) throws ResponseException{
		return provider.getUserV2Service().deleteOauthToken(partnerName);
	}

	/**
	 * Create an item
	 * @param item
	 * @throws ResponseException 
	 */
	public static Item createItem(Item item) throws ResponseException{
		return provider.getItemsV2Service().createItem(item);
	}

	/**
	 * @see #getItemById(String, String)
	 * @param idForVenue
	 * @throws ResponseException 
	 */
	public static Item getItemById(String idForVenue) throws ResponseException{
		// A null activityId means no activity context, matching getUserById(String).
		return getItemById(idForVenue, null);
	}
	
	/**
	 * Get an item by id
	 * @param idForVenue
	 * @param activityId 
	 * @throws ResponseException 
	 */
	public static Item getItemById(String idForVenue, String activityId) throws ResponseException{
		return provider.getItemsV2Service().getItemById(idForVenue, activityId);
	}

	
	/**
	 * Get a page of the items in a list
	 * @param listId
	 * @param rowCount The maximum number of results per page
	 * @param pageNum The page number
	 * @throws ResponseException 
	 */
	public static List<Item> getItemsInTopic(String listId, int rowCount, int pageNum) throws ResponseException{
		// Reads a list through the list service; listId is a list id. rowCount and pageNum go
		// through unchecked, so any range rules live in the service.
		return provider.getListV2Service().getItemsInList(listId, rowCount, pageNum);
	}

	
	/**
	 * Search for items
	 * @param query The item you're searching for
	 * @param rowCount The maximum number of results per page, i.e. page size
	 * @param pageNum The page number
	 * @throws ResponseException 
	 */
	public static List<Item> searchItems(String query, int rowCount, int pageNum) throws ResponseException {
		// rowCount is the page size and pageNum picks the page; neither is validated here.
		return provider.getItemsV2Service().searchItems(query, rowCount, pageNum);
	}

	
	/**
	 * Search for mentions
	 * @param filter String to search
	 * @throws ResponseException 
	 */
	public static List<Mention> getMentions(String filter) throws ResponseException {
		return provider.getMetadataTagsV2Service().searchMentions(filter);
	}
	
	
	/**
	 * Search for hashtags
	 * @param filter String to match
	 * @throws ResponseException 
	 */
	public static List<Hashtag> getHashtags(String filter) throws ResponseException {
		return provider.getMetadataTagsV2Service().searchHashtags(filter);
	}
	
	
	/**
	 * Get the showups for an item
	 * @param occurrenceId
	 * @throws ResponseException 
	 */
	public static List<Showup> getShowupsForItem(String occurrenceId) throws ResponseException{
		return provider.getItemsV2Service().getShowupsForItem(occurrenceId);
	}


	/**
	 * Create a showup for an item
	 * @param occurrenceId
	 * @throws ResponseException 
	 */
	public static Showup createShowup(String occurrenceId) throws ResponseException{
		return provider.getItemsV2Service().createShowup(occurrenceId);
	}

	/**
	 * Create a soft showup for an item
	 * 
	 * @param occurrenceId
	 * @throws ResponseException 
	 */
	public static Showup createSoftShowup(String occurrenceId) throws ResponseException{
		return provider.getItemsV2Service().createSoftShowup(occurrenceId);
	}

	/**
	 * Send a message to an item.
	 * 
	 * @param itemId the id of the recipient item
	 * @param messageBody The body of the message
	 * @throws ResponseException 
	 */
	public static ItemMessage sendMessage(String itemId, String messageBody) throws ResponseException {
		return provider.getItemsV2Service().sendMessage(itemId, messageBody);
	}

	/**
	 * Declare interest
	 * @throws ResponseException 
	 */
	public static Boolean declareInterest() throws ResponseException {
		return provider.getUtilitiesService().declareInterest();
	}
	
	/**
	 * Authenticate with email and password
	 *  
	 * @param emailAddress
	 * @param password
	 * @param deviceId
	 * @throws ResponseException If the authentication fails
	 */
	public static List<GlobalUser> authenticateV2(String emailAddress, String password, String deviceId) throws ResponseException {
		// Returns a list of GlobalUser; per the doc comment, failed authentication surfaces as
		// ResponseException rather than as an empty result.
		return provider.getAdminV2Service().authenticate(emailAddress, password, deviceId);
	}

	/**
	 * Authenticate as a guest
	 * @see #authenticateV2(String, String, String)
	 * @throws ResponseException 
	 */
	public static List<GlobalUser> authenticateGuest(String deviceId) throws ResponseException {
		// Needs only the device id; no email or password is sent.
		return provider.getAdminV2Service().authenticateGuest(deviceId);
	}

	/**
	 * Logs out the current user
	 * @param deviceId the id of the device
	 * @throws ResponseException 
	 */
	public static Boolean logout(String deviceId) throws ResponseException {
		return provider.getAdminV2Service().logout(deviceId);
	}

	/**
	 * Requests a password reset for the given email
	 * @param email User email
	 * @throws ResponseException 
	 */
	public static Boolean resetPasswordV2(String email) throws ResponseException {
		return provider.getAdminV2Service().resetPassword(email);
	}

	/**
	 * Returns the list of applications
	 * 
	 * @throws ResponseException If an error occurs
	 */
	public static List<Admin> listApplicationsV2() throws ResponseException {
		return provider.getAdminV2Service().listApplications();
	}
	
	/**
	 * Link the current user to an application
	 * @param appId the id of the application
	 * @throws ResponseException If an error occurs
	 */
	public static List<User> linkUser(String appId) throws ResponseException {
		// Links the user held by the current provider, so user credentials should be set before
		// this call.
		return provider.getAdminV2Service().linkUser(appId);
	}

	/**
	 * Get application config for given appId
	 * @param appId ID of the application
	 * @throws ResponseException 
	 */
	public static List<Admin> getAppConfigV2(String appId) throws ResponseException {
		return provider.getAdminV2Service().getConfig(appId);
	}

	/**
	 * Retrieve data dump
	 * @throws ResponseException 
	 */
	public static DataDump getDataDump() throws ResponseException{
		return provider.getAdminV2Service().getDataDump();
	}
	
	/**
	 * Retrieve user dump
	 * @param userId The id of the user
	 * @throws ResponseException 
	 */
	public static UserDump getUserDump(String userId) throws ResponseException{
		return provider.getAdminV2Service().getUserDump(userId);
	}

	/**
	 * Get activity feed groups
	 * @throws ResponseException 
	 */
	public static List<ActivityFeedGroup> getActivityFeedGroups() throws ResponseException {
		// Same as getActivityFeedGroups(Date) called with null for modifiedBefore.
		return provider.getActivityFeedV2Service().getActivityGroups(null);
	}

	/**
	 * @see #getActivityFeedGroups()
	 * @param modifiedBefore
	 * @throws ResponseException 
	 */
	public static List<ActivityFeedGroup> getActivityFeedGroups(Date modifiedBefore) throws ResponseException {
		return provider.getActivityFeedV2Service().getActivityGroups(modifiedBefore);
	}

	/**
	 * Create a checkin
	 * @param checkinPost
	 * @throws ResponseException 
	 */
	public static Response<ActivityFeedItem> checkin(CheckinPost checkinPost) throws ResponseException {
		return provider.getActivityFeedV2Service().createCheckin(checkinPost);
	}

	/**
	 * Uploads an image for a checkin
	 * @param activityId id of the checkin
	 * @param image
	 * @param uploadListener
	 * @throws ResponseException 
	 */
	public static Image uploadImage(String activityId, byte[] image, UploadProgressListener uploadListener) throws ResponseException {
		return provider.getActivityFeedV2Service().uploadImage(activityId, image, uploadListener);
	}

	/**
	 * Delete an activity by activityId
	 * @param activityId
	 * @throws ResponseException 
	 */
	public static ActivityFeedItem deleteCheckin(String activityId) throws ResponseException {
		return provider.getActivityFeedV2Service().deleteCheckin(activityId);
	}

	/**
	 * Flags an activity by activityId
	 * @param activityId
	 * @throws ResponseException 
	 */
	public static boolean flagCheckin(String activityId) throws ResponseException {
		return provider.getActivityFeedV2Service().flagCheckin(activityId);
	}

	/**
	 * @see #getActivityFeedForHashtag(Date, String)
	 * @param hashtag
	 * @throws ResponseException 
	 */
	public static List<ActivityFeedGroup> getActivityFeedForHashtag(String hashtag) throws ResponseException{
		// Passes null as modifiedBefore, same as the Date overload called with null.
		return provider.getActivityFeedV2Service().getActivitiesForHashtag(hashtag, null);
	}

	/**
	 * Get the activities for a hashtag
	 * @param modifiedBefore
	 * @param hashtag
	 * @throws ResponseException 
	 */
	public static List<ActivityFeedGroup> getActivityFeedForHashtag(Date modifiedBefore, String hashtag) throws ResponseException{
		// The service takes the hashtag first and the date second, the reverse of this method's
		// parameter order. Keep the swap if either signature changes.
		return provider.getActivityFeedV2Service().getActivitiesForHashtag(hashtag, modifiedBefore);
	}

	/**
	 * @see #getActivityFeedForUser(Date, String)
	 * @param userId
	 * @throws ResponseException 
	 */
	public static List<ActivityFeedGroup> getActivityFeedForUser(String userId) throws ResponseException{
		// Passes null as modifiedBefore, same as the Date overload called with null.
		return provider.getActivityFeedV2Service().getActivitiesForUser(userId, null);
	}

	/**
	 * Get the activities for a user
	 * @param modifiedBefore
	 * @param userId
	 * @throws ResponseException 
	 */
	public static List<ActivityFeedGroup> getActivityFeedForUser(Date modifiedBefore, String userId) throws ResponseException{
		// The service takes userId first and the date second, the reverse of this method's
		// parameters.
		return provider.getActivityFeedV2Service().getActivitiesForUser(userId, modifiedBefore);
	}

	/**
	 * @see #getActivityFeedForItem(Date, String)
	 * @param itemId
	 * @throws ResponseException 
	 */
	public static SupplementalResponse<List<ActivityFeedGroup>, ShowupSupplementResponse> getActivityFeedForItem(String itemId) throws ResponseException{
		// Passes null as modifiedBefore, same as the Date overload called with null.
		return provider.getActivityFeedV2Service().getActivitiesForItem(itemId, null);
	}
	
	/**
	 * Get the activities for an item
	 * @param modifiedBefore
	 * @param itemId
	 * @throws ResponseException 
	 */
	public static SupplementalResponse<List<ActivityFeedGroup>, ShowupSupplementResponse> getActivityFeedForItem(Date modifiedBefore, String itemId) throws ResponseException{
		// The service takes itemId first and the date second, the reverse of this method's
		// parameters. The result carries showup data alongside the feed groups.
		return provider.getActivityFeedV2Service().getActivitiesForItem(itemId, modifiedBefore);
	}

	/**
	 * Get an activity by activityId
	 * @param activityId
	 * @throws ResponseException 
	 */
	public static ActivityFeedItem getActivityFeedItem(String activityId) throws ResponseException{
		return provider.getActivityFeedV2Service().getActivity(activityId);
	}

	/**
	 * Create a rating for an item
	 * @param ratingId
	 * @param itemId
	 * @param rating
	 * @param comments Comment on the rated item
	 * @param activityId
	 * @throws ResponseException 
	 */
	public static ItemRating createItemRating(String ratingId, String itemId, int rating, String comments, String activityId) throws ResponseException {
		// The rating is passed through as given; no range is enforced at this layer.
		return provider.getItemsV2Service().createRating(ratingId, itemId, rating, comments, activityId);
	}


	/**
	 * Update the user groups of the current user.
	 * @param userGroups
	 * @throws ResponseException 
	 */
	public static User createUserGroup(List<Integer> userGroups) throws ResponseException {
		// Forwards the whole list to updateUserGroups on the current user; it does not create a
		// group here despite the method name.
		return provider.getUserV2Service().updateUserGroups(userGroups);
	}


	/**
	 * Returns the ratings for an item
	 * @param itemId
	 * @throws ResponseException
	 */
	public static List<ItemRating> getItemRatings(String itemId) throws ResponseException {
		return provider.getItemsV2Service().getRatingsForItem(itemId);
	}

	/**
	 * Create a like for an activity
	 * @param activityId
	 * @throws ResponseException
	 */
	public static LikeCheckIn createLike(String activityId) throws ResponseException {
		return provider.getActivityFeedV2Service().createLike(activityId);
	}
	
	/**
	 * Delete a like for an activity
	 * @param activityId
	 * @throws ResponseException
	 */
	public static void deleteLike(String activityId) throws ResponseException {
		// Returns nothing; a failure shows up only as a ResponseException.
		provider.getActivityFeedV2Service().deleteLike(activityId);
	}
	
	/**
	 * Create a comment for an activity
	 *
	 * @param activityId
	 * @param activityComment The comment to create
	 * @throws ResponseException
	 */
	public static CheckinComment createComment(String activityId, CheckinComment activityComment) throws ResponseException {
		return provider.getActivityFeedV2Service().createComment(activityId, activityComment);
	}
	
	/**
	 * Delete a comment for an activity
	 * @param activityId
	 * @param commentId
	 * @throws ResponseException
	 */
	public static void deleteComment(String activityId, String commentId) throws ResponseException {
		// Returns nothing; a failure shows up only as a ResponseException.
		provider.getActivityFeedV2Service().deleteComment(activityId, commentId);
	}
	
	/**
	 * Returns the configuration of a list.
	 * @param listId
	 * @throws ResponseException
	 */
	public static ListConfig getListConfigById(String listId) throws ResponseException {
		return provider.getListV2Service().getListById(listId);
	}
	
	/**
	 * Answer a multiple choice question in a survey.
	 * @param surveyId
	 * @param questionId
	 * @param optionIds List of optionIds you're answering
	 * @param activityId
	 * @throws ResponseException
	 */
	public static SurveyQuestionRequest answerMultipleChoiceQuestion(String surveyId, String questionId, List<String> optionIds, String activityId) throws ResponseException {
		return provider.getSurveyService().answerMultipleChoiceQuestion(surveyId, questionId, optionIds, activityId);
	}
	
	/**
	 * Answer a multiple choice question in a survey for an item.
	 * @param surveyId
	 * @param questionId
	 * @param optionIds List of optionIds you're answering
	 * @param itemId
	 * @param activityId
	 * @throws ResponseException
	 */
	public static SurveyQuestionRequest answerMultipleChoiceQuestion(String surveyId, String questionId, List<String> optionIds, String itemId, String activityId) throws ResponseException {
		return provider.getSurveyService().answerMultipleChoiceQuestion(surveyId, questionId, optionIds, itemId, activityId);
	}
	
	/**
	 * Answer a free-form question in a survey.
	 * @param surveyId ID of the survey
	 * @param questionId ID of the question associated with the survey
	 * @param freeFormText The answer
	 * @param activityId
	 * @throws ResponseException
	 */
	public static SurveyQuestionRequest answerFreeFormQuestion(String surveyId, String questionId, String freeFormText, String activityId) throws ResponseException {	
		return provider.getSurveyService().answerFreeFormQuestion(surveyId, questionId, freeFormText, activityId);
	}
	
	/**
	 * @see #answerFreeFormQuestion(String, String, String, String)
	 * @param surveyId
	 * @param questionId
	 * @param freeFormText
	 * @param itemId
	 * @param activityId
	 * @throws ResponseException
	 */
	public static SurveyQuestionRequest answerFreeFormQuestion(String surveyId, String questionId, String freeFormText, String itemId, String activityId) throws ResponseException {
		return provider.getSurveyService().answerFreeFormQuestion(surveyId, questionId, freeFormText, itemId, activityId);
	}

	
	/**
	 * Retrieve all leads
	 * @throws ResponseException
	 */
	public static List<Lead> getLeads() throws ResponseException {
		return provider.getLeadBaseService().getAllLeads();
	}
	

	/**
	 * Create a lead
	 * @param leads
	 * @throws ResponseException
	 */
	public static List<Lead> createLead(Lead leads) throws ResponseException {
		// Takes a single Lead and returns a list of leads.
		return provider.getLeadBaseService().createLead(leads);
	}

	/**
	 * Request more information for an item
	 * @param itemId
	 * @throws ResponseException
	 */
	public static List<Lead> sendInformationRequest(String itemId) throws ResponseException {
		return provider.getLeadBaseService().sendInformationRequest(itemId);
	}

	/**
	 * Cancel the information request for an item
	 * @param itemId
	 * @throws ResponseException
	 */
	public static List<Lead> cancelInformationRequest(String itemId) throws ResponseException {
		return provider.getLeadBaseService().cancelInformationRequest(itemId);
	}
	
	/**
	 * Returns the stickers for a user.
	 * @param userId the id of the user to return stickers for
	 * @throws ResponseException
	 */
	public static StickersLists getStickers(String userId) throws ResponseException {
		return provider.getStickerService().getStickersByUserId(userId);
	}

	/**
	 * Get the polls for an item
	 * @param itemId
	 * @throws ResponseException
	 */
	public static List<Poll> getPollsForItem(String itemId) throws ResponseException{
		return provider.getPollService().getPollsForItem(itemId);
	}

	/**
	 * Get poll by id
	 * @param pollId
	 * @throws ResponseException
	 */
	public static Poll getPollById(String pollId) throws ResponseException {
		return provider.getPollService().getPollByPollId(pollId);
	}
	
	/**
	 * Record an answer to a poll
	 * @param optionId
	 * @param pollId
	 * @throws ResponseException
	 */
	public static Response<SinglePollResponse> answerPoll(String optionId, String pollId) throws ResponseException {
		// optionId comes before pollId here and in the service call, so two String arguments in
		// the wrong order would compile unnoticed.
		return provider.getPollService().answerPoll(optionId, pollId);
	}

	/**
	 * Get all booths
	 * @throws ResponseException
	 */
	public static List<Booth> getBooths() throws ResponseException {
		return provider.getBoothV2Service().getBooths();
	}

	
}

/*
 * Wraps the v2 user endpoints. Each method formats a path, sends a GET, POST or DELETE through
 * BaseService and returns the parsed value. Replies that describe one user, message, favourite or
 * setting set are typed as lists and reduced to their first element. Plural reads go through
 * getUsers or a list parser. Several pairs share one URL and differ only by verb: follow and
 * unfollow, create and delete favourite, create and delete OAuth token, read and update settings.
 */
package me.welretor.api.model.v2.services;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Locale;

import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.base.Response;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.CurrentUserSettings;
import me.welretor.api.model.v2.Image;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.OAuthPartner;
import me.welretor.api.model.v2.User;
import me.welretor.api.model.v2.UserGroup;
import me.welretor.api.model.v2.requests.OAuthTokenRequest;
import me.welretor.api.model.v2.requests.UserMessage;
import me.welretor.api.services.ResponseException;
import me.welretor.http.UploadProgressListener;

/**
 * Users: profiles, follows, favourites, settings, user groups, messages and linked accounts.
 */
public class UserV2Service extends BaseService {

	/**
	 * The trailing slash is the base that searchUsers appends its query to.
	 */
	private static final String USERS_URL = "users/";
	private static final String USER_URL = "users/%s";
	private static final String USER_IMAGES_URL = "users/%s/images";
	private static final String PUSH_REGISTRATION_URL = "users/pushregistration";
	private static final String FOLLOWERS_URL = "users/%s/followers";
	private static final String FOLLOWING_URL = "users/%s/following";
	private static final String LEADERBOARD_URL = "users/leaderboard";
	private static final String MATCHES_URL = "users/matches";
	private static final String MESSAGES_URL = "users/%s/messages";
	private static final String FAVORITES_URL = "users/%s/favorites";
	private static final String FAVORITE_URL = "users/%s/favorites/%s";
	private static final String SETTINGS_URL = "users/settings";
	private static final String OAUTH_URL = "users/oauth/%s";
	private static final String UPDATE_USER_GROUPS_URL = "users/usergroups";
	private static final String USER_GROUPS_URL = "usergroups/";
	private static final String USER_GROUP_USERS_URL = "usergroups/%s/users";

	/**
	 * Serializes the whole user with the v2 serializer and posts it to "users/{id}", using the id
	 * the object carries. The reply is reduced to the updated user.
	 */
	public User updateUser(User user) throws ResponseException {
		String data = getV2JsonSerializer().toJson(user);
		Response<User> response = doPost(createUserParser(), createApiV2Url(USER_URL, user.getId()), data, "Application/JSON");
		return response.getValue();
	}

	/**
	 * The path uses the user id from the service info, not a parameter, so only the current user's
	 * image can be changed. The bytes go out as image/jpeg, and the listener receives upload
	 * progress.
	 */
	public Image updateProfileImage(byte[] image, UploadProgressListener listener) throws ResponseException {
		String url = createApiV2Url(USER_IMAGES_URL, getServiceInfo().getUserId());
		Response<Image> response = doPost(createImageParser(), url, image, listener, "image/jpeg");
		return response.getValue();
	}

	/**
	 * The body pairs the push registration id with the install id, e.g.
	 * {"RegistrationId":"r","DeviceId":"d"}, so the server can tie the push token to this install.
	 */
	public Boolean pushRegistration(String registrationId) throws ResponseException {
		JsonObject registration = new JsonObject();
		registration.addProperty("RegistrationId", registrationId);
		registration.addProperty("DeviceId", StateManager.getInstallId(WelreTorApplication.getInstance()));
		Response<Boolean> response = doPost(createBooleanParser(), createApiV2Url(PUSH_REGISTRATION_URL), registration.toString(), "Application/JSON");
		return response.getValue();
	}

	/**
	 * The activity id is appended after the "users/{id}" path is formatted.
	 */
	public User getUserById(String userId, String activityId) throws ResponseException {
		String url = appendActivityId(createApiV2Url(USER_URL, userId), activityId);
		Response<User> response = doGet(createUserParser(), url);
		return response.getValue();
	}

	/**
	 * Posting "{}" to the followers path follows the user. unfollowUser sends DELETE to the same
	 * path, and both return the user as the reply gives it.
	 */
	public User followUser(String userId) throws ResponseException {
		Response<User> response = doPost(createUserParser(), createApiV2Url(FOLLOWERS_URL, userId), "{}", "Application/JSON");
		return response.getValue();
	}

	public User unfollowUser(String userId) throws ResponseException {
		Response<User> response = doDelete(createUserParser(), createApiV2Url(FOLLOWERS_URL, userId));
		return response.getValue();
	}

	/**
	 * The keywords are added to "users/" as a search query, and the matching users come back as a
	 * full list.
	 */
	public List<User> searchUsers(String keywords) throws ResponseException {
		return getUsers(appendSearchQuery(createApiV2Url(USERS_URL), keywords));
	}

	public List<User> getLeaderboard() throws ResponseException {
		return getUsers(createApiV2Url(LEADERBOARD_URL));
	}

	/**
	 * Followers and following differ only in the last path segment, "followers" versus
	 * "following".
	 */
	public List<User> getFollowers(String userId) throws ResponseException {
		return getUsers(createApiV2Url(FOLLOWERS_URL, userId));
	}

	public List<User> getFollowing(String userId) throws ResponseException {
		return getUsers(createApiV2Url(FOLLOWING_URL, userId));
	}

	public List<User> getUsersInUserGroup(String userGroupId) throws ResponseException {
		return getUsers(createApiV2Url(USER_GROUP_USERS_URL, userGroupId));
	}

	public List<User> getYourMatches() throws ResponseException {
		return getUsers(createApiV2Url(MATCHES_URL));
	}

	/**
	 * The body is {"Body": message}. The reply is typed as a list of messages and reduced to the
	 * one sent.
	 */
	public UserMessage sendUserMessage(String userId, String message) throws ResponseException {
		JsonObject body = new JsonObject();
		body.addProperty("Body", message);
		Response<UserMessage> response = doPost(createFirstParser(new TypeToken<Response<List<UserMessage>>>() {}.getType()),
				createApiV2Url(MESSAGES_URL, userId), body.toString(), "Application/JSON");
		return response.getValue();
	}

	public List<Item> getFavorites(String userId) throws ResponseException {
		Response<List<Item>> response = doGet(createItemsParser(), createApiV2Url(FAVORITES_URL, userId));
		return response.getValue();
	}

	/**
	 * User "u1" and item "i2" give "users/u1/favorites/i2" plus the activity id. deleteFavorite
	 * uses the same URL with DELETE.
	 */
	public Item createFavorite(String userId, String itemId, String activityId) throws ResponseException {
		String url = appendActivityId(createApiV2Url(FAVORITE_URL, userId, itemId), activityId);
		Response<Item> response = doPost(createItemParser(), url, "{}", "Application/JSON");
		return response.getValue();
	}

	public Item deleteFavorite(String userId, String itemId, String activityId) throws ResponseException {
		String url = appendActivityId(createApiV2Url(FAVORITE_URL, userId, itemId), activityId);
		Response<Item> response = doDelete(createItemParser(), url);
		return response.getValue();
	}

	/**
	 * Reads the settings as a one-element list. The update below posts to the same path and gets
	 * only a Boolean back.
	 */
	public CurrentUserSettings getCurrentUserSettings() throws ResponseException {
		Response<CurrentUserSettings> response = doGet(createFirstParser(new TypeToken<Response<List<CurrentUserSettings>>>() {}.getType()),
				createApiV2Url(SETTINGS_URL));
		return response.getValue();
	}

	public Boolean updateCurrentUserSettings(CurrentUserSettings settings) throws ResponseException {
		String data = getV2JsonSerializer().toJson(settings);
		Response<Boolean> response = doPost(createBooleanParser(), createApiV2Url(SETTINGS_URL), data, "Application/JSON");
		return response.getValue();
	}

	/**
	 * The token object is serialized and posted to the partner's path. deleteOauthToken sends
	 * DELETE to that path with no body.
	 */
	public Boolean createOauthToken(OAuthPartner partner, OAuthTokenRequest tokenRequest) throws ResponseException {
		String data = getV2JsonSerializer().toJson(tokenRequest);
		Response<Boolean> response = doPost(createBooleanParser(), createOauthUrl(partner), data, "Application/JSON");
		return response.getValue();
	}

	public Boolean deleteOauthToken(OAuthPartner partner) throws ResponseException {
		Response<Boolean> response = doDelete(createBooleanParser(), createOauthUrl(partner));
		return response.getValue();
	}

	/**
	 * The ids are serialized as a JSON array, e.g. [3,5]. The reply is the user with the new
	 * groups.
	 */
	public User updateUserGroups(List<Integer> userGroups) throws ResponseException {
		String data = getV2JsonSerializer().toJson(userGroups);
		Response<User> response = doPost(createUserParser(), createApiV2Url(UPDATE_USER_GROUPS_URL), data, "Application/JSON");
		return response.getValue();
	}

	public List<UserGroup> getUserGroups() throws ResponseException {
		Response<List<UserGroup>> response = doGet(createParser(new TypeToken<Response<List<UserGroup>>>() {}.getType()),
				createApiV2Url(USER_GROUPS_URL));
		return response.getValue();
	}

	/**
	 * The enum constant name is lowercased with Locale.US, so a constant PARTNER gives
	 * "users/oauth/partner" whatever the device locale is. This avoids, for instance, the Turkish
	 * dotless i.
	 */
	private String createOauthUrl(OAuthPartner partner) {
		return createApiV2Url(OAUTH_URL, partner.name().toLowerCase(Locale.US));
	}

	/**
	 * Shared by every method that returns several users, so all of them parse the reply as a full
	 * list.
	 */
	private List<User> getUsers(String url) throws ResponseException {
		Response<List<User>> response = doGet(createParser(new TypeToken<Response<List<User>>>() {}.getType()), url);
		return response.getValue();
	}

	/**
	 * Reduces a list-typed user reply to its first element, for the calls that concern one user.
	 */
	private BaseJsonParser<User> createUserParser() {
		return createFirstParser(new TypeToken<Response<List<User>>>() {}.getType());
	}
}

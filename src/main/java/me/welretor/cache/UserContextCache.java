/*
 * Declares the operations of the user cache: per-item favorites, likes, showups and ratings,
 * follows of users and poll answers. It also covers a key-based store of UserSyncAction values,
 * listener registration and an initialized flag. Callers obtain an instance through
 * UserContextCacheImpl.getInstance().
 */
package me.welretor.cache;

import android.annotation.SuppressLint;

import java.util.List;

import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.activityfeed.Rating;
import me.welretor.api.model.v2.User;
import me.welretor.api.model.v2.UserAction;
import me.welretor.api.model.v2.UserSyncAction;

/**
 * The user context cache is a key/value pair cache of user information.
 */
public interface UserContextCache {
	
	public void refreshCache();

    String getPollAnswerOptionId(String pollId);

    void storePollAnswer(String pollId, String optionId);


	public void storeFavorite(String itemId);
	public void storeLike(String itemId);
	public void storeShowup(String itemId);
	/**
	 * One of two overloads that store a rating: this one takes a score and a comment, the other a
	 * whole Rating.
	 */
	public void storeRating(String itemId, int rate, String comment);
	public boolean isFavorite (String itemId);
    public boolean isFavorite (ActivityFeedItem item);
	public boolean isLiked (ActivityFeedItem item);
	public boolean isLiked (String itemId);
	public boolean hasShownupForItem (String itemId);
	public void deleteFavorite(String itemId);
	public void deleteLike(String itemId);
	
	public Rating getRating(String itemId);
	public boolean hasRated(String itemId);
	public boolean hasAnsweredPoll(String pollId);
	
	public void onUpdate();
	
	public void addListener(UserContextCacheListener cacheListener);
	public void removeListener(UserContextCacheListener cacheListener);

    public void storeRating(String itemId, Rating rating);

	/**
	 * Generic storage keyed by string; getFromCache and deleteFromCache use the same key.
	 */
	public void addToCache(String key, UserSyncAction itemToCache);

	public UserSyncAction getFromCache(String key);

	public void deleteFromCache(String key);
	
	public boolean isInitialized();

	public void setInitialized(boolean initialized);

    /**
     * The NewApi suppression only silences lint's API-level check on this declaration.
     */
    @SuppressLint("NewApi")
    public void followUser(User user);

	public void storeFollowing(String userId);

	/**
	 * Looks up a stored sync action by its action kind and object id.
	 */
	public UserSyncAction getUserAction(UserAction action, String objectId);

	public boolean isFollowing(ActivityFeedItem item);

	public List<String> getFavoriteItemIds();

	public boolean isFollowing(User item);

	@SuppressLint("NewApi")
	public void unfollowUser(User follow);

	public void deleteFollowing(String userId);
}

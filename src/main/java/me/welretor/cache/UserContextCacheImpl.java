package me.welretor.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.welretor.WelreTorApplication;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.activityfeed.Rating;
import me.welretor.api.model.v2.User;
import me.welretor.api.model.v2.UserAction;
import me.welretor.api.model.v2.UserSyncAction;
import me.welretor.db.tables.UserSyncTable;
import me.welretor.ui.ConnectionsUpdateProviderTask;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.LogUtils;

/**
 * Local cache of user's favorites, likes, follows, etc.
 */
@SuppressWarnings("deprecation")
public class UserContextCacheImpl implements UserContextCache {
    /**
     * Log tag derived from this class for the error logged when loading the cache fails.
     */
    private final static String TAG = LogUtils.getTag(UserContextCacheImpl.class);
    /**
     * Lazily created shared instance. Its constructor registers a content observer and starts a
     * load, so creating it has side effects.
     */
    private static UserContextCache mInstance;
    private Map<String, UserSyncAction> mUserSyncActions;

    private boolean mInitialized = false;

    private Context mContext = WelreTorApplication.getInstance();
    private List<UserContextCacheListener> mListeners;

    private UserContextCacheImpl() {
        mListeners = new ArrayList<UserContextCacheListener>();
        // Concurrent map because LoaderTask fills it on a background thread while callers on other
        // threads read and write it. Arguments are initial capacity 64, load factor 0.9 and
        // concurrency level 8.
        mUserSyncActions = new ConcurrentHashMap<String, UserSyncAction>(64, 0.9f, 8);
        // create a content observer so we know when to refresh cache
        mContext.getContentResolver().registerContentObserver(UserSyncTable.CONTENT_URI, true, new UserContextContentObserver(this));
        // The load runs asynchronously, so right after construction the cache is empty and
        // isInitialized() is false until LoaderTask finishes.
        refreshCache();
    }

    /**
     * The first call builds the instance. Every later call returns that same object.
     */
    public static UserContextCache getInstance() {
        if (mInstance == null) {
            mInstance = new UserContextCacheImpl();
        }
        return mInstance;
    }

    @Override
    public void onUpdate() {
        refreshCache();
    }

    /**
     * Controller - reload the user's actions from the local db into the cache
     */
    public void refreshCache() {
        new LoaderTask().execute();
    }

    /**
     * Controller
     * Add a listener to this to be notified on cache refresh
     * @param l
     */
    public void addListener(UserContextCacheListener l) {
        mListeners.add(l);
    }

    /**
     * Remove a listener from this cache
     * @param l
     */
    public void removeListener(UserContextCacheListener l) {
        if (mListeners.contains(l))
            mListeners.remove(l);
    }

    /**
     * Get UserSyncAction object from cache
     * @param key - cache key
     * @return
     */
    public UserSyncAction getFromCache(String key) {
        // Returns null when the key is absent. All isX/hasX checks treat null as "not done".
        return mUserSyncActions.get(key);
    }

    /**
     * Store UserSyncAction object in cache
     * @param key - cache key
     * @param action
     */
    public void addToCache(String key, UserSyncAction action) {
        mUserSyncActions.put(key, action);
    }

    /**
     * Delete an object from cache
     * @param key - cache key
     */
    public void deleteFromCache(String key) {
        // Removing a key that is not present leaves the map unchanged.
        if (mUserSyncActions.containsKey(key))
            mUserSyncActions.remove(key);
    }

    /**
     * Controller - get user action
     * @param action
     * @param checkinId
     * @return
     */
    @Override
    public UserSyncAction getUserAction(UserAction action, String checkinId) {
        // Lookup is purely in memory. It does not fall back to the database when the key is
        // missing.
        String key = getKey(action, checkinId);
        return getFromCache(key);
    }

    /** LIKE */
    /**
     * Controller - get like for an activity item
     *
     * @param feedItem
     * @return
     */
    private UserSyncAction getLike(ActivityFeedItem feedItem) {
        // Likes are keyed by the feed item's mapping id, while favorites and follows use the
        // target's id.
        return getLike(feedItem.getMappingId());
    }

    /**
     * Controller - get like for an item by itemId
     *
     * @param checkinId
     * @return UserSyncAction if item is liked
     */
    private UserSyncAction getLike(String checkinId) {
        return getUserAction(UserAction.LIKE_CHECKIN, checkinId);
    }

    /**
     * Controller - get like for an item by itemId
     *
     * @param checkinId
     * @return true if item is liked
     */
    @Override
    public boolean isLiked(String checkinId) {
        return getLike(checkinId) != null;
    }

    /**
     * Controller - check whether an activity item is liked
     *
     * @param feedItem
     */
    @Override
    public boolean isLiked(ActivityFeedItem feedItem) {
        return getLike(feedItem) != null;
    }

    /**
     * Controller - store like in cache and local db
     *
     * @param checkinId
     */
    @Override
    public void storeLike(String checkinId) {
        UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.LIKE_CHECKIN);
        action.setMappingId(checkinId);
        addToCache(getKey(UserAction.LIKE_CHECKIN, checkinId), action);
        // The cache is updated first so isLiked() is true at once. The insert runs later, and
        // through the content observer it triggers a full reload.
        new StoreActionTask().execute(action);
    }

    /**
     * Controller - delete like from cache and local db
     *
     * @param checkinId
     */
    @Override
    public void deleteLike(String checkinId) {
        UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.LIKE_CHECKIN);
        action.setMappingId(checkinId);
        // The entry is removed from the cache before the background delete. A reload that finishes
        // before the delete runs can bring it back until the next reload.
        deleteFromCache(getKey(UserAction.LIKE_CHECKIN, checkinId));
        new DeleteActionTask().execute(action);
    }

    /**
     * Controller - get favorite for an activity item
     *
     * @param activity
     * @return UserSyncAction if item is a favorite
     */
    private UserSyncAction getFavorite(ActivityFeedItem activity) {
        return getUserAction(UserAction.FAVORITE, activity.getTarget().getId());
    }

    /**
     * Controller - get favorite for an item by itemId
     *
     * @param itemId
     * @return UserSyncAction if item is a favorite
     */
    private UserSyncAction getFavorite(String itemId) {
        return getUserAction(UserAction.FAVORITE, itemId);
    }

    /**
     * Store favorite in cache and local db
     *
     * @param itemId
     */
    @Override
    public void storeFavorite(String itemId) {
        UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.FAVORITE);
        action.setMappingId(itemId);
        addToCache(getKey(UserAction.FAVORITE, itemId), action);
        new StoreActionTask().execute(action);
    }

    /**
     * Delete favorite
     *
     * @param itemId
     */
    @Override
    public void deleteFavorite(String itemId) {
        UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.FAVORITE);
        action.setMappingId(itemId);
        deleteFromCache(getKey(UserAction.FAVORITE, itemId));
        new DeleteActionTask().execute(action);
    }

    /**
     * Controller - check whether an activity item is a favorite
     *
     * @param activity
     * @return true if item is a favorite
     */
    @Override
    public boolean isFavorite(ActivityFeedItem activity) {
        return getFavorite(activity) != null;
    }

    /**
     * Controller - Check whether an item is a favorite
     *
     * @param itemId
     * @return
     */
    @Override
    public boolean isFavorite(String itemId) {
        return getFavorite(itemId) != null;
    }

    /**
     * Controller - Get ids of all favorite items
     *
     * @return
     */
    @Override
    public List<String> getFavoriteItemIds() {
        List<String> ids = new ArrayList<String>();
        for (UserSyncAction action : mUserSyncActions.values()) {
            // Iterates the whole cache. The result follows map order, has no defined sort, and is
            // an empty list when nothing is a favorite.
            if (action.getType() == UserAction.FAVORITE) {
                ids.add(action.getMappingId());
            }
        }
        return ids;
    }

    /**
     * Controller - get following for an activity item
     *
     * @param activity
     * @return UserSyncAction if item is followed
     */
    private UserSyncAction getFollowing(ActivityFeedItem activity) {
        return getUserAction(UserAction.FOLLOWING, activity.getTarget().getId());
    }

    /**
     * @param user
     * @return UserSyncAction if user is followed
     */
    private UserSyncAction getFollowing(User user) {
        return getUserAction(UserAction.FOLLOWING, user.getUserId());
    }

    /**
     * Controller - check whether a user is followed
     *
     * @param user
     * @return true if user is followed
     */
    @Override
    public boolean isFollowing(User user) {
        return getFollowing(user) != null;
    }

    /**
     * Controller - check whether an activity item is followed
     *
     * @param activity
     * @return true if item is followed
     */
    @Override
    public boolean isFollowing(ActivityFeedItem activity) {
        return getFollowing(activity) != null;
    }

    /**
     * Controller - store followed in cache and local db
     *
     * @param itemId
     */
    @Override
    public void storeFollowing(String itemId) {
        UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.FOLLOWING);
        action.setMappingId(itemId);
        addToCache(getKey(UserAction.FOLLOWING, itemId), action);
        new StoreActionTask().execute(action);
    }

    /**
     * Delete followed for itemId
     *
     * @param itemId
     */
    @Override
    public void deleteFollowing(String itemId) {
        UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.FOLLOWING);
        action.setMappingId(itemId);
        deleteFromCache(getKey(UserAction.FOLLOWING, itemId));
        new DeleteActionTask().execute(action);
    }

    /**
     * Controller - Follow user
     *
     * @param user
     */
    @SuppressLint("NewApi")
    @Override
    public void followUser(User user) {
        UserContextCacheImpl.getInstance().storeFollowing(user.getId());
        //sync connections provider with updated following status
        ConnectionsUpdateProviderTask connectionsTask = new ConnectionsUpdateProviderTask(mContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //Run multithreaded in HONEYCOMB and above
            connectionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user);
        } else {
            //Run serially in APIs < HONEYCOMB
            connectionsTask.execute(user);
        }
    }

    /**
     * Controller - Unfollow user
     *
     * @param user
     */
    @SuppressLint("NewApi")
    @Override
    public void unfollowUser(User user) {
        deleteFollowing(user.getId());
        //sync connections provider with updated following status
        ConnectionsUpdateProviderTask connectionsTask = new ConnectionsUpdateProviderTask(mContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //Run multithreaded in HONEYCOMB and above
            connectionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user);
        } else {
            //Run serially in APIs < HONEYCOMB
            connectionsTask.execute(user);
        }
    }

    /** SHOWUP */

    /**
     * Has user shown up for item
     *
     * @param eventId
     * @return true if shown up for event
     */
    @Override
    public boolean hasShownupForItem(String eventId) {
        return getUserAction(UserAction.SHOWUP, eventId) != null;
    }

    /**
     * Store showup in cache and local db
     *
     * @param eventId event id
     */
    @Override
    public void storeShowup(String eventId) {
        UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.SHOWUP);
        action.setMappingId(eventId);
        addToCache(getKey(UserAction.SHOWUP, eventId), action);
        new StoreActionTask().execute(action);
    }

    /** POLL */

    /**
     * Has user answered poll
     *
     * @param pollId
     * @return true if user answered poll
     */
    @Override
    public boolean hasAnsweredPoll(String pollId) {
        return getUserAction(UserAction.POLL, pollId) != null;
    }

    /**
     * Get answer option id for poll
     *
     * @param pollId
     * @return
     */
    @Override
    public String getPollAnswerOptionId(String pollId) {
        // The chosen option id is stored as the action's metadata. Null means the poll has not
        // been answered.
        return getUserAction(UserAction.POLL, pollId) != null ? getUserAction(UserAction.POLL, pollId).getMetadata() : null;
    }

    /**
     * Store answer to poll in cache and local db
     *
     * @param pollId
     * @param pollOptionId
     */
    @Override
    public void storePollAnswer(String pollId, String pollOptionId) {
        UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.POLL);
        action.setMappingId(pollId);
        action.setMetadata(pollOptionId);
        addToCache(getKey(UserAction.POLL, pollId), action);
        new StoreActionTask().execute(action);
    }

    /** RATING */

    /**
     * Has user rated item
     *
     * @param checkinId
     * @return true if user rated item
     */
    @Override
    public boolean hasRated(String checkinId) {
        return getUserAction(UserAction.RATING, checkinId) != null;
    }

    /**
     * Get rating for checkin
     * @param checkinId
     * @return
     */
    @Override
    public Rating getRating(String checkinId) {
        Rating rating = null;
        UserSyncAction action = getUserAction(UserAction.RATING, checkinId);
        if (action != null) {
            Gson gson = new Gson();
            // Metadata holds the Rating as JSON written by storeRating. Both sides use a default
            // Gson, so they must stay in step.
            rating = gson.fromJson(action.getMetadata(), Rating.class);
        }
        return rating;
    }

    /**
     * Store user's rating for activity item
     *
     * @param checkinId
     * @param rating
     */
    @Override
    public void storeRating(String checkinId, Rating rating) {
        UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.RATING);
        action.setMappingId(checkinId);
        Gson gson = new Gson();
        // Serialized with default Gson field names, which getRating expects when reading back.
        action.setMetadata(gson.toJson(rating));
        addToCache(getKey(UserAction.RATING, checkinId), action);
        new StoreActionTask().execute(action);
    }

    /**
     * Store user's rating for activity item
     * @param checkinId
     * @param ratingNumber
     * @param ratingComments
     */
    @Override
    public void storeRating(String checkinId, int ratingNumber, String ratingComments) {
        Rating rating = new Rating(ratingNumber, ratingComments);
        storeRating(checkinId, rating);
    }

    /** GENERAL */

    private String getKey(UserAction action, String id) {
        // Key is "<enum ordinal>_<id>". For example, ordinal 2 with id "abc" gives "2_abc". Keys
        // exist only in memory and are rebuilt from rows on every load, but reordering UserAction
        // changes them. Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%d_%s", action.ordinal(), id);
    }

    @Override
    public boolean isInitialized() {
        return mInitialized;
    }

    @Override
    public void setInitialized(boolean initialized) {
        mInitialized = initialized;
    }

    /**
     * Loads available action ids for user from local db
     */
    private class LoaderTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Reads every stored action row. When the query yields a null cursor, the cache and
            // the flag stay unchanged.
            Cursor c = mContext.getContentResolver().query(UserSyncTable.CONTENT_URI, UtilCursor.IUserSyncQuery.PROJECTION, null, null, null);
            if (c != null) {
                try {
                    // The map is cleared before refilling, so readers may briefly see a partial
                    // cache. An entry stored while a load runs can disappear until the reload
                    // triggered by its own insert completes.
                    mUserSyncActions.clear();
                    // On an empty cursor, isAfterLast() is already true. The loop is skipped, the
                    // cache ends up empty, and it is still marked initialized.
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        UserSyncAction action = new UserSyncAction(c);
                        mUserSyncActions.put(getKey(action.getType(), action.getMappingId()), action);
                        c.moveToNext();
                    }

                    // Set only after every row was read. If reading fails, the flag keeps its
                    // previous value.
                    mInitialized = true;
                } catch (Exception ex) {
                    Log.e(TAG, ex.getLocalizedMessage(), ex);
                } finally {
                    c.close();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            for (UserContextCacheListener l : mListeners) {
                l.userContextCacheUpdated();
            }
        }
    }

    /**
     * Stores a UserSyncAction for a user in the background
     */
    private class StoreActionTask extends AsyncTask<UserSyncAction, Void, Void> {
        @Override
        protected Void doInBackground(UserSyncAction... params) {
            // Only the first action passed to execute() is written.
            UserSyncAction action = params[0];
            mContext.getContentResolver().insert(UserSyncTable.CONTENT_URI, action.getContentValues());
            return null;
        }
    }

    /**
     * Deletes a UserSyncAction for a user in the background
     */
    private class DeleteActionTask extends AsyncTask<UserSyncAction, Void, Void> {
        @Override
        protected Void doInBackground(UserSyncAction... params) {
            UserSyncAction action = params[0];
            // The row is identified by type and mapping id, matching how the cache key is built.
            mContext.getContentResolver().delete(UserSyncTable.createDeleteUri(action.getType(), action.getMappingId()), null, null);
            return null;
        }
    }

}

/*
 * Adds or removes one item in the user's favorites optimistically. The local favorites cache
 * changes first, then an ApiCaller sends the request. On failure the cache change is undone before
 * the default error handling and the callback's error method run.
 */
package me.welretor.action;

import android.content.Context;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.Item;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;

public class Bookmarker {

	private Context mContext;
	private String mItemId;
	
	public Bookmarker() {}
	
	public Bookmarker(Context context, String itemId) {
		mContext = context;
		mItemId = itemId;
	}
	
	/**
	 * Requires the two-argument constructor; mContext is dereferenced here. The cache is updated
	 * before the server call and reverted in onError.
	 */
	public void addToBookmarks(final BookmarkCallback callback) {
		UserContextCacheImpl.getInstance().storeFavorite(mItemId);
		// Built with no messages, so no progress dialog appears and success gives no toast; the
		// callback alone reports the outcome.
		ApiCaller<Item> caller = new ApiCaller<Item>(mContext, mContext.getString(R.string.create_favorite)) {

			@Override
			protected Item callApi(Object... params) throws ResponseException {
				String userId = StateManager.getUserId(mContext);
				return ServerApi.createFavorite(userId, mItemId, null);
			}

			@Override
			protected void onCallback(Item response, Object... params) {
				if (callback != null) {
					callback.onBookmarkSuccess();
				}
			}

			@Override
			protected void onError(ResponseException e) {
				UserContextCacheImpl.getInstance().deleteFavorite(mItemId);
				// The inherited handling, such as session expiry or a missing connection, still
				// runs before the callback hears of the failure.
				super.onError(e);
				if (callback != null) {
					callback.onBookmarkError();
				}
			}
			
		};
		caller.doCall();
	}
	
	/**
	 * Same as addToBookmarks: the cache entry is removed first and restored on error.
	 */
	public void removeFromBookmarks(final BookmarkCallback callback) {
		UserContextCacheImpl.getInstance().deleteFavorite(mItemId);
		ApiCaller<Item> caller = new ApiCaller<Item>(mContext, mContext.getString(R.string.remove_bookmark)) {

			@Override
			protected Item callApi(Object... params) throws ResponseException {
				String userId = StateManager.getUserId(mContext);
				return ServerApi.deleteFavorite(userId, mItemId, null);
			}

			@Override
			protected void onCallback(Item response, Object... params) {
				if (callback != null) {
					callback.onBookmarkSuccess();
				}
			}

			@Override
			protected void onError(ResponseException e) {
				// Puts back the entry removed above, so after a failed delete the cache again
				// matches the server.
				UserContextCacheImpl.getInstance().storeFavorite(mItemId);
				super.onError(e);
				if (callback != null) {
					callback.onBookmarkError();
				}
			}
			
		};
		caller.doCall();
	}
	
	
	public interface BookmarkCallback {
		
		public void onBookmarkSuccess();
		
		public void onBookmarkError();
		
	}
	
}

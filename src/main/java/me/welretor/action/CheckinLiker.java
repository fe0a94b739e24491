/*
 * Toggles the current user's like on an activity feed item, choosing like or unlike by whether the
 * local cache already records a like. Liking makes the server call and all local updates inside
 * callApi on the worker thread. Unliking only calls the server there, then updates the cache, the
 * item's like list and the stored item in onCallback. Each success ends by calling the supplied
 * callback, which may be null, with the new liked state.
 */
package me.welretor.action;

import android.content.Context;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.LikeCheckIn;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.ActivityTable;
import me.welretor.image.Utils;
import me.welretor.views.activityfeed.ActivityGroupModifiedEvent;
import me.welretor.views.activityfeed.UpdateActivityFeedItemTask;

public class CheckinLiker {

	private LikeCheckinCallback mCallback;
	private Context mContext;
	
	public CheckinLiker(Context context, LikeCheckinCallback callback) {
		mContext = context;
		mCallback = callback;
	}

	public void toggleLike(final ActivityFeedItem activity) {
		if (!UserContextCacheImpl.getInstance().isLiked(activity)) {
			likeCheckin(activity);
		} else {
			deleteCheckin(activity);
		}
	}	
	
	private void likeCheckin(final ActivityFeedItem activity) {
		ApiCaller<LikeCheckIn> caller = new ApiCaller<LikeCheckIn>(mContext, mContext.getString(R.string.like)) {

			@Override
			protected LikeCheckIn callApi(Object... arg0) throws ResponseException {
				// The server call comes first, so if it throws, no list, cache or database row has
				// changed and the default ApiCaller error handling runs.
				LikeCheckIn like = ServerApi.createLike(activity.getId());
				List<LikeCheckIn> likes = activity.getLikes();
				if (likes == null) {
					likes = new ArrayList<LikeCheckIn>();
				}
				likes.add(like);
				activity.setLikes(likes);

				// These cache, content provider and event updates all run on the worker thread,
				// before onCallback.
				UserContextCacheImpl.getInstance().storeLike(like.getCheckInId());
                mContext.getContentResolver().insert(ActivityTable.CONTENT_URI, activity.getContentValues(Utils.createGsonParser()));
				EventBus.getDefault().post(new ActivityGroupModifiedEvent(activity.getActivityGroupId()));

                return like;
			}

			@Override
			protected void onCallback(LikeCheckIn like, Object... arg1) {
				super.onCallback(like, arg1);
				if (mCallback != null) {
					mCallback.callback(activity, true);
				}
			}
			
		};
		caller.doCall();
	}
	
	private void deleteCheckin(final ActivityFeedItem activity) {
		// Both callers use the same action name, so started and completed events do not tell a
		// like from an unlike.
		ApiCaller<LikeCheckIn> caller = new ApiCaller<LikeCheckIn>(mContext, mContext.getString(R.string.like)) {

			@Override
			protected LikeCheckIn callApi(Object... arg0) throws ResponseException {
				ServerApi.deleteLike(activity.getId());
				return null;
			}

			@Override
			protected void onCallback(LikeCheckIn response, Object... arg1) {
				super.onCallback(response, arg1);
				UserContextCacheImpl.getInstance().deleteLike(activity.getMappingId());
				List<LikeCheckIn> likes = activity.getLikes();
				String userId = StateManager.getUserId(mContext);
				if (likes != null) {
					// Removes only the first like whose user id matches the current user; for
					// example likes [A, me, B] become [A, B].
					for (int i=0; i<likes.size(); i++) {
						LikeCheckIn like = likes.get(i);
						if (like.getUser().getId().equals(userId)) {
							likes.remove(i);
							break;
						}
						
					}
				}

                new UpdateActivityFeedItemTask(mContext, activity).execute();

				if (mCallback != null) {
					mCallback.callback(activity, false);
				}
			}
			
		};
		caller.doCall();
	}

	public interface LikeCheckinCallback {
		
		void callback(ActivityFeedItem activity, boolean liked);
		
	}
}

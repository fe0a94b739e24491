/*
 * Runs on a background thread for each user passed to execute. It rewrites the connection row
 * between the signed-in user and that user, then notifies observers of both users' connection
 * lists.
 */
package me.welretor.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import me.welretor.StateManager;
import me.welretor.api.model.v2.User;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.UserTable;

/**
 * After a follow or unfollow, brings the stored connections of the signed-in user in line with
 * the user cache: a followed user gets a connection row, an unfollowed one loses it.
 */
public class ConnectionsUpdateProviderTask extends AsyncTask<User, Void, Void> {

	private final Context mContext;

	public ConnectionsUpdateProviderTask(Context context) {
		// The application context is kept, so the task holds no reference to the activity that
		// started it.
		mContext = context.getApplicationContext();
	}

	@Override
	protected Void doInBackground(User... users) {
		String myId = StateManager.getUserId(mContext);
		Uri followedByMe = UserTable.buildUserFollowedByUri(myId);
		ContentResolver resolver = mContext.getContentResolver();
		for (User user : users) {
			String[] pair = new String[] { myId, user.getId() };
			// The row is always deleted first and added back only when following, so at most one
			// row exists per pair. The provider gets the pair as selection arguments.
			resolver.delete(followedByMe, null, pair);
			if (UserContextCacheImpl.getInstance().isFollowing(user)) {
				resolver.insert(followedByMe, User.getContentValuesForConnection(myId, user.getId()));
			}
			// Both sides change: the signed-in user's followed list and the other user's list of
			// followers.
			resolver.notifyChange(followedByMe, null);
			resolver.notifyChange(UserTable.buildUserFollowingUri(user.getId()), null);
		}
		return null;
	}
}

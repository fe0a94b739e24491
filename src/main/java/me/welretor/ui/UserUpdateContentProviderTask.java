/*
 * Run through execute with the users. The inserts happen in doInBackground, off the main thread.
 */
package me.welretor.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import me.welretor.api.model.v2.User;
import me.welretor.db.tables.UserTable;

/**
 * Writes the given users into the local user table, replacing their stored copies.
 */
public class UserUpdateContentProviderTask extends AsyncTask<User, Void, Void> {
	private final Context mContext;

	public UserUpdateContentProviderTask(Context context) {
		// The application context is kept so a running task holds no reference to an activity.
		mContext = context.getApplicationContext();
	}

	@Override
	protected Void doInBackground(User... users) {
		ContentResolver resolver = mContext.getContentResolver();
		for (User user : users) {
			if (user != null) {
				resolver.insert(UserTable.CONTENT_URI, User.getContentValuesForUser(user));
			}
		}
		// Sent once after all inserts, and even when every user was null.
		resolver.notifyChange(UserTable.CONTENT_URI, null);
		return null;
	}
}

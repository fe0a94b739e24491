/*
 * Shows a user list inside the navigation drawer activity. One factory puts a data URI built by
 * UserTable.buildUserListApi from the given user ids on the intent; the other sets no data.
 * onCreatePane always supplies a new CUsersListFragment.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.util.List;

import me.welretor.db.tables.UserTable;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.itemlists.CUsersListFragment;

public class UsersFragmentActivity extends BaseNavigationDrawerFragmentActivity {

	public UsersFragmentActivity() {
		super();
	}

	public static Intent createUserListIntent(Context context, List<String> userIds) {
		// The ids are carried only inside this URI; the activity itself never reads it back.
		Uri userListUri = UserTable.buildUserListApi(userIds);
		Intent intent = new Intent(context, UsersFragmentActivity.class);
		intent.setData(userListUri);
		return intent;
	}
	
	public static Intent createUserListIntent(Context context) {
		return new Intent(context, UsersFragmentActivity.class);
	}

	@Override
	protected Fragment onCreatePane() {
		return new CUsersListFragment();
	}


}

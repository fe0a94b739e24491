/*
 * Adds a header to the list of the parent ActivityFeedFragment and fills it from a separate cursor
 * loader that reads this user's row from UserTable. Other loader ids and list clicks are passed
 * through to the parent. On first creation, syncProfile asks DDService to fetch the user. The
 * stored row then reaches the header through that loader, which also sets mUser. Following is
 * changed through ServerApi inside an ApiCaller; after a successful call the change goes into
 * UserContextCacheImpl, and the button label is read back from that cache.
 */
package me.welretor.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.User;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.service.DDService;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.itemlists.CUsersListFragment;
import me.welretor.ui.phone.ConnectionsFragmentActivity;
import me.welretor.views.CircularPersonView;

/**
 * A user's profile: picture, name, title and company, a follow/unfollow button (not on your own
 * profile), a link to their connections, and their activity feed below.
 */
public class ProfileFragment extends ActivityFeedFragment {

	private static final String USER_ID = "user_id";
	private static final String ACTIVITY_ID = "activity_id";
	/**
	 * onCreateLoader, onLoadFinished and onLoaderReset route by this id, so it must not clash with
	 * any loader id the parent uses.
	 */
	private static final int PROFILE_LOADER_ID = 2;

	private String mUserId;
	/**
	 * Null until the profile loader returns a row; until then a tap on the follow button does
	 * nothing.
	 */
	private User mUser;
	private View mHeaderView;
	private Button mFollowButton;

	public static Fragment createProfileFragmentInstance(String userId) {
		Bundle args = new Bundle();
		// "ARGS" carries the uri string of this user's row, and USER_ID carries the raw id that
		// onCreate reads back.
		args.putString("ARGS", UserTable.buildGetByUserId(userId).toString());
		args.putString(USER_ID, userId);
		ProfileFragment fragment = new ProfileFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserId = getArguments().getString(USER_ID);
	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.user_profile);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_header, getAbsListView(), false);
		mFollowButton = (Button) mHeaderView.findViewById(R.id.profile_follow_button);
		// The button is hidden when the profile belongs to the signed-in user, as StateManager
		// reports it.
		mFollowButton.setVisibility(mUserId.equals(StateManager.getUserId(getActivity())) ? View.GONE : View.VISIBLE);
		mFollowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mUser != null) {
					// Asks for the opposite of what the cache currently records for this user.
					changeFollowing(!UserContextCacheImpl.getInstance().isFollowing(mUser));
				}
			}
		});
		mHeaderView.findViewById(R.id.profile_connections_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(ConnectionsFragmentActivity.createConnectionsActivityIntent(mUserId, getActivity()));
			}
		});
		((ListView) getAbsListView()).addHeaderView(mHeaderView, null, false);
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(PROFILE_LOADER_ID, null, this);
		// Only on first creation; after recreation the loader still supplies the stored row.
		if (savedInstanceState == null) {
			syncProfile();
		}
	}

	private void syncProfile() {
		Intent intent = new Intent(Intent.ACTION_SYNC, null, getActivity(), DDService.class);
		// DDService receives a method name and a parameter list: the user id, followed by an
		// activity id when the arguments carry one.
		intent.putExtra("method_name", "getUserById");
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(mUserId);
		String activityId = getArguments().getString(ACTIVITY_ID);
		if (activityId != null) {
			params.add(activityId);
		}
		intent.putExtra("method_param", params);
		getActivity().startService(intent);
	}

	private void changeFollowing(final boolean follow) {
		new ApiCaller<User>(getActivity(), getString(follow ? R.string.follow : R.string.unfollow)) {
			@Override
			protected User callApi(Object... params) throws ResponseException {
				return follow ? ServerApi.followUser(mUserId) : ServerApi.unfollowUser(mUserId);
			}

			@Override
			protected void onCallback(User response, Object... args) {
				if (follow) {
					UserContextCacheImpl.getInstance().followUser(mUser);
				} else {
					UserContextCacheImpl.getInstance().unfollowUser(mUser);
				}
				updateFollowButton();
			}
		}.doCall();
	}

	private void updateFollowButton() {
		// The label names the action a tap would take: "unfollow" while following, "follow"
		// otherwise.
		mFollowButton.setText(UserContextCacheImpl.getInstance().isFollowing(mUser) ? R.string.unfollow : R.string.follow);
	}

	@Override
	public void userContextCacheUpdated() {
		super.userContextCacheUpdated();
		setListShown(true);
	}

	@Override
	public void onListItemClick(AbsListView l, View v, int position, long id) {
		// The header takes list position 0, so the position is shifted down by one. The parent
		// then sees the first feed row as 0.
		super.onListItemClick(l, v, position - 1, id);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if (id == PROFILE_LOADER_ID) {
			return new CursorLoader(getActivity(), UserTable.buildGetByUserId(mUserId), CUsersListFragment.PROJECTION, null, null, null);
		}
		return super.onCreateLoader(id, args);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() != PROFILE_LOADER_ID) {
			super.onLoadFinished(loader, data);
		} else if (data.moveToFirst()) {
			mUser = CUsersListFragment.createUser(data);
			((CircularPersonView) mHeaderView.findViewById(R.id.profile_image)).setData(mUser);
			((TextView) mHeaderView.findViewById(R.id.profile_name)).setText(mUser.createFullUserNameString());
			((TextView) mHeaderView.findViewById(R.id.profile_title)).setText(
					CUsersListFragment.joinNonBlank(", ", mUser.getTitle(), mUser.getCompany()));
			updateFollowButton();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The profile loader's cursor is only read in onLoadFinished and never kept, so there is
		// nothing to release for it.
		if (loader.getId() != PROFILE_LOADER_ID) {
			super.onLoaderReset(loader);
		}
	}
}

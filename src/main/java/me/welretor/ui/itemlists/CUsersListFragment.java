/*
 * Configures one users list from its arguments and leaves loading, binding and syncing to the
 * AbstractListView base class through the overridden hooks. getIntentArgs fills mUri, mSortOrder,
 * mTitle, mSectioned and the sync method and parameter. createCursorLoader, getViewImpl and
 * triggerDataSync later read those fields, so they rely on getIntentArgs having run first. Rows
 * are read by position in PROJECTION, and joinNonBlank and createUser are static helpers that
 * other lists also use.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

import me.welretor.R;
import me.welretor.api.model.v2.User;
import me.welretor.cache.service.DDService;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.views.CircularPersonView;

/**
 * A list of attendees. Without arguments: every attendee by last name, searchable. With
 * ARG_LEADERBOARD: the top attendees by points. With ARG_CONNECTIONS_OF: the users that user
 * follows, or (ARG_FOLLOWERS) the users following them. With a data uri ("_uri", e.g.
 * UserTable.buildUserListApi): just those users, synced by the DDService call ARG_SYNC_METHOD names
 * if any. A tap opens the profile.
 */
public class CUsersListFragment extends AbstractListView {

	public static final String ARG_LEADERBOARD = "leaderboard";
	public static final String ARG_CONNECTIONS_OF = "connections_of";
	public static final String ARG_FOLLOWERS = "followers";
	public static final String ARG_SYNC_METHOD = "sync_method";
	/**
	 * The same id is returned by getLoaderIndentifier and restarted in goSearch, so the two must
	 * stay equal.
	 */
	private static final int USERS_LOADER_ID = 300;
	/**
	 * Columns are read by index: createUser reads 1 to 6, onItemSelection reads 1 as the user id,
	 * and COLUMN_LAST_NAME and COLUMN_POINTS point into this array, so reordering it breaks all of
	 * them.
	 */
	public static final String[] PROJECTION = { "user._id", "user.user_id", "user.first_name", "user.last_name",
			"user.title", "user.company", "user.image_url", "user.points" };
	private static final int COLUMN_LAST_NAME = 3;
	private static final int COLUMN_POINTS = 7;

	private Uri mUri;
	private String mSortOrder;
	private String mSyncMethod;
	private String mSyncParam;
	private boolean mIsLeaderboard;
	private boolean mSectioned;
	private int mTitle;

	@Override
	protected void getIntentArgs() {
		// Missing arguments act as an empty bundle, so every lookup gives null or false and the
		// last branch (all attendees) is chosen.
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		String connectionsOf = args.getString(ARG_CONNECTIONS_OF);
		Uri data = args.getParcelable("_uri");
		mIsLeaderboard = args.getBoolean(ARG_LEADERBOARD);
		mSortOrder = "user.last_name COLLATE LOCALIZED, user.first_name COLLATE LOCALIZED";
		// Sections follow the last-name sort, so they are on for the all-users and connections
		// lists and off for the leaderboard (sorted by points) and for a given uri.
		mSectioned = !mIsLeaderboard && data == null;
		// The leaderboard wins when several arguments are set, then connections, then a data uri.
		if (mIsLeaderboard) {
			mUri = UserTable.LEADERBOARD_URI;
			mSortOrder = "user.points DESC";
			mSyncMethod = "getLeaderboard";
			mTitle = R.string.nav_leaderboard;
		} else if (connectionsOf != null) {
			boolean followers = args.getBoolean(ARG_FOLLOWERS);
			// One flag picks both the uri and its matching sync method, so the local rows and the
			// server call stay paired; the user id also becomes the sync parameter.
			mUri = followers ? UserTable.buildUserFollowingUri(connectionsOf) : UserTable.buildUserFollowedByUri(connectionsOf);
			mSyncMethod = followers ? "getUserFollowing" : "getUserFollowedBy";
			mSyncParam = connectionsOf;
			mTitle = R.string.nav_connections;
		} else if (data != null) {
			mUri = data;
			// May be null, in which case triggerDataSync does nothing for this list.
			mSyncMethod = args.getString(ARG_SYNC_METHOD);
			mTitle = R.string.people;
		} else {
			mUri = UserTable.CONTENT_URI;
			mSyncMethod = "getUsersInApplication";
			mTitle = R.string.nav_attendees;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setFlockActionBarTitle(mTitle);
	}

	@Override
	protected boolean isSearch() {
		// Search is offered only when the list shows every user.
		return UserTable.CONTENT_URI.equals(mUri);
	}

	@Override
	protected CursorLoader createCursorLoader(int id, Bundle args) {
		Uri uri = mUri;
		// Any non-blank filter replaces the mode's uri with a search under CONTENT_URI, trimmed
		// first, e.g. " Ann " becomes .../search/Ann; the mode's sort order is kept.
		if (StringUtils.isNotBlank(getSearchFilter())) {
			uri = UserTable.CONTENT_URI.buildUpon().appendPath("search").appendPath(getSearchFilter().trim()).build();
		}
		return new CursorLoader(getActivity(), uri, PROJECTION, null, null, mSortOrder);
	}

	@Override
	protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.generic_list_item, parent, false);
	}

	@Override
	protected void getViewImpl(View view, Context context, Cursor cursor) {
		User user = createUser(cursor);
		((CircularPersonView) view.findViewById(R.id.generic_list_item_icon)).setData(user);
		TextView nameView = (TextView) view.findViewById(R.id.generic_list_item_text);
		TextView descriptionView = (TextView) view.findViewById(R.id.generic_list_item_description);
		String description;
		if (mIsLeaderboard) {
			// The rank is the cursor position plus one, so it is only right because the
			// leaderboard sorts by points descending; row 0 shows rank 1.
			nameView.setText(context.getString(R.string.leaderboard_rank, cursor.getPosition() + 1, user.createFullUserNameString()));
			// The points value is passed twice: once to pick the plural form and once as the
			// number to format.
			description = context.getResources().getQuantityString(R.plurals.points, cursor.getInt(COLUMN_POINTS), cursor.getInt(COLUMN_POINTS));
		} else {
			nameView.setText(user.createFullUserNameString());
			// Blank parts are dropped, e.g. title "CTO" with no company gives "CTO" and no stray
			// comma.
			description = joinNonBlank(", ", user.getTitle(), user.getCompany());
		}
		descriptionView.setText(description);
		// A blank description is hidden so the row shows the name alone.
		descriptionView.setVisibility(StringUtils.isBlank(description) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Trims each non-blank part and puts the separator only between kept parts: (", ", " CTO ",
	 * null, "Acme") gives "CTO, Acme", and all-blank input gives "".
	 */
	public static String joinNonBlank(String separator, String... parts) {
		StringBuilder joined = new StringBuilder();
		for (String part : parts) {
			if (StringUtils.isNotBlank(part)) {
				joined.append(joined.length() > 0 ? separator : "").append(part.trim());
			}
		}
		return joined.toString();
	}

	/**
	 * Expects a cursor in PROJECTION's column order; points are not copied onto the User.
	 */
	public static User createUser(Cursor cursor) {
		User user = new User();
		user.setId(cursor.getString(1));
		user.setFirstName(cursor.getString(2));
		user.setLastName(cursor.getString(3));
		user.setTitle(cursor.getString(4));
		user.setCompany(cursor.getString(5));
		user.setImageUrl(cursor.getString(6));
		return user;
	}

	@Override
	protected void onItemSelection(AbsListView listView, View view, int position, long id) {
		// The adapter returns its cursor moved to this row; null is skipped.
		Cursor cursor = (Cursor) getAbstractAdapter().getItem(position);
		if (cursor != null) {
			startActivity(ProfileDisplayFragmentActivity.createProfileActivityIntent(cursor.getString(1), getActivity()));
		}
	}

	@Override
	protected int getLoaderIndentifier() {
		return USERS_LOADER_ID;
	}

	@Override
	protected void triggerDataSync() {
		// Lists built from a uri without ARG_SYNC_METHOD make no server call.
		if (mSyncMethod == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SYNC, null, getActivity(), DDService.class);
		intent.putExtra("method_name", mSyncMethod);
		// Methods without an argument get an empty list rather than no extra.
		ArrayList<Object> params = new ArrayList<Object>();
		if (mSyncParam != null) {
			params.add(mSyncParam);
		}
		intent.putExtra("method_param", params);
		// The base class's receiver is handed over so it hears the service's progress for this
		// sync.
		intent.putExtra("me.dd.cache.service", getReceiver());
		getActivity().startService(intent);
	}

	@Override
	protected void goSearch() {
		// Restarting rather than reusing the loader makes createCursorLoader run again with the
		// current filter.
		getLoaderManager().restartLoader(USERS_LOADER_ID, null, this);
	}

	@Override
	protected String getEmptyViewText() {
		return getString(R.string.no_people);
	}

	@Override
	protected int getGroupColumn() {
		// Section headers group rows by the last-name column, which matches the alphabetical sort.
		return COLUMN_LAST_NAME;
	}

	@Override
	protected int getHeaderLayout() {
		return R.layout.list_section_separator;
	}

	@Override
	public boolean isSectionEnabled() {
		return mSectioned;
	}
}

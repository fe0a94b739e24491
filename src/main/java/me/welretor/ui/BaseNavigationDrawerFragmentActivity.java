/*
 * Builds the drawer's section list from fixed entries plus the results of two cursor loaders, and
 * rebuilds the whole list each time either loader delivers. Subclasses supply the pane and may
 * override the layout. The pane is added only on a fresh start, because after re-creation the
 * fragment manager restores it. Other screens call the lock and padding methods to change the
 * drawer and the content frame while the activity lives.
 */
package me.welretor.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.api.model.v2.ListType;
import me.welretor.db.tables.ListTable;
import me.welretor.db.tables.NotificationsTable;
import me.welretor.notifications.NotificationsManager;
import me.welretor.ui.phone.GlobalSearchFragmentActivity;
import me.welretor.ui.poll.PollListFragmentActivity;

/**
 * Activity with the app's navigation drawer and one content pane (onCreatePane) in root_container.
 * Each drawer section opens its screen through RouteHelper, or directly for the screens no route
 * names. The notifications section shows the count of unread notifications. Home opens the
 * drawer on the task's root screen and goes back (up) on the others.
 */
public abstract class BaseNavigationDrawerFragmentActivity extends BaseFragmentActivity {

	/**
	 * Loader ids, also used in the shared callbacks to tell the two results apart.
	 */
	private static final int NOTIFICATION_COUNT_LOADER = 0;
	private static final int LISTS_LOADER = 1;

	private DrawerLayout mDrawerLayout;
	private View mContentFrame;
	/**
	 * Top padding read from the layout, kept so setContentFramePadding can put it back after
	 * removeContentFramePadding has zeroed it.
	 */
	private int mContentPaddingTop;
	private ArrayAdapter<Section> mSectionsAdapter;
	private int mNotificationCount;
	/**
	 * Rows of the lists loader, read on every rebuild. The loader owns and closes this cursor, so
	 * it is only held here.
	 */
	private Cursor mListsCursor;
	private NotificationsManager mNotificationsManager;

	private static class Section {
		final String title;
		final String route;
		final Intent intent;

		Section(String title, String route, Intent intent) {
			this.title = title;
			this.route = route;
			this.intent = intent;
		}

		@Override
		public String toString() {
			return title;
		}
	}

	protected abstract Fragment onCreatePane();

	/**
	 * Layout used by onCreate. An override may leave out content_frame, drawer_layout or
	 * left_drawer, and each use below checks for null.
	 */
	protected int getLayoutRes() {
		return R.layout.activity_navigation_drawer;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutRes());
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		mContentFrame = findViewById(R.id.content_frame);
		if (mContentFrame != null) {
			mContentPaddingTop = mContentFrame.getPaddingTop();
		}
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ListView drawerList = (ListView) findViewById(R.id.left_drawer);
		// Without a left_drawer there is no adapter and no loaders start, so buildSections, which
		// writes to mSectionsAdapter, is never reached.
		if (drawerList != null) {
			mSectionsAdapter = new ArrayAdapter<Section>(this, R.layout.drawer_list_item);
			drawerList.setAdapter(mSectionsAdapter);
			drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openSection(mSectionsAdapter.getItem(position));
				}
			});
			// The first build runs before the loaders finish, so it has no notification count and
			// no list sections; each onLoadFinished rebuilds with what has arrived.
			buildSections();
			getSupportLoaderManager().initLoader(NOTIFICATION_COUNT_LOADER, null, mDrawerLoaderCallbacks);
			getSupportLoaderManager().initLoader(LISTS_LOADER, null, mDrawerLoaderCallbacks);
		}

		if (savedInstanceState == null) {
			Fragment pane = onCreatePane();
			if (pane != null) {
				Bundle arguments = intentToFragmentArguments(getIntent());
				// The intent extras are merged with the pane's own arguments, and the pane's keys
				// win on a clash. For example, if the intent has ARGS=1 and the pane has ARGS=2,
				// the pane keeps 2. The result is written back into the pane's existing bundle.
				if (pane.getArguments() != null) {
					arguments.putAll(pane.getArguments());
					pane.getArguments().putAll(arguments);
				} else {
					pane.setArguments(arguments);
				}
				getSupportFragmentManager().beginTransaction().add(R.id.root_container, pane).commit();
			}
		}
	}

	public ActionBar getFlockActionBar() {
		return getActionBar();
	}

	public Fragment getMainFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.root_container);
	}

	/**
	 * Created lazily on first use and then reused for the life of this activity.
	 */
	public NotificationsManager getNotificationsManager() {
		if (mNotificationsManager == null) {
			mNotificationsManager = new NotificationsManager(this);
		}
		return mNotificationsManager;
	}

	/**
	 * Locking also changes Home: onOptionsItemSelected toggles the drawer only while it is
	 * unlocked, so a locked drawer makes Home finish the screen.
	 */
	public void lockNavDrawer() {
		if (mDrawerLayout != null) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	public void unlockNavDrawer() {
		if (mDrawerLayout != null) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}

	public void setContentFramePadding() {
		if (mContentFrame != null) {
			mContentFrame.setPadding(0, mContentPaddingTop, 0, 0);
		}
	}

	public void removeContentFramePadding() {
		if (mContentFrame != null) {
			mContentFrame.setPadding(0, 0, 0, 0);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The drawer toggles only on the task's root screen while it is unlocked. On a screen
			// opened from another screen, or while the drawer is locked, Home finishes this
			// activity and acts as up.
			if (isTaskRoot() && mDrawerLayout != null
					&& mDrawerLayout.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_UNLOCKED) {
				if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
					mDrawerLayout.closeDrawer(GravityCompat.START);
				} else {
					mDrawerLayout.openDrawer(GravityCompat.START);
				}
			} else {
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Rebuilds every section from the current mNotificationCount and mListsCursor. Its order sets
	 * the drawer order: feed, notifications, search, the event's lists, then the fixed sections.
	 */
	private void buildSections() {
		List<Section> sections = new ArrayList<Section>();
		sections.add(new Section(getString(R.string.activity_feed), "dd://activityfeed", null));
		String notifications = getString(R.string.nav_notifications);
		// A count above zero switches to the formatted label; zero keeps the plain one.
		if (mNotificationCount > 0) {
			notifications = getString(R.string.nav_notifications_count, mNotificationCount);
		}
		sections.add(new Section(notifications, null, ActivityFeedFragmentActivity.createNotificationsIntent(this)));
		sections.add(new Section(getString(R.string.nav_search), null, new Intent(this, GlobalSearchFragmentActivity.class)));
		// Columns come from the lists loader's projection: 0 list_id, 1 name, 2 type, sorted by
		// name. A closed or empty cursor adds no list sections.
		if (mListsCursor != null && !mListsCursor.isClosed() && mListsCursor.moveToFirst()) {
			do {
				int listType = mListsCursor.getInt(2);
				String type = listType == ListType.AGENDA.ordinal() ? "agenda" : listType == ListType.FILES.ordinal() ? "topicinfo" : "topic";
				sections.add(new Section(mListsCursor.getString(1), "dd://" + type + "/" + mListsCursor.getString(0), null));
			} while (mListsCursor.moveToNext());
		}
		sections.add(new Section(getString(R.string.nav_polls), null, PollListFragmentActivity.createIntent(this)));
		sections.add(new Section(getString(R.string.nav_bookmarks), "dd://favorites", null));
		sections.add(new Section(getString(R.string.nav_attendees), "dd://users", null));
		sections.add(new Section(getString(R.string.nav_connections), "dd://friends", null));
		sections.add(new Section(getString(R.string.nav_my_profile), "dd://profile/" + StateManager.getUserId(this), null));
		sections.add(new Section(getString(R.string.nav_leaderboard), "dd://leaderboard", null));
		sections.add(new Section(getString(R.string.nav_map), "dd://map", null));
		sections.add(new Section(getString(R.string.nav_photo_feed), "dd://photofeed", null));
		// Leads and the QR scanner appear only for exhibitors.
		if (StateManager.isCurrentUserAnExhibitor(this)) {
			sections.add(new Section(getString(R.string.nav_leads), "dd://leads", null));
			sections.add(new Section(getString(R.string.nav_scan_qr_code), "dd://qrcodescanner", null));
		}
		sections.add(new Section(getString(R.string.settings), null, new Intent(this, PreferencesActivity.class)));
		sections.add(new Section(getString(R.string.about), null, new Intent(this, AboutFragmentActivity.class)));
		// Notification is off so that clear and addAll do not each refresh the list; the single
		// notifyDataSetChanged refreshes it once.
		mSectionsAdapter.setNotifyOnChange(false);
		mSectionsAdapter.clear();
		mSectionsAdapter.addAll(sections);
		mSectionsAdapter.notifyDataSetChanged();
	}

	private void openSection(Section section) {
		// Each section has either a route, which is resolved on every open, or a ready-made
		// intent.
		Intent intent = section.route != null ? RouteHelper.getIntentFromRoute(section.route, this, null) : section.intent;
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
		}
		// If the target activity is already in the task, CLEAR_TOP finishes the screens above it
		// instead of stacking another copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * One callbacks object serves both loaders. Any id other than NOTIFICATION_COUNT_LOADER gets
	 * the lists query.
	 */
	private final LoaderManager.LoaderCallbacks<Cursor> mDrawerLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			if (id == NOTIFICATION_COUNT_LOADER) {
				return new CursorLoader(BaseNavigationDrawerFragmentActivity.this, NotificationsTable.COUNT_CONTENT_URI,
						new String[] { "count" }, null, null, null);
			}
			return new CursorLoader(BaseNavigationDrawerFragmentActivity.this,
					ListTable.CONTENT_URI.buildUpon().appendPath("subject").appendPath("0").build(),
					new String[] { "list_id", "name", "type" }, null, null, "name");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			if (loader.getId() == NOTIFICATION_COUNT_LOADER) {
				// The count is the first column of the first row; a null or empty cursor counts as
				// 0.
				mNotificationCount = cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
			} else {
				mListsCursor = cursor;
			}
			buildSections();
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// The lists cursor is dropped so that no later rebuild reads a cursor the loader is
			// releasing. The notification count is kept.
			if (loader.getId() == LISTS_LOADER) {
				mListsCursor = null;
			}
		}
	};
}

/*
 * Hosts a session detail screen with a colored header, a countdown, an attendee strip, sticky
 * tabs, and a ViewPager of about, activity and poll pages. onActivityCreated starts an
 * AgendaLoader for the item URI. When a usable AgendaDTO arrives, the pager is built through
 * mHandler: the about page gets the data, and the activity fragment created in onCreateView is
 * reused. That fragment reports showups back through onShowupsLoaded, which fills or hides the
 * attendee strip. As the sticky scroll listener, it moves the tab indicator and syncs every
 * non-current page to it.
 */
package me.welretor.ui.agenda.details;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import me.welretor.R;
import me.welretor.api.model.v2.Showup;
import me.welretor.api.model.v2.dto.AgendaDTO;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.PagerSlidingTabStrip;
import me.welretor.ui.UpdateFragmentActivity;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView;
import me.welretor.ui.agenda.details.view.SessionLayoutUtils;
import me.welretor.ui.util.UIUtils;
import me.welretor.ui.views.parallexedtabs.StickyFragmentHelper;
import me.welretor.ui.views.parallexedtabs.StickyScrollListener;
import me.welretor.ui.views.parallexedtabs.StickyTabsIndicator;

public class SessionDetailsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<AgendaDTO>, SessionActivityFragment.OnActivityDataLoadedListener, StickyScrollListener {
	private static final int SESSION_DETAILS_LOADER_ID = 101;
	private String mItemId;
	private SessionActivityFragment mSessionActivityFragment;
	private Context mContext;
	private PagerSlidingTabStrip mSessionTabIndicator;
	private StickyTabsIndicator mStickyTabsIndicator;
	private HorizontalPersonListView mHorizontalPersonListView;
	private TextView mCountdownTimerText;
	private TextView mAttendingText;
	private ViewPager mViewPager;
	private SessionDetailsViewPagerAdapter mSessionPagerAdapter;
	/**
	 * Bound to the looper of the thread that creates the fragment; it defers pager setup out of
	 * onLoadFinished.
	 */
	private Handler mHandler = new Handler();

	public static SessionDetailsFragment createInstance(String itemId, String activityId) {
		SessionDetailsFragment sessionDetailFragment = new SessionDetailsFragment();

		Bundle arg = new Bundle();
		// onCreate reads the item id back under "ARGS".
		arg.putString("ARGS", itemId);
		arg.putString("activity_id", activityId);
		sessionDetailFragment.setArguments(arg);
		return sessionDetailFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mItemId = getArguments().getString("ARGS");
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setFlockActionBarTitle("");
		View view = inflater.inflate(R.layout.session_fragment_view, container, false);
		int primaryColor = UIUtils.getPrimaryColor(mContext);
		mSessionTabIndicator = (PagerSlidingTabStrip) view.findViewById(R.id.session_pager_indicator);
		mSessionTabIndicator.setThemeColor(primaryColor);
		mSessionTabIndicator.setTextColor(primaryColor);
		mSessionTabIndicator.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		mSessionTabIndicator.setTextSize(UIUtils.convertDPtoPX(16, mContext));

		mViewPager = (ViewPager) view.findViewById(R.id.session_view_pager);
		mStickyTabsIndicator = (StickyTabsIndicator) view.findViewById(R.id.dockable_indicator);
		mHorizontalPersonListView = (HorizontalPersonListView) view.findViewById(R.id.session_detail_showup_horizontalPersonView);
		View headerView = view.findViewById(R.id.eventual_header_view);
		headerView.setBackgroundColor(primaryColor);
		mCountdownTimerText = (TextView) view.findViewById(R.id.session_activity_time);
		mAttendingText = (TextView) view.findViewById(R.id.session_attending);
		// A new activity fragment is created with each view and registered so its showups come
		// back here; the same instance is later handed to the pager adapter.
		mSessionActivityFragment = SessionActivityFragment.newInstance(mItemId);
		mSessionActivityFragment.setActivityDataLoadedListener(this);
		return view;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.action_update_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		// The check-in entry opens the update screen for this item; any other entry goes to the
		// superclass.
		if (item.getItemId() == R.id.checkin_menu_item) {
			res = true;
			startActivity(UpdateFragmentActivity.createIntent(getActivity(), mItemId));
		} else {
			res = super.onOptionsItemSelected(item);
		}
		return res;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// restartLoader, unlike initLoader, runs a fresh query each time instead of reusing an
		// earlier result.
		getLoaderManager().restartLoader(SESSION_DETAILS_LOADER_ID, null, this);
		setFlockContentPadding();
	}

	@Override
	public void onScrollChanged(float mTabYCoord) {
		// The indicator moves even before the pager adapter exists; only the page sync below needs
		// the adapter.
		mStickyTabsIndicator.moveToYCoordinate(mTabYCoord);
		if (mSessionPagerAdapter == null || mViewPager == null) {
			return;
		}
		int pagerCount = mSessionPagerAdapter.getCount();
		for (int i = 0; i < pagerCount; i++) {
			// The current page is the source of the scroll, so it is skipped; the other pages
			// follow the indicator so that switching tabs shows a matching position.
			if (i != mViewPager.getCurrentItem()) {
				Fragment fragment = mSessionPagerAdapter.getPagerFragment(i);
				if (fragment instanceof StickyFragmentHelper) {
					((StickyFragmentHelper) fragment).syncScroll(mStickyTabsIndicator.getCurrentIndicatorScroll());
				}
			}
		}
	}

	@Override
	public Loader<AgendaDTO> onCreateLoader(int id, Bundle arg1) {
		Uri uri = ItemTable.buildItemUri(mItemId);
		return new AgendaLoader(mContext, uri);
	}

	@Override
	public void onLoadFinished(Loader<AgendaDTO> loader, final AgendaDTO data) {
		// query status 3: nothing to show yet, 2: loading failed
		if (data == null || data.getQueryStatus() == 3) {
			return;
		}
		// Status 2 shows a toast and builds no pager, so the tabs stay empty.
		if (data.getQueryStatus() == 2) {
			Toast.makeText(mContext, "Unable to retrieve data for this item", Toast.LENGTH_SHORT).show();
		} else {
			// Posting moves the pager setup out of the loader callback, where child fragment
			// transactions cannot be committed. The activity check is needed because the runnable
			// runs later.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if(getActivity() == null || getActivity().isFinishing()) return;
					SessionAboutFragment sessionAboutFragment = SessionAboutFragment.createInstance(data);
					// A new adapter is built for each delivered result. The poll fragment is
					// always created, and hasPolls is passed to the adapter with it.
					mSessionPagerAdapter = new SessionDetailsViewPagerAdapter(getChildFragmentManager(), SessionDetailsFragment.this,
							sessionAboutFragment, mSessionActivityFragment, SessionPollListFragment.createInstance(mItemId),data.hasPolls());
					mViewPager.setAdapter(mSessionPagerAdapter);
					mSessionTabIndicator.setViewPager(mViewPager);
					SessionLayoutUtils.setTimingCounterForActivityTab(mCountdownTimerText, data, getActivity());
				}
			});


		}
	}

	@Override
	public void onLoaderReset(Loader<AgendaDTO> arg0) {
	}

	@Override
	public void onShowupsLoaded(List<Showup> showupList) {
		if (!isAdded())
			return;
		// A non-empty list shows the strip and its label; an empty list hides both.
		if (mHorizontalPersonListView != null && showupList.size() > 0) {
			mHorizontalPersonListView.setVisibility(View.VISIBLE);
			mAttendingText.setVisibility(View.VISIBLE);
			mHorizontalPersonListView.bindData(showupList);
		} else {
			mHorizontalPersonListView.setVisibility(View.GONE);
			mAttendingText.setVisibility(View.GONE);
		}
	}

	public int getCurrentPagerIndex() {
		// Returns 0 before the view exists; SessionActivityFragment treats index 1 as its own
		// page.
		return mViewPager == null ? 0 : mViewPager.getCurrentItem();
	}
}

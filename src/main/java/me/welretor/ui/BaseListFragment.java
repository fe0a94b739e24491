/*
 * Inflates getViewIdToInflate(), which subclasses may override but whose layout must contain an
 * AbsListView with android:id/list. Item clicks on that list are forwarded to onListItemClick, and
 * setListShown swaps between the list and the optional loading view. The action bar helpers match
 * BaseFragment's, and mode changes go through its changeActionBarMode.
 */
package me.welretor.ui;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;

import me.welretor.R;

/**
 * Fragment around one AbsListView (android:id/list in getViewIdToInflate()), with an optional
 * loading view (loading) and empty view (android:id/empty).
 */
public class BaseListFragment extends Fragment {

	protected View mLoadingView;
	protected View mEmptyView;
	/**
	 * Null until onCreateView runs.
	 */
	private AbsListView mAbsListView;

	public int getViewIdToInflate() {
		return R.layout.base_list_fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getViewIdToInflate(), container, false);
		// A layout without android:id/list leaves this null, and the calls that follow then throw
		// NullPointerException.
		mAbsListView = (AbsListView) view.findViewById(android.R.id.list);
		mLoadingView = view.findViewById(R.id.loading);
		mEmptyView = view.findViewById(android.R.id.empty);
		if (mEmptyView != null) {
			// The list then shows the empty view in its own place whenever its adapter is empty.
			mAbsListView.setEmptyView(mEmptyView);
		}
		mAbsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Passes the stored list rather than parent; both refer to the same view.
				onListItemClick(mAbsListView, v, position, id);
			}
		});
		return view;
	}

	public AbsListView getAbsListView() {
		return mAbsListView;
	}

	/**
	 * false shows the loading view and hides the list; true does the reverse. Before onCreateView
	 * both views are null and the call does nothing.
	 */
	public void setListShown(boolean shown) {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(shown ? View.GONE : View.VISIBLE);
		}
		if (mAbsListView != null) {
			mAbsListView.setVisibility(shown ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Empty by default; subclasses override it to react to taps.
	 */
	public void onListItemClick(AbsListView listView, View v, int position, long id) {
	}

	public ArrayList<HashMap<String, Fragment>> createFragmentListNavigationMap(Context context) {
		// Null by default, meaning no navigation map.
		return null;
	}

	public ActionBar getFlockActionBar() {
		return getActivity() == null ? null : getActivity().getActionBar();
	}

	public void setFlockActionBarTitle(int titleRes) {
		setFlockActionBarTitle(getString(titleRes));
	}

	public void setFlockActionBarTitle(String title) {
		ActionBar actionBar = getFlockActionBar();
		// Same rule as BaseFragment: only the page in view sets the title.
		if (actionBar != null && getUserVisibleHint()) {
			actionBar.setTitle(title);
		}
	}

	public void informActionBarModeChange(int navigationMode) {
		BaseFragment.changeActionBarMode(getFlockActionBar(), navigationMode);
	}

	public boolean onBackButtonPressed(int keyCode) {
		// Same default as BaseFragment: Back is not consumed and is left to the activity.
		return false;
	}
}

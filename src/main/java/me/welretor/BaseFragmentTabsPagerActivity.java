/*
 * Base for activities that, unless a main fragment is already shown, display a ViewPager whose
 * pages are paired with action-bar tabs supplied by the subclass. onCreate builds a TabsAdapter on
 * the pager and hands it each tab together with the fragment class and arguments for its page. The
 * adapter then keeps the selected tab and the visible page in step in both directions.
 * hideViewPager tears this setup down.
 */
package me.welretor;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.ViewPagerCallbacks;
import me.welretor.util.CustomColorPainter;

public abstract class BaseFragmentTabsPagerActivity extends BaseNavigationDrawerFragmentActivity implements ViewPagerCallbacks {

	/**
	 * Stays null when onCreate found a main fragment; switchToPage and hideViewPager check for
	 * that.
	 */
	private ViewPager mViewPager;
	private TabsAdapter mTabsAdapter;
	/**
	 * Rebuilds the tag FragmentPagerAdapter gives a page's fragment, e.g. index 1 gives
	 * "android:switcher:<pager id>:1", so that fragment can be found again in the fragment
	 * manager.
	 */
	public static String makeFragmentName(int index){
		return "android:switcher:"+R.id.pager+":"+index;
	}
	/**
	 * The iteration order of the returned map becomes the tab order, and so the page index of each
	 * entry.
	 */
	public abstract LinkedHashMap<ActionBar.Tab,Pair<Class<?>,Bundle>> getTabsForPager(ActionBar actionBar);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		Fragment f= getMainFragment();
		// The pager and tabs are only set up when no main fragment is shown.
		if(f==null){
			CustomColorPainter customColorPainter = new CustomColorPainter(this);
			customColorPainter.colorAllActionBarDrawables();
			mViewPager = (ViewPager)findViewById(R.id.pager);
			mViewPager.setVisibility(View.VISIBLE);
			getFlockActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			setmTabsAdapter(new TabsAdapter(this, getActionBar(), mViewPager));
			getSupportFragmentManager();
            setUpTabView(getTabsForPager(getFlockActionBar()));
		}
	}
	@Override
	public void hideViewPager() {
		if(mViewPager != null){
			mViewPager.setVisibility(View.GONE);
			mViewPager.removeAllViews();
			getActionBar().removeAllTabs();
			setmTabsAdapter(null);
			// Removes the fragments of pages 0 and 1 by their pager tags, so the manager drops
			// them along with the adapter.
			for (int i=0;i<2;i++){
				Fragment f =getSupportFragmentManager().findFragmentByTag(makeFragmentName(i));
				if(f!=null){
					getSupportFragmentManager().beginTransaction().remove(f).commit();	
				}
			}

		}
	}
	private void setUpTabView(LinkedHashMap<ActionBar.Tab, Pair<Class<?>, Bundle>> lTabHashMap){
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		if(!lTabHashMap.isEmpty()){
			for (Map.Entry<ActionBar.Tab, Pair<Class<?>, Bundle>> entry : lTabHashMap
					.entrySet()) {
				getmTabsAdapter().addTab(entry.getKey(), entry.getValue());
			}	
		}
	}
	public static class TabsAdapter extends FragmentPagerAdapter implements ActionBar.TabListener,ViewPager.OnPageChangeListener {

		private final Context mContext;
		private final ActionBar mActionBar;
		private final ViewPager mViewPager;
		/**
		 * Entry i holds the fragment class and arguments for page i; addTab appends here and to
		 * the action bar together, so indices match tab positions.
		 */
		private final List<Pair<Class<?>, Bundle>> mTabs = new ArrayList<Pair<Class<?>, Bundle>>(); //--class, bundle 

		/**
		 * Supplies a blank view of zero minimum size as tab content.
		 */
		static class DummyTabFactory implements TabHost.TabContentFactory {
			private final Context mContext;

			public DummyTabFactory(Context context) {
				mContext = context;
			}

			@Override
			public View createTabContent(String tag) {
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

		public TabsAdapter(FragmentActivity activity,ActionBar tabHost, ViewPager pager) {
			super(activity.getSupportFragmentManager());
			mContext = activity;
			mActionBar = tabHost;
			mViewPager = pager;
			// Constructing the adapter attaches it to the pager as both the adapter and the
			// page-change listener.
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);
		}


		public void addTab(ActionBar.Tab atab, Pair<Class<?>, Bundle> pair) {

			mTabs.add(pair);
			mActionBar.addTab(atab.setTabListener(this));
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f;
			// Creates a new fragment from the stored class name and arguments;
			// FragmentPagerAdapter calls this only for a page whose tagged fragment is not yet in
			// the manager.
			f=Fragment.instantiate(mContext, mTabs.get(position).first.getName(), mTabs.get(position).second);
			return f;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Swiping selects the matching tab, which fires onTabSelected; its setCurrentItem then
			// targets the page already shown.
			mActionBar.setSelectedNavigationItem(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Tapping a tab moves the pager to the same index and shows the tab's text as the
			// title.
			mViewPager.setCurrentItem(tab.getPosition());	
			mActionBar.setTitle(tab.getText());
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

		}

	}

	/**
	 * @return the mTabsAdapter
	 */
	public TabsAdapter getmTabsAdapter() {
		return mTabsAdapter;
	}
	/**
	 * @param mTabsAdapter the mTabsAdapter to set
	 */
	public void setmTabsAdapter(TabsAdapter mTabsAdapter) {
		this.mTabsAdapter = mTabsAdapter;
	}

	public void switchToPage(int i){
		if (mViewPager!=null){
			mViewPager.setCurrentItem(i);	
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//save tab position
		outState.putInt("index", getActionBar().getSelectedNavigationIndex());	

	}

}

/*
 * Shows the activity feed narrowed to one hashtag. createFragment packs the filter and a URI built
 * from it into the arguments, onCreate reads the filter back and records a tracking action before
 * the superclass is created, and the action bar title is the filter prefixed with "#".
 */
package me.welretor.ui.activityfeed;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import me.welretor.analytics.DDTracker;
import me.welretor.db.tables.HashtagTable;
import me.welretor.ui.ActivityFeedFragment;

public class HashtagFeedFragment extends ActivityFeedFragment {
	
	public static final String FILTER = "filter";
	
	
	private String mFilter;


	/**
	 * Puts both the raw filter under FILTER and, under "ARGS", the URI that
	 * HashtagTable.buildHashtagUri builds from it; onCreate depends on the FILTER entry being
	 * present.
	 */
	public static HashtagFeedFragment createFragment(String filter) {
		Bundle args = new Bundle();
		args.putString(FILTER, filter);
		args.putString("ARGS", HashtagTable.buildHashtagUri(filter).toString());
		HashtagFeedFragment t = new HashtagFeedFragment();
		t.setArguments(args);
		return t;
	}
	
	/**
	 * Adds no menu items, and because super is not called the superclass's menu code does not run
	 * for this fragment.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
		// The filter is read before super.onCreate, so mFilter is already set for any title lookup
		// made while the superclass is being created.
		this.mFilter = getArguments().getString(FILTER);
		DDTracker.getInstance().trackAction("hashtagfeed", null);
		super.onCreate(savedInstanceState);
    }

	@Override
	protected String getActionBarTitle() {
		// A filter of "android" gives the title "#android"; a null filter gives "#null".
		return "#" + mFilter;
	}


}

/*
 * Hosts a HashtagFeedFragment for the hashtag passed in the intent's "filter" extra and handles
 * the Up and bookmark menu items. onCreate injects the UserContextCache from the application's
 * object graph, then adds the fragment to the root container. Bookmark toggling asks the cache
 * whether the filter is a favorite, then removes it or adds it through a Bookmarker.
 */
package me.welretor.ui.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.action.Bookmarker;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.cache.UserContextCache;

public class HashtagFeedFragmentActivity extends BaseFragmentActivity {
	
	@Inject UserContextCache mUserContextCache;
	
	private String mFilter;
	private MenuItem mBookmarkMenuItem;

	/**
	 * The "filter" extra written here is the same key onCreate reads back into mFilter.
	 */
	public static Intent createIntent(Context context, String filter) {
		Intent intent = new Intent(context, HashtagFeedFragmentActivity.class);
		intent.putExtra("filter", filter);
		return intent;
	}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_fragment_container);

        WelreTorApplication app = (WelreTorApplication) getApplication();
        // Injection fills mUserContextCache, which bookmarkFilter and updateBookmarkIconState both
        // read.
        app.getObjectGraph().inject(this);

		Bundle extras = getIntent().getExtras();
		mFilter = extras.getString("filter");
		Fragment fragment = HashtagFeedFragment.createFragment(mFilter);

		getSupportFragmentManager().beginTransaction()
			.add(R.id.root_container, fragment)
			.commit();

    	getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
   	   
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up finishes the activity; for every item, including these two, the superclass's handler
		// still runs and supplies the return value.
		if(item.getItemId() == android.R.id.home) {
			finish();
		} else if(item.getItemId() == R.id.menu_bookmark) {
			bookmarkFilter(new Bookmarker(this, mFilter), mFilter);
		}
		return super.onOptionsItemSelected(item);
	}
	
    /**
     * Removal is chosen when the cache already marks the filter as a favorite, addition otherwise;
     * null is passed to both Bookmarker calls.
     */
    protected void bookmarkFilter(Bookmarker bookmarker, final String filter) {
    	if (mUserContextCache.isFavorite(filter)) {
			bookmarker.removeFromBookmarks(null);
		} else {
			bookmarker.addToBookmarks(null);
		}
	}

    /**
     * Does nothing until both the menu item and the filter are set, then shows the filled or empty
     * bookmark icon according to the cache.
     */
    private void updateBookmarkIconState(){
    	if(mBookmarkMenuItem==null || mFilter==null){
    		return;
    	}
    	
        if(mUserContextCache.isFavorite(mFilter)){
    		mBookmarkMenuItem.setIcon(R.drawable.actionbar_bookmarked);
    	}
    	else{
    		mBookmarkMenuItem.setIcon(R.drawable.actionbar_bookmark);
    	}
    }
	
    /**
     * Replaces the injected cache with the given instance.
     */
    protected void setUserContextCache(UserContextCache cache) {
		mUserContextCache = cache;
	}
}

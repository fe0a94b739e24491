/*
 * Hosts MapsExhibitorListFragment in a single container and builds the intents that open it in
 * each of its three modes. The extras put on an intent are read back in onCreate and turned into
 * the matching fragment arguments, so the extra keys here must match the ones the fragment reads.
 * The home button closes the screen.
 */
package me.welretor.ui.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import java.util.ArrayList;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;

public class MapsExhibitorListFragmentActivity extends BaseFragmentActivity{
	
	/**
	 * The level id comes before the excluded booth id here, the reverse of the fragment's
	 * createInstance. The fragment enters filtered mode only when both values are non-null.
	 */
	public static Intent createMapsExhibitorFragmentIntent(Context context, String selectedLevelId, String excludedBoothId) {
        Intent intent = new Intent(context, MapsExhibitorListFragmentActivity.class);
        intent.putExtra("selectedLevelKey", selectedLevelId);
        intent.putExtra("excludedBoothIdKey", excludedBoothId);
        return intent;
    }
	
	public static Intent createMapsExhibitorFragmentIntent(Context context, ArrayList<String> exhibitorIds) {
        Intent intent = new Intent(context, MapsExhibitorListFragmentActivity.class);
        intent.putStringArrayListExtra(MapsExhibitorListFragment.EXHIBITOR_IDS, exhibitorIds);
        return intent;
    }
    
    public static Intent createMapsExhibitorFragmentIntent(Context context) {
        return new Intent(context, MapsExhibitorListFragmentActivity.class);
    }
	
	@Override
    protected void onCreate(Bundle args) {
        super.onCreate(args);
        setContentView(R.layout.base_fragment_container);
        MapsExhibitorListFragment fragment = null;
        // The same order of checks as the fragment: an exhibitor id list wins, then the level plus
        // exclusion pair, otherwise all booths. A fragment is built on every call, but it is added
        // only when args is null.
        if(getIntent()!=null && getIntent().getExtras()!= null && getIntent().getExtras().getStringArrayList(MapsExhibitorListFragment.EXHIBITOR_IDS) != null){
        	fragment = MapsExhibitorListFragment.createInstance(getIntent().getExtras().getStringArrayList(MapsExhibitorListFragment.EXHIBITOR_IDS));
        }else if(getIntent()!=null && getIntent().getExtras()!= null &&
        		 getIntent().getExtras().getString("excludedBoothIdKey") != null &&
        		 getIntent().getExtras().getString("selectedLevelKey") != null){
        	fragment = MapsExhibitorListFragment.createInstance(getIntent().getExtras().getString("excludedBoothIdKey"), getIntent().getExtras().getString("selectedLevelKey"));
        }else{
        	fragment = MapsExhibitorListFragment.createInstance();
        }
        
        // After a recreation the restored list fragment is already in place.
        if (args == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.root_container, fragment).commit();
        }
        
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.exhibitor_list);
        
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes this activity and the event still goes to super; when the fragment was
        // opened as a picker, finishing this way sets no result.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}

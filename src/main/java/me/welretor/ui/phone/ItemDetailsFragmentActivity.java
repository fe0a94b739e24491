/*
 * Opens the detail screen for one item. The static factories build intents that carry an item id,
 * optionally with a list type or an activity id. onCreatePane reads those extras back and hands
 * them to ItemRouterFragment.createInstance. The item id comes from the ITEM_ID extra, or from the
 * last path segment of the intent's data URI when that extra is blank.
 */
package me.welretor.ui.phone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.api.model.v2.ListType;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.ItemRouterFragment;

import org.apache.commons.lang.StringUtils;

/**
 * Item details activity
 *
 */
public class ItemDetailsFragmentActivity extends BaseNavigationDrawerFragmentActivity {

	// ----------------------------------------------------------------------
	// PUBLIC CONSTANTS
	// ----------------------------------------------------------------------

	public static final String ITEM_ID = "ITEM_ID";

	// ----------------------------------------------------------------------
	// PUBLIC METHODS
	// ----------------------------------------------------------------------

	/**
	 * Create an Intent object that will invoke this Activity
	 */
	public static Intent createItemDetailsIntent(String itemId, Context context, ListType listType) {
		// The "listtype" key must match the one onCreatePane reads; when that extra is set, it
		// decides the fragment and any activity id is ignored.
		Intent intent = new Intent(context, ItemDetailsFragmentActivity.class);
		intent.putExtra(ITEM_ID, itemId);
		intent.putExtra("listtype", listType);

		return intent;
	}
	
	/**
	 * Create an Intent object that will invoke this Activity
	 */
	public static Intent createItemDetailsIntent(String itemId, Context context) {
		// With neither extra set, onCreatePane passes a null activity id to createInstance,
		// because getStringExtra finds no "activity_id".
		Intent intent = new Intent(context, ItemDetailsFragmentActivity.class);
		intent.putExtra(ITEM_ID, itemId);

		return intent;
	}

	/**
	 * Creates the intent with Activity Id. Sometimes we might need to know what activity does the item belong
	 */
	public static Intent createItemDetailsIntent(String itemId, Context context,String currentActivityId) {
		// This "activity_id" is only used by onCreatePane when no "listtype" extra is present.
		Intent intent = new Intent(context, ItemDetailsFragmentActivity.class);
		intent.putExtra(ITEM_ID, itemId);
		intent.putExtra("activity_id",currentActivityId);

		return intent;
	}
	
	
	
	
	// ----------------------------------------------------------------------
	// OVERRIDDEN METHODS
	// ----------------------------------------------------------------------

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment onCreatePane() {
		String itemId = getIntent().getStringExtra(ITEM_ID);
		// isBlank counts null, empty and whitespace-only ids as missing, e.g. an intent started
		// from a URI with no extras; for a data URI ending in ".../abc" the id becomes "abc".
		if (StringUtils.isBlank(itemId)) {
			// extract item id, if it exists
			Uri data = getIntent().getData();
			itemId = data.getLastPathSegment();
		}
		String activityId=getIntent().getStringExtra("activity_id");
		ItemRouterFragment fragment;
		// A list type takes precedence; otherwise the fragment gets the activity id, which may be
		// null.
		if(getIntent().getSerializableExtra("listtype")!=null){
			fragment=ItemRouterFragment.createInstance(itemId, (ListType) getIntent().getSerializableExtra("listtype"));
		}else{
			fragment=ItemRouterFragment.createInstance(itemId,activityId);
		}
		 
		
		return fragment;
	}
}

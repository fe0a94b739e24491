package me.welretor.ui.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.model.activityfeed.ActivityFeedItem;

/**
 * Activity for rendering a single image (usually from a checkin)
 */
public class GalleryImageFragmentActivity extends BaseFragmentActivity {
	
	/**
	 * Creates an intent object for this activity
	 * @param context context
	 * @param imageUrl image url to load
	 * @param item ActivityFeedItem where the image is associated to (for comment /like)
	 * @return intent object for this activity with set extras
	 */
	public static Intent createIntent(Context context, String imageUrl, ActivityFeedItem item) { 
		// The extra keys must match the ones GalleryImageFragment reads.
		Intent intent = new Intent(context, GalleryImageFragmentActivity.class);
		intent.putExtra(GalleryImageFragment.IMAGE_URL_KEY, imageUrl);
		intent.putExtra(GalleryImageFragment.ACTIVITY_FEED_ITEM_KEY, item);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_image_fragment_container);
		
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// The action bar uses the overlay background color and shows no title.
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.overlay_background_color));
		getActionBar().setTitle(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// Up in the action bar closes the viewer the same way as back, with the fade transition.
		if (item.getItemId() == android.R.id.home) {
			closeActivityWithAnimation();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        
        return result;
    }
	
	@Override
	public void onBackPressed() {
		closeActivityWithAnimation();
	};
	
	private void closeActivityWithAnimation() {
		// overridePendingTransition takes effect only when called right after finish, so these two
		// calls must stay in this order.
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.gallery_fade_out);
	}
}

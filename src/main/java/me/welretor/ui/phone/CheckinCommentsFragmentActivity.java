/*
 * Opens the drawer screen for one check-in. The createIntent overloads fill the extras under
 * CheckinCommentsFragment's own key constants, so both sides agree on the names, and onCreatePane
 * supplies the fragment that reads them.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.CheckinCommentsFragment;

/**
 * Drawer screen with one check-in, its likes and comments (CheckinCommentsFragment, which gets
 * the intent's extras as its arguments).
 */
public class CheckinCommentsFragmentActivity extends BaseNavigationDrawerFragmentActivity {

	/**
	 * Puts the feed item, ids and keyboard flag under the fragment's argument keys. Null ids are
	 * stored as null extras.
	 */
	public static Intent createIntent(Context context, ActivityFeedItem activityFeedItem, String activityId,
			String activityGroupId, boolean showKeyboard) {
		Intent intent = new Intent(context, CheckinCommentsFragmentActivity.class);
		intent.putExtra(CheckinCommentsFragment.INTENT_ARG_ACTIVITY_FEED_ITEM_OBJECT, activityFeedItem);
		intent.putExtra(CheckinCommentsFragment.INTENT_ARG_ACTIVITY_ID, activityId);
		intent.putExtra(CheckinCommentsFragment.INTENT_ARG_ACTIVITY_GROUP_ID, activityGroupId);
		intent.putExtra(CheckinCommentsFragment.INTENT_ARG_SHOW_KEYBOARD, showKeyboard);
		return intent;
	}

	/**
	 * Builds on the first overload and adds the two scroll flags. Callers of the shorter overload
	 * leave these extras absent.
	 */
	public static Intent createIntent(Context context, ActivityFeedItem activityFeedItem, String activityId,
			String activityGroupId, boolean showKeyboard, boolean scrollToBottom, boolean scrollToFirstComment) {
		Intent intent = createIntent(context, activityFeedItem, activityId, activityGroupId, showKeyboard);
		intent.putExtra(CheckinCommentsFragment.INTENT_ARG_SCROLL_TO_BOTTOM, scrollToBottom);
		intent.putExtra(CheckinCommentsFragment.INTENT_ARG_GO_TO_COMMENT, scrollToFirstComment);
		return intent;
	}

	/**
	 * The base class calls this to get the single pane, so the fragment itself takes no
	 * constructor arguments.
	 */
	@Override
	protected Fragment onCreatePane() {
		return new CheckinCommentsFragment();
	}
}

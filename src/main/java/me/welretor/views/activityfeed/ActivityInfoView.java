/*
 * Binds an ActivityFeedGroup to a feed card. setInfo keeps the group's first activity and fills in
 * the avatar, a formatted description and the time. onActivityItemClicked later opens a screen for
 * that same activity. Subclasses change the card by overriding getLayoutResourceId and setInfo.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.activityfeed.ActivityType;
import me.welretor.image.ImageResizer;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.poll.PollFragmentActivity;
import me.welretor.util.DateUtils;
import me.welretor.views.CircularPersonView;

/**
 * A feed card. This base shows one line for any activity ("who did what to which item"); subclasses
 * give their own layout and content.
 */
public class ActivityInfoView extends LinearLayout implements ActivityInfoClickListener {

	/**
	 * Only the group's first activity is kept. It stays null until setInfo runs, and clicks before
	 * then are ignored.
	 */
	private ActivityFeedItem mActivityFeedItem;

	public ActivityInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		// Subclasses look up their children right after this constructor returns.
		LayoutInflater.from(context).inflate(getLayoutResourceId(), this, true);
	}

	/**
	 * Called from the base constructor before a subclass's own fields are initialised, so an
	 * override must not read the subclass's instance fields.
	 */
	protected int getLayoutResourceId() {
		return R.layout.activity_info;
	}

	public void setInfo(ActivityFeedGroup activityGroup, ImageResizer imageResizer) {
		setInfo(activityGroup, imageResizer, false);
	}

	public void setInfo(ActivityFeedGroup activityGroup, ImageResizer imageResizer, boolean expanded) {
		// The group's activity list must not be empty.
		mActivityFeedItem = activityGroup.getActivities().get(0);
		String userName = mActivityFeedItem.getSource().createFullUserNameString();
		// The description string is formatted with the user name as its first argument and this
		// name as its second; the name is empty when there is no target.
		String targetName = mActivityFeedItem.getTarget() != null ? mActivityFeedItem.getTarget().getName() : "";

		((CircularPersonView) findViewById(R.id.activity_info_userImg)).setData(mActivityFeedItem.getSource());
		((TextView) findViewById(R.id.activity_info_user_name_txt)).setText(getContext().getString(getDescriptionRes(mActivityFeedItem.getType()), userName, targetName));
		((TextView) findViewById(R.id.activity_info_timestamp)).setText(DateUtils.getDisplayTimeForActivityFeed(mActivityFeedItem.getCreated()));
	}

	private static int getDescriptionRes(ActivityType type) {
		// A missing or unlisted type falls back to the generic description.
		if (type == null) {
			return R.string.activity_description_other;
		}
		switch (type) {
			case SessionAddedToAgenda:
				return R.string.activity_description_agenda;
			case ItemRated:
				return R.string.activity_description_rated;
			case ItemFavorited:
				return R.string.activity_description_favorited;
			case UserFollowed:
				return R.string.activity_description_followed;
			case UsedGroupJoined:
				return R.string.activity_description_group;
			case Trend:
				return R.string.activity_description_trend;
			case Poll:
				return R.string.activity_description_poll;
			default:
				return R.string.activity_description_other;
		}
	}

	@Override
	public void onActivityItemClicked(ActivityFeedGroup activityGroup) {
		if (mActivityFeedItem == null) {
			return;
		}
		Context context = getContext();
		Intent intent;
		// A missing target is checked first, so such an activity opens the acting user's profile
		// whatever its type. A follow opens the followed user's profile, a poll opens the poll,
		// and anything else opens the target item's details.
		if (mActivityFeedItem.getTarget() == null) {
			intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(mActivityFeedItem.getSource().getId(), context);
		} else if (mActivityFeedItem.getType() == ActivityType.UserFollowed) {
			intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(mActivityFeedItem.getTarget().getId(), context);
		} else if (mActivityFeedItem.getType() == ActivityType.Poll) {
			intent = PollFragmentActivity.createIntent(context, mActivityFeedItem.getTarget().getId());
		} else {
			intent = ItemDetailsFragmentActivity.createItemDetailsIntent(mActivityFeedItem.getTarget().getId(), context);
		}
		context.startActivity(intent);
	}
}

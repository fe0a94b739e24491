/*
 * Renders one check-in activity in the feed as a header, a like button, a comment button and a
 * list that merges the author's notes with the comments. Every setInfo overload ends in
 * setInfo(ActivityFeedItem, ImageResizer, boolean), which stores the item and fills each child
 * view. The like button and the comment button rely on that stored item, so setInfo has to run
 * before either can be tapped. The like button toggles through CheckinLiker and swaps its drawable
 * when the callback returns. The comment button and a tap on the whole item both open the detailed
 * comments screen for the stored item.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.CheckinLiker;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.CheckinComment;
import me.welretor.api.model.v2.User;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.image.ImageResizer;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.ButtonProgressBarView;

import org.apache.commons.lang.StringUtils;

public class CheckinInfoView extends ActivityInfoView implements ActivityInfoClickListener {
	protected boolean mIsCheckin = false;
	private ActivityFeedItem mActivityFeedItem;
	private Context mContext;
	protected int mLinkTextColor;

	private ButtonProgressBarView   mLikeButton;
	private ImageButton   			mCommentButton;
	private CheckinInfoHeaderView 	mCheckinHeaderView;
	private CheckinCommentList 		mCommentList;

	private View 		  mLikeCommentButtonLayout;
	private Drawable mLikeButtonInactive;
	private Drawable mLikeButtonActive;

	private User mUser;

	public CheckinInfoView(Context context) {
		this(context, null);
	}

	/**
	 * The child views are looked up straight after super, so they must already be present in this
	 * view by then. The liked drawable is tinted with the custom primary colour, while the unliked
	 * drawable is used as it is.
	 */
	public CheckinInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mLinkTextColor = UIUtils.getPrimaryColor(mContext);
		mLikeButton = (ButtonProgressBarView) findViewById(R.id.like_button_progress);
		mCommentButton = (ImageButton) findViewById(R.id.activity_comment_view);
		mCheckinHeaderView = (CheckinInfoHeaderView) findViewById(R.id.checkin_info_header);
		mCommentList = (CheckinCommentList) findViewById(R.id.checkin_comment_list);
		mLikeCommentButtonLayout = findViewById(R.id.action_linear_layout_activity_list_item);

		int primaryColor = UIUtils.getCustomColor(StateManager.getPrimaryColor(mContext), R.color.action_bar_background, mContext);
        mLikeButtonInactive = mContext.getResources().getDrawable(R.drawable.like);
        mLikeButtonActive = UIUtils.colorImageDrawablesAndMutate(R.drawable.liked, mContext, primaryColor);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.checkin_info;
	}

	@Override
	public void setInfo(ActivityFeedGroup activityGroup, ImageResizer imageResizer) {
		setInfo(activityGroup, imageResizer, false);
	}

	@Override
	public void setInfo(ActivityFeedGroup activityGroup, ImageResizer imageResizer, boolean expanded) {
		// Only the first activity of the group is shown. An empty activity list makes get(0) throw
		// IndexOutOfBoundsException.
		ActivityFeedItem activity = activityGroup.getActivities().get(0);
		setInfo(activity, imageResizer, expanded);
	}

	/**
	 * Stamps the group id onto the item so that openDetailedCheckinView can pass it on to the
	 * comments screen.
	 */
	public void setInfo(ActivityFeedItem  activityFeedItem, String hub, String groupId, ImageResizer imageResizer, boolean expanded) {
		mIsCheckin = true;
		activityFeedItem.setActivityGroupId(groupId);
		setInfo(activityFeedItem, imageResizer, expanded);
	}

	public void setInfo(ActivityFeedItem activity, ImageResizer imageResizer, boolean expanded) {
		mActivityFeedItem = activity;
		mUser = activity.getSource();
		activity.getNotes();

		// Expanded mode shows the check-in on a plain white, unpadded container and hides the like
		// and comment row.
		if(expanded) {
			View container = findViewById(R.id.activity_info_container);
			container.setBackgroundColor(getResources().getColor(android.R.color.white));
			container.setPadding(0,0,0,0);
			mLikeCommentButtonLayout.setVisibility(View.GONE);
		}
		
        initLikeButton();
        initCommentButton();

        mCheckinHeaderView.setInfo(activity, false);

		//combine notes with comments to feed into comment list
		List<CheckinComment> comments = new ArrayList<CheckinComment>();
		// The comments are copied into a new list, so inserting the notes entry below leaves the
		// item's own comment list unchanged.
		if(activity.getComments() != null) {
			comments.addAll(activity.getComments());
		}

		// Create dummy comment leveraging author's check-in comment
		if( activity.getImages() != null && activity.getImages().size() > 0 && StringUtils.isNotBlank( activity.getNotes() ) ) {
		    CheckinComment notesComment = new CheckinComment();
		    notesComment.setUser(activity.getSource());
		    notesComment.setMetadataTags(activity.getMetadataTags());
		    notesComment.setComments(activity.getNotes());
		    
		    comments.add(0, notesComment);
		}
		
		// When there are no comments and no notes entry, the list view is hidden completely.
		if(comments != null && comments.size() > 0) {
			mCommentList.setVisibility(View.VISIBLE);
			mCommentList.setInfo(comments, activity, imageResizer, expanded);
		} else {
			mCommentList.setVisibility(View.GONE);
		}
	}

	private void initLikeButton() {
		Drawable likeButtonDrawable;

		// The initial icon comes from the cached liked state, not from the item's own like list.
		if(UserContextCacheImpl.getInstance().isLiked(mActivityFeedItem)) {
			likeButtonDrawable  = mLikeButtonActive;
		} else {
			likeButtonDrawable  = mLikeButtonInactive;
		}

		mLikeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored while the button is not clickable. Otherwise the progress
				// indicator replaces the icon until the CheckinLiker callback restores it.
				if(mLikeButton.isClickable()) {
					mLikeButton.showProgress();
					performLike(mLikeButton);
				}
			}
		});

		mLikeButton.createImageViewButton(likeButtonDrawable, null);
		mLikeButton.showButton();
	}

	private void initCommentButton() {
		mCommentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the comments screen with the keyboard shown and scrolled to the bottom,
				// ready for a new comment. A tap on the item opens the same screen with all three
				// flags false.
				openDetailedCheckinView(true, true, false);
			}
		});
	}

	public void setImage(Drawable drawable) {
		ImageView imageView = (ImageView)findViewById(R.id.activity_info_userImg);
		imageView.setImageDrawable(drawable);
	}
	
	public ImageView getImageView() {
	    ImageView imageView = (ImageView)findViewById(R.id.activity_info_userImg);
	    return imageView;
	}

	@Override
	public void onActivityItemClicked(ActivityFeedGroup activityGroup) {

		openDetailedCheckinView(false, false, false);
	}
  
    private void openDetailedCheckinView(boolean showKeyboard, boolean scrollToBottom, boolean scrollToFirstComment) {
		// Uses the item stored by setInfo, so it depends on setInfo having been called first.
		Intent intent = CheckinCommentsFragmentActivity.createIntent(mContext, mActivityFeedItem, mActivityFeedItem.getActivityId(), mActivityFeedItem.getActivityGroupId(), showKeyboard, scrollToBottom, scrollToFirstComment);
		mContext.startActivity(intent);
    }

	private void performLike(final ButtonProgressBarView likeButtonView) {
		CheckinLiker liker = new CheckinLiker(mContext, new CheckinLiker.LikeCheckinCallback() {
			@Override
			public void callback(ActivityFeedItem activityFeedItem, boolean currentUserLikesThis) {
				Drawable likeButtonDrawable;
				if(currentUserLikesThis) {
					likeButtonDrawable  = mLikeButtonActive;
				}
				else {
					likeButtonDrawable  = mLikeButtonInactive;
				}

				likeButtonView.createImageViewButton(likeButtonDrawable, null);
				likeButtonView.showButton();
			}
		});

		liker.toggleLike(mActivityFeedItem);
	}
}

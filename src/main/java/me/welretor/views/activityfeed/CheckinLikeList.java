/*
 * Builds one line of text that says who liked a check-in. With fewer than LIKE_LIMIT likes, each
 * liker becomes a clickable name, separated by coloured commas, and the logged-in user is moved to
 * the front and shown with the "you" string. With LIKE_LIMIT or more likes, a single clickable
 * count opens a screen that lists every liker's id.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.LikeCheckIn;
import me.welretor.api.model.v2.User;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.ui.phone.UsersFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.SpannableUtils;

public class CheckinLikeList extends LinearLayout {
	/**
	 * A size below 10 lists the names; a size of 10 or more collapses them into the count link.
	 */
	private static final int LIKE_LIMIT = 10;

	private Context 	mContext;
	protected int 		mLinkTextColor;
	private TextView 	mUserList;

	protected User 	mLoggedInUser;
	
	public CheckinLikeList(Context context, AttributeSet attrs) {
		super(context, attrs);

        mContext = context;
		mLinkTextColor = UIUtils.getPrimaryColor(mContext);

		setOrientation(LinearLayout.HORIZONTAL);

		LayoutInflater.from(context).inflate(R.layout.checkin_like_list, this, true);
		mUserList = (TextView) findViewById(R.id.checkin_like_list_users);

        mLoggedInUser = StateManager.getUser(mContext);
	}
	
	public void setInfo(ActivityFeedItem activity, String hub) {
		List<LikeCheckIn> likeList = activity.getLikes();
		CharSequence spannable = "";

        // reposition the current user in the list of likes to come first
        if(UserContextCacheImpl.getInstance().isLiked(activity)) {
            int loggedInUserPosition = -1, i = 0;
            for(LikeCheckIn like : likeList) {
                if(TextUtils.equals(like.getUser().getId(), mLoggedInUser.getId())) {
                    loggedInUserPosition = i;
                    break;
                }
                i++;
            }
            if(loggedInUserPosition > 0) {
                // This reorders the list returned by activity.getLikes() in place, not a copy.
                likeList.add(0, likeList.remove(loggedInUserPosition));
            }
        }

		if(likeList.size() < LIKE_LIMIT) {
	        for(int i = 0; i < likeList.size(); i++) {
	            LikeCheckIn like = likeList.get(i);

                Spannable userSpan;
                // highlight current user in like list
                if(TextUtils.equals(like.getUser().getId(), mLoggedInUser.getId())) {
                    userSpan = SpannableUtils.createSpannableUsernameString(mContext, mContext.getString(R.string.you), like.getUser().getId(), hub, mLinkTextColor);
                } else {
                    userSpan = SpannableUtils.createSpannableUsernameString(mContext, like.getUser().createFullUserNameString(), like.getUser().getId(), hub, mLinkTextColor);
                }

	            // The comma is coloured like the links and goes before every name except the
	            // first.
	            if(i > 0) {
	                SpannableString comma = new SpannableString(", ");
	                comma.setSpan(new ForegroundColorSpan(mLinkTextColor), 0, comma.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	                spannable = TextUtils.concat(spannable, comma, userSpan);
	            } else {
	                spannable = TextUtils.concat(spannable, userSpan);
	            }
	        }
		} else {
			List<String> userIds = new ArrayList<String>();
			for(LikeCheckIn like : likeList) {
				userIds.add(like.getUser().getId());
			}
			spannable = createUserListSpan(userIds, mLinkTextColor);
		}

        mUserList.setText(spannable);
        // LinkMovementMethod is what lets the ClickableSpans in the text react to taps.
        mUserList.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
    private SpannableString createUserListSpan(final List<String> userIds, final int linkColor) {
    	// The like count is formatted into the num_users_like string, and the whole string is made
    	// one clickable span.
    	SpannableString spannable = new SpannableString(getContext().getString(R.string.num_users_like, userIds.size()));
    	spannable.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {				
				ds.setColor(linkColor);
				ds.setTypeface(Typeface.DEFAULT);
			}
    		
			@Override
			public void onClick(View widget) {
				Intent intent = UsersFragmentActivity.createUserListIntent(getContext(), userIds);
				getContext().startActivity(intent);
			}
    	}, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	
    	return spannable;
    }
}

/*
 * Fills a vertical list with comment rows. setInfo clears the list and adds one row per comment,
 * each built by getCommentView, which gets coloured, clickable tags from
 * CheckinInfoHeaderView.createTaggedText. getCommentView is static and accepts a convertView, so
 * it can also fill rows outside this layout.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import me.welretor.R;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.CheckinComment;
import me.welretor.image.ImageResizer;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.CircularPersonView;

/**
 * The comments under a check-in card: the first few in the feed, all of them when expanded.
 */
public class CheckinCommentList extends LinearLayout {

	/**
	 * Number of rows shown while collapsed.
	 */
	private static final int FEED_COMMENT_LIMIT = 3;

	private final int mLinkTextColor;

	public CheckinCommentList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mLinkTextColor = UIUtils.getPrimaryColor(context);
	}

	public void setInfo(List<CheckinComment> comments, ActivityFeedItem activityFeedItem, ImageResizer imageResizer, boolean expanded) {
		// Cleared first, so binding a reused card again does not stack the old rows under the new
		// ones.
		removeAllViews();
		// With five comments this shows three collapsed and five expanded; with two comments it
		// shows two either way.
		int count = expanded ? comments.size() : Math.min(comments.size(), FEED_COMMENT_LIMIT);
		for (int i = 0; i < count; i++) {
			addView(getCommentView(getContext(), null, this, comments.get(i), mLinkTextColor));
		}
	}

	/**
	 * One comment row: the author's picture, the name in bold, then the text with its tags coloured.
	 */
	public static View getCommentView(Context context, View convertView, ViewGroup parent, CheckinComment comment, int linkColor) {
		// Inflated without attaching; setInfo's addView attaches it.
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.checkin_comment_item, parent, false);
		((CircularPersonView) view.findViewById(R.id.checkin_comment_userImg)).setData(comment.getUser());

		SpannableString name = new SpannableString(comment.getUser().createFullUserNameString());
		name.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The tagged text is built before the name is put in front. Tag offsets count from the
		// start of the comment's own text and would otherwise be shifted by the name's length plus
		// one.
		CharSequence text = CheckinInfoHeaderView.createTaggedText(context, comment.getComments(), comment.getMetadataTags(), linkColor);
		((TextView) view.findViewById(R.id.checkin_comment_text)).setText(TextUtils.concat(name, " ", text));
		return view;
	}
}

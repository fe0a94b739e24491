/*
 * A ListView adapter that shifts every comment down by one position so that a header row can sit
 * at position 0. For example, with 3 comments the count is 4, and position 2 shows comment index
 * 1. The header is not clickable.
 */
package me.welretor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import me.welretor.R;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.CheckinComment;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.activityfeed.CheckinCommentList;
import me.welretor.views.activityfeed.CheckinInfoHeaderView;
import me.welretor.views.activityfeed.CheckinLikeList;

/**
 * Row 0 is the check-in itself (header and likes), the rows after it are its comments.
 */
public class CheckinDetailsAdapter extends ArrayAdapter<CheckinComment> {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_COMMENT = 1;

	private final ActivityFeedItem mActivityFeedItem;
	private final int mLinkTextColor;

	public CheckinDetailsAdapter(Context context, ActivityFeedItem activityFeedItem) {
		// A copy, so add/remove here do not change the item's own list a second time.
		super(context, 0, activityFeedItem.getComments() == null ? new ArrayList<CheckinComment>()
				: new ArrayList<CheckinComment>(activityFeedItem.getComments()));
		mActivityFeedItem = activityFeedItem;
		mLinkTextColor = UIUtils.getPrimaryColor(context);
	}

	@Override
	public int getCount() {
		// One extra row for the header, even with no comments.
		return super.getCount() + 1;
	}

	@Override
	public CheckinComment getItem(int position) {
		// The header row has no comment; null is returned for it.
		return position == 0 ? null : super.getItem(position - 1);
	}

	@Override
	public int getViewTypeCount() {
		// Two view types, so a recycled view passed to getView always comes from a row of the same
		// type, and the header's convertView is always a header layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_HEADER : TYPE_COMMENT;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only comment rows take clicks.
		return position > 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position > 0) {
			return CheckinCommentList.getCommentView(getContext(), convertView, parent, getItem(position), mLinkTextColor);
		}
		// The header is refilled on every call. Its like list is hidden when the item has no likes
		// or a null list.
		View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.checkin_details_header, parent, false);
		((CheckinInfoHeaderView) view.findViewById(R.id.checkin_info_header)).setInfo(mActivityFeedItem, true);
		CheckinLikeList likeList = (CheckinLikeList) view.findViewById(R.id.checkin_like_list);
		if (mActivityFeedItem.getLikes() != null && mActivityFeedItem.getLikes().size() > 0) {
			likeList.setVisibility(View.VISIBLE);
			likeList.setInfo(mActivityFeedItem, null);
		} else {
			likeList.setVisibility(View.GONE);
		}
		return view;
	}
}

/*
 * Feeds a list of polls to a list view. Each row is reused or else inflated from the layout given
 * to the constructor, and the PollCard inside the row is handed the poll at that position.
 */
package me.welretor.ui.poll;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.api.model.v2.Poll;
import me.welretor.ui.cards.PollCard;

/**
 * One PollCard per poll, in the order given.
 */
public class PollListAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final int mRowLayout;
	private List<Poll> mPolls = new ArrayList<Poll>();

	public PollListAdapter(Context context, int rowLayout) {
		mInflater = LayoutInflater.from(context);
		mRowLayout = rowLayout;
	}

	public void setData(List<Poll> polls) {
		// The list is kept as passed, not copied, so the caller's later changes show once the
		// adapter is told again; null means no rows.
		mPolls = polls == null ? new ArrayList<Poll>() : polls;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPolls.size();
	}

	@Override
	public Poll getItem(int position) {
		return mPolls.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : mInflater.inflate(mRowLayout, parent, false);
		((PollCard) view.findViewById(R.id.poll_card_item_card)).setPoll(getItem(position));
		return view;
	}
}

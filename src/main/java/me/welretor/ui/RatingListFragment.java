/*
 * Shows the ratings for one Item as review cards beneath a header card that summarises them. The
 * Item arrives in the fragment arguments, and a CursorLoader reads that item's ratings newest
 * first. Each row binds to a ReviewCardView, and onLoadFinished walks the whole cursor to pass the
 * count and average to the header. Syncs go to DDService on each resume and again after the
 * header's rating dialog posts a rating.
 */
package me.welretor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;

import me.welretor.R;
import me.welretor.analytics.DDTracker;
import me.welretor.api.model.activityfeed.Rating;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.ItemRating;
import me.welretor.cache.service.DDService;
import me.welretor.db.tables.ItemRatingsTable;
import me.welretor.ui.cards.RatingCardFragment;
import me.welretor.ui.cards.ReviewCardView;
import me.welretor.ui.dialog.RatingDialogFragment;
import me.welretor.ui.itemlists.AbstractListView;
import me.welretor.ui.itemlists.UtilCursor;

public class RatingListFragment extends AbstractListView {
  public static final String ITEM = "item";

  private ListView mListView;
  private Activity mActivity;
  private RatingCardFragment mRatingCardHeader;
  private Item mItem;

  public static RatingListFragment createFragment(Item item) {
    Bundle args = new Bundle();
    args.putSerializable(ITEM, item);
    RatingListFragment fragment = new RatingListFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    mActivity = getActivity();
    mItem = (Item)getArguments().getSerializable(ITEM);
    // Falls back to the saved bundle when the arguments carry no item; mItem is assigned before
    // the base onCreate runs.
    if (mItem == null) {
      mItem = (Item)savedInstanceState.getSerializable(ITEM);
    }
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Stores the item so onCreate can recover it from the bundle when the arguments lack it.
    outState.putSerializable(ITEM, mItem);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    if (getAbsListView() instanceof ListView) {
      mListView = (ListView) getAbsListView();
      mListView.setCacheColorHint(0);
      mListView.setDivider(null);
      // Dividers are removed and replaced by an 8 pixel gap between cards; with clipToPadding off,
      // cards scroll through the padded edges instead of being cut at them.
      mListView.setDividerHeight(8);
      mListView.setBackgroundColor(getResources().getColor(R.color.card_holder_background_color));
      mListView.setClipToPadding(false);
      int padding = getResources().getDimensionPixelOffset(R.dimen.card_margin);
      mListView.setPadding(padding, padding, padding, padding);
      mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
    }

    setFlockActionBarTitle(mItem.getName());
  }

  @Override
  public void addHeader(ListView listView) {
    View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.rating_list_fragment_header, null);
    headerView.findViewById(R.id.rating_card_all_reviews_button).setVisibility(View.GONE);
    // The header card is found through the activity's fragment manager by id and is given this
    // item's id and name.
    mRatingCardHeader = (RatingCardFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.rating_list_fragment_header);
    mRatingCardHeader.setItemInfo(mItem.getId(), mItem.getName());
    mRatingCardHeader.setRatingDialogCallback(new RatingDialogFragment.RatingDialogCallback() {

      @Override
      public void afterRatingPosted(Rating rating) {
        // A newly posted rating triggers a fresh sync so the cards and the summary pick it up.
        triggerDataSync();
      }

      @Override
      public void onDialogClosed() {}

    });

    listView.addHeaderView(headerView, null, false);
  }

  @Override
  protected void onItemSelection(AbsListView l, View v, int position, long id) {}

  @Override
  protected boolean isSearch() {
    return false;
  }

  @Override
  protected CustomCursorAdapter createCursorAdapter() {
    // Uses an adapter that never reports empty, so the ListView keeps showing its header instead
    // of switching to the empty view when there are no reviews.
    return new EmptyListViewWithHeaderAdapter(getActivity(), getCursor(), getHeaderLayout(), getGroupColumn());
  }

  @Override
  protected CursorLoader createCursorLoader(int arg0, Bundle arg1) {
    mItem = (Item)getArguments().getSerializable(ITEM);
    // Rows are limited to the item id in the URI and sorted by the updated column, newest first.
    return new CursorLoader(getActivity(), ItemRatingsTable.buildRatingsForItemUri(mItem.getId()), UtilCursor.IItemRatingsQuery.PROJECTION, null, null, "updated DESC");
  }

  @Override
  protected String getEmptyViewText() {
    return getString(R.string.no_reviews_yet_);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
    super.onLoadFinished(cursorLoader, cursor);
    int ratingSum = 0;
    int numRatings = 0;
    ItemRating rating;

    // Every row is read, leaving the cursor after the last row; ratings 4, 5 and 3 give a sum of
    // 12 over three ratings.
    if (cursor.moveToFirst()) {
      while (!cursor.isAfterLast()) {
        rating = new ItemRating(cursor);
        ratingSum += rating.getRating();
        numRatings++;
        cursor.moveToNext();
      }
    }
    // Dividing by a double keeps fractions, so 9 over 2 gives 4.5 rather than 4; with no rows the
    // average is 0 instead of a division by zero.
    double averageReview = (numRatings == 0) ? 0 : (ratingSum / (double) numRatings);
    mRatingCardHeader.setMetaRatingData(numRatings, averageReview);
  }

  @Override
  protected void getViewImpl(View view, Context context, Cursor cursor) {
    ItemRating rating = new ItemRating(cursor);
    // The cast holds as long as the root of review_card_layout, inflated in newViewImpl, is a
    // ReviewCardView.
    ReviewCardView cardView = (ReviewCardView) view;
    cardView.setData(rating);
  }

  @Override
  protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
    return LayoutInflater.from(mActivity).inflate(R.layout.review_card_layout, parent, false);
  }

  @Override
  protected void getIntentArgs() {}

  @Override
  protected int getLoaderIndentifier() {
    return 0;
  }

  @Override
  protected void triggerDataSync() {
    // mActivity is set in onCreate; until then no sync request is sent.
    if (mActivity != null) {
      Intent intent = new Intent("android.intent.action.SYNC", null, mActivity, DDService.class);
      intent.putExtra("method_name", "getItemRatings");
      // A result receiver travels under this key, and the item id is the only method parameter.
      intent.putExtra("me.dd.cache.service", getReceiver());
      ArrayList<Object> params = new ArrayList<Object>();
      params.add(mItem.getId());
      intent.putExtra("method_param", params);
      mActivity.startService(intent);
    }
  }

  @Override
  protected void goSearch() {}

  @Override
  protected int getGroupColumn() {
    return 0;
  }

  @Override
  protected int getHeaderLayout() {
    return 0;
  }

  @Override
  public boolean isSectionEnabled() {
    return false;
  }

  private class EmptyListViewWithHeaderAdapter extends AbstractListView.CustomCursorAdapter {

    public EmptyListViewWithHeaderAdapter(Context context, Cursor c,
        int headerLayout, int groupColumn) {
      super(context, c, headerLayout, groupColumn);
    }

    @Override
    public boolean isEmpty() {
      return false;
    }

  }

  @Override
  public void onResume() {
    super.onResume();
    // Each resume asks the service for fresh ratings, then tracks the view with the item id.
    triggerDataSync();
    DDTracker.getInstance().trackViewWithValue("rating", mItem.getId());
  }
  
}

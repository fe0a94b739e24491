/*
 * Fragment that builds a RatingCardView in code and fills it from its arguments: item id and name,
 * plus an optional average rating and rating count. createInstance packs these values into a
 * Bundle. onCreateView reads them back, loads the user's own rating for the item from the
 * user-context cache, and shows or hides the container depending on the ENABLE_RATINGS setting.
 * The public setters forward to the card, so they work only after onCreateView has created it.
 */
package me.welretor.ui.cards;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.api.model.activityfeed.Rating;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.ui.dialog.RatingDialogFragment;
import me.welretor.util.CloudConfigFileManager;

/**
 * RatingCardFragment hosts a RatingCardView, which displays the user's ratings and reviews for a particular entity
 *
 */
public class RatingCardFragment extends Fragment {

    /**
     * Set in onAttach, which runs before onCreateView, where it is needed to construct the card.
     */
    private Context mContext;
    /**
     * Holds the id that getRatingFromUserContextCache uses to look up the cache.
     */
    private String mItemId;
    private RatingCardView mRatingCard;

    public static final String ITEM_ID = "itemid";
    public static final String ITEM_NAME = "itemname";
    public static final String ITEM_AVERAGE_RATING = "itemaveragerating";
    public static final String ITEM_NUMBER_OF_RATINGS = "itemnumberofratings";

    /**
     * Passes 0 for both the average and the count, which RatingCardView.setMetaRatingData treats
     * as no aggregate data, so those views keep their layout state.
     */
    public static RatingCardFragment createInstance(String itemId, String itemName) {
        return createInstance(itemId, itemName, 0, 0);
    }

    public static RatingCardFragment createInstance(String itemId, String itemName, double averageRating, int numberOfRatings) {
        RatingCardFragment ratingCardFragment = new RatingCardFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ITEM_ID, itemId);
        bundle.putString(ITEM_NAME, itemName);
        bundle.putDouble(ITEM_AVERAGE_RATING, averageRating);
        bundle.putInt(ITEM_NUMBER_OF_RATINGS, numberOfRatings);
        ratingCardFragment.setArguments(bundle);
        return ratingCardFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mRatingCard = new RatingCardView(mContext);

        // Without a container, both the layout parameters and the ratings-enabled check are
        // skipped.
        if (container != null) {
            // Apply the container's layout parameters to the new view.
            mRatingCard.setLayoutParams(container.getLayoutParams());

            // Hides or shows the whole container, not just the card.
            updateCardVisibility(container);
        }

        if (getArguments() != null) {
            // A missing id or name argument arrives as null.
            setItemInfo(getArguments().getString(ITEM_ID, null), getArguments().getString(ITEM_NAME, null));
            double averageRating = getArguments().getDouble(ITEM_AVERAGE_RATING, 0);
            int numberOfRatings = getArguments().getInt(ITEM_NUMBER_OF_RATINGS, 0);
            setMetaRatingData(numberOfRatings, averageRating);
        }

        return mRatingCard;
    }

    private void updateCardVisibility(ViewGroup container) {
        if (CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.ENABLE_RATINGS, true)) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Requires onCreateView to have run, since mRatingCard is created there.
     */
    public void setRatingDialogCallback(RatingDialogFragment.RatingDialogCallback callback) {
        mRatingCard.setRatingDialogCallback(callback);
    }

    /**
     * Also sets mItemId first, because getRatingFromUserContextCache looks up the cache by that
     * field.
     */
    public void setItemInfo(String itemId, String itemName) {

        mItemId = itemId;

        mRatingCard.setUserRatingData(mItemId, itemName, getRatingFromUserContextCache());
    }

    public void setMetaRatingData(int numberOfRatings, double averageRating) {
        mRatingCard.setMetaRatingData(numberOfRatings, averageRating);
    }

    /**
     * @return user's rating for the current item
     */
    private Rating getRatingFromUserContextCache() {
        Rating rating = UserContextCacheImpl.getInstance().getRating(mItemId);
        // With no cached rating, the card gets a zero-star Rating with a null comment, so it shows
        // the "add a review" label.
        return (rating == null) ? new Rating(0, null) : rating;
    }

}

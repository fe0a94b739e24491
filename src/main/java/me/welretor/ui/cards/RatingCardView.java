/*
 * Card that shows the user's own star rating and review text for an item, the item's average
 * rating and rating count, and buttons to edit the review or see all reviews. setUserRatingData
 * fills the user's part and wires the listeners. Changing the stars posts a review at once through
 * Reviewer, keeping the review text on screen. The edit button opens a RatingDialogFragment. Both
 * paths toggle the loading spinner and report to the optional callback set by
 * setRatingDialogCallback. setMetaRatingData fills the aggregate part only when both values are
 * positive.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;

import me.welretor.R;
import me.welretor.action.Reviewer;
import me.welretor.api.model.activityfeed.Rating;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.ItemRating;
import me.welretor.ui.RatingListFragmentActivity;
import me.welretor.ui.dialog.RatingDialogFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.DDRatingBar;

import org.apache.commons.lang.StringUtils;

/**
 * RatingCardView displays the user's ratings and reviews for a particular entity
 *
 */
public class RatingCardView extends LinearLayout {

    /**
     * Must be a FragmentActivity for the edit button to work, since its handler casts it to reach
     * the support fragment manager.
     */
    private Context mContext;

    private DDRatingBar mUserRating;
    private TextView mNumberOfRatings;
    private TextView mAverageRatingText;
    private DDRatingBar mAverageRating;
    private TextView mRatingTextTextView;
    private Button mEditButton;
    private ProgressBar mLoading;
    /**
     * Optional. Every use checks for null, so the card works without it.
     */
    private RatingDialogFragment.RatingDialogCallback mCallback;

    public RatingCardView(Context context) {
        super(context);
        mContext = context;
        setup();
    }

    public RatingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setup();
    }

    private void setup() {
        inflate(mContext, R.layout.rating_card, this);
        setOrientation(VERTICAL);

        UIUtils.setBaseCardViewAttributes(this, mContext);

        mUserRating = (DDRatingBar) findViewById(R.id.rating_card_user_rating);
        mAverageRatingText = (TextView) findViewById(R.id.rating_card_average_rating_text);
        mAverageRating = (DDRatingBar) findViewById(R.id.rating_card_average_rating_stars);
        mNumberOfRatings = (TextView) findViewById(R.id.rating_card_number_of_ratings_text);
        mRatingTextTextView = (TextView) findViewById(R.id.rating_card_rating_text_text_view);
        mEditButton = (Button) findViewById(R.id.rating_card_edit_button);
        mLoading = (ProgressBar) findViewById(R.id.rating_card_loading);

        int primaryColor = UIUtils.getPrimaryColor(mContext);
        mEditButton.setTextColor(primaryColor);
    }

    public void setRatingDialogCallback(RatingDialogFragment.RatingDialogCallback callback) {
        mCallback = callback;
    }

    /**
     * Each call replaces the three click and change listeners, which capture this itemId and
     * itemName.
     */
    public void setUserRatingData(final String itemId, final String itemName, Rating userRating) {
        setUserRating(userRating);

        mUserRating.setOnRatingChangeListener(new DDRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(int rating) {
                // Reads the comment from the text view when the stars change, so posting a new
                // star value keeps the review text that is currently shown.
                submitFullReview(rating,
                        mRatingTextTextView.getText().toString(),
                        itemId);
            }
        });

        mEditButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = (FragmentActivity) mContext;

                Item item = new Item();
                item.setName(itemName);
                item.setId(itemId);
                // The dialog gets a new Item that carries only the name and id.
                RatingDialogFragment ratingDialog = RatingDialogFragment.createInstance(item, new RatingDialogFragment.RatingDialogCallback() {
                    @Override
                    public void onDialogClosed() {
                        // INVISIBLE keeps the spinner's space in the layout. The posting path uses
                        // GONE instead.
                        mLoading.setVisibility(View.INVISIBLE);

                        if (mCallback != null) {
                            mCallback.onDialogClosed();
                        }
                    }

                    @Override
                    public void afterRatingPosted(Rating rating) {
                        // A null rating leaves the displayed rating unchanged but is still passed
                        // on to mCallback.
                        if ( rating != null ) {
                            setUserRating(rating);
                        }

                        if (mCallback != null) {
                            mCallback.afterRatingPosted(rating);
                        }
                    }
                });
                ratingDialog.show(activity.getSupportFragmentManager(), "RatingDialogFragment");
            }
        });

        // Opens the list of all reviews for an Item built from the same name and id.
        findViewById(R.id.rating_card_all_reviews_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Item item = new Item();
                item.setName(itemName);
                item.setId(itemId);
                mContext.startActivity(RatingListFragmentActivity.createIntent(mContext, item));
            }
        });
    }

    /**
     * @param rating user's ratings and reviews for a particular entity
     */
    private void setUserRating(Rating rating){
        mUserRating.setRating(rating.getRating());
        mRatingTextTextView.setText(rating.getComment());

        // isNotBlank treats a null, empty or whitespace-only comment as no review. In that case
        // the text is hidden and the button offers to add a review.
        if (StringUtils.isNotBlank(rating.getComment())) {
            mRatingTextTextView.setVisibility(View.VISIBLE);
            mEditButton.setText(R.string.edit_your_review);
        } else {
            mRatingTextTextView.setVisibility(View.GONE);
            mEditButton.setText(R.string.add_a_review);
        }
    }

    /**
     * If either value is zero or negative, nothing changes and the three views keep whatever state
     * the layout gave them.
     */
    public void setMetaRatingData(int numberOfRatings, double averageRating) {

        if (averageRating > 0 && numberOfRatings > 0) {
            // The stars show a rounded whole number while the text keeps one decimal. For example,
            // 3.46 gives 3 stars and the text "3.5".
            mAverageRating.setRating(Math.round((float) averageRating));

            mAverageRatingText.setText(new DecimalFormat("0.0").format(averageRating));

            mNumberOfRatings.setText(getResources().getString(R.string.x_ratings, numberOfRatings));

            mAverageRating.setVisibility(View.VISIBLE);
            mAverageRatingText.setVisibility(View.VISIBLE);
            mNumberOfRatings.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param rating  user's rating for the current item
     * @param comment comment for the current item
     * @param itemId id of the item being rated
     */
    private void submitFullReview(int rating, String comment, String itemId) {

        // Shown before posting and hidden again in both Reviewer outcomes below.
        mLoading.setVisibility(View.VISIBLE);

        Reviewer reviewer = new Reviewer(mContext.getApplicationContext()) {
            @Override
            protected void onItemRating(ItemRating itemRating) {
                // The stars already show the new value, so only the callback is told, with a
                // Rating built from the returned ItemRating.
                super.onItemRating(itemRating);

                mLoading.setVisibility(View.GONE);

                if (mCallback != null) {
                    mCallback.afterRatingPosted(new Rating(itemRating.getRating(), itemRating.getComments()));
                }


            }

            @Override
            protected void onRatingFailed() {
                super.onRatingFailed();

                mLoading.setVisibility(View.GONE);

                if (mCallback != null) {
                    // A failed post is reported to the callback as a null rating.
                    mCallback.afterRatingPosted(null);
                }

            }
        };

        reviewer.postReview(itemId, rating, comment);
    }
}

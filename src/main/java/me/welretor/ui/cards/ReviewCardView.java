/*
 * Card that shows one review: the reviewer's avatar and full name, the star rating, and the review
 * text. setup inflates the layout into this RelativeLayout and gives the card its background and
 * equal padding on every side. setData fills the card from an ItemRating and makes both the avatar
 * and the name open the reviewer's profile.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.api.model.v2.ItemRating;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.views.CircularPersonView;
import me.welretor.views.DDRatingBar;

import org.apache.commons.lang.StringUtils;

public class ReviewCardView extends RelativeLayout {

    private Context mContext;

    private CircularPersonView mCircularPersonView;
    private TextView mName;
    private View mDivider;
    private DDRatingBar mRating;
    private TextView mReview;

    public ReviewCardView(Context context) {
        super(context);
        mContext = context;
        setup();
    }

    public ReviewCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setup();
    }

    private void setup() {
        // attachToRoot is true, so the layout's views become children of this card, where the
        // findViewById calls below look for them.
        LayoutInflater.from(getContext()).inflate(R.layout.review_card, this, true);

        mCircularPersonView = (CircularPersonView) findViewById(R.id.review_card_circular_person_view);
        mName = (TextView) findViewById(R.id.review_card_name);
        mRating = (DDRatingBar) findViewById(R.id.review_card_rating);
        mDivider = findViewById(R.id.review_card_divider);
        mReview = (TextView) findViewById(R.id.review_card_review);
        mRating.setClickable(false);

        setBackgroundResource(R.drawable.card_background);

        // The card_inside_padding dimension, converted to whole pixels, is applied to all four
        // sides.
        int padding = this.getResources().getDimensionPixelOffset(R.dimen.card_inside_padding);
        this.setPadding(padding, padding, padding, padding);
    }

    /**
     * rating.getSource() is dereferenced for the avatar, the name and the profile id, so the
     * ItemRating must carry a source.
     */
    public void setData(ItemRating rating) {
        mCircularPersonView.setData(rating.getSource());
        mName.setText(rating.getSource().createFullUserNameString());
        mRating.setRating(rating.getRating());

        // The divider and review text are shown or hidden together, and only a comment with
        // non-whitespace characters shows them.
        if (StringUtils.isNotBlank(rating.getComments())) {
            mDivider.setVisibility(View.VISIBLE);
            mReview.setVisibility(View.VISIBLE);

            mReview.setText(rating.getComments());
        } else {
            mDivider.setVisibility(View.GONE);
            mReview.setVisibility(View.GONE);
        }

        // One profile intent is built per call and shared by the avatar and name listeners. A
        // later setData call replaces both listeners.
        final Intent intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(rating.getSource().getId(), mContext);
        mCircularPersonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(intent);
            }
        });
        mName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(intent);
            }
        });
    }
}

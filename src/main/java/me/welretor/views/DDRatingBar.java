/*
 * Builds five ImageView stars in code, and setRating is the only place their images change. Each
 * star's click listener sets its own 1-based rating and then notifies the listener.
 */
package me.welretor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import me.welretor.R;

/**
 * Five stars showing a rating from 0 to 5. A tap on a star sets that rating and reports it to
 * the listener (only while the bar is clickable); setRating never reports.
 */
public class DDRatingBar extends LinearLayout {

	public interface OnRatingChangeListener {
		void onRatingChanged(int rating);
	}

	private static final int NUM_STARS = 5;

	private int mRating;
	private OnRatingChangeListener mListener;

	public DDRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (int i = 1; i <= NUM_STARS; i++) {
			// Copied into a final local so each listener keeps its own star number; star i sets
			// rating i.
			final int rating = i;
			ImageView star = new ImageView(context);
			star.setContentDescription(String.valueOf(i));
			star.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The bar's own clickable flag gates star taps, so setClickable(false) makes
					// it a read-only display.
					if (isClickable()) {
						setRating(rating);
						if (mListener != null) {
							mListener.onRatingChanged(rating);
						}
					}
				}
			});
			addView(star);
		}
		setClickable(true);
		// Draws all stars off at the start; the images come only from setRating.
		setRating(0);
	}

	public void setRating(int rating) {
		// Clamped to 0..5: -2 becomes 0 and 7 becomes 5.
		mRating = Math.max(0, Math.min(NUM_STARS, rating));
		// Index i is lit when i < rating, so a rating of 3 lights indexes 0, 1 and 2.
		for (int i = 0; i < NUM_STARS; i++) {
			((ImageView) getChildAt(i)).setImageResource(i < mRating ? R.drawable.star_on : R.drawable.star_off);
		}
	}

	public int getRating() {
		return mRating;
	}

	public void setOnRatingChangeListener(OnRatingChangeListener listener) {
		mListener = listener;
	}
}

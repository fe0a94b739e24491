/*
 * Lets the user give an item a star rating with an optional comment and submits it through a
 * Reviewer. onCreateDialog reads the item and an optional activity id from the arguments and
 * prefills the bar and comment from the user context cache. It also keeps the id of any earlier
 * rating action so the post can refer to it. Once the dialog shows, the submit button is rewired
 * so a zero rating keeps the dialog open. An optional RatingDialogCallback hears when the dialog
 * closes for a submit and then gets the posted rating, or null if posting failed.
 */
package me.welretor.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.Reviewer;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.activityfeed.Rating;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.ItemRating;
import me.welretor.api.model.v2.UserAction;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.views.DDRatingBar;

import org.apache.commons.lang.StringUtils;

@SuppressLint("ValidFragment")
public class RatingDialogFragment extends DialogFragment {

	public static final String FRAGMENT_TAG = "RatingDialogFragment";
	public static final String ITEM_KEY = "item";
	public static final String ACTIVITY_ID_KEY = "activity_id";

	private Item mItem;
	private String mRatingId;
	private String mActivityId;

	private Activity mActivity;
	private AlertDialog mDialog;
	private RatingDialogCallback mCallback;

	private TextView mItemNameView;
	private DDRatingBar mRatingBar;
	private EditText mCommentsEditText;

	/**
	 * Android re-creates fragments through the no-argument constructor, which leaves mCallback
	 * null; every use of the callback checks for that.
	 */
	public RatingDialogFragment() {
		this(null);
	}

	public RatingDialogFragment(final RatingDialogCallback callback) {
		mCallback = callback;
	}

	/**
	 * Unlike the other factories, this one also stores the feed entry's id. That id becomes
	 * mActivityId and is sent with the review, while the other factories leave it null.
	 */
	public static RatingDialogFragment createInstance(
			final ActivityFeedItem activityFeedItem) {
		RatingDialogFragment fragment = new RatingDialogFragment();
		Bundle args = new Bundle();
		args.putSerializable(ITEM_KEY, activityFeedItem.getTarget());
		args.putSerializable(ACTIVITY_ID_KEY, activityFeedItem.getId());
		fragment.setArguments(args);
		return fragment;
	}

	public static RatingDialogFragment createInstance(final Item item) {
		RatingDialogFragment fragment = new RatingDialogFragment();
		Bundle args = new Bundle();
		args.putSerializable(ITEM_KEY, item);
		fragment.setArguments(args);
		return fragment;
	}

	public static RatingDialogFragment createInstance(final Item item,
			final RatingDialogCallback callback) {
		RatingDialogFragment fragment = new RatingDialogFragment(callback);
		Bundle args = new Bundle();
		args.putSerializable(ITEM_KEY, item);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		mActivity = getActivity();
		mItem = (Item) getArguments().getSerializable(ITEM_KEY);
		mActivityId = getArguments().getString(ACTIVITY_ID_KEY);
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

		// Set up the builder
		builder.setTitle(R.string.rate_review)
				// Add the buttons
				.setPositiveButton(R.string.submit,
						new DialogInterface.OnClickListener() {
							// This empty listener only makes the builder create a positive button.
							// The real click handling is installed in the OnShowListener below,
							// because the default handler would dismiss the dialog before the
							// rating could be checked.
							public void onClick(final DialogInterface dialog,
									final int id) {
								// positive button...set when the dialog shows
								// so
								// that we can validate the rating
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								// negative button...dialog will just get dismissed
							}
						});

		// Set up the layout
		View dialogLayout = mActivity.getLayoutInflater().inflate(
				R.layout.rating_dialog, null);
		builder.setView(dialogLayout);

		// Set up row views
		mItemNameView = (TextView) dialogLayout
				.findViewById(R.id.rating_dialog_item_name);
		mRatingBar = (DDRatingBar) dialogLayout
				.findViewById(R.id.rating_dialog_item_rating);
		mCommentsEditText = (EditText) dialogLayout
				.findViewById(R.id.rating_dialog_comment);

		mItemNameView.setText(mItem.getName());

		// set rating values for this row
		if (UserContextCacheImpl.getInstance().getUserAction(
				UserAction.RATING, mItem.getId()) != null) {
			// Set only when the cache holds an earlier rating action for this item. Otherwise
			// mRatingId stays null and is passed to postReview as null.
			mRatingId = UserContextCacheImpl.getInstance().getUserAction(
					UserAction.RATING, mItem.getId()).getActionId();
		}

		Rating itemRating = UserContextCacheImpl.getInstance().getRating(
				mItem.getId());

		// A cached rating fills the bar and, when its comment is not blank, the comment box, with
		// the cursor placed after the last character. With nothing cached the bar starts at zero,
		// which the submit check rejects.
		if (itemRating != null) {
			mRatingBar.setRating(itemRating.getRating());
			if (!StringUtils.isBlank(itemRating.getComment())) {
				mCommentsEditText.setText(itemRating.getComment());
				mCommentsEditText.setSelection(itemRating.getComment().length());
			}
		} else {
			mRatingBar.setRating(0);
		}

		// Create the AlertDialog
		mDialog = builder.create();
		// Use an OnShowListener to override the positive button behavior
		// This way, we can control when to dismiss the dialog.
		mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface dialog) {
				// This is the Positive Button
				mDialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(final View view) {
								// any rating above zero is accepted
								if (mRatingBar.getRating() > 0) {
									// submit the review and dismiss the dialog
									submitReview();
									// Reached only for a rating above zero. A zero rating shows
									// the toast instead and leaves the dialog open with its input
									// intact.
									mDialog.dismiss();
								} else {
									Toast.makeText(mActivity,
											R.string.invalid_rating_toast,
											Toast.LENGTH_LONG).show();
								}
							}
						});
			}
		});

		// Return the AlertDialog
		return mDialog;
	}

	private void submitReview() {
		// Use the Review task to send it to the server
		Reviewer reviewer = new Reviewer(getActivity().getApplication()) {
			@Override
			protected void onItemRating(final ItemRating itemRating) {

				// The posted values are wrapped in a Rating for the caller. On failure,
				// onRatingFailed sends null to the same method.
				if (mCallback != null) {
					mCallback.afterRatingPosted(new Rating(itemRating.getRating(),
							itemRating.getComments()));
				}
			}

			@Override
			protected void onRatingFailed() {
				super.onRatingFailed();

				if (mCallback != null) {
					mCallback.afterRatingPosted(null);
				}
			}
		};

		final String userName = StateManager.getUserName(getActivity());

		// onDialogClosed is called before postReview, ahead of either afterRatingPosted call.
		if (mCallback != null) {
			mCallback.onDialogClosed();
		}

		// The bar's float rating is rounded to a whole number: for example, 3.5 becomes 4 and 2.4
		// becomes 2.
		reviewer.postReview(mRatingId, mItem.getId(), userName, Math.round(mRatingBar.getRating()), mCommentsEditText.getText()
				.toString(), mActivityId);
	}

	/**
	 * Supplied through the callback factory; a fragment re-created without one skips both
	 * notifications.
	 */
	public interface RatingDialogCallback {
		/**
		 * The rating that was just posted. NULL if posting
		 * failed
		 */
		void afterRatingPosted(Rating rating);

		/**
		 * Called when a rating is submitted and the dialog closes
		 */
		void onDialogClosed();
	}
}

/*
 * Posts a star rating with a comment for an item, either after collecting the comment through the
 * inherited text dialog or directly. The show and postReview methods store the review fields, and
 * performReview's ApiCaller reads them on its worker thread. On success the rating is cached and
 * the result is passed to onItemRating. On failure the user gets a toast and onRatingFailed is
 * called.
 */
package me.welretor.action;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.ItemRating;
import me.welretor.api.model.v2.User;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;

public class Reviewer  extends TextCollector {

	private String ratingId;
	private String itemId;
	private String userName;
	private String activityId;
	private int rating;
    private Context context;

	/** 
	 * Collects review comment with dialog UI
	 */
	public Reviewer(Application context) {
		super(context);
        // Keeps the application context, which the error toast uses.
        this.context = context.getApplicationContext();
	}

	/**
	 * Collects review comment with dialog UI
	 */
	public Reviewer(Context activity) {
		super(activity);
        this.context = activity;
	}

	/**
	 * @param businessId item id to review
	 * @param userName users name posting a review for UI purposes
	 * @param rating number of stars a user wants to give the item
	 */
	public void show(String ratingId, String businessId, String userName, int rating, String activityId) {
		this.ratingId = ratingId;
		this.itemId = businessId;
		this.userName = userName;
		this.rating = rating;
		this.activityId = activityId;
		super.show(R.string.review, R.string.review_done, R.string.review_cancel);
	}
	
	public void postReview(String ratingId, String businessId, String userName, int rating, String comment, String activityId) {
		this.ratingId = ratingId;
		this.itemId = businessId;
		this.userName = userName;
		this.rating = rating;
		this.activityId = activityId;
		performReview(comment);
	}
	/**
	 * Sets only the item and the rating. ratingId and activityId keep the values from an earlier
	 * call on this instance, or stay null if there was none.
	 */
	public void postReview(String businessId,int rating,String comment){
		this.itemId=businessId;
		this.rating=rating;
		performReview(comment);
	}

	@Override
	protected void onTextCollected(final String comment) {
		super.onTextCollected(comment);
		
		// The collected text becomes the comment, so finishing the dialog posts the review.
		performReview(comment);
	}

	
	protected void performReview(final String comment) {

        ApiCaller<ItemRating> caller = new ApiCaller<ItemRating>(getContext(), "review") {

			@Override
			protected ItemRating callApi(Object... params) throws ResponseException {

				return ServerApi.createItemRating(ratingId,itemId, rating, comment,activityId);
			}
			@Override
			protected void onCallback(ItemRating response, Object... params) {
				super.onCallback(response, params);
				User user = StateManager.getUser(WelreTorApplication.getInstance());
				// The response gets the stored current user as its source before the rating is
				// cached and onItemRating runs.
				response.setSource(user);
				UserContextCacheImpl.getInstance().storeRating(itemId, rating, comment);

                onItemRating(response);

			}
			
			// Replaces the default handling entirely, so errors such as session expiry only show
			// this toast and do not redirect.
			@Override
			protected void onError(ResponseException e) {
				Toast.makeText(context, R.string.couldnt_post_review_please_try_again, Toast.LENGTH_SHORT).show();
				onRatingFailed();
			}
		};
		caller.doCall(comment);
	}

    /**
     * Empty hooks for subclasses: onRatingFailed runs after the failure toast, and onItemRating
     * runs after the rating is cached.
     */
    protected void onRatingFailed() {

    }

    protected void onItemRating(ItemRating itemRating){

    }
}

/*
 * Shows one checkin image full-screen with pinch zoom, under an overlay naming the poster, place,
 * time and notes, with like and comment controls. onCreateView reads the image URL and the
 * ActivityFeedItem from the hosting activity's intent, starts the Picasso load and fills the
 * overlay. A blank URL or a failed load shows a toast and finishes the activity. The Picasso
 * success callback attaches PhotoViewAttacher once: its tap listener toggles the overlay together
 * with the action bar, and its matrix listener hides the overlay when the image moves after the
 * fade-in has begun. Like taps go through CheckinLiker, while comment taps and taps on the notes
 * open the checkin comments activity.
 */
package me.welretor.ui.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import me.welretor.R;
import me.welretor.action.CheckinLiker;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DateUtils;
import me.welretor.views.ButtonProgressBarView;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang.StringUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Fragment used for rendering a single image (checkin) from a user
 */
public class GalleryImageFragment extends BaseFragment {
	/**
	 * Assigned in onAttach and used for animations, Picasso, drawables, toasts and intents, so it
	 * is null until the fragment is attached.
	 */
	private Context mContext;
	
	/**
	 * Intent extra keys that GalleryImageFragmentActivity.createIntent fills and onCreateView
	 * reads back from the hosting activity's intent.
	 */
	public static final String IMAGE_URL_KEY 				= "imageurl";
	public static final String ACTIVITY_FEED_ITEM_KEY 		= "activityfeeditem";
	
	// view
	private ImageView mImageView;
	/**
	 * Created on the first successful load only; later successes call update on it instead of
	 * attaching a second time.
	 */
	private PhotoViewAttacher mAttacher;
	private ProgressBar mProgressView;
	
	private View mBottomOverlayContainer;
	private ButtonProgressBarView mLikeButton;
	private ImageButton mCommentButton;
	private TextView mActivityItemTitleTextView;
	private TextView mActivityItemSubtitleView;
	private TextView mDateText;
	private TextView mCommentText;
	private Animation mSlideUpAnimation;
	private Animation mSlideDownAnimation;
	private Animation mZoomAnimation;
	
	private CircularPersonView mUserImage;
	
	private Drawable mLikeButtonActive;
	private Drawable mLikeButtonInactive;
	
	// flags to help during the animation 
	private boolean mImageLoadingFinished = false;
	/**
	 * Last display rect seen by the matrix listener, copied into its own RectF; stays null until
	 * the first matrix change.
	 */
	private RectF mPreviousRectF = null;
	
	// data
	private ActivityFeedItem mActivityFeedItem;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fullContent = inflater.inflate(R.layout.gallery_image_fragment, container, false);
		
		mUserImage = (CircularPersonView)fullContent.findViewById(R.id.activity_info_userImg);
		
		mZoomAnimation = AnimationUtils.loadAnimation(mContext, R.anim.gallery_fade_in);
		mZoomAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// Set when the fade-in starts rather than when it ends, so matrix changes reported
				// before that are only recorded and never hide the overlay.
				mImageLoadingFinished = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		
		mSlideUpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom_fast);
		mSlideDownAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_bottom);
		
		mImageView = (ImageView) fullContent.findViewById(R.id.gallery_image_view);
		mProgressView = (ProgressBar) fullContent.findViewById(R.id.gallery_progress_bar);
		
		mBottomOverlayContainer = fullContent.findViewById(R.id.gallery_image_bottom_overlay);
		mLikeButton = (ButtonProgressBarView) fullContent.findViewById(R.id.gallery_image_like_button_progress);
		mCommentButton = (ImageButton) fullContent.findViewById(R.id.gallery_image_comment_button);
		mActivityItemTitleTextView = (TextView) fullContent.findViewById(R.id.activity_info_user_name_txt);
		mActivityItemSubtitleView = (TextView) fullContent.findViewById(R.id.activity_info_subtitle);
		mDateText = (TextView) fullContent.findViewById(R.id.activity_info_timestamp);
		mCommentText = (TextView) fullContent.findViewById(R.id.gallery_image_comment);
		
		String url = getActivity().getIntent().getStringExtra(IMAGE_URL_KEY);
		
		// The item supplies the overlay texts, the like state and the ids for the comments screen.
		mActivityFeedItem = (ActivityFeedItem) getActivity().getIntent().getSerializableExtra(ACTIVITY_FEED_ITEM_KEY);

		mLikeButtonInactive = UIUtils.colorImageDrawablesAndMutate(R.drawable.like, mContext, getResources().getColor(R.color.overlay_icon_color));
		mLikeButtonActive = UIUtils.colorImageDrawablesAndMutate(R.drawable.liked, mContext, getResources().getColor(R.color.overlay_text_color));
		
		// isNotBlank rejects null, empty and whitespace-only URLs, which all take the error path.
		if(StringUtils.isNotBlank(url)) {
			loadImage(url);
		} else {
			showErrorAndClose();
		}
		
		mCommentText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDetailedCheckinView(false);
			}
		});
		
		// fill the activity feed data
		mUserImage.setData(mActivityFeedItem.getSource());
		mActivityItemTitleTextView.setText(mActivityFeedItem.getSource().createFullUserNameString());
		mActivityItemTitleTextView.setTextColor(getResources().getColor(R.color.overlay_text_color));
		// The target is optional; without one the subtitle view is left as inflated.
		if(mActivityFeedItem.getTarget() != null) {
			mActivityItemSubtitleView.setText(getString(R.string.activity_feed_at_item, mActivityFeedItem.getTarget().getName()));
			mActivityItemSubtitleView.setTextColor(getResources().getColor(R.color.overlay_text_color));
			mActivityItemSubtitleView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		mDateText.setText(DateUtils.getDisplayTimeForActivityFeed(mActivityFeedItem.getCreated()));
		mDateText.setTextColor(getResources().getColor(R.color.overlay_text_color));
		
		mCommentText.setText(mActivityFeedItem.getNotes());
		
		// init like and comment button
		initLikeButton();
		initCommentButton();
		
		return fullContent;
	}

	
	private void loadImage(String url) {
		// fit() defers the request until the ImageView has been measured, and centerInside scales
		// the whole image into those bounds without cropping.
		Picasso.with(mContext).load(url)
		   .fit().centerInside()
		   .into(mImageView, imageLoadedCallback);
	}
	
	/**
	 * Displays the error and closes the viewer 
	 */
	private void showErrorAndClose() {
		Toast.makeText(mContext, R.string.error_loading_image, Toast.LENGTH_LONG).show();
		// The error can arrive after the fragment has been detached, when getActivity() returns
		// null; the toast still uses the stored context.
		if(getActivity() != null) {
			getActivity().finish();
		}
	}
	
	/**
	 * callback called by picasso
	 */
	private Callback imageLoadedCallback = new Callback() {
		
		@Override
		public void onSuccess() {
			
			// onSuccess may fire again for the same view, so the zoom animation and hiding the
			// progress bar happen only on the first success.
			if(mAttacher != null) {
				// reuse the existing attacher
				mAttacher.update();
			} else {
				mAttacher = new PhotoViewAttacher(mImageView);
				mAttacher.setMaximumScale(5.0f);
				mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					
					@Override
					public void onPhotoTap(View view, float x, float y) {
						// The action bar's visibility is the only record of whether the overlay is
						// shown, so each tap flips to the other state.
						if(getFlockActionBar().isShowing()) {
							hideOverlay();
						} else {
							showOverlay();
						}
					}
				});
				
				// callback for doing stuff when the image was moved or zoomed
				mAttacher.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
					@Override
					public void onMatrixChanged(RectF rect) {
						// the user moved the image, so hide the overlay
						// only once the zoom animation has started and the rect actually changed
						if(mImageLoadingFinished && !rect.equals(mPreviousRectF)) {
							if(getFlockActionBar().isShowing()) {
								hideOverlay();
							}
						}
						
						if(mPreviousRectF == null) {
							mPreviousRectF = new RectF();
						}
						
						mPreviousRectF.set(rect);
					}
				});
				
				mImageView.startAnimation(mZoomAnimation);
				mProgressView.setVisibility(View.GONE);
			}
			
		}
		
		@Override
		public void onError() {
			showErrorAndClose();
		}
	};
	
	/**
	 * The container is made visible before the slide-up starts so the animation has something to
	 * draw.
	 */
	private void showOverlay() {
		mBottomOverlayContainer.setVisibility(View.VISIBLE);
		mBottomOverlayContainer.startAnimation(mSlideUpAnimation);
		getFlockActionBar().show();
		mImageView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the overlay's layout space, so showing it again does not
	 * shift other views.
	 */
	private void hideOverlay() {
		getFlockActionBar().hide();
		mImageView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		mBottomOverlayContainer.startAnimation(mSlideDownAnimation);
		mBottomOverlayContainer.setVisibility(View.INVISIBLE);
	}

	private void initLikeButton() {
		mLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Only proceeds while the button reports itself clickable. showProgress swaps the
            	// icon for a progress indicator until the like callback restores it.
            	if(mLikeButton.isClickable()) {
            		mLikeButton.showProgress();
            		performLike(mLikeButton);	
            	}
            }
        });
		
        // The starting icon comes from the cached like state for this item, not from a server
        // call.
        mLikeButton.createImageViewButton(getLikeButtonDrawable(UserContextCacheImpl.getInstance().isLiked(mActivityFeedItem)), null);
        mLikeButton.showButton();
	}
	
	private void initCommentButton() {
		 mCommentButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openDetailedCheckinView(true);
				}
			 });
	}
	
	/**
	 * Opens the detailes view of this checkin
	 * @param keyboardAutoOpen whether the keyboard of the comments should be opened automatically
	 */
	private void openDetailedCheckinView(boolean keyboardAutoOpen) {
		// The activity id and group id are passed separately from the item itself.
		Intent i = CheckinCommentsFragmentActivity.createIntent(mContext, mActivityFeedItem,
				mActivityFeedItem.getActivityId(),  mActivityFeedItem.getActivityGroupId(), keyboardAutoOpen);
		
		// CLEAR_TOP with SINGLE_TOP reuses a comments activity already in the task instead of
		// stacking another copy on top of it.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mContext.startActivity(i);
	}
	
	private void performLike(final ButtonProgressBarView likeButtonView) {
		// The callback receives the item's resulting like state and replaces the progress
		// indicator with the matching icon.
		final CheckinLiker checkinLiker = new CheckinLiker(mContext, new CheckinLiker.LikeCheckinCallback() {
			@Override
			public void callback(ActivityFeedItem activityFeedItem, boolean isLiked) {
				likeButtonView.createImageViewButton(getLikeButtonDrawable(isLiked), null);
				likeButtonView.showButton();
			}
		});
		checkinLiker.toggleLike(mActivityFeedItem);
	}
	
	/**
	 * Both drawables were tinted and mutated once in onCreateView: the liked one with the overlay
	 * text color, the other with the overlay icon color.
	 */
	private Drawable getLikeButtonDrawable(boolean isLiked) {
		return isLiked ? mLikeButtonActive : mLikeButtonInactive;
	}
}

/*
 * Renders the comments and likes of an ActivityFeedItem inside a LinearLayout. setInfo rebuilds
 * the inner container on each call. It adds a header with the comment count, then one row per
 * comment. Feed mode shows at most two comment rows plus an optional summary text panel. Outside
 * feed mode a row of up to four liker avatars is added instead. Tapping an avatar or a commenter
 * name replaces the activity's root container with that user's profile fragment. The view
 * therefore needs an Activity context, and a FragmentActivity for navigation.
 */
package me.welretor.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.CheckinComment;
import me.welretor.api.model.v2.Image;
import me.welretor.api.model.v2.LikeCheckIn;
import me.welretor.api.model.v2.User;
import me.welretor.image.ImageResizer;
import me.welretor.ui.ProfileFragment;
import me.welretor.ui.util.UIUtils;

public class ActivityCommentsLikesView extends LinearLayout {

	private LayoutInflater layoutInflater ;
	private LinearLayout mLikeCommentsContainer;
	private static final String USER_COMMENT="user_comment";
	/**
	 * Primary color used for the header text, the header separator and the clickable user names.
	 */
	private int mLinkTextColor;
	private Context mContext;
	private ImageResizer mImageResizer;

	public ActivityCommentsLikesView(Context context) {
		this(context, null);
	}

	public ActivityCommentsLikesView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The context must be an Activity, otherwise this cast throws.
		layoutInflater = ((Activity)getContext()).getLayoutInflater();
		// Attaching to this view makes the inflated layout a child, so the container can be found
		// by id.
		layoutInflater.inflate(R.layout.activity_comment_like, this, true);
		mLikeCommentsContainer = (LinearLayout) findViewById(R.id.activity_comments_like_container);
		mContext=context;
		
		mLinkTextColor = UIUtils.getPrimaryColor(mContext);

	}
	
	/**
	 * Fills the panel from the item. imageResizer loads commenter pictures, and isFeed chooses the
	 * compact feed layout. When the item has no comments or likes, only the inner container is
	 * hidden.
	 */
	public void setInfo(ActivityFeedItem activity,ImageResizer imageResizer,boolean isFeed){
		mImageResizer=imageResizer;
		if (activity.hasCommentsOrLikes()) {

			mLikeCommentsContainer.setVisibility(View.VISIBLE);
			// Clearing first keeps repeated calls from stacking duplicate rows.
			mLikeCommentsContainer.removeAllViews();
			boolean seperatorFlag=false;
			
			ImageView mCommentImage=null;
			TextView commentText=null;
			TextView mCommentHeader=null;
			
			// Counts the comment rows added, for the feed limit. With 5 comments in feed mode, the
			// first row is added and index becomes 2. The second row is added, and the index check
			// then breaks the loop, so two rows show.
			int index=1;

			setVisibility(View.VISIBLE);

			// Comments
			if (activity.getComments() != null && activity.getComments().size() > 0) {
				// Header
				View commenHeader = layoutInflater.inflate(R.layout.sub_title_feed,
						this, false);

				commenHeader.findViewById(R.id.subtitlt_feed_seperator).setBackgroundDrawable(
						new ColorDrawable(mLinkTextColor));
				mCommentHeader = (TextView) commenHeader.findViewById(
						R.id.list_section_separator_text);
				// The singular or plural string follows the count, for example "1" with
				// R.string.comment and "3" with R.string.comments.
				final String headerText = (activity.getComments().size() > 1) ? getContext()
						.getString(R.string.comments) : getContext().getString(R.string.comment);
				mCommentHeader.setText(activity.getComments().size() + " " + headerText);
				mCommentHeader.setTextColor(mLinkTextColor);

				mLikeCommentsContainer.addView(commenHeader);

				for (final CheckinComment comment : activity.getComments()) {
					final View newCommentView = layoutInflater.inflate(R.layout.comment_list_item,
							mLikeCommentsContainer, false);
					newCommentView.setVisibility(View.VISIBLE);
					newCommentView.setTag(USER_COMMENT);

					View seperator=newCommentView.findViewById(R.id.seperator);
					commentText=(TextView)newCommentView.findViewById(R.id.comment_textView);
					mCommentImage=(ImageView)newCommentView.findViewById(R.id.comment_userImg);
					final TextView commentDescText = (TextView) newCommentView.findViewById(R.id.comment_desc_textView);
					
					// Curly quote entities are wrapped around the text and resolved by fromHtml.
					// Any markup or entities in the comment itself are resolved too, so "a &amp;
					// b" shows as "a & b".
					String quotedComment = "&#8220;"+comment.getComments()+"&#8221;";
					commentText.setText(Html.fromHtml(quotedComment).toString());
					setCommentDesc(comment, commentDescText);

					mImageResizer.loadImage(comment.getUser().getImageUrl(), mCommentImage);

					mCommentImage.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							loadProfileFragment(comment.getUser());

						}
					});
					// Only the first comment row hides its separator, because the flag flips to
					// true after each row is added.
					if (seperatorFlag) {
						seperator.setVisibility(View.VISIBLE);
					} else {
						seperator.setVisibility(View.GONE);
					}

					mLikeCommentsContainer.addView(newCommentView);
					seperatorFlag = true;
					if (isFeed && index >=  2) {
						break;
					}
					index++;

				}

			}
			// The summary panel appears only in feed mode, and only when the item asks for it.
			if (activity.isLikesAndCommentPanelVisible() && isFeed) {
				final View newPanel = layoutInflater.inflate(R.layout.comments_likes_text_panel,
						this, false);
				newPanel.setVisibility(View.VISIBLE);
				View panelSeperator = newPanel.findViewById(R.id.seperator);
				TextView panelTextView = (TextView) newPanel.findViewById(R.id.comment_like_panel_textView);
				panelTextView.setText(activity.getLikesandCommentDisplayText());

				panelSeperator.setVisibility(View.VISIBLE);
				mLikeCommentsContainer.addView(newPanel);
			}

			// Like
			if(!isFeed && activity.getLikes()!=null && activity.getLikes().size()!=0)
				createLikeImagePanelview(activity, seperatorFlag);

		} else {
			mLikeCommentsContainer.setVisibility(View.GONE);
		}
		
	}
	void createLikeImagePanelview(ActivityFeedItem activity, boolean seperatorFlag) {
		ImageView mLikerImage;
		View imageLikePanel=null;
		// A panel stored earlier as this view's tag under R.id.like_image_panel is reused when it
		// carries a tag of its own. Otherwise a new panel is inflated and stored.
		View view=(View)getTag(R.id.like_image_panel);
		if(view!=null && view.getTag()!=null)
		{
			imageLikePanel=view;
		}
		LinearLayout likeImageContainer;
		View likeImagePanelSeperator;
		TextView remainLikeTextView;
		if (imageLikePanel == null) {
			final View newPanel = layoutInflater.inflate(R.layout.likes_image_panel, this, false);
			mLikeCommentsContainer.addView(newPanel);
			newPanel.setVisibility(View.VISIBLE);
			setTag(R.id.like_image_panel, newPanel);
			likeImagePanelSeperator = newPanel.findViewById(R.id.seperator);
			remainLikeTextView = (TextView) newPanel.findViewById(R.id.like_textView);
			likeImageContainer = (LinearLayout) newPanel.findViewById(R.id.like_image_container);

		} else {
			imageLikePanel.setVisibility(View.VISIBLE);
			likeImagePanelSeperator = imageLikePanel.findViewById(R.id.seperator);
			remainLikeTextView = (TextView) imageLikePanel.findViewById(R.id.comment_like_panel_textView);
			likeImageContainer = (LinearLayout) imageLikePanel.findViewById(R.id.like_image_container);
		}

		likeImageContainer.setVisibility(View.VISIBLE);
		int i=0;
		for (final LikeCheckIn like : activity.getLikes()) {
			// The post-increment stops the loop at the fifth like, so i values 0 to 3 pass and at
			// most four avatars are added.
			if(i++>=4)
				break;
			mLikerImage=(ImageView)layoutInflater.inflate(R.layout.like_panel_image, likeImageContainer, false);
			
			mLikerImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					loadProfileFragment(like.getUser());
				}
			});
			mLikerImage.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// A long press shows the liker's display name, since the avatar alone does not
					// show it.
					Toast.makeText(mContext, like.getUser().createUserViewName(), Toast.LENGTH_SHORT).show();
					return true;
				}
			});
			likeImageContainer.addView(mLikerImage);
			// The same drawable serves as placeholder and error image, and fit() scales the
			// picture to the avatar view's size.
			Picasso.with(mContext)
			.load(like.getUser().getImageUrl())
			.placeholder(R.drawable.no_user_image).error(R.drawable.no_user_image).fit()
			.into(mLikerImage);
		}
		remainLikeTextView.setVisibility(View.VISIBLE);
		// With 7 likes, four avatars show and the text is built from R.string.and, the count 3 and
		// R.string.users_like_this. Smaller counts use only R.string.like_this.
		if (activity.getLikes().size() > 5) {

			remainLikeTextView.setText(" " + getContext().getString(R.string.and) + " " +
					(activity.getLikes().size() - 4)+
					" " + getContext().getString( R.string.users_like_this));

		} else
			remainLikeTextView.setText(" " + getContext().getString( R.string.like_this));

		likeImagePanelSeperator.setVisibility(View.VISIBLE);

	}
	
	/**
	 * Builds " by <name>": the word in the dark text color, then the name drawn bold in the link
	 * color and clickable. The LinkMovementMethod is what lets the ClickableSpan receive taps.
	 */
	private void setCommentDesc(final CheckinComment comment,TextView activityItemTitle) {
		SpannableString strBy = new SpannableString(
				" " + getContext().getString(R.string.by) + " ");
		strBy.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_text_color)), 0, strBy.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString userName = new SpannableString(comment.getUser().createUserViewName());
		userName.setSpan(new ClickableSpan() {

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(mLinkTextColor);
				ds.setFakeBoldText(true);
			}

			@Override
			public void onClick(View widget) {
				loadProfileFragment(comment.getUser());
			}

		}, 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		activityItemTitle.setText(TextUtils.concat(strBy, userName));
		activityItemTitle.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Needs a FragmentActivity context whose layout has R.id.root_container. The transaction goes
	 * on the back stack so Back returns to this screen.
	 */
	private void loadProfileFragment(User user) {

		final Fragment profileFragment = ProfileFragment.createProfileFragmentInstance(user.getId());

		FragmentManager fragmentManager = ((FragmentActivity)mContext).getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		transaction.replace(R.id.root_container, profileFragment, null);
		transaction.addToBackStack(null);
		transaction.commit();

	}
	class ImageClickListener implements OnClickListener{
		ArrayList<Image> mImages;
		int mIndex;
		public ImageClickListener(List<Image> images,int index) {
			mIndex=index;
				mImages=new ArrayList<Image>(images);
		}
		@Override
		public void onClick(View view) {
			
		}
	}
}

/*
 * Binds one check-in ActivityFeedItem to a header card whose child views are looked up once in the
 * constructor. setInfo fills them and sets click listeners that open the author's profile, the
 * tagged item, or the gallery for the first photo. createTaggedText turns the metadata tags of
 * notes and comments into coloured, clickable spans. setInfo can be called again on the same view,
 * and each call sets every section's visibility anew.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import me.welretor.R;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.activityfeed.MetadataTag;
import me.welretor.ui.activityfeed.HashtagFeedFragmentActivity;
import me.welretor.ui.image.GalleryImageFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DateUtils;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang.StringUtils;

/**
 * Top of a check-in: author, tagged item, time, the notes and the first photo.
 */
public class CheckinInfoHeaderView extends LinearLayout {

	/**
	 * Primary colour used for tags in the notes.
	 */
	private final int mLinkTextColor;
	private final CircularPersonView mUserImage;
	private final TextView mUserName;
	private final TextView mSubtitle;
	private final TextView mTimestamp;
	private final TextView mNotes;
	private final ImageView mImage;

	public CheckinInfoHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.checkin_info_header, this, true);
		mLinkTextColor = UIUtils.getPrimaryColor(context);
		mUserImage = (CircularPersonView) findViewById(R.id.activity_info_userImg);
		mUserName = (TextView) findViewById(R.id.activity_info_user_name_txt);
		mSubtitle = (TextView) findViewById(R.id.activity_info_subtitle);
		mTimestamp = (TextView) findViewById(R.id.activity_info_timestamp);
		mNotes = (TextView) findViewById(R.id.checkin_info_notes);
		mImage = (ImageView) findViewById(R.id.checkin_info_image);
	}

	/**
	 * In the feed a check-in with a photo shows its notes in the comment list, so they are shown here
	 * only when expanded or when there is no photo. Tags are clickable only when expanded.
	 */
	public void setInfo(final ActivityFeedItem item, boolean expanded) {
		// Final so that the click listeners can capture it together with item.
		final Context context = getContext();
		mUserImage.setData(item.getSource());
		mUserImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(ProfileDisplayFragmentActivity.createProfileActivityIntent(item.getSource().getId(), context));
			}
		});
		mUserName.setText(item.getSource().createFullUserNameString());
		mTimestamp.setText(DateUtils.getDisplayTimeForActivityFeed(item.getCreated()));

		if (item.getTarget() != null) {
			mSubtitle.setVisibility(View.VISIBLE);
			mSubtitle.setText(context.getString(R.string.activity_feed_at_item, item.getTarget().getName()));
			mSubtitle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					context.startActivity(ItemDetailsFragmentActivity.createItemDetailsIntent(item.getTarget().getId(), context));
				}
			});
		} else {
			// GONE also removes the line's space from the layout.
			mSubtitle.setVisibility(View.GONE);
		}

		// A null image list counts as no photo.
		final boolean hasImage = item.getImages() != null && item.getImages().size() > 0;
		// Blank notes are never shown. Notes with a photo show only when expanded; notes without a
		// photo always show.
		if (StringUtils.isNotBlank(item.getNotes()) && (expanded || !hasImage)) {
			mNotes.setVisibility(View.VISIBLE);
			mNotes.setText(createTaggedText(context, item.getNotes(), item.getMetadataTags(), mLinkTextColor));
			if (expanded) {
				// Without LinkMovementMethod the ClickableSpans get no taps, so tags on collapsed
				// cards stay plain coloured text.
				mNotes.setMovementMethod(LinkMovementMethod.getInstance());
			}
		} else {
			mNotes.setVisibility(View.GONE);
		}

		if (hasImage) {
			final String url = item.getImages().get(0).getUrl();
			mImage.setVisibility(View.VISIBLE);
			// The placeholder colour fills the view while the image loads. fit waits for the
			// view's size, and centerCrop fills it.
			Picasso.with(context).load(url).placeholder(R.color.card_holder_background_color).fit().centerCrop().into(mImage);
			mImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					context.startActivity(GalleryImageFragmentActivity.createIntent(context, url, item));
				}
			});
		} else {
			mImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Colours each mention and hashtag of the text; a click opens the user's profile or the hashtag feed.
	 */
	static CharSequence createTaggedText(final Context context, String text, List<MetadataTag> tags, final int color) {
		SpannableString spannable = new SpannableString(text);
		if (tags != null) {
			for (final MetadataTag tag : tags) {
				// Offsets count into text. For text of length 10, a tag at 8 with length 5 ends at
				// 13 and is skipped, instead of making setSpan throw.
				int start = tag.getStartIndex();
				int end = start + tag.getLength();
				if (start < 0 || end > text.length()) {
					continue;
				}
				spannable.setSpan(new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setColor(color);
					}

					@Override
					public void onClick(View widget) {
						// Only the type "Hashtag" opens the hashtag feed. Any other type is
						// treated as a mention, and its value as a user id.
						Intent intent = "Hashtag".equals(tag.getType())
								? HashtagFeedFragmentActivity.createIntent(context, tag.getValue())
								: ProfileDisplayFragmentActivity.createProfileActivityIntent(tag.getValue(), context);
						context.startActivity(intent);
					}
				}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}

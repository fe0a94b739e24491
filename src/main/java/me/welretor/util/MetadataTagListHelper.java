/*
 * Turns a JSON array of tags into MetadataTag objects with Gson, then colours each tag's span of a
 * text.
 */
package me.welretor.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import me.welretor.api.model.activityfeed.MetadataTag;

/**
 * Reads stored metadata tags (mentions and hashtags) and colours their ranges in a text.
 */
public class MetadataTagListHelper {

	private final List<MetadataTag> mMetadataTags;

	public MetadataTagListHelper(List<MetadataTag> metadataTags) {
		mMetadataTags = metadataTags;
	}

	public static List<MetadataTag> createMetadataTagList(String json, Gson gson) {
		// The anonymous TypeToken subclass keeps the List element type, so Gson builds MetadataTag
		// objects rather than maps.
		return gson.fromJson(json, new TypeToken<List<MetadataTag>>() {
		}.getType());
	}

	/**
	 * @return the text with each tag's range in the colour; null for a null text. Tags whose
	 *         range falls outside the text are left out.
	 */
	public SpannableString createMetadataTagListSpannableString(Context context, String text, int color) {
		if (text == null) {
			return null;
		}
		SpannableString spannable = new SpannableString(text);
		if (mMetadataTags != null) {
			for (MetadataTag tag : mMetadataTags) {
				int start = tag.getStartIndex();
				int end = start + tag.getLength();
				// A tag starting at 4 with length 6 on an 8-character text would end at 10, past
				// the text, so it is skipped; a zero length is skipped too.
				if (start >= 0 && end <= text.length() && start < end) {
					// Each tag gets its own span object, because setting the same span object
					// again moves it rather than adding a second one.
					spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return spannable;
	}
}

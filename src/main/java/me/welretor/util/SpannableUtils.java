/*
 * Builds SpannableStrings with a single style across the whole text: either a click span that
 * draws the text bold in a colour and opens a profile, or a colour span plus a bold span.
 */
package me.welretor.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.graphics.Typeface;
import android.view.View;

import me.welretor.ui.phone.ProfileDisplayFragmentActivity;

/**
 * Coloured and clickable user names for text views.
 */
public class SpannableUtils {

	/**
	 * A bold coloured name that opens the user's profile; activityId is the activity the name
	 * was shown for (may be null).
	 */
	public static Spannable createSpannableUsernameString(final Context context, String name, final String userId,
			final String activityId, final int color) {
		SpannableString spannable = new SpannableString(name);
		spannable.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(color);
				ds.setFakeBoldText(true);
			}

			@Override
			public void onClick(View widget) {
				// Clicks reach here only when the hosting TextView handles link movement, for
				// example with LinkMovementMethod.
				context.startActivity(ProfileDisplayFragmentActivity.createProfileActivityIntent(userId, context, activityId));
			}
		}, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	public static SpannableString createColoredSpannableString(String text, int color) {
		SpannableString spannable = new SpannableString(text);
		// Colour and bold are two separate spans over the same range, so either one can be removed
		// on its own.
		spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}
}

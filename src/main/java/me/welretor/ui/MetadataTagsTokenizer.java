/*
 * Plugged into a MultiAutoCompleteTextView. findTokenStart both finds the token and fires the
 * search callback, so every time the view looks for the token start it starts a lookup.
 * findTokenEnd and terminateToken only delimit and colour.
 */
package me.welretor.ui;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.MultiAutoCompleteTextView;

/**
 * Finds the @mention or #hashtag being typed: the token runs from just after an '@' or '#' that
 * starts a word to the cursor, with no white space in it, and is reported to the callback so
 * suggestions can be looked up. The completed text is returned in the given colour; the trigger
 * character stays.
 */
public class MetadataTagsTokenizer implements MultiAutoCompleteTextView.Tokenizer {

	public interface MetadataTagsCallback {
		void searchTag(String filter);

		void searchHashtag(String filter);
	}

	private final MetadataTagsCallback mCallback;
	private final int mColor;

	public MetadataTagsTokenizer(MetadataTagsCallback callback, int color) {
		mCallback = callback;
		mColor = color;
	}

	@Override
	public int findTokenStart(CharSequence text, int cursor) {
		int i = cursor;
		// Walks back from the cursor over characters that are not white space until it finds '@'
		// or '#' or a space. With no trigger character, the cursor itself is returned, which means
		// no token.
		while (i > 0 && !Character.isWhitespace(text.charAt(i - 1))) {
			char c = text.charAt(i - 1);
			if (c == '@' || c == '#') {
				if (i > 1 && !Character.isWhitespace(text.charAt(i - 2))) {
					return cursor;
				}
				// For example, in "hi @jo" with the cursor at 6, the '@' is at 3, the filter is
				// "jo", searchTag("jo") runs and 4 is returned.
				String filter = text.subSequence(i, cursor).toString();
				if (c == '@') {
					mCallback.searchTag(filter);
				} else {
					mCallback.searchHashtag(filter);
				}
				return i;
			}
			i--;
		}
		return cursor;
	}

	@Override
	public int findTokenEnd(CharSequence text, int cursor) {
		int i = cursor;
		// The token ends at the first white space or at the end of the text.
		while (i < text.length() && !Character.isWhitespace(text.charAt(i))) {
			i++;
		}
		return i;
	}

	@Override
	public CharSequence terminateToken(CharSequence text) {
		SpannableString coloured = new SpannableString(text);
		// The whole completed text is coloured, and no separator is added after it.
		coloured.setSpan(new ForegroundColorSpan(mColor), 0, coloured.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return coloured;
	}
}

/*
 * buildSections walks the whole cursor whenever the cursor, the group column or the header mode
 * changes. It records each header in mSections, keyed by list position, and every position-based
 * override translates positions through that map.
 */
package me.welretor.views;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;

import me.welretor.R;

/**
 * CursorAdapter that puts a header row (headerLayout, text in list_section_separator_text) before
 * each run of rows with the same group text: the first letter of the group column, or the whole
 * value with setIsFullHeaderText(true). A headerLayout of 0 or a negative group column means no
 * headers. List positions
 * count the headers; getItem maps them back to the cursor row.
 */
public abstract class CursorSectionAdapter extends CursorAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	private final int mHeaderLayout;
	private int mGroupColumn;
	/**
	 * Only stored and returned for callers; nothing in the adapter reads it.
	 */
	private boolean mIsFavorite;
	private boolean mIsFullHeaderText;
	/**
	 * Maps the list position of each header to its text; keys are added in rising order.
	 */
	private final SparseArray<String> mSections = new SparseArray<String>();

	public CursorSectionAdapter(Context context, Cursor cursor, int headerLayout, int groupColumn) {
		// Flags 0 register no content observer, so new data must come through swapCursor, which
		// rebuilds the sections.
		super(context, cursor, 0);
		mHeaderLayout = headerLayout;
		mGroupColumn = groupColumn;
		buildSections();
	}

	public void setFavorite(boolean isFavorite) {
		mIsFavorite = isFavorite;
	}

	public boolean isFavorite() {
		return mIsFavorite;
	}

	/**
	 * Rebuilds the sections but does not notify the list, so the caller must call
	 * notifyDataSetChanged.
	 */
	public void setGroupByColumn(int groupColumn) {
		mGroupColumn = groupColumn;
		buildSections();
	}

	public void setIsFullHeaderText(boolean isFullHeaderText) {
		mIsFullHeaderText = isFullHeaderText;
		buildSections();
	}

	@Override
	public Cursor swapCursor(Cursor newCursor) {
		Cursor old = super.swapCursor(newCursor);
		buildSections();
		return old;
	}

	private void buildSections() {
		mSections.clear();
		Cursor cursor = getCursor();
		// With no headers, mSections stays empty and list positions equal cursor positions.
		if (mHeaderLayout == 0 || mGroupColumn < 0 || cursor == null || cursor.isClosed() || !cursor.moveToFirst()) {
			return;
		}
		String last = null;
		do {
			// A null value becomes "", so rows without a value share an empty header.
			String text = StringUtils.defaultString(cursor.getString(mGroupColumn)).trim();
			if (!mIsFullHeaderText && text.length() > 1) {
				text = text.substring(0, 1);
			}
			// Upper-casing in the default locale puts "apple" and "Avocado" under the same header
			// "A".
			text = text.toUpperCase(Locale.getDefault());
			if (last == null || !last.equals(text)) {
				// The key adds the headers placed so far. For rows Adam, Alice and Bob: header A
				// at 0, Adam 1, Alice 2, then header B at cursor position 2 + 1 = 3, and Bob 4.
				mSections.put(cursor.getPosition() + mSections.size(), text);
				last = text;
			}
		} while (cursor.moveToNext());
	}

	private int toCursorPosition(int position) {
		int headers = 0;
		// Counts the headers before the position; in the example above, position 4 has headers 0
		// and 3 before it, so it maps to cursor row 2, Bob.
		for (int i = 0; i < mSections.size() && mSections.keyAt(i) < position; i++) {
			headers++;
		}
		return position - headers;
	}

	private boolean isHeader(int position) {
		return mSections.indexOfKey(position) >= 0;
	}

	@Override
	public int getCount() {
		return super.getCount() + mSections.size();
	}

	@Override
	public int getViewTypeCount() {
		// Two view types make ListView pass header convertViews only to header positions, so
		// getView can reuse them as they are.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isHeader(position) ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be clicked or selected.
		return !isHeader(position);
	}

	@Override
	public Object getItem(int position) {
		return isHeader(position) ? null : super.getItem(toCursorPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return isHeader(position) ? -1 : super.getItemId(toCursorPosition(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isHeader(position)) {
			View view = convertView != null ? convertView
					: LayoutInflater.from(parent.getContext()).inflate(mHeaderLayout, parent, false);
			((TextView) view.findViewById(R.id.list_section_separator_text)).setText(mSections.get(position));
			return view;
		}
		// super.getView moves the cursor to the translated row and binds it through newView and
		// bindView.
		return super.getView(toCursorPosition(position), convertView, parent);
	}
}

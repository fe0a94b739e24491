/*
 * A poll option row that the poll screen switches between choosing and results. setSelectMode
 * makes the row clickable and hides the results row, or shows results starting at 0%.
 * setAnswerSelected marks the choice in the primary color, and setPercent sizes the bar. The
 * option id is carried for the caller to read back.
 */
package me.welretor.ui.poll;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

/**
 * One option of a poll: picked with a tap in select mode, a bar and percentage in results mode.
 */
public class PollAnswerItemView extends LinearLayout {

	private TextView mName;
	private TextView mPercentText;
	private ImageView mSelectedMark;
	private View mResultsRow;
	private View mBar;
	private View mBarRest;
	private String mOptionId;
	private int mPrimaryColor;

	public PollAnswerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		inflate(context, R.layout.poll_answer_item, this);
		mName = (TextView) findViewById(R.id.poll_answer_item_name);
		mPercentText = (TextView) findViewById(R.id.poll_answer_item_percent);
		mSelectedMark = (ImageView) findViewById(R.id.poll_answer_item_selected);
		mResultsRow = findViewById(R.id.poll_answer_item_results);
		mBar = findViewById(R.id.poll_answer_item_bar);
		mBarRest = findViewById(R.id.poll_answer_item_bar_rest);
		mPrimaryColor = UIUtils.getPrimaryColor(context);
		// The bar and the check mark take the primary color. The drawable is mutated so the tint
		// does not change other users of it.
		mBar.setBackgroundColor(mPrimaryColor);
		mSelectedMark.setImageDrawable(UIUtils.colorImageDrawablesAndMutate(R.drawable.session_added, context, mPrimaryColor));
		// A new row starts unselected, with the mark invisible and the name in normal text.
		setAnswerSelected(false);
	}

	public void setSelectMode(boolean selectMode) {
		// Clicks are only taken in select mode.
		setClickable(selectMode);
		mResultsRow.setVisibility(selectMode ? View.GONE : View.VISIBLE);
		if (!selectMode) {
			// Entering results mode resets the bar to 0% until the caller sets the real value.
			setPercent(0);
		}
	}

	public void setAnswerSelected(boolean selected) {
		// INVISIBLE rather than GONE keeps the mark's space, so the name does not shift when
		// selected.
		mSelectedMark.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		mName.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
		mName.setTextColor(selected ? mPrimaryColor : getResources().getColor(R.color.text_color));
	}

	public void setName(String name) {
		mName.setText(name);
	}

	public void setOptionId(String optionId) {
		mOptionId = optionId;
	}

	public String getOptionId() {
		return mOptionId;
	}

	/**
	 * The percent is expected in 0..100. Both views' layout params are cast to LinearLayout's, so
	 * their parent must be a LinearLayout.
	 */
	public void setPercent(int percent) {
		mPercentText.setText(getResources().getString(R.string.x_percent, percent));
		((LayoutParams) mBar.getLayoutParams()).weight = percent;
		((LayoutParams) mBarRest.getLayoutParams()).weight = 100 - percent;
		// Changing a weight alone does not relayout, so a layout pass is requested to apply it.
		mBar.requestLayout();
	}
}

/*
 * Shows the surveys for one item as rows in a card. The card starts hidden. onActivityCreated
 * starts a cursor loader only for a non-blank item id. Each time onLoadFinished runs, it rebuilds
 * all rows from the cursor and shows the card, or keeps it hidden when there are no rows.
 */
package me.welretor.ui.cards;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.db.tables.SurveyTable;
import me.welretor.ui.StartSurveyFragmentActivity;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Card with the surveys offered on one item ("ARGS" = item id): a finished survey shows as
 * completed, the others open StartSurveyFragmentActivity. Hidden while there are none.
 */
public class SurveyCardFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Loader id for this fragment's loader manager. It must differ from other loaders on the same
	 * manager.
	 */
	private static final int SURVEY_LOADER_ID = 103;

	private String mItemId;
	private View mCard;
	private LinearLayout mSurveysContainer;

	public static Fragment createInstance(String itemId) {
		SurveyCardFragment fragment = new SurveyCardFragment();
		Bundle args = new Bundle();
		args.putString("ARGS", itemId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mItemId = getArguments().getString("ARGS");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mCard = inflater.inflate(R.layout.survey_card, container, false);
		UIUtils.setBaseCardViewAttributes(mCard, getActivity());
		mSurveysContainer = (LinearLayout) mCard.findViewById(R.id.survey_card_list);
		// The card stays hidden until a load returns at least one survey, so an empty card never
		// flashes on screen.
		mCard.setVisibility(View.GONE);
		return mCard;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With a blank item id no loader starts, so the card simply stays hidden.
		if (StringUtils.isNotBlank(mItemId)) {
			getLoaderManager().initLoader(SURVEY_LOADER_ID, null, this);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Rows come in survey display order. The projection's column order fixes the SurveyQuery
		// indices.
		return new CursorLoader(getActivity(), SurveyTable.buildSurveysForItemUri(mItemId), SurveyQuery.PROJECTION, null, null,
				"surveys.survey_display_order");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Old rows are removed first, so a reload replaces the rows instead of adding a second
		// copy.
		mSurveysContainer.removeAllViews();
		if (cursor == null || !cursor.moveToFirst()) {
			mCard.setVisibility(View.GONE);
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		int primaryColor = UIUtils.getPrimaryColor(getActivity());
		// A do-while loop is used because moveToFirst above has already placed the cursor on the
		// first row.
		do {
			// The id is copied into a final local for each row, so every row's click opens its own
			// survey and not the last one read.
			final String surveyId = cursor.getString(SurveyQuery.SURVEY_ID);
			View row = inflater.inflate(R.layout.survey_card_item, mSurveysContainer, false);
			((TextView) row.findViewById(R.id.survey_card_item_name)).setText(cursor.getString(SurveyQuery.NAME));
			TextView description = (TextView) row.findViewById(R.id.survey_card_item_description);
			description.setText(cursor.getString(SurveyQuery.DESCRIPTION));
			description.setVisibility(StringUtils.isBlank(cursor.getString(SurveyQuery.DESCRIPTION)) ? View.GONE : View.VISIBLE);
			TextView action = (TextView) row.findViewById(R.id.survey_card_item_action);
			// A completed survey gets the completed label and no click handler. Any other value
			// offers the survey in the primary colour.
			if (cursor.getInt(SurveyQuery.COMPLETE) == 1) {
				action.setText(R.string.survey_completed);
			} else {
				action.setText(R.string.take_survey);
				action.setTextColor(primaryColor);
				action.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(StartSurveyFragmentActivity.createIntent(getActivity(), surveyId, mItemId, null));
					}
				});
			}
			// The divider is attached before its row, so every row is preceded by one. For
			// example, two surveys give divider, row, divider, row.
			inflater.inflate(R.layout.card_divider, mSurveysContainer);
			mSurveysContainer.addView(row);
		} while (cursor.moveToNext());
		// Reached only after at least one row was added.
		mCard.setVisibility(View.VISIBLE);
	}

	/**
	 * Rows are left in place on reset. The next onLoadFinished clears them.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	private interface SurveyQuery {
		String[] PROJECTION = { "surveys.survey_id", "surveys.survey_name", "surveys.survey_description", "survey_reference.complete" };
		int SURVEY_ID = 0;
		int NAME = 1;
		int DESCRIPTION = 2;
		int COMPLETE = 3;
	}
}

/*
 * onCreate starts two loaders. One fills the title and description from the survey row. The other
 * reads the questions in display order and builds one Question per row, each adding its own view
 * to mQuestionsContainer. Submit stays disabled until questions exist. submit gathers answers in
 * question order and stops at the first unanswered required question. Otherwise, inside an
 * ApiCaller, it sends each answer, records it in StateManager and flags the survey row as done.
 * The callback then closes the screen.
 */
package me.welretor.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.ApiCaller;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.ServerApi;
import me.welretor.api.model.PollOption;
import me.welretor.api.services.ResponseException;
import me.welretor.db.tables.SurveyQuestionsTable;
import me.welretor.db.tables.SurveyTable;
import me.welretor.image.Utils;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.ColoredButton;

import org.apache.commons.lang.StringUtils;

/**
 * Takes one survey: a question with options is answered by picking one, a question without by
 * free text. Submit sends every answer, then marks the survey started and complete.
 */
public class StartSurveyFragmentActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final String SURVEY_ID = "survey_id";
	private static final String ITEM_ID = "item_id";
	private static final String ACTIVITY_ID = "activity_id";
	/**
	 * onCreateLoader treats every id other than SURVEY_LOADER_ID as the questions loader.
	 */
	private static final int SURVEY_LOADER_ID = 1;
	private static final int QUESTIONS_LOADER_ID = 2;

	private String mSurveyId;
	private String mItemId;
	private String mActivityId;
	private TextView mDescription;
	private LinearLayout mQuestionsContainer;
	private ColoredButton mSubmitButton;
	/**
	 * Filled once, from the first questions delivery; each Question's views hold the user's
	 * current answer.
	 */
	private final List<Question> mQuestions = new ArrayList<Question>();

	public static Intent createIntent(Context context, String surveyId, String itemId, String activityId) {
		Intent intent = new Intent(context, StartSurveyFragmentActivity.class);
		intent.putExtra(SURVEY_ID, surveyId);
		intent.putExtra(ITEM_ID, itemId);
		intent.putExtra(ACTIVITY_ID, activityId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_survey);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mSurveyId = getIntent().getStringExtra(SURVEY_ID);
		mItemId = getIntent().getStringExtra(ITEM_ID);
		mActivityId = getIntent().getStringExtra(ACTIVITY_ID);
		mDescription = (TextView) findViewById(R.id.start_survey_description);
		mQuestionsContainer = (LinearLayout) findViewById(R.id.start_survey_questions);
		mSubmitButton = (ColoredButton) findViewById(R.id.start_survey_submit);
		mSubmitButton.setData(getString(R.string.submit), UIUtils.getPrimaryColor(this), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		// Enabled only once the questions loader has produced at least one question.
		mSubmitButton.setEnabled(false);
		getSupportLoaderManager().initLoader(SURVEY_LOADER_ID, null, this);
		getSupportLoaderManager().initLoader(QUESTIONS_LOADER_ID, null, this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if (id == SURVEY_LOADER_ID) {
			return new CursorLoader(this, SurveyTable.CONTENT_URI.buildUpon().appendPath(mSurveyId).build(),
					new String[] { "surveys.survey_name", "surveys.survey_description" }, null, null, null);
		}
		// The column order must match the indexes Question reads: 0 id, 1 text, 2 options JSON, 3
		// required flag.
		return new CursorLoader(this, SurveyQuestionsTable.CONTENT_URI.buildUpon().appendPath("survey").appendPath(mSurveyId).build(),
				new String[] { "question_id", "question_text", "question_options", "question_required" }, null, null, "question_display_order");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == SURVEY_LOADER_ID) {
			if (cursor != null && cursor.moveToFirst()) {
				setTitle(cursor.getString(0));
				mDescription.setText(cursor.getString(1));
				// A null or blank description hides the view instead of leaving an empty gap.
				mDescription.setVisibility(StringUtils.isBlank(cursor.getString(1)) ? View.GONE : View.VISIBLE);
			}
		} else if (mQuestions.isEmpty()) {
			// With no question rows, the user sees a short message and the screen closes.
			if (cursor == null || !cursor.moveToFirst()) {
				Toast.makeText(this, R.string.survey_not_available, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			do {
				mQuestions.add(new Question(cursor));
			} while (cursor.moveToNext());
			mSubmitButton.setEnabled(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	private void submit() {
		// LinkedHashMap keeps display order, so answers are sent in the order shown. Unanswered
		// optional questions are left out.
		final Map<Question, String> answers = new LinkedHashMap<Question, String>();
		for (Question question : mQuestions) {
			String answer = question.getAnswer();
			if (answer != null) {
				answers.put(question, answer);
			} else if (question.mRequired) {
				Toast.makeText(this, R.string.survey_answer_required, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		new ApiCaller<Void>(this, "survey", R.string.sending_your_answers, R.string.thanks_for_taking_the_survey) {
			@Override
			protected Void callApi(Object... params) throws ResponseException {
				for (Map.Entry<Question, String> answer : answers.entrySet()) {
					Question question = answer.getKey();
					// No options means free text. Otherwise the chosen option id is sent as a
					// one-element list.
					if (question.mOptions.isEmpty()) {
						ServerApi.answerFreeFormQuestion(mSurveyId, question.mId, answer.getValue(), mItemId, mActivityId);
					} else {
						ServerApi.answerMultipleChoiceQuestion(mSurveyId, question.mId, Collections.singletonList(answer.getValue()), mItemId, mActivityId);
					}
					// Each answer is recorded right after its own call returns. If a later call
					// throws, the earlier answers are already sent and recorded, and the survey is
					// not flagged done.
					StateManager.storeSurveyQuestionAnswered(question.mId, answer.getValue());
				}
				// Reached only after every answer has been sent without an exception.
				markSurveyDone();
				return null;
			}

			@Override
			protected void onCallback(Void response, Object... args) {
				super.onCallback(response, args);
				finish();
			}
		}.doCall();
	}

	private void markSurveyDone() {
		ContentValues values = new ContentValues();
		// Both flags go to 1 in one update of the rows matching this survey id. Observers of
		// CONTENT_URI are then notified so survey lists reload.
		values.put("started", 1);
		values.put("complete", 1);
		getContentResolver().update(SurveyTable.REFERENCE_URI, values, "survey_id = ?", new String[] { mSurveyId });
		getContentResolver().notifyChange(SurveyTable.CONTENT_URI, null);
	}

	/**
	 * One question's row: option buttons, or a text field when the question has no options.
	 */
	private class Question {
		private final String mId;
		private final boolean mRequired;
		private final List<PollOption> mOptions;
		private final RadioGroup mOptionsGroup;
		private final EditText mFreeText;

		Question(Cursor cursor) {
			mId = cursor.getString(0);
			// Required only when the column holds exactly 1; any other value means optional.
			mRequired = cursor.getInt(3) == 1;
			// A blank options column means no options, and a parse that yields null also becomes
			// an empty list, so mOptions is never null.
			List<PollOption> options = StringUtils.isBlank(cursor.getString(2)) ? null
					: Utils.createGsonParser().<List<PollOption>>fromJson(cursor.getString(2), new TypeToken<List<PollOption>>() {}.getType());
			mOptions = options == null ? new ArrayList<PollOption>() : options;
			View view = LayoutInflater.from(StartSurveyFragmentActivity.this).inflate(R.layout.survey_question, mQuestionsContainer, false);
			String text = cursor.getString(1);
			((TextView) view.findViewById(R.id.survey_question_text)).setText(mRequired ? text + " *" : text);
			mOptionsGroup = (RadioGroup) view.findViewById(R.id.survey_question_options);
			mFreeText = (EditText) view.findViewById(R.id.survey_question_free_text);
			for (PollOption option : mOptions) {
				RadioButton button = new RadioButton(StartSurveyFragmentActivity.this);
				button.setText(option.getName());
				// The option id is kept as the button's tag; getAnswer returns it as the answer.
				button.setTag(option.getId());
				mOptionsGroup.addView(button);
			}
			mOptionsGroup.setVisibility(mOptions.isEmpty() ? View.GONE : View.VISIBLE);
			mFreeText.setVisibility(mOptions.isEmpty() ? View.VISIBLE : View.GONE);
			// The view is added as the Question is built, so construction order is on-screen
			// order.
			mQuestionsContainer.addView(view);
		}

		/**
		 * The chosen option's id or the typed text; null when not answered.
		 */
		String getAnswer() {
			if (mOptions.isEmpty()) {
				return StringUtils.trimToNull(mFreeText.getText().toString());
			}
			// With nothing checked the id is -1 (View.NO_ID), findViewById returns null, and so
			// does the method.
			View checked = mOptionsGroup.findViewById(mOptionsGroup.getCheckedRadioButtonId());
			return checked == null ? null : (String) checked.getTag();
		}
	}
}

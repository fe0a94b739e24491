/*
 * Content URI for survey questions, plus a URI that asks the provider to update survey completion
 * from a set of answered question ids.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.provider.DDProvider;

/**
 * URIs of the survey questions table ("survey_questions").
 */
public class SurveyQuestionsTable {

	public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("survey_questions").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.survey_questions";

	/**
	 * Marks the surveys started/complete from the ids of the answered questions.
	 */
	public static Uri buildUpdateCompletedSurveyIdsForQuestionReponsesUri(String questionIds) {
		// The ids go in unchanged as the single QuestionIds query value; their format is left to
		// the caller.
		return CONTENT_URI.buildUpon().appendPath("update_completed_surveys").appendQueryParameter("QuestionIds", questionIds).build();
	}
}

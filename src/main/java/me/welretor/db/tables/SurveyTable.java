/*
 * Builds URIs for surveys and for their item links, which sit under two separate sibling paths of
 * the provider's base URI: surveys and survey_reference. Item lookups go under surveys/item, and
 * per-survey link deletes go under survey_reference/survey_id.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.provider.DDProvider;

/**
 * URIs of the surveys table ("surveys") and of its links to items ("survey_reference").
 */
public class SurveyTable {

	public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("surveys").build();
	/**
	 * A sibling of CONTENT_URI, not a sub-path of it, so URIs under surveys never reach the links.
	 */
	public static final Uri REFERENCE_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("survey_reference").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.surveys";

	/**
	 * The surveys offered on an item (with their survey_reference columns).
	 */
	public static Uri buildSurveysForItemUri(String itemId) {
		return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();
	}

	/**
	 * Deletes the global (item-less) links of a survey.
	 */
	public static Uri buildGlobalReferenceUri(String surveyId) {
		return REFERENCE_URI.buildUpon().appendPath("survey_id").appendPath(surveyId).build();
	}
}

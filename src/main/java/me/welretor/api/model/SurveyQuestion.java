/*
 * Survey question model that converts itself into a question table row.
 */
package me.welretor.api.model;

import android.content.ContentValues;

import java.util.List;

import me.welretor.api.model.v2.BaseModel;
import me.welretor.image.Utils;

/**
 * A question of a survey: answered by choosing options or, without options, by free text.
 */
public class SurveyQuestion extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String surveyId;
	private String text;
	private String type;
	private List<PollOption> options;
	private int displayOrder;
	private boolean required;

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("question_id", getId());
		cv.put("survey_id", surveyId);
		cv.put("question_text", text);
		cv.put("question_type", type);
		// Options are stored as a JSON array of PollOption. Without options the column is null
		// rather than an encoded empty value, which is how a free-text question is kept.
		cv.put("question_options", options == null ? null : Utils.createGsonParser().toJson(options));
		cv.put("question_display_order", displayOrder);
		// The required flag is stored as 1 or 0.
		cv.put("question_required", required ? 1 : 0);
		return cv;
	}
}

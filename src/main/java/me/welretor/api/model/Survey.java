/*
 * Survey model that converts itself into a survey table row.
 */
package me.welretor.api.model;

import android.content.ContentValues;

import java.util.List;

import me.welretor.api.model.v2.BaseModel;
import me.welretor.image.Utils;

/**
 * A survey, global or offered on some items (itemIds).
 */
public class Survey extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String name;
	private String description;
	private int displayOrder;
	private List<String> itemIds;
	private List<SurveyQuestion> questions;

	public List<String> getItemIds() {
		return itemIds;
	}

	public List<SurveyQuestion> getQuestions() {
		return questions;
	}

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("survey_id", getId());
		cv.put("survey_name", name);
		cv.put("survey_description", description);
		cv.put("survey_display_order", displayOrder);
		// The whole survey, including its item ids and questions, is kept as JSON next to the
		// plain columns. The JSON is built with a new Gson from Utils on each call.
		cv.put("survey_json", Utils.createGsonParser().toJson(this));
		return cv;
	}
}

package me.welretor.api.model.v2.requests;

import java.util.List;

/**
 * An answer to a survey question as the server confirms it: the chosen options, or free text.
 */
public class SurveyQuestionRequest {
	private String itemId;
	private List<String> optionIds;
	private String text;
}

/*
 * Holds one question id over the BaseModel fields, read through getQuestionId.
 */
package me.welretor.api.model.v2;

public class SurveyQuestionResponse extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String questionId;

	public String getQuestionId() {
		return questionId;
	}
}

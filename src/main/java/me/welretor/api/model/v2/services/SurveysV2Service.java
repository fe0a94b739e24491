/*
 * Posts one answer to a survey question, either chosen options or free text. Each public overload
 * builds the JSON body and passes it to answer. answer adds the optional item id, builds the URL
 * with the activity id and parses the server's single confirmed answer.
 */
package me.welretor.api.model.v2.services;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.base.Response;
import me.welretor.api.model.v2.requests.SurveyQuestionRequest;
import me.welretor.api.services.ResponseException;

/**
 * Answers to survey questions, optionally about an item.
 */
public class SurveysV2Service extends BaseService {

	private static final String RESPONSES_URL = "surveys/%s/questions/%s/responses";

	/**
	 * Delegates with a null item id, so the body carries no ItemId key.
	 */
	public SurveyQuestionRequest answerMultipleChoiceQuestion(String surveyId, String questionId, List<String> optionIds, String activityId) throws ResponseException {
		return answerMultipleChoiceQuestion(surveyId, questionId, optionIds, null, activityId);
	}

	/**
	 * An empty option list still posts "OptionIds": []. A null list throws NullPointerException in
	 * the loop before any request is made.
	 */
	public SurveyQuestionRequest answerMultipleChoiceQuestion(String surveyId, String questionId, List<String> optionIds, String itemId, String activityId) throws ResponseException {
		JsonObject answer = new JsonObject();
		JsonArray options = new JsonArray();
		for (String optionId : optionIds) {
			options.add(optionId);
		}
		answer.add("OptionIds", options);
		return answer(surveyId, questionId, answer, itemId, activityId);
	}

	/**
	 * Delegates with a null item id, so no ItemId key is sent.
	 */
	public SurveyQuestionRequest answerFreeFormQuestion(String surveyId, String questionId, String text, String activityId) throws ResponseException {
		return answerFreeFormQuestion(surveyId, questionId, text, null, activityId);
	}

	public SurveyQuestionRequest answerFreeFormQuestion(String surveyId, String questionId, String text, String itemId, String activityId) throws ResponseException {
		JsonObject answer = new JsonObject();
		answer.addProperty("Text", text);
		return answer(surveyId, questionId, answer, itemId, activityId);
	}

	private SurveyQuestionRequest answer(String surveyId, String questionId, JsonObject answer, String itemId, String activityId) throws ResponseException {
		// ItemId is added after the answer fields, and JsonObject keeps insertion order. Options
		// "a" and "b" with item "i9" give {"OptionIds":["a","b"],"ItemId":"i9"}.
		if (itemId != null) {
			answer.addProperty("ItemId", itemId);
		}
		// Survey "s1" and question "q2" give "surveys/s1/questions/q2/responses", and then the
		// activity id is appended.
		String url = appendActivityId(createApiV2Url(RESPONSES_URL, surveyId, questionId), activityId);
		// The reply is typed as a list of answers, and createFirstParser reduces it to a single
		// SurveyQuestionRequest.
		Response<SurveyQuestionRequest> response = doPost(createFirstParser(new TypeToken<Response<List<SurveyQuestionRequest>>>() {}.getType()),
				url, answer.toString(), "Application/JSON");
		return response.getValue();
	}
}

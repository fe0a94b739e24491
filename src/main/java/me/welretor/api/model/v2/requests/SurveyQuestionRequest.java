package me.welretor.api.model.v2.requests;

/**
 * An answer to a survey question as the server confirms it: the chosen options, or free text.
 */
public class SurveyQuestionRequest {
}

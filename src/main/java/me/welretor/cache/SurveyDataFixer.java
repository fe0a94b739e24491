/*
 * Applies a user dump's survey question responses to local state. It collects the question id of
 * each response, then either sends them to the survey questions content URI as one comma-separated
 * list or marks each one as answered in StateManager.
 */
package me.welretor.cache;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.welretor.StateManager;
import me.welretor.api.model.v2.SurveyQuestionResponse;
import me.welretor.api.model.v2.UserDump;
import me.welretor.db.tables.SurveyQuestionsTable;

import org.apache.commons.lang.StringUtils;

public class SurveyDataFixer {
    private UserDump mUserDump;
    private UserContextCache mUserContextCache;

    public SurveyDataFixer(UserDump userDump) {
        this.mUserContextCache = UserContextCacheImpl.getInstance();
        this.mUserDump = userDump;
    }

    /**
     * Sends all ids in one update call. Values, selection and arguments are null, so the URI
     * itself carries the request.
     */
    public void updateCompletedAndStartedSurveys(Context mContext) {
        List<String> questionResponseIds = getAnsweredQuestionId();

        mContext.getContentResolver().update(
                SurveyQuestionsTable.buildUpdateCompletedSurveyIdsForQuestionReponsesUri(StringUtils.join(questionResponseIds, ",")),
                null, null, null);
    }

    public void markUserQuestionResponsesAsAnswered() {
        List<String> questionResponseIds  = getAnsweredQuestionId();
        for (String s: questionResponseIds) {
            // A duplicate question id is stored again, once per response.
            StateManager.storeSurveyQuestionAnswered(s, null);
        }
    }

    /**
     * Returns ids in response order, one per response with duplicates kept; the dump's response
     * list must be non-null.
     */
    protected List<String> getAnsweredQuestionId() {
        List<SurveyQuestionResponse> surveyQuestionResponses = mUserDump.getSurveyQuestionResponses();
        List<String> questionResponseIds = new ArrayList<String>();

        for (SurveyQuestionResponse surveyQuestionResponse: surveyQuestionResponses) {
            questionResponseIds.add(surveyQuestionResponse.getQuestionId());
        }

        return questionResponseIds;
    }
}

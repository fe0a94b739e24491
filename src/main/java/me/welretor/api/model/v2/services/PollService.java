/*
 * Declares the poll operations the service layer offers: posting a chosen option for a poll,
 * listing the polls attached to an item, and fetching one poll by id. Each call can fail with
 * ResponseException.
 */
package me.welretor.api.model.v2.services;

import java.util.List;

import me.welretor.api.impl.base.IBaseService;
import me.welretor.api.impl.base.Response;
import me.welretor.api.model.v2.Poll;
import me.welretor.api.model.v2.SinglePollResponse;
import me.welretor.api.services.ResponseException;

public interface PollService extends IBaseService {
    Response<SinglePollResponse> answerPoll(String optionId, String pollId) throws ResponseException;

    List<Poll> getPollsForItem(String itemId) throws ResponseException;

    Poll getPollByPollId(String pollId) throws ResponseException;
}

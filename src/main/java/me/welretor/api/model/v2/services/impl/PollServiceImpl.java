/*
 * Client for the version 2 poll endpoints: answering a poll, listing the polls of an item and
 * reading one poll. Each method formats a path with createApiV2Url and calls the inherited doGet
 * or doPost with a parser. The poll and answer parsers read the body as a list-wrapped Response
 * typed as a single object.
 */
package me.welretor.api.model.v2.services.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.List;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.base.Response;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.v2.Poll;
import me.welretor.api.model.v2.SinglePollResponse;
import me.welretor.api.model.v2.services.PollService;
import me.welretor.api.services.ResponseException;

public class PollServiceImpl extends BaseService implements PollService {

	private static final String BASE_POLL_URL = "polls/";
	private static final String POLL_BY_ITEM_ID_URL = "items/%s/polls";
	private static final String POLL_RESPONSES_URL = "polls/%s/responses";
	public static final String POLL_BY_ID = "polls/%s";

	@Override
	public Response<SinglePollResponse> answerPoll(String optionId, String pollId) throws ResponseException {
		String url = createApiV2Url(POLL_RESPONSES_URL, pollId);
		ResponseOptions responseOptions = new ResponseOptions();
		try {
			// The option id arrives as text but the body needs an int. Any parse failure becomes a
			// ResponseException before a request is sent, including null, "abc" or "1.5", while
			// "12" becomes 12.
			responseOptions.setOptionId(Integer.parseInt(optionId));
		} catch (Exception e) {
			throw new ResponseException("Invalid option id specified");
		}
		Gson serializer = createPostGson();
		// Serializes the private int field of ResponseOptions, so the body carries the option id
		// as a JSON number.
		String data = serializer.toJson(responseOptions);
		Response<SinglePollResponse> response = doPost(createSingleResponseParser(), url, data, "Application/JSON");
		return response;
	}

	@Override
	public List<Poll> getPollsForItem(String itemId) throws ResponseException {
		// Uses the inherited generic createParser with a captured list type, so the whole list of
		// polls is returned rather than one element.
		Response<List<Poll>> response = doGet(createParser(new TypeToken<Response<List<Poll>>>() {}.getType()), createApiV2Url(POLL_BY_ITEM_ID_URL, itemId));
		return response.getValue();
	}

	@Override
	public Poll getPollByPollId(String pollId) throws ResponseException {
		String url = createApiV2Url(POLL_BY_ID, pollId);
		BaseJsonParser<Poll> parser = createPollParser();
		Response<Poll> response = doGet(parser, url, POLL_BY_ID);
		return response.getValue();
	}

	protected BaseJsonParser<Poll> createPollParser() {
		BaseJsonParser<Poll> parser = new BaseJsonParser<Poll>() {
			@Override
			public Response<Poll> parse(InputStream stream) throws ResponseException {
				Response<Poll> response = parseJSONFirstV2(stream, new TypeToken<Response<List<Poll>>>() {
				}.getType());
				return response;
			}
		};
		return parser;
	}

	protected BaseJsonParser<SinglePollResponse> createSingleResponseParser() {
		BaseJsonParser<SinglePollResponse> parser = new BaseJsonParser<SinglePollResponse>() {
			@Override
			public Response<SinglePollResponse> parse(InputStream stream) throws ResponseException {
				Response<SinglePollResponse> response = parseJSONFirstV2(stream,
						new TypeToken<Response<List<SinglePollResponse>>>() {
						}.getType());
				return response;
			}
		};
		return parser;
	}

	/**
	 * Holds only the JSON body for answerPoll; Gson reads and writes its field directly.
	 */
	private static class ResponseOptions {
		private int optionId;

		public int getOptionId() {
			return optionId;
		}

		public void setOptionId(int optionId) {
			this.optionId = optionId;
		}
	}

}

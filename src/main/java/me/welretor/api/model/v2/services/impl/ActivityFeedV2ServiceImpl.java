/*
 * Client for the version 2 activity feed endpoints: reading pages of activity groups (for
 * everyone, a hashtag, a user or an item), reading, creating, flagging and deleting a single
 * check-in, and adding or removing likes, comments and images. Each method formats a relative path
 * with createApiV2Url or createApplicationV2Url, sends it through the inherited doGet, doPost or
 * doDelete, and supplies a parser built by one of the factory methods below. The parser turns the
 * JSON body into a typed Response. Most methods then unwrap it with getValue. The list reads share
 * appendCountAndModifiedBefore, which fixes the page size and adds the optional cutoff date.
 */
package me.welretor.api.model.v2.services.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.base.Response;
import me.welretor.api.impl.base.SupplementalResponse;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.impl.json.parsers.BaseSupplementalJsonParser;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.CheckinComment;
import me.welretor.api.model.v2.Image;
import me.welretor.api.model.v2.LikeCheckIn;
import me.welretor.api.model.v2.requests.CheckinPost;
import me.welretor.api.model.v2.responses.ShowupSupplementResponse;
import me.welretor.api.model.v2.services.ActivityFeedV2Service;
import me.welretor.api.services.ResponseException;
import me.welretor.http.UploadProgressListener;
import me.welretor.util.ISO8601;

public class ActivityFeedV2ServiceImpl extends BaseService implements
		ActivityFeedV2Service {

	/**
	 * Path templates relative to the API base; each %s takes an activity, user, item or comment
	 * id, in the order the format arguments are passed.
	 */
	private static final String ACTIVITY_GROUPS_URL = "activitygroups/";
	private static final String ACTIVITIES_FOR_USER_URL = "users/%s/activitygroups";
	private static final String ACTIVITIES_FOR_ITEM_URL = "items/%s/activitygroups";
	private static final String ACTIVITY_BASE_URL = "activities/";
	private static final String ACTIVITY_COMMENT_URL = "activities/%s/comments";
	private final static String ACTIVITY_ITEM_URL = "activities/%s";
	private static final String ACTIVITY_LIKE_URL = "activities/%s/likes";
	private static final String ACTIVITY_IMAGE_URL = "activities/%s/images";
	private static final String ACTIVITY_COMMENT_DELETE_URL = "activities/%s/comments/%s";
	private static final String ACTIVITY_FLAG_URL = "activities/%s/flag";

	public ActivityFeedV2ServiceImpl() {
	}

	@Override
	public List<ActivityFeedGroup> getActivityGroups(Date modifiedBefore)
			throws ResponseException {
		// Pages through the global feed 20 groups at a time; pass the oldest date already shown to
		// fetch the next, older page.
		String url = createApplicationV2Url(ACTIVITY_GROUPS_URL);
		url = appendCountAndModifiedBefore(url, 20, modifiedBefore);
		BaseJsonParser<List<ActivityFeedGroup>> parser = createActivityFeedGroupParser();
		Response<List<ActivityFeedGroup>> response = doGet(parser, url);
		return response.getValue();
	}

	@Override
	public List<ActivityFeedGroup> getActivitiesForHashtag(String hashtag,
			Date modifiedBefore) throws ResponseException {
		String url = createApiV2Url(ACTIVITY_GROUPS_URL, hashtag);
		// The hashtag is URL-encoded before it is added, so characters such as '#' or spaces do
		// not break the query string.
		url = String.format(Locale.US, "%s&hashtag=%s", url, encode(hashtag));
		url = appendCountAndModifiedBefore(url, 20, modifiedBefore);
		BaseJsonParser<List<ActivityFeedGroup>> parser = createActivityFeedGroupParser();
		Response<List<ActivityFeedGroup>> response = doGet(parser, url);
		return response.getValue();
	}

	@Override
	public List<ActivityFeedGroup> getActivitiesForUser(String attendeeId,
			Date modifiedBefore) throws ResponseException {
		String url = createApiV2Url(ACTIVITIES_FOR_USER_URL, attendeeId);
		url = appendCountAndModifiedBefore(url, 20, modifiedBefore);
		BaseJsonParser<List<ActivityFeedGroup>> parser = createActivityFeedGroupParser();
		Response<List<ActivityFeedGroup>> response = doGet(parser, url);
		return response.getValue();
	}

	@Override
	public SupplementalResponse<List<ActivityFeedGroup>, ShowupSupplementResponse> getActivitiesForItem(
			String itemId, Date modifiedBefore) throws ResponseException {
		String url = createApiV2Url(ACTIVITIES_FOR_ITEM_URL, itemId);
		// Unlike the other list reads, this one keeps the whole SupplementalResponse, so callers
		// also get the ShowupSupplementResponse data sent alongside the groups.
		url = appendCountAndModifiedBefore(url, 20, modifiedBefore);
		BaseSupplementalJsonParser<List<ActivityFeedGroup>, ShowupSupplementResponse> parser = createActivityFeedForItemParser();
		// The cast relies on doGet handing back the object produced by the supplemental parser
		// passed in.
		SupplementalResponse<List<ActivityFeedGroup>, ShowupSupplementResponse> response = (SupplementalResponse<List<ActivityFeedGroup>, ShowupSupplementResponse>) doGet(
				parser, url);
		return response;
	}

	@Override
	public ActivityFeedItem getActivity(String checkinId)
			throws ResponseException {
		String url = createApiV2Url(ACTIVITY_ITEM_URL, checkinId);
		BaseJsonParser<ActivityFeedItem> parser = createActivityFeedItemParser();
		Response<ActivityFeedItem> response = doGet(parser, url);
		return response.getValue();
	}

	@Override
	public Image uploadImage(String checkinId, byte[] image,
			UploadProgressListener progressListener) throws ResponseException {
		// The image bytes are posted as the raw request body with an image/jpeg content type; the
		// listener is passed to doPost to report upload progress.
		String url = createApiV2Url(ACTIVITY_IMAGE_URL, checkinId);
		BaseJsonParser<Image> parser = createImageParser();
		Response<Image> response = doPost(parser, url, image, progressListener,
				"image/jpeg");
		return response.getValue();
	}

	@Override
	public LikeCheckIn createLike(String activityId) throws ResponseException {
		String url = createApiV2Url(ACTIVITY_LIKE_URL, activityId);
		BaseJsonParser<LikeCheckIn> parser = createLikeParser();
		// A like carries no fields, so an empty JSON object is posted; the server's reply is
		// parsed into the created like.
		Response<LikeCheckIn> response = doPost(parser, url, "{}",
				"Application/JSON");
		return response.getValue();
	}

	@Override
	public void deleteLike(String activityId) throws ResponseException {
		// Removing a like uses the same path as creating it, with DELETE instead of POST; the
		// parsed body is discarded.
		String url = createApiV2Url(ACTIVITY_LIKE_URL, activityId);
		BaseJsonParser<Void> parser = createDeleteLikeParser();
		doDelete(parser, url);
	}

	@Override
	public CheckinComment createComment(String activityId,
			CheckinComment comment) throws ResponseException {
		String url = createApiV2Url(ACTIVITY_COMMENT_URL, activityId);
		// The comment is serialized with the v2 serializer, so field naming matches what the v2
		// parsers read back.
		Gson gson = getV2JsonSerializer();
		String data = gson.toJson(comment);
		BaseJsonParser<CheckinComment> parser = createCommentParser();
		Response<CheckinComment> response = doPost(parser, url, data,
				"Application/JSON");
		return response.getValue();
	}

	@Override
	public void deleteComment(String activityId, String commentId)
			throws ResponseException {
		String url = createApiV2Url(ACTIVITY_COMMENT_DELETE_URL, activityId,
				commentId);
		BaseJsonParser<Void> parser = createDeleteCommentParser();
		doDelete(parser, url);
	}

	@Override
	public ActivityFeedItem deleteCheckin(String activityId)
			throws ResponseException {
		// DELETE on the same path that getActivity reads; the response body is parsed as the
		// affected item and returned.
		String url = createApiV2Url(ACTIVITY_ITEM_URL, activityId);
		BaseJsonParser<ActivityFeedItem> parser = createActivityFeedItemParser();
		Response<ActivityFeedItem> response = doDelete(parser, url);
		return response.getValue();
	}

	@Override
	public boolean flagCheckin(String activityId) throws ResponseException {
		String url = createApiV2Url(ACTIVITY_FLAG_URL, activityId);
		BaseJsonParser<ActivityFeedItem> parser = createFlagParser();
		Response<Boolean> response = doPost(parser, url, "{}",
				"Application/JSON");
		return response.getValue();
	}

	@Override
	public Response<ActivityFeedItem> createCheckin(CheckinPost checkinPost)
			throws ResponseException {
		// Returns the full Response rather than only its value, so the caller can inspect more
		// than the created item.
		String url = createApiV2Url(ACTIVITY_BASE_URL);
		Gson gson = getV2JsonSerializer();
		String data = gson.toJson(checkinPost);
		BaseJsonParser<ActivityFeedItem> parser = createActivityFeedItemParser();
		Response<ActivityFeedItem> response = doPost(parser, url, data,
				"Application/JSON");
		return response;
	}

	public BaseJsonParser<List<ActivityFeedGroup>> createActivityFeedGroupParser() {
		// An anonymous subclass of TypeToken captures the full generic type at runtime despite
		// erasure. This lets Gson build a Response holding a list of ActivityFeedGroup rather than
		// raw maps.
		BaseJsonParser<List<ActivityFeedGroup>> parser = new BaseJsonParser<List<ActivityFeedGroup>>() {
			@Override
			public Response<List<ActivityFeedGroup>> parse(InputStream stream)
					throws ResponseException {
				Response<List<ActivityFeedGroup>> response = parseJSONv2(
						stream, new TypeToken<Response<List<ActivityFeedGroup>>>() {
						}.getType());
				return response;
			}
		};
		return parser;
	}

	public BaseSupplementalJsonParser<List<ActivityFeedGroup>, ShowupSupplementResponse> createActivityFeedForItemParser() {
		BaseSupplementalJsonParser<List<ActivityFeedGroup>, ShowupSupplementResponse> parser = new BaseSupplementalJsonParser<List<ActivityFeedGroup>, ShowupSupplementResponse>() {
			@Override
			public SupplementalResponse<List<ActivityFeedGroup>, ShowupSupplementResponse> parse(
					InputStream stream) throws ResponseException {
				// Uses parseJson rather than parseJSONv2, with a SupplementalResponse target type,
				// so the supplement section of the body is deserialized too.
				SupplementalResponse<List<ActivityFeedGroup>,ShowupSupplementResponse> response = parseJson(stream, new TypeToken<SupplementalResponse<List<ActivityFeedGroup>,ShowupSupplementResponse>>() {}.getType());
				return response;
			}
		};
		return parser;
	}

	public BaseJsonParser<ActivityFeedItem> createActivityFeedItemParser() {
		BaseJsonParser<ActivityFeedItem> parser = new BaseJsonParser<ActivityFeedItem>() {
			@Override
			public Response<ActivityFeedItem> parse(InputStream stream)
					throws ResponseException {
				// The body is read as a Response wrapping a list, yet the result is typed as a
				// single item; parseJSONFirstV2 handles that conversion. The like, comment, delete
				// and poll parsers follow the same pattern.
				Response<ActivityFeedItem> response = parseJSONFirstV2(
						stream, new TypeToken<Response<List<ActivityFeedItem>>>() {
						}.getType());
				return response;
			}
		};
		return parser;
	}

	public BaseJsonParser<ActivityFeedItem> createFlagParser() {
		BaseJsonParser<ActivityFeedItem> parser = new BaseJsonParser<ActivityFeedItem>() {
			@Override
			public Response<ActivityFeedItem> parse(InputStream stream)
					throws ResponseException {
				// The body is deserialized as a Response of Boolean, so the raw Response type is
				// used to return it under the parser's declared ActivityFeedItem signature.
				Response response = parseJSONv2(stream,
						new TypeToken<Response<Boolean>>() {
						}.getType());
				return response;
			}
		};
		return parser;
	}

	public BaseJsonParser<LikeCheckIn> createLikeParser() {
		BaseJsonParser<LikeCheckIn> parser = new BaseJsonParser<LikeCheckIn>() {
			@Override
			public Response<LikeCheckIn> parse(InputStream stream)
					throws ResponseException {
				Response response = parseJSONFirstV2(
						stream, new TypeToken<Response<List<LikeCheckIn>>>() {
						}.getType());
				return response;
			}
		};
		return parser;
	}

	public BaseJsonParser<Void> createDeleteLikeParser() {
		BaseJsonParser<Void> parser = new BaseJsonParser<Void>() {
			@Override
			public Response<Void> parse(InputStream stream)
					throws ResponseException {
				// Void as the element type means the payload carries no fields the caller needs.
				Response<Void> response = parseJSONFirstV2(
						stream, new TypeToken<Response<List<Void>>>() {
						}.getType());
				return response;
			}
		};
		return parser;
	}

	public BaseJsonParser<CheckinComment> createCommentParser() {
		BaseJsonParser<CheckinComment> parser = new BaseJsonParser<CheckinComment>() {
			@Override
			public Response<CheckinComment> parse(InputStream stream)
					throws ResponseException {
				Response<CheckinComment> response = parseJSONFirstV2(
						stream, new TypeToken<Response<List<CheckinComment>>>() {
						}.getType());
				return response;
			}
		};
		return parser;
	}

	public BaseJsonParser<Void> createDeleteCommentParser() {
		BaseJsonParser<Void> parser = new BaseJsonParser<Void>() {
			@Override
			public Response<Void> parse(InputStream stream)
					throws ResponseException {
				Response<Void> response = parseJSONFirstV2(
						stream, new TypeToken<Response<List<Void>>>() {
						}.getType());
				return response;
			}
		};
		return parser;
	}

	/**
	 * Joins parameters with '&' rather than '?', in the same way as the hashtag parameter. For
	 * example, count 20 and a null date turn "base" into "base&count=20". With a date,
	 * "&modifiedBefore=" plus its ISO 8601 text is added as well. Locale.US keeps the count in
	 * ASCII digits whatever the device locale.
	 */
	private String appendCountAndModifiedBefore(String url, int count,
			Date modifiedBefore) {
		String ret;
		if (modifiedBefore != null) {
			ret = String.format(Locale.US, "%s&count=%d&modifiedBefore=%s",
					url, count, ISO8601.fromDate(modifiedBefore));
		} else {
			ret = String.format(Locale.US, "%s&count=%d", url, count);
		}
		return ret;
	}
}

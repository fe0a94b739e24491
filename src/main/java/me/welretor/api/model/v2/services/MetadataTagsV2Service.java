/*
 * Searches v2 metadata tags, either mentions or hashtags. Both searches build the same URL with
 * the search term, then add a type of Mention or Hashtag to choose which kind comes back, and
 * parse the reply as a list.
 */
package me.welretor.api.model.v2.services;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.List;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.base.Response;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.v2.Hashtag;
import me.welretor.api.model.v2.Mention;
import me.welretor.api.services.ResponseException;

public class MetadataTagsV2Service extends BaseService {
	
	private final static String MENTION = "Mention";
	private final static String HASHTAG = "Hashtag";
	private static final String BASE_SOCIAL_URL = "metadatatags/";
	
	public MetadataTagsV2Service() {}

	public List<Mention> searchMentions(String searchTerm) throws ResponseException {
		String url = createApiV2Url(BASE_SOCIAL_URL);
		url = appendSearchQuery(url, searchTerm);
		url = appendType(url, MENTION);
		
		// The parser is declared with the element type, while its raw parse method yields the
		// list-typed Response that doGet returns here.
		BaseJsonParser<Mention> parser = createMentionsParser();
		Response<List<Mention>> response = doGet(parser, url);
		return response.getValue();
	}
	
	public List<Hashtag> searchHashtags(String searchTerm) throws ResponseException {
		String url = createApiV2Url(BASE_SOCIAL_URL);
		url = appendSearchQuery(url, searchTerm);
		url = appendType(url, HASHTAG);
		
		BaseJsonParser<Hashtag> parser = createHashtagsParser();
		Response<List<Hashtag>> response = doGet(parser, url);
		return response.getValue();
	}
	
	protected BaseJsonParser<Mention> createMentionsParser() {
		return new BaseJsonParser<Mention>() {
			@Override
			public Response parse(InputStream inputStream) throws ResponseException {
				// The TypeToken carries the full list type, so Gson builds Mention objects rather
				// than generic maps.
				return parseJSONv2(inputStream, new TypeToken<Response<List<Mention>>>() {}.getType());
			}
		};
	}
	
	protected BaseJsonParser<Hashtag> createHashtagsParser() {
		return new BaseJsonParser<Hashtag>() {
			@Override
			public Response parse(InputStream inputStream) throws ResponseException {
				return parseJSONv2(inputStream, new TypeToken<Response<List<Hashtag>>>() {}.getType());
			}
		};
	}
}

/*
 * Fetches the booth list from the v2 booths endpoint as an incremental sync: the request carries a
 * modified-since value keyed by the booth path, and getAndStoreMaxDate then records the newest
 * date from the returned booths under that same key.
 */
package me.welretor.api.model.v2.services;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.List;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.base.Response;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.v2.Booth;
import me.welretor.api.services.ResponseException;

public class BoothV2Service extends BaseService {
	protected static final String BOOTH_BASE_URL = "booths/";
	
	public List<Booth> getBooths() throws ResponseException{
		String url = createApiV2Url(BOOTH_BASE_URL);
		url = appendModifiedSince(url, BOOTH_BASE_URL);
		BaseJsonParser<List<Booth>> parser = createBoothParser();
		Response<List<Booth>> response = doGet(parser, url);
		List<Booth> val = response.getValue();
		getAndStoreMaxDate(val, BOOTH_BASE_URL);
		return val;
	}
	
	private BaseJsonParser<List<Booth>> createBoothParser(){
		return new BaseJsonParser<List<Booth>>(){
			@Override
			public Response<List<Booth>> parse(InputStream stream)throws ResponseException {
				// TypeToken keeps the full generic type Response<List<Booth>> for Gson.
				return parseJSONv2(stream, new TypeToken<Response<List<Booth>>>() {}.getType());
			}};
			
	}
}

/*
 * Sends lead requests through BaseService. Every call builds a v2 url, signs with DEFAULT
 * credentials and reads the reply as a list of Lead, whatever the operation. Creating a lead posts
 * it as v2 JSON. An information request for an item is posted with an empty JSON object and
 * cancelled with DELETE on the same item url.
 */
package me.welretor.api.impl.base;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.v2.Lead;
import me.welretor.api.services.ResponseException;

/**
 * Leads the current user collected, and information requests for items.
 */
public class LeadBaseService extends BaseService {

	private static final String LEADS_URL = "leads/";
	private static final String INFORMATION_REQUEST_URL = "items/%s/inforequest";

	public List<Lead> getAllLeads() throws ResponseException {
		Response<List<Lead>> response = doGet(createLeadsParser(), createApiV2Url(LEADS_URL));
		return response.getValue();
	}

	public List<Lead> createLead(Lead lead) throws ResponseException {
		String data = getV2JsonSerializer().toJson(lead);
		Response<List<Lead>> response = doPost(createLeadsParser(), createApiV2Url(LEADS_URL), data, "Application/JSON");
		return response.getValue();
	}

	public List<Lead> sendInformationRequest(String itemId) throws ResponseException {
		// The item id is URL-encoded into the path by createApiV2Url.
		Response<List<Lead>> response = doPost(createLeadsParser(), createApiV2Url(INFORMATION_REQUEST_URL, itemId), "{}", "Application/JSON");
		return response.getValue();
	}

	public List<Lead> cancelInformationRequest(String itemId) throws ResponseException {
		Response<List<Lead>> response = doDelete(createLeadsParser(), createApiV2Url(INFORMATION_REQUEST_URL, itemId));
		return response.getValue();
	}

	private BaseJsonParser<List<Lead>> createLeadsParser() {
		return createParser(new TypeToken<Response<List<Lead>>>() {}.getType());
	}
}

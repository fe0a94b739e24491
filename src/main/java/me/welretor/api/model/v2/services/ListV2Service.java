/*
 * Wraps two GET calls under the v2 API, each turning a formatted path into a parsed model.
 */
package me.welretor.api.model.v2.services;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.base.Response;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.ListConfig;
import me.welretor.api.services.ResponseException;

/**
 * A list's configuration and its items, page by page.
 */
public class ListV2Service extends BaseService {

	private static final String LIST_URL = "lists/%s";
	private static final String LIST_ITEMS_URL = "lists/%s/items";

	/**
	 * The reply is typed as a list of configs, but the result is a single ListConfig, so
	 * createFirstParser reduces the list to one element. For list id "42" the path is "lists/42".
	 */
	public ListConfig getListById(String listId) throws ResponseException {
		Response<ListConfig> response = doGet(createFirstParser(new TypeToken<Response<List<ListConfig>>>() {}.getType()),
				createApiV2Url(LIST_URL, listId));
		return response.getValue();
	}

	public List<Item> getItemsInList(String listId, int rowCount, int pageNum) throws ResponseException {
		// appendPageAndCount takes the count before the page, which is the reverse of this
		// method's parameter order.
		String url = appendPageAndCount(createApiV2Url(LIST_ITEMS_URL, listId), rowCount, pageNum);
		Response<List<Item>> response = doGet(createItemsParser(), url);
		return response.getValue();
	}
}

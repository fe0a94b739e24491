/*
 * Client for the v2 item endpoints: fetching one item, paged search, reading and posting ratings,
 * listing and creating showups, creating items and sending item messages. Each method formats a
 * path under items/ with the item id and adds query parameters where needed. It then calls doGet
 * or doPost with a parser from the factories below. Endpoints that yield one object are parsed as
 * a list type and reduced to a single value through parseJSONFirstV2, while list endpoints use
 * parseJSONv2. Most create calls send bodies built by the v2 serializer; plain showups post an
 * empty object, and soft showups use Utils.createGsonParser.
 */
package me.welretor.api.model.v2.services;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.List;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.base.Response;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.ItemMessage;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.ItemRating;
import me.welretor.api.model.v2.Showup;
import me.welretor.api.services.ResponseException;
import me.welretor.image.Utils;

public class ItemsV2Service extends BaseService{
	
	private static final String BASE_ITEMS_URL = "items/";
	private static final String ITEM_BY_ID_URL = BASE_ITEMS_URL+"%s";
	
	private static final String RATINGS_FOR_ITEM_URL = BASE_ITEMS_URL+"%s/ratings";
	private static final String SHOWUPS_URL = BASE_ITEMS_URL+"%s/showups";
	private static final String SEND_MESSAGE_URL = BASE_ITEMS_URL+"%s/messages";
	
	public Item getItemById(String itemId, String activityId) throws ResponseException{
		
		String url = createApiV2Url(ITEM_BY_ID_URL,itemId);
		// The activity id is added only for the single-item fetch and for new ratings.
		url = appendActivityId(url, activityId);
		BaseJsonParser<Item> parser = createItemParser();
		Response<Item> response = doGet(parser,url);
		
		return response.getValue();
	}
	
	public List<Item>  searchItems(String search, int pageSize, int pageOffset) throws ResponseException{
		String url = createApiV2Url(BASE_ITEMS_URL);
		// Page size and offset are appended before the search term; their query names are set by
		// appendPageAndCount.
		url = appendPageAndCount(url, pageSize, pageOffset);
		url = appendSearchQuery(url, search);
		
		BaseJsonParser<List<Item>> parser = createItemsParser();
		Response<List<Item>> response = doGet(parser,url);
		return response.getValue();
	}
	
	public List<ItemRating> getRatingsForItem(String itemId) throws ResponseException{
		String url = createApiV2Url(RATINGS_FOR_ITEM_URL, itemId);
		BaseJsonParser<List<ItemRating>> parser = createRatingsParser();
		Response<List<ItemRating>> response = doGet(parser, url);
		
		return response.getValue();
	}
	
	public ItemRating createRating(String uuid, String itemId, int rating, String comment, String activityId)throws ResponseException{
		String url = createApiV2Url(RATINGS_FOR_ITEM_URL, itemId);
		url = appendActivityId(url, activityId);
		
		ItemRating itemRating = new ItemRating();
		// The caller supplies the rating's id; the item id goes only in the URL, not in the body.
		itemRating.setId(uuid);
		itemRating.setComments(comment);
		itemRating.setRating(rating);
		
		Gson gson = getV2JsonSerializer();
		String data = gson.toJson(itemRating);
		
		BaseJsonParser<ItemRating> parser = createSingleRatingParser();
		Response<ItemRating> response = doPost(parser,url,data,"Application/JSON");
		
		return response.getValue();
	}
	
	public List<Showup> getShowupsForItem(String itemId) throws ResponseException{
		String url = createApiV2Url(SHOWUPS_URL, itemId);
		BaseJsonParser<List<Showup>> parser = createShowupsParser();
		Response<List<Showup>> response = doGet(parser, url);
		
		return response.getValue();
	}
	
	public Showup createShowup(String itemId) throws ResponseException{
		String url = createApiV2Url(SHOWUPS_URL, itemId);
		BaseJsonParser<Showup> parser = createSingleShowupParser();
		// Posting an empty object creates an ordinary showup; createSoftShowup differs only in its
		// body.
		Response<Showup> response = doPost(parser,url,"{}","Application/JSON");
		
		return response.getValue();
	}
	
	public Showup createSoftShowup(String itemId) throws ResponseException{
		String url = createApiV2Url(SHOWUPS_URL, itemId);
		Gson gson = Utils.createGsonParser();
		BaseJsonParser<Showup> parser = createSingleShowupParser();
		// The body is a serialized SoftShowup whose isTransient field is true, built with
		// Utils.createGsonParser rather than the v2 serializer, so its field naming follows that
		// parser.
		Response<Showup> response = doPost(parser,url,gson.toJson(new SoftShowup()),"Application/JSON");
		
		return response.getValue();
	}
	
	public Item createItem(Item item) throws ResponseException{
		String url = createApiV2Url(BASE_ITEMS_URL);
		String data = getV2JsonSerializer().toJson(item);
		
		BaseJsonParser<Item> parser = createItemParser();
		Response<Item> response = doPost(parser,url,data,"Application/JSON");
		
		return response.getValue();
	}
	
	public ItemMessage sendMessage(String itemId, String message) throws ResponseException{
		String url = createApiV2Url(SEND_MESSAGE_URL, itemId);
		
		ItemMessage itemMessage = new ItemMessage();
		itemMessage.setBody(message);
		
		String data = getV2JsonSerializer().toJson(itemMessage);
		
		BaseJsonParser<ItemMessage> parser = createMessageParser();
		Response<ItemMessage> response = doPost(parser,url,data,"Application/JSON");
		
		return response.getValue();
	}
	
	
	/**
	 * Overrides the base factory; the reply is read as a list of items and parseJSONFirstV2 turns
	 * it into a Response holding one Item.
	 */
	@Override
	protected BaseJsonParser<Item> createItemParser(){
		return new BaseJsonParser<Item>(){
			@Override
			public Response<Item> parse(InputStream stream)throws ResponseException {
				return parseJSONFirstV2(stream, new TypeToken<Response<List<Item>>>() {}.getType());
			}};
			
	}
	
	protected BaseJsonParser<List<ItemRating>> createRatingsParser(){
		return new BaseJsonParser<List<ItemRating>>(){
			@Override
			public Response<List<ItemRating>> parse(InputStream stream)throws ResponseException {
				return parseJSONv2(stream, new TypeToken<Response<List<ItemRating>>>() {}.getType());
			}};
			
	}
	
	protected BaseJsonParser<ItemRating> createSingleRatingParser(){
		return new BaseJsonParser<ItemRating>(){
			@Override
			public Response<ItemRating> parse(InputStream stream)throws ResponseException {
				return parseJSONFirstV2(stream, new TypeToken<Response<List<ItemRating>>>() {}.getType());
			}};
			
	}
	
	protected BaseJsonParser<List<Showup>> createShowupsParser(){
		return new BaseJsonParser<List<Showup>>(){
			@Override
			public Response<List<Showup>> parse(InputStream stream)throws ResponseException {
				return parseJSONv2(stream, new TypeToken<Response<List<Showup>>>() {}.getType());
			}};
			
	}
	
	protected BaseJsonParser<Showup> createSingleShowupParser(){
		return new BaseJsonParser<Showup>(){
			@Override
			public Response<Showup> parse(InputStream stream)throws ResponseException {
				return parseJSONFirstV2(stream, new TypeToken<Response<List<Showup>>>() {}.getType());
			}};
			
	}
	
	protected BaseJsonParser<ItemMessage> createMessageParser(){
		return new BaseJsonParser<ItemMessage>(){
			@Override
			public Response<ItemMessage> parse(InputStream stream)throws ResponseException {
				return parseJSONFirstV2(stream, new TypeToken<Response<List<ItemMessage>>>() {}.getType());			
			}};
	}
	
	
	/**
	 * Body type for soft showups; Gson serializes its private isTransient field, which defaults to
	 * true and is not changed by createSoftShowup.
	 */
	private class SoftShowup {
		
		private boolean isTransient = true;
		
		public SoftShowup() {
		}

		public boolean isTransient() {
			return isTransient;
		}

		public void setTransient(boolean isTransient) {
			this.isTransient = isTransient;
		}
		
	}
}

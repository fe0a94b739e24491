/*
 * Gives every service its request plumbing. init binds the executor and the shared ServiceInfo,
 * the url helpers build v2 urls and append query parameters, and doGet, doPost and doDelete all go
 * through doRequest, which signs, sends and rejects unsuccessful envelopes. Parsers built here let
 * Gson read a Response of the generic type captured in a TypeToken. Incremental sync keeps a
 * last-updated time per key in StateManager: appendModifiedSince reads it and getAndStoreMaxDate
 * writes it.
 */
package me.welretor.api.impl.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.RequestExecutor;
import me.welretor.api.SigningMethod;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.v2.BaseModel;
import me.welretor.api.model.v2.Image;
import me.welretor.api.model.v2.Item;
import me.welretor.api.services.IResponseParser;
import me.welretor.api.services.ResponseException;
import me.welretor.http.UploadProgressListener;
import me.welretor.image.Utils;
import me.welretor.util.ISO8601;

/**
 * Base of the services: builds v2 urls, sends requests through the RequestExecutor and throws
 * ResponseException for replies whose IsSuccess is false.
 */
public class BaseService implements IBaseService {

	private static final String GET = "GET";
	private static final String POST = "POST";
	private static final String DELETE = "DELETE";

	/**
	 * Null until init runs, so any request made before init throws NullPointerException.
	 */
	private RequestExecutor mRequestExecutor;
	private ServiceInfo mServiceInfo;

	@Override
	public void init(RequestExecutor requestExecutor, ServiceInfo serviceInfo) {
		mRequestExecutor = requestExecutor;
		mServiceInfo = serviceInfo;
	}

	protected ServiceInfo getServiceInfo() {
		return mServiceInfo;
	}

	protected static String encode(String value) {
		return RequestExecutor.encode(value);
	}

	/**
	 * The v2 url of the path with its arguments (URL-encoded); it already has a query.
	 */
	protected String createApiV2Url(String pathFormat, Object... args) {
		// Each argument goes through String.valueOf and URL-encoding before formatting, so a null
		// argument becomes the text null, and e.g. item id a b/c becomes a+b%2Fc and stays within
		// one path segment.
		Object[] encoded = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			encoded[i] = encode(String.valueOf(args[i]));
		}
		return mServiceInfo.createV2Url(String.format(Locale.US, pathFormat, encoded));
	}

	protected String createApplicationV2Url(String path) {
		return createApiV2Url(path);
	}

	/**
	 * The url must already have a query, as createApiV2Url urls do, because the parameter is
	 * joined with '&'.
	 */
	private static String appendParameter(String url, String name, String value) {
		return url + "&" + name + "=" + encode(value);
	}

	protected String appendPackageType(String url, String packageType) {
		return appendParameter(url, "packagetype", packageType);
	}

	protected String appendActivityId(String url, String activityId) {
		// A null activity id leaves the url unchanged rather than sending an empty parameter.
		return activityId == null ? url : appendParameter(url, "activityid", activityId);
	}

	protected String appendPageAndCount(String url, int pageSize, int page) {
		// The arguments come in the order page, then pageSize; e.g. pageSize 20 and page 2 append
		// &page=2&count=20.
		return String.format(Locale.US, "%s&page=%d&count=%d", url, page, pageSize);
	}

	protected String appendSearchQuery(String url, String query) {
		// A null query is sent as an empty search parameter, not left out.
		return appendParameter(url, "search", query != null ? query : "");
	}

	protected String appendType(String url, String type) {
		return appendParameter(url, "type", type);
	}

	/**
	 * Adds the sync time stored under syncKey, so the server sends only what changed since.
	 */
	protected String appendModifiedSince(String url, String syncKey) {
		Date since = StateManager.getAPISyncTime(WelreTorApplication.getInstance(), syncKey);
		// No stored time, as before the first sync, means no modifiedSince parameter.
		if (since == null) {
			return url;
		}
		return appendParameter(url, "modifiedSince", ISO8601.fromDate(since));
	}

	/**
	 * Stores the newest updated time of the list under syncKey; a null or empty list stores nothing.
	 */
	protected void getAndStoreMaxDate(List<? extends BaseModel> list, String syncKey) {
		if (list == null || list.isEmpty()) {
			return;
		}
		// Models without an updated time sort first, so the max has a null time only when every
		// element lacks one, and then nothing is stored.
		Date max = Collections.max(list, new TimingsComparator()).getUpdated();
		if (max != null) {
			StateManager.setAPISyncTime(WelreTorApplication.getInstance(), syncKey, max);
		}
	}

	protected Response doGet(IResponseParser parser, String url) throws ResponseException {
		return doRequest(GET, parser, url, null, null, null, SigningMethod.DEFAULT, null);
	}

	protected Response doGet(IResponseParser parser, String url, SigningMethod signingMethod) throws ResponseException {
		return doRequest(GET, parser, url, null, null, null, signingMethod, null);
	}

	/**
	 * Also keeps the server's do-not-call time for this api under doNotCallKey (ApiDoNotCallManager).
	 */
	protected Response doGet(IResponseParser parser, String url, String doNotCallKey) throws ResponseException {
		return doRequest(GET, parser, url, null, null, null, SigningMethod.DEFAULT, doNotCallKey);
	}

	protected Response doPost(IResponseParser parser, String url, String body, String contentType) throws ResponseException {
		return doPost(parser, url, body, contentType, SigningMethod.DEFAULT);
	}

	protected Response doPost(IResponseParser parser, String url, String body, String contentType, SigningMethod signingMethod) throws ResponseException {
		// The text body is sent as UTF-8 bytes; a null body throws NullPointerException here.
		try {
			return doRequest(POST, parser, url, body.getBytes("UTF-8"), contentType, null, signingMethod, null);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	protected Response doPost(IResponseParser parser, String url, byte[] body, UploadProgressListener listener, String contentType) throws ResponseException {
		// Byte bodies are the only path that reports upload progress to a listener.
		return doRequest(POST, parser, url, body, contentType, listener, SigningMethod.DEFAULT, null);
	}

	protected Response doDelete(IResponseParser parser, String url) throws ResponseException {
		return doRequest(DELETE, parser, url, null, null, null, SigningMethod.DEFAULT, null);
	}

	private Response doRequest(String method, IResponseParser parser, String url, byte[] body, String contentType,
			UploadProgressListener listener, SigningMethod signingMethod, String doNotCallKey) throws ResponseException {
		// Signing happens for each request, so every send gets a fresh timestamp and nonce and
		// uses the credentials current at that moment.
		String signedUrl = mRequestExecutor.sign(method, url, mServiceInfo, signingMethod);
		Response response = mRequestExecutor.execute(method, signedUrl, body, contentType, listener, parser, doNotCallKey);
		// A reply with IsSuccess false becomes a ResponseException carrying the server's message
		// and error code; execute has already stored any do-not-call time it sent.
		if (!response.isSuccess()) {
			throw new ResponseException(response.getMessage(), response.getErrorCode());
		}
		return response;
	}

	protected Gson getV2JsonSerializer() {
		return Utils.createV2GsonParser();
	}

	protected GsonBuilder createV2GsonBuilder() {
		return Utils.createV2GsonParser().newBuilder();
	}

	protected Gson createPostGson() {
		return Utils.createV2GsonParser();
	}

	/**
	 * A parser for a reply whose Value is of the given Response type.
	 */
	protected <T> BaseJsonParser<T> createParser(final Type responseType) {
		// The anonymous parser carries the full runtime type, which erasure would lose from T, and
		// hands it with the stream to parseJSONv2.
		return new BaseJsonParser<T>() {
			@Override
			public Response<T> parse(InputStream stream) throws ResponseException {
				return parseJSONv2(stream, responseType);
			}
		};
	}

	/**
	 * A parser for a reply whose Value is a list (of the given Response type) of which only the first
	 * element is wanted.
	 */
	protected <T> BaseJsonParser<T> createFirstParser(final Type listResponseType) {
		// The list type describes the whole reply; parseJSONFirstV2 receives it with the stream,
		// and the result is typed by the element.
		return new BaseJsonParser<T>() {
			@Override
			public Response<T> parse(InputStream stream) throws ResponseException {
				return parseJSONFirstV2(stream, listResponseType);
			}
		};
	}

	protected BaseJsonParser<Item> createItemParser() {
		return createFirstParser(new TypeToken<Response<List<Item>>>() {}.getType());
	}

	protected BaseJsonParser<List<Item>> createItemsParser() {
		return createParser(new TypeToken<Response<List<Item>>>() {}.getType());
	}

	protected BaseJsonParser<Image> createImageParser() {
		return createFirstParser(new TypeToken<Response<List<Image>>>() {}.getType());
	}

	protected BaseJsonParser<Boolean> createBooleanParser() {
		return createParser(new TypeToken<Response<Boolean>>() {}.getType());
	}

	/**
	 * Orders models by their updated time, those without one first.
	 */
	public static class TimingsComparator implements Comparator<BaseModel> {
		@Override
		public int compare(BaseModel lhs, BaseModel rhs) {
			Date left = lhs.getUpdated();
			Date right = rhs.getUpdated();
			if (left == null || right == null) {
				// A null time ranks below any date, and two nulls are equal; e.g. null against a
				// date gives -1 and a date against null gives 1.
				return left == null ? (right == null ? 0 : -1) : 1;
			}
			return left.compareTo(right);
		}
	}
}

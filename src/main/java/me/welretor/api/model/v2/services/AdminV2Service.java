/*
 * Wraps the v2 admin endpoints: sign-in by email and password or as a guest, logout, password
 * reset, listing and configuring applications, linking a user to an application, and pulling data,
 * user and user-list syncs. Each public method builds a URL from a relative path with
 * createApiV2Url and, for posts, serializes a request body with the v2 Gson serializer. It then
 * picks a parser from the matching factory below, hands both to doGet or doPost from BaseService,
 * and returns the parsed value. The three sync methods add a modified-since value keyed by a path.
 * Afterwards they record a newest-modification time in StateManager under that same key. The
 * user-list sync writes users straight into the content provider while the response is being read.
 */
package me.welretor.api.model.v2.services;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.SigningMethod;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.base.Response;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.impl.json.parsers.BaseJsonStreamParser;
import me.welretor.api.model.Admin;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.model.v2.DataDump;
import me.welretor.api.model.v2.User;
import me.welretor.api.model.v2.UserDump;
import me.welretor.api.model.v2.requests.AuthenticateBundle;
import me.welretor.api.model.v2.requests.AuthenticateGuestRequest;
import me.welretor.api.model.v2.requests.Device;
import me.welretor.api.model.v2.requests.ResetPasswordRequest;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.service.DDService;
import me.welretor.cache.service.RemoteContentHandler;
import me.welretor.db.tables.UserTable;
import me.welretor.image.Utils;

public class AdminV2Service extends BaseService {
	/**
	 * Every endpoint below is a relative path under this prefix; the ones holding %s are filled by
	 * the extra argument passed to createApiV2Url.
	 */
	private static final String ADMIN_BASE_URL = "admin/";
	private static final String AUTHENTICATE_URL = ADMIN_BASE_URL + "auth/authenticatebundle";
	private static final String AUTHENTICATE_GUEST_URL = ADMIN_BASE_URL + "auth/authenticateguest";
	private static final String LOGOUT_URL = ADMIN_BASE_URL + "auth/logout";
	private static final String RESET_PASSWORD_URL = ADMIN_BASE_URL + "auth/resetpassword";
	private static final String LIST_APPLICATIONS_URL = ADMIN_BASE_URL + "applications";
	private static final String GET_CONFIG_URL = ADMIN_BASE_URL + "applications/%s";
	private static final String LINK_USER_URL = ADMIN_BASE_URL + "applications/%s/link";
	private static final String DATA_DUMP_URL = ADMIN_BASE_URL + "datasync";
	/**
	 * The %s is the sync position; the formatted path also serves as the StateManager key, so each
	 * position keeps its own sync time.
	 */
	private static final String USER_DUMP_URL = ADMIN_BASE_URL + "usersync/%s";
	private static final String USERS_IN_APPLICATION_URL = ADMIN_BASE_URL + "userlist";

	/**
	 * Count of pending provider operations that triggers an applyBatch while streaming the user
	 * list. The check runs only after a whole user's operations are added, so a single batch can
	 * run past this count.
	 */
	private static final int INSERT_BATCH_SIZE = 750;

	public List<GlobalUser> authenticate(String emailAddress, String password, String installId) throws ResponseException {
		String url = createApiV2Url(AUTHENTICATE_URL);
		// Appended with '&', so this relies on createApiV2Url returning a URL that already carries
		// a query string; apptypeid is fixed at 3.
		url = url + "&apptypeid=3&installid=" + installId;
		Gson gson = getV2JsonSerializer();
		AuthenticateBundle authenticateBundle = new AuthenticateBundle();
		authenticateBundle.setEmailAddress(emailAddress);
		authenticateBundle.setPassword(password);
		String data = gson.toJson(authenticateBundle);

		BaseJsonParser<List<GlobalUser>> parser = createAuthenticateParser();
		// The body carries the email and password; any ResponseException from doPost propagates to
		// the caller unchanged.
		Response<List<GlobalUser>> response = doPost(parser, url, data, "Application/JSON", SigningMethod.USER_PASSWORD_TOKEN);
		return response.getValue();
	}

	public List<GlobalUser> authenticateGuest(String installId) throws ResponseException {
		String url = createApiV2Url(AUTHENTICATE_GUEST_URL);
		url = url + "&apptypeid=3&installid=" + installId;
		Gson gson = getV2JsonSerializer();
		AuthenticateGuestRequest authenticateGuestRequest = new AuthenticateGuestRequest();
		// The install id is used twice: as the device id in the body and as installid in the query
		// string.
		authenticateGuestRequest.setDeviceId(installId);
		String data = gson.toJson(authenticateGuestRequest);

		BaseJsonParser<List<GlobalUser>> parser = createAuthenticateParser();
		Response<List<GlobalUser>> response = doPost(parser, url, data, "Application/JSON", SigningMethod.USER_PASSWORD_TOKEN);
		return response.getValue();
	}

	public boolean logout(String deviceId) throws ResponseException {
		String url = createApiV2Url(LOGOUT_URL);
		Device device = new Device();
		device.setDeviceId(deviceId);
		String data = getV2JsonSerializer().toJson(device);

		BaseJsonParser<Boolean> parser = createBooleanParser();
		// Unlike the other auth calls, this uses the doPost overload without a signing method.
		Response<Boolean> response = doPost(parser, url, data, "Application/JSON");
		return response.getValue();
	}

	public Boolean resetPassword(String emailAddress) throws ResponseException {
		String url = createApiV2Url(RESET_PASSWORD_URL);
		Gson gson = getV2JsonSerializer();
		ResetPasswordRequest resetPasswordRequest = new ResetPasswordRequest();
		resetPasswordRequest.setEmailAddress(emailAddress);
		String data = gson.toJson(resetPasswordRequest);

		BaseJsonParser<Boolean> parser = createResetPasswordParser();
		Response<Boolean> response = doPost(parser, url, data, "Application/JSON", SigningMethod.USER_PASSWORD_TOKEN);
		return response.getValue();
	}

	public List<Admin> listApplications() throws ResponseException {
		// Both application calls add the assets package type read from the application context to
		// the query.
		String packageType = Utils.getAssetsPackageType(WelreTorApplication.getInstance());
		String url = createApiV2Url(LIST_APPLICATIONS_URL);
		url = appendPackageType(url, packageType);

		BaseJsonParser<List<Admin>> parser = createListApplicationsParser();
		// Listing signs with the global-user token, while getConfig signs with the per-user token;
		// both share the Admin list parser with its own Date adapter.
		Response<List<Admin>> response = doGet(parser, url, SigningMethod.GLOBAL_USER_PASSWORD_TOKEN);
		return response.getValue();
	}

	public List<Admin> getConfig(String appId) throws ResponseException {
		String packageType = Utils.getAssetsPackageType(WelreTorApplication.getInstance());
		String url = createApiV2Url(GET_CONFIG_URL, appId);
		url = appendPackageType(url, packageType);

		BaseJsonParser<List<Admin>> parser = createListApplicationsParser();
		Response<List<Admin>> response = doGet(parser, url, SigningMethod.USER_PASSWORD_TOKEN);
		return response.getValue();
	}

	public List<User> linkUser(String appId) throws ResponseException {
		String url = createApiV2Url(LINK_USER_URL, appId);

		BaseJsonParser<List<User>> parser = createUserParser();
		// Posts an empty JSON object; the reply is parsed as a list of v2 users.
		Response<List<User>> response = doPost(parser, url, "{}", "Application/JSON", SigningMethod.GLOBAL_USER_PASSWORD_TOKEN);
		return response.getValue();
	}

	public DataDump getDataDump() throws ResponseException {
		String url = createApiV2Url(DATA_DUMP_URL);
		// The modified-since parameter and the stored sync time share the key DATA_DUMP_URL, so
		// both must use the same constant.
		url = appendModifiedSince(url, DATA_DUMP_URL);

		BaseJsonParser<DataDump> parser = createDataDumpParser();
		Response<DataDump> response = doGet(parser, url);

		DataDump toRet = response.getValue();
		// The sync time is saved only when the dump reports a newest-modified date; otherwise the
		// earlier stored time stays in place.
		Date date = toRet.getTimeForMostRecentlyModifiedObject();
		if (date != null) {
			StateManager.setAPISyncTime(WelreTorApplication.getInstance().getApplicationContext(),DATA_DUMP_URL, date);
		}
		return toRet;
	}

	public UserDump getUserDump(String position) throws ResponseException {
		String url = createApiV2Url(USER_DUMP_URL, position);
		// The key includes the position, e.g. position "2" gives "admin/usersync/2", matching the
		// key used when saving below.
		url = appendModifiedSince(url, String.format(USER_DUMP_URL, position));

		BaseJsonParser<UserDump> parser = createUserDumpParser();
		Response<UserDump> response = doGet(parser, url);

		// error code 3000 marks that further users remain to be synced
		if (response.getErrorCode() == 3000) {
			// This method only ever sets the flag to true; it never clears it.
			StateManager.setHasMoreUsers(WelreTorApplication.getInstance().getApplicationContext(), true);
		}

		UserDump toRet = response.getValue();
		Date date = toRet.getTimeForMostRecentlyModifiedObject();
		if (date != null) {
			// Saved under the same formatted key that appendModifiedSince read above, so the next
			// call for this position resumes from this date.
			StateManager.setAPISyncTime(WelreTorApplication.getInstance().getApplicationContext(),String.format(USER_DUMP_URL, position), date);
		}

		return toRet;
	}

	public List<User> getUsersInApplication() throws ResponseException {
		// The mark comes after doGet returns, so the measured span includes the database inserts
		// the streaming parser performs during the request.
		DDService.sDataPerfTimer.start();
		String url = createApiV2Url(USERS_IN_APPLICATION_URL);
		url = appendModifiedSince(url, USERS_IN_APPLICATION_URL);

		BaseJsonParser<List<User>> parser = createUsersInAppParser(USERS_IN_APPLICATION_URL);
		Response<List<User>> response = doGet(parser, url);
		DDService.sDataPerfTimer.mark("Users processed");

		// By this point the user rows and the sync time have already been written inside the
		// parser; the list and getAndStoreMaxDate act on whatever the stream parser placed in the
		// response.
		List<User> toRet = response.getValue();
		getAndStoreMaxDate(toRet, USERS_IN_APPLICATION_URL);
		return toRet;
	}

	/**
	 * Each factory returns an anonymous parser passing a TypeToken, because the generic type
	 * Response<List<GlobalUser>> would otherwise be erased at runtime and Gson could not build the
	 * list elements.
	 */
	protected BaseJsonParser<List<GlobalUser>> createAuthenticateParser() {
		return new BaseJsonParser<List<GlobalUser>>() {
			@Override
			public Response<List<GlobalUser>> parse(InputStream stream) throws ResponseException {
				return parseJSONv2(stream, new TypeToken<Response<List<GlobalUser>>>() {
				}.getType());

			}
		};
	}

	protected BaseJsonParser<Boolean> createResetPasswordParser() {
		return new BaseJsonParser<Boolean>() {
			@Override
			public Response<Boolean> parse(InputStream stream) throws ResponseException {
				return parseJSONv2(stream, new TypeToken<Response<Boolean>>() {
				}.getType());

			}
		};
	}

	protected BaseJsonParser<List<Admin>> createListApplicationsParser() {
		return new BaseJsonParser<List<Admin>>() {
			@Override
			public Response<List<Admin>> parse(InputStream stream) throws ResponseException {
				// A fresh Gson and ApplicationListDateSerializer are created on every parse, so
				// Date fields use that adapter and its mutable SimpleDateFormat is not shared
				// between parses.
				Gson gson = createV2GsonBuilder().registerTypeAdapter(Date.class,new ApplicationListDateSerializer()).create();
				return gson.fromJson(new InputStreamReader(stream), new TypeToken<Response<List<Admin>>>() {
				}.getType());
			}
		};
	}

	protected BaseJsonParser<List<User>> createUserParser() {
		return new BaseJsonParser<List<User>>() {
			@Override
			public Response<List<User>> parse(InputStream stream) throws ResponseException {
				return parseJSONv2(stream, new TypeToken<Response<List<User>>>() {
				}.getType());
			}
		};
	}

	protected BaseJsonParser<DataDump> createDataDumpParser() {
		return new BaseJsonParser<DataDump>() {
			@Override
			public Response<DataDump> parse(InputStream stream) throws ResponseException {
				return parseJSONv2(stream, new TypeToken<Response<DataDump>>() {
				}.getType());
			}
		};
	}

	protected BaseJsonParser<UserDump> createUserDumpParser() {
		return new BaseJsonParser<UserDump>() {
			@Override
			public Response<UserDump> parse(InputStream stream) throws ResponseException {
				return parseJSONv2(stream, new TypeToken<Response<UserDump>>() {
				}.getType());
			}

		};
	}

	/**
	 * The url argument is the StateManager key the parser writes once every user has been stored.
	 */
	protected BaseJsonParser<List<User>> createUsersInAppParser(final String url) {
		return new BaseJsonStreamParser<List<User>>() {
			// Per-parser state: the handler that turns one user into provider operations, the
			// resolver, and the provider authority from resources that every batch targets.
			RemoteContentHandler remoteContentHandler = new RemoteContentHandler();
			ContentResolver contentResolver = WelreTorApplication.getInstance().getContentResolver();
			String mAuthority = WelreTorApplication.getInstance().getResources().getString(R.string.provider_authority);

			@Override
			public Response<List<User>> parse(InputStream stream) throws ResponseException {
				return parseJsonStream(stream);
			}

			@Override
			protected boolean stubValues() {
				return true;
			}

			// Streams users straight into the content provider in batches; nothing is returned
			@Override
			protected List<User> parseValueStream(JsonReader jsonReader, Object... args) throws ResponseException {
				ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();
				// Tracks the newest getUpdated value seen; it starts null so the first user always
				// sets it.
				Date latestDate = null;
				try {
					while (jsonReader.hasNext()) {
						User user = gsonV2.fromJson(jsonReader, User.class);
						// E.g. users updated at 10:00, 12:00 and 11:00 leave latestDate at 12:00.
						if (latestDate == null || latestDate.compareTo(user.getUpdated()) < 0) {
							latestDate = user.getUpdated();
						}
						contentProviderOperations.addAll(remoteContentHandler.parseSingleUser(user, 1L));
						if (contentProviderOperations.size() >= INSERT_BATCH_SIZE) {
							// Flushing inside the loop keeps the pending list bounded for long
							// user lists; clearing it after each applyBatch keeps any operation
							// from being applied twice.
							contentResolver.applyBatch(mAuthority, contentProviderOperations);
							contentProviderOperations.clear();
						}
					}
					// Applies the remainder, which may be empty. Change notifications go out only
					// after all batches succeed, and the sync time is written last, so a failure
					// in any batch leaves the previous time stored.
					contentResolver.applyBatch(mAuthority, contentProviderOperations);
					contentResolver.notifyChange(UserTable.CONTENT_URI, null);
					contentResolver.notifyChange(UserTable.LEADERBOARD_URI, null);
					StateManager.setAPISyncTime(WelreTorApplication.getInstance(),url, latestDate);
					return null;
				} catch (JsonIOException e) {
					// Every failure, whether from JSON reading or from the provider, is rethrown
					// as ResponseException carrying only the message, so callers deal with one
					// exception type.
					throw new ResponseException(e.getLocalizedMessage());
				} catch (JsonSyntaxException e) {
					throw new ResponseException(e.getLocalizedMessage());
				} catch (IOException e) {
					throw new ResponseException(e.getLocalizedMessage());
				} catch (RemoteException e) {
					throw new ResponseException(e.getLocalizedMessage());
				} catch (OperationApplicationException e) {
					throw new ResponseException(e.getLocalizedMessage());
				}
			}
		};
	}

	/**
	 * Date adapter for application lists, using a seconds-precision ISO-style pattern. One
	 * SimpleDateFormat is kept per instance and its time zone is reset on each call, so an
	 * instance must not be used from several threads at once.
	 */
	private class ApplicationListDateSerializer implements JsonSerializer<Date>, JsonDeserializer<Date> {
		private SimpleDateFormat fmt;

		public ApplicationListDateSerializer() {
			fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		}

		@Override
		public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			try {
				String timestamp = json.getAsString();
				// a 'z' in the timestamp means it is in UTC
				if (timestamp.toLowerCase(Locale.US).contains("z")) {
					fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
				} else {
					fmt.setTimeZone(TimeZone.getDefault());
				}
				// parse stops after the seconds field and ignores trailing text such as a Z
				// suffix, so the zone chosen above decides how the wall-clock time is read.
				return fmt.parse(json.getAsString());
			} catch (ParseException e) {
				throw new JsonParseException(e);
			}
		}

		@Override
		public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
			return new JsonPrimitive(src.toString());
		}

	}
}

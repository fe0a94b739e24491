/*
 * Reads and updates the current user's notifications. Both mark calls post an empty JSON object
 * and take their result from the reply, not from local state.
 */
package me.welretor.api.model.v2.services;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.base.Response;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.v2.Notification;
import me.welretor.api.services.ResponseException;

/**
 * The current user's notifications and their read state.
 */
public class NotificationService extends BaseService {

	/**
	 * Has a trailing slash, unlike the read paths.
	 */
	private static final String NOTIFICATIONS_URL = "notifications/";
	private static final String READ_ALL_URL = "notifications/read";
	private static final String READ_URL = "notifications/%s/read";

	public List<Notification> getNotifications() throws ResponseException {
		Response<List<Notification>> response = doGet(createNotificationsParser(), createApiV2Url(NOTIFICATIONS_URL));
		return response.getValue();
	}

	/**
	 * The reply is parsed as the whole notification list, so the caller gets the full updated
	 * state back.
	 */
	public List<Notification> markAllNotificationsRead() throws ResponseException {
		Response<List<Notification>> response = doPost(createNotificationsParser(), createApiV2Url(READ_ALL_URL), "{}", "Application/JSON");
		return response.getValue();
	}

	/**
	 * For id "7" this posts "{}" to "notifications/7/read". The reply is typed as a list, and
	 * createFirstParser reduces it to the one notification.
	 */
	public Notification markNotificationRead(String notificationId) throws ResponseException {
		Response<Notification> response = doPost(createFirstParser(new TypeToken<Response<List<Notification>>>() {}.getType()),
				createApiV2Url(READ_URL, notificationId), "{}", "Application/JSON");
		return response.getValue();
	}

	/**
	 * Shared by the two calls that return the whole list, so both parse replies the same way.
	 */
	private BaseJsonParser<List<Notification>> createNotificationsParser() {
		return createParser(new TypeToken<Response<List<Notification>>>() {}.getType());
	}
}

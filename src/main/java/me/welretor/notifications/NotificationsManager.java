/*
 * Marks one notification, or all of them, read: one ApiCaller call first sets
 * notification_is_hidden to 1 in the local notifications table, then tells the server. The local
 * update and the count notification run before the server request, so the list and drawer count
 * change even when the server call then throws. getNotificationIntent hands the work to
 * NotificationHelper.
 */
package me.welretor.notifications;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.Notification;
import me.welretor.api.services.ResponseException;
import me.welretor.db.tables.NotificationsTable;

/**
 * Marks notifications read: in the notifications table at once (the list greys them out and the
 * drawer count drops), then on the server.
 */
public class NotificationsManager {

	private Context mContext;

	public NotificationsManager(Context context) {
		mContext = context;
	}

	public void markAllNotificationAsRead() {
		// A null id is the marker for every notification: markAsRead then updates all rows, with
		// no where clause, and calls the mark-all endpoint.
		markAsRead(null);
	}

	public void markNotificationAsRead(String notificationId) {
		markAsRead(notificationId);
	}

	private void markAsRead(final String notificationId) {
		new ApiCaller<Object>(mContext, "notificationsread") {
			@Override
			protected Object callApi(Object... params) throws ResponseException {
				ContentValues values = new ContentValues();
				values.put("notification_is_hidden", 1);
				ContentResolver resolver = mContext.getContentResolver();
				if (notificationId == null) {
					resolver.update(NotificationsTable.CONTENT_URI, values, null, null);
					// Notifying the count URI by hand makes observers of the unread count reload,
					// since the update went to CONTENT_URI.
					resolver.notifyChange(NotificationsTable.COUNT_CONTENT_URI, null);
					return ServerApi.markAllNotificationsRead();
				}
				// Only the row with this notification_id is hidden; an id with no local row
				// changes nothing here, but the server is still told.
				resolver.update(NotificationsTable.CONTENT_URI, values, "notification_id = ?", new String[] { notificationId });
				resolver.notifyChange(NotificationsTable.COUNT_CONTENT_URI, null);
				return ServerApi.markNotificationRead(notificationId);
			}
		}.doCall();
	}

	/**
	 * The screen a notification opens (its route, else the profile or post its type points to), or
	 * null.
	 */
	public static Intent getNotificationIntent(Context context, Notification notification) {
		return new NotificationHelper(notification).getNotificationIntent(context);
	}
}

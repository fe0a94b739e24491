/*
 * Carries one notification and flattens it into a notifications row.
 * getContentValuesForNotification asks NotificationHelper whether the activity group holds an
 * activity and which metadata tags it has. It takes the first image URL of the first activity and
 * writes these beside the plain fields. Tags become Gson JSON, and a missing source gives a null
 * source id.
 */
package me.welretor.api.model.v2;

import android.content.ContentValues;

import java.util.List;

import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.image.Utils;
import me.welretor.notifications.NotificationHelper;

/**
 * A notification for the current user. Its type code (1-10) says what happened; see
 * NotificationHelper.
 */
public class Notification extends BaseModel {
	private static final long serialVersionUID = 1L;

	private int type;
	private String title;
	private String description;
	private String route;
	private String targetId;
	private boolean isRead;
	private User source;
	private ActivityFeedGroup activityGroup;

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getRoute() {
		return route;
	}

	public String getTargetId() {
		return targetId;
	}

	public User getSource() {
		return source;
	}

	public ActivityFeedGroup getActivityGroup() {
		return activityGroup;
	}

	/**
	 * Values of a notifications row: the tags and picture of the activity it is about are kept
	 * with it, so the list can show them without the activity.
	 */
	public static ContentValues getContentValuesForNotification(Notification n) {
		NotificationHelper helper = new NotificationHelper(n);
		String imageUrl = null;
		// The first activity is read only after the helper reports that it exists; imageUrl stays
		// null when the image list is null or empty.
		if (helper.doesActivityExist()) {
			ActivityFeedItem activity = n.activityGroup.getActivities().get(0);
			if (activity.getImages() != null && !activity.getImages().isEmpty()) {
				imageUrl = activity.getImages().get(0).getUrl();
			}
		}
		// A null tag list is stored as null rather than as an empty JSON array.
		List<?> tags = helper.getActivityMetadataTags();

		ContentValues cv = new ContentValues();
		cv.put("notification_id", n.getId());
		cv.put("notification_title", n.title);
		cv.put("notification_description", n.description);
		cv.put("notification_type", n.type);
		cv.put("notification_source_id", n.source == null ? null : n.source.getId());
		cv.put("notification_target_id", n.targetId);
		// The read flag goes to the is_hidden column: read gives 1, unread gives 0.
		cv.put("notification_is_hidden", n.isRead ? 1 : 0);
		cv.put("notification_route", n.route);
		cv.put("notification_image_url", imageUrl);
		cv.put("notification_metadata_tags", tags == null ? null : Utils.createGsonParser().toJson(tags));
		// A null updated date is stored as 0.
		cv.put("notification_updated", n.getUpdated() == null ? 0 : n.getUpdated().getTime());
		return cv;
	}
}

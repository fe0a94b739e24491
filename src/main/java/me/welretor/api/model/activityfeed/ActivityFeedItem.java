/*
 * Feed entry model with its likes, comments, images and tags, and the feed-row rules built on
 * them. getContentValues stores each entry whole as JSON, and the cursor constructor rebuilds it
 * with a Gson of the same kind, so the two must agree. The like and comment counts drive both
 * whether the panel is shown and the text it shows.
 */
package me.welretor.api.model.activityfeed;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.api.model.v2.BaseModel;
import me.welretor.api.model.v2.CheckinComment;
import me.welretor.api.model.v2.Image;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.LikeCheckIn;
import me.welretor.api.model.v2.User;

import org.apache.commons.lang.StringUtils;

/**
 * One entry of the activity feed. Its id is the activity id; the mapping id is the id of what it
 * reports (for a post, the check-in id that likes refer to).
 */
public class ActivityFeedItem extends BaseModel {
	private static final long serialVersionUID = 1L;

	/** Feed rows show at most this many comments; more, or any like, bring up the count line. */
	private static final int COMMENTS_SHOWN_IN_FEED = 2;

	private String mappingId;
	private String activityGroupId;
	private ActivityType type;
	private Date created;
	private String notes;
	private User source;
	private Item target;
	private List<Image> images;
	private List<LikeCheckIn> likes;
	private List<CheckinComment> comments;
	private List<MetadataTag> metadataTags;

	public ActivityFeedItem() {
	}

	/**
	 * Reads a row of UtilCursor.IActivityQuery: the entry is kept there as JSON written with the
	 * same kind of Gson.
	 */
	public ActivityFeedItem(Cursor cursor, Gson gson) {
		// Column 5 holds the JSON. Column 2, the group id column, takes precedence over any group
		// id stored inside the JSON. A null JSON column makes fromJson return null, and the next
		// line then throws NullPointerException.
		ActivityFeedItem stored = gson.fromJson(cursor.getString(5), ActivityFeedItem.class);
		setId(stored.getId());
		setUpdated(stored.getUpdated());
		setDisabled(stored.isDisabled());
		mappingId = stored.mappingId;
		activityGroupId = cursor.getString(2);
		type = stored.type;
		created = stored.created;
		notes = stored.notes;
		source = stored.source;
		target = stored.target;
		images = stored.images;
		likes = stored.likes;
		comments = stored.comments;
		metadataTags = stored.metadataTags;
	}

	/**
	 * Activity id of the post made by the check-in with the given id.
	 */
	public static String createActivityIdFromCheckinId(String checkinId) {
		// For check-in id 42 this gives "checkin-42".
		return "checkin-" + checkinId;
	}

	public String getActivityId() {
		return getId();
	}

	public String getMappingId() {
		return mappingId;
	}

	public String getActivityGroupId() {
		return activityGroupId;
	}

	public void setActivityGroupId(String activityGroupId) {
		this.activityGroupId = activityGroupId;
	}

	public ActivityType getType() {
		return type;
	}

	public Date getCreated() {
		return created;
	}

	public String getNotes() {
		return notes;
	}

	public User getSource() {
		return source;
	}

	public Item getTarget() {
		return target;
	}

	public List<Image> getImages() {
		return images;
	}

	public List<LikeCheckIn> getLikes() {
		return likes;
	}

	public void setLikes(List<LikeCheckIn> likes) {
		this.likes = likes;
	}

	public List<CheckinComment> getComments() {
		return comments;
	}

	public void setComments(List<CheckinComment> comments) {
		this.comments = comments;
	}

	public List<MetadataTag> getMetadataTags() {
		return metadataTags;
	}

	/**
	 * True as soon as either list has an entry; null lists count as empty.
	 */
	public boolean hasCommentsOrLikes() {
		return count(comments) > 0 || count(likes) > 0;
	}

	public boolean isLikesAndCommentPanelVisible() {
		// For example, 0 likes with 2 comments gives false because both comments fit in the row.
		// Three comments, or a single like, gives true.
		return count(likes) > 0 || count(comments) > COMMENTS_SHOWN_IN_FEED;
	}

	/**
	 * For example "3 likes · 5 comments"; a part with no entries is left out.
	 */
	public String getLikesandCommentDisplayText() {
		// Each part calls getQuantityString with the count twice: once to pick the plural form and
		// once as the format argument. With no likes and no comments, joining the empty list gives
		// the empty string.
		List<String> parts = new ArrayList<String>();
		if (count(likes) > 0) {
			parts.add(WelreTorApplication.resources.getQuantityString(R.plurals.feed_likes_count, count(likes), count(likes)));
		}
		if (count(comments) > 0) {
			parts.add(WelreTorApplication.resources.getQuantityString(R.plurals.feed_comments_count, count(comments), count(comments)));
		}
		return StringUtils.join(parts, " \u00b7 ");
	}

	/**
	 * Null-safe size that every count check above relies on.
	 */
	private static int count(List<?> list) {
		return list == null ? 0 : list.size();
	}

	/**
	 * Values of an activity row; the whole entry goes into activity_json through the given Gson.
	 */
	public ContentValues getContentValues(Gson gson) {
		ContentValues cv = new ContentValues();
		cv.put("activity_id", getId());
		cv.put("activity_group_id", activityGroupId);
		cv.put("source_user_id", source == null ? null : source.getId());
		// A null type is stored as Unknown and a null created time as 0, so these columns always
		// hold a value; the JSON still carries the nulls.
		cv.put("type", (type == null ? ActivityType.Unknown : type).ordinal());
		cv.put("created", created == null ? 0 : created.getTime());
		cv.put("mapping_id", mappingId);
		cv.put("activity_json", gson.toJson(this));
		return cv;
	}
}

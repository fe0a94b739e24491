/*
 * Holds the column lists that are passed as the projection of content provider queries, one nested
 * interface per query. Fields of an interface are implicitly public, static and final, so callers
 * use names such as IItemsQuery.PROJECTION. Table prefixes keep columns unambiguous in joined
 * queries, and an AS alias names a computed column.
 */
package me.welretor.ui.itemlists;

/**
 * Projections of the provider queries. Code reads these columns by position, so the order of
 * each list is part of its contract.
 */
public class UtilCursor {

	/** Showups of an item; read by Showup(Cursor). */
	public interface IShowupQuery {
		/**
		 * Positions 0 to 6; the person's name is split across 4 and 5.
		 */
		String[] PROJECTION = {"_id", "showup_id", "user_id", "session_id", "showup_first_name", "showup_last_name",
				"showup_image_url"};
	}

	/** Items; read by Item(Cursor, false). 4 = name, 27 = title, 28 = company, 29 = last name. */
	public interface IItemsQuery {
		/**
		 * Thirty columns at indexes 0 to 29. The person fields are spread out: first name at 15,
		 * title, company and last name at 27 to 29. A new column appended at the end keeps all
		 * existing indexes.
		 */
		String[] PROJECTION = {"items._id", "items.id", "items.list_id", "items.item_image_url", "items.name",
				"items.description", "items.item_location", "items.start_date", "items.end_date", "items.complete",
				"items.booth_identifier", "items.item_colors", "items.item_summary", "items.item_display_order",
				"items.user_fav", "items.item_first_name", "items.item_website", "items.item_facebook",
				"items.item_twitter", "items.item_twitter_url", "items.item_linkedin", "items.item_user_id",
				"items.item_email", "items.item_phone", "items.item_address", "items.item_city", "items.item_country",
				"items.item_title", "items.item_company", "items.item_last_name"};
	}

	/** Agenda rows (items joined with list and filters); read by Item(Cursor, true). */
	public interface IAgendaQuery {
		/**
		 * The order differs from IItemsQuery, e.g. start_date is at 4 here but at 7 there, so an
		 * agenda cursor cannot be read with items indexes.
		 */
		String[] PROJECTION = {"items._id", "items.id", "items.name", "items.item_location", "items.start_date",
				"items.end_date", "items.description", "items.item_colors", "items.list_id"};
	}

	/** Interest groups; 1 = group id (int), 2 = group name. Read by UserGroup(Cursor). */
	public interface IGroupsQuery {
		/**
		 * _id comes first, as Android cursor adapters need an _id column.
		 */
		String[] PROJECTION = {"_id", "group_id", "group_name"};
	}

	/** Ratings of an item with their authors; read by ItemRating(Cursor). */
	public interface IItemRatingsQuery {
		/**
		 * Columns 6 to 8 come from the joined user table and describe the rating's author.
		 */
		String[] PROJECTION = {"item_ratings._id", "item_ratings.rating_id", "item_ratings.item_id",
				"item_ratings.rating", "item_ratings.rating_comments", "item_ratings.user_id", "user.first_name",
				"user.last_name", "user.image_url"};
	}

	/** Feed entries; read by ActivityFeedItem(Cursor, Gson). 2 = activity group id, 5 = JSON. */
	public interface IActivityQuery {
		/**
		 * Column 4 is the creation time and 3 the entry type.
		 */
		String[] PROJECTION = {"activity._id", "activity.activity_id", "activity.activity_group_id", "activity.type",
				"activity.created", "activity.activity_json"};
	}

	/** Feed groups; read by ActivityFeedGroup(Cursor). 3 = group type, 7 = type of the first entry. */
	public interface IActivityGroupsQuery {
		/**
		 * Column 6 is computed per row by a subquery counting the group's entries and is named
		 * activity_count; the group's activity type follows at 7.
		 */
		String[] PROJECTION = {"activity_group._id", "activity_group.activity_group_id", "activity_group.grouping_id",
				"activity_group.group_type", "activity_group.updated", "activity_group.group_json",
				"(SELECT COUNT(*) FROM activity WHERE activity.activity_group_id = activity_group.activity_group_id) AS activity_count",
				"activity_group.activity_type"};
	}

	/** Cached actions of the user; read by UserSyncAction(Cursor). */
	public interface IUserSyncQuery {
		/**
		 * Five columns, 0 to 4, with metadata last.
		 */
		String[] PROJECTION = {"_id", "action_id", "type", "mapping_id", "metadata"};
	}

	/** Hashtags; 1 = name without '#'. */
	public interface IHashtagQuery {
		/**
		 * Column 2 holds the tag's count.
		 */
		String[] PROJECTION = {"_id", "name", "count"};
	}

	/** Users to mention; 1 = user id, 4 = "first last", 5 = image url. */
	public interface IMentionQuery {
		/**
		 * Columns 2 and 3 hold the separate name parts next to the joined full name.
		 */
		String[] PROJECTION = {"_id", "user_id", "first_name", "last_name", "fullname", "image_url"};
	}

	/** Notifications with their senders; read by NotificationViewModel. 0 = notification id. */
	public interface INotificationQuery {
		/**
		 * Unlike the other lists, _id is at 1 and the notification id at 0. Sender fields from the
		 * joined user table are at 11 to 13, and the update time is last at 14.
		 */
		String[] PROJECTION = {"notifications.notification_id", "notifications._id", "notifications.notification_title",
				"notifications.notification_description", "notifications.notification_type",
				"notifications.notification_source_id", "notifications.notification_target_id",
				"notifications.notification_is_hidden", "notifications.notification_route",
				"notifications.notification_image_url", "notifications.notification_metadata_tags", "user.first_name",
				"user.last_name", "user.image_url", "notifications.notification_updated"};
	}

	/** Beacon messages; read by BeaconMessage(Cursor). */
	public interface IBeaconMessagesQuery {
		/**
		 * Major and minor ids are at 3 and 4; the trigger delay in seconds is last at 9.
		 */
		String[] PROJECTION = {"_id", "beacon_message_id", "beacon_id", "major_id", "minor_id", "beacon_message_title",
				"beacon_message_body", "beacon_message_action_link", "beacon_message_type",
				"beacon_message_seconds_to_trigger"};
	}
}

/*
 * Builds the local SQLite schema by running CREATE in onCreate. On any version change, onUpgrade
 * drops every table in TABLES and rebuilds the schema, so an upgrade discards all local rows.
 * clearDatabase and clearUserTables both go through clearTables, which deletes rows inside one
 * transaction. Triggers keep user.fullname and the fts3 global_search_table in step with inserts
 * and deletes on items and user.
 */
package me.welretor.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database of the current event. It is built by DDProvider.onCreate, before the
 * Application exists, so it needs nothing but the Context. Natural keys replace on conflict, so
 * a re-sync overwrites the rows it sends again.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	/**
	 * The file SQLiteOpenHelper opens in the app's database directory; a new name starts an empty
	 * database and leaves the old file behind.
	 */
	private static final String DATABASE_NAME = "welretor.db";
	/**
	 * Raising this makes onUpgrade run on existing installs, which wipes every table, so all data
	 * must be synced again.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Prefix of every ordinary table's column list: an autoincrement _id row key, with the comma
	 * and space that let the next column follow directly.
	 */
	private static final String ID = "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";

	/**
	 * Every table that onUpgrade drops and clearDatabase empties. A table added to CREATE must be
	 * added here too: otherwise an upgrade keeps it, and the CREATE TABLE that follows fails
	 * because the table already exists.
	 */
	private static final String[] TABLES = { "items", "list", "filter", "filter_reference", "user", "connection",
			"user_group", "group_app", "user_sync", "activity", "activity_group", "item_ratings", "lead", "surveys",
			"survey_questions", "survey_reference", "notifications", "item_relationship", "item_file", "file", "booth",
			"poll", "hashtag", "beacon_messages", "showups", "global_search_table" };

	/**
	 * Each name must also be created in CREATE, because a delete on a missing table throws.
	 */
	private static final String[] USER_TABLES = { "user_sync", "notifications", "lead", "connection", "showups" };

	/**
	 * Run in array order, so every trigger comes after the table it watches. With ON CONFLICT
	 * REPLACE, an insert whose key matches existing rows deletes them and inserts a new row with a
	 * new _id. lead has two unique keys, so one insert can replace two rows: one matching lead_id
	 * and one matching lead_temp_id. user is keyed on (user_id, is_complete), so one user can have
	 * a complete row and an incomplete row side by side, and only a complete, non-guest,
	 * non-disabled row is indexed for search. The search insert triggers delete any earlier entry
	 * for the same id first, so a replaced row leaves one search entry.
	 */
	private static final String[] CREATE = {
			"CREATE TABLE items (" + ID + "id TEXT NOT NULL, list_id TEXT, name TEXT, description TEXT, complete INTEGER DEFAULT 0, "
					+ "start_date INTEGER DEFAULT 0, end_date INTEGER DEFAULT 0, user_fav INTEGER DEFAULT 0, booth_identifier TEXT, "
					+ "item_location TEXT, item_image_url TEXT, item_colors TEXT, item_first_name TEXT, item_last_name TEXT, "
					+ "item_title TEXT, item_company TEXT, item_website TEXT, item_facebook TEXT, item_twitter TEXT, item_linkedin TEXT, "
					+ "item_twitter_url TEXT, item_email TEXT, item_phone TEXT, item_address TEXT, item_city TEXT, item_country TEXT, "
					+ "item_user_id TEXT, item_summary TEXT, item_display_order INTEGER, "
					+ "UNIQUE (id) ON CONFLICT REPLACE)",
			"CREATE TABLE list (" + ID + "list_id TEXT NOT NULL, name TEXT, type INTEGER, sort INTEGER, group_id TEXT, "
					+ "list_icon TEXT, list_display_order INTEGER, UNIQUE (list_id) ON CONFLICT REPLACE)",
			"CREATE TABLE filter (" + ID + "filter_id TEXT NOT NULL, list_id TEXT, filter_name TEXT, filter_group_id TEXT, "
					+ "filter_group_name TEXT, filter_color TEXT, filer_is_applied INTEGER DEFAULT 0, UNIQUE (filter_id) ON CONFLICT REPLACE)",
			"CREATE TABLE filter_reference (" + ID + "item_id TEXT, filter_id TEXT, filter_list_id TEXT, "
					+ "UNIQUE (item_id, filter_id) ON CONFLICT REPLACE)",
			"CREATE TABLE user (" + ID + "user_id TEXT NOT NULL, is_complete INTEGER DEFAULT 0, first_name TEXT, last_name TEXT, "
					+ "fullname TEXT, title TEXT, company TEXT, bio TEXT, city TEXT, phone TEXT, email TEXT, twitter_user_name TEXT, "
					+ "image_url TEXT, allow_messaging INTEGER DEFAULT 0, is_guest INTEGER DEFAULT 0, is_disabled INTEGER DEFAULT 0, "
					+ "points INTEGER DEFAULT 0, UNIQUE (user_id, is_complete) ON CONFLICT REPLACE)",
			"CREATE TABLE connection (" + ID + "connection_user_id TEXT, following_user_id TEXT, "
					+ "UNIQUE (connection_user_id, following_user_id) ON CONFLICT REPLACE)",
			"CREATE TABLE user_group (" + ID + "group_id INTEGER, group_user_id TEXT, UNIQUE (group_id, group_user_id) ON CONFLICT REPLACE)",
			"CREATE TABLE group_app (" + ID + "group_id INTEGER, group_name TEXT, UNIQUE (group_id) ON CONFLICT REPLACE)",
			"CREATE TABLE user_sync (" + ID + "action_id TEXT, type INTEGER, mapping_id TEXT, metadata TEXT, "
					+ "UNIQUE (type, mapping_id) ON CONFLICT REPLACE)",
			"CREATE TABLE activity (" + ID + "activity_id TEXT NOT NULL, activity_group_id TEXT, source_user_id TEXT, type INTEGER, "
					+ "created INTEGER, mapping_id TEXT, activity_json TEXT, UNIQUE (activity_id) ON CONFLICT REPLACE)",
			"CREATE TABLE activity_group (" + ID + "activity_group_id TEXT, grouping_id TEXT DEFAULT '0', updated INTEGER, "
					+ "group_type INTEGER, activity_type INTEGER, group_json TEXT, "
					+ "UNIQUE (activity_group_id, grouping_id) ON CONFLICT REPLACE)",
			"CREATE TABLE item_ratings (" + ID + "rating_id TEXT, item_id TEXT, user_id TEXT, rating INTEGER, rating_comments TEXT, "
					+ "updated INTEGER, UNIQUE (rating_id) ON CONFLICT REPLACE)",
			"CREATE TABLE lead (" + ID + "lead_id TEXT, lead_temp_id TEXT, lead_user_id TEXT, lead_capturer_id TEXT, "
					+ "lead_synced INTEGER DEFAULT 0, lead_syncing INTEGER DEFAULT 0, lead_notes TEXT, lead_created INTEGER, "
					+ "lead_retries INTEGER DEFAULT 0, lead_try_next_stamp INTEGER DEFAULT 0, lead_json TEXT, "
					+ "UNIQUE (lead_id) ON CONFLICT REPLACE, UNIQUE (lead_temp_id) ON CONFLICT REPLACE)",
			"CREATE TABLE surveys (" + ID + "survey_id TEXT NOT NULL, survey_name TEXT, survey_description TEXT, "
					+ "survey_display_order INTEGER, survey_json TEXT, UNIQUE (survey_id) ON CONFLICT REPLACE)",
			"CREATE TABLE survey_questions (" + ID + "question_id TEXT NOT NULL, survey_id TEXT, question_text TEXT, question_type TEXT, "
					+ "question_options TEXT, question_display_order INTEGER, question_required INTEGER DEFAULT 0, "
					+ "UNIQUE (question_id) ON CONFLICT REPLACE)",
			"CREATE TABLE survey_reference (" + ID + "survey_id TEXT, item_id TEXT, started INTEGER DEFAULT 0, complete INTEGER DEFAULT 0, "
					+ "UNIQUE (survey_id, item_id) ON CONFLICT REPLACE)",
			"CREATE TABLE notifications (" + ID + "notification_id TEXT, notification_title TEXT, notification_description TEXT, "
					+ "notification_type INTEGER, notification_source_id TEXT, notification_target_id TEXT, "
					+ "notification_is_hidden INTEGER DEFAULT 0, notification_route TEXT, notification_image_url TEXT, "
					+ "notification_metadata_tags TEXT, notification_updated INTEGER, UNIQUE (notification_id) ON CONFLICT REPLACE)",
			"CREATE TABLE item_relationship (" + ID + "item_relationship_id TEXT, source_item_id TEXT, target_item_id TEXT, "
					+ "item_relationship_type TEXT, item_relationship_display_order INTEGER, "
					+ "UNIQUE (item_relationship_id) ON CONFLICT REPLACE)",
			"CREATE TABLE item_file (" + ID + "item_file_id TEXT, item_file_item_id TEXT, item_file_name TEXT, item_file_url TEXT, "
					+ "item_file_display_order INTEGER, UNIQUE (item_file_id) ON CONFLICT REPLACE)",
			"CREATE TABLE file (" + ID + "file_id TEXT, file_list_id TEXT, file_name TEXT, file_url TEXT, file_description TEXT, "
					+ "file_display_order INTEGER, UNIQUE (file_id) ON CONFLICT REPLACE)",
			"CREATE TABLE booth (" + ID + "id TEXT, booth_name TEXT, level_id TEXT, booth_left REAL, booth_top REAL, booth_width REAL, "
					+ "booth_height REAL, UNIQUE (id) ON CONFLICT REPLACE)",
			"CREATE TABLE poll (" + ID + "poll_id TEXT, item_id TEXT, poll_name TEXT, poll_start_date INTEGER, poll_end_date INTEGER, "
					+ "poll_options TEXT, poll_response_options TEXT, poll_points INTEGER DEFAULT 0, poll_user_response TEXT, "
					+ "poll_response_count INTEGER DEFAULT 0, UNIQUE (poll_id) ON CONFLICT REPLACE)",
			"CREATE TABLE hashtag (" + ID + "name TEXT, count INTEGER DEFAULT 0, UNIQUE (name) ON CONFLICT REPLACE)",
			"CREATE TABLE beacon_messages (" + ID + "beacon_message_id TEXT, beacon_id TEXT, major_id INTEGER, minor_id INTEGER, "
					+ "beacon_message_title TEXT, beacon_message_body TEXT, beacon_message_action_link TEXT, beacon_message_type TEXT, "
					+ "beacon_message_seconds_to_trigger INTEGER DEFAULT 0, UNIQUE (beacon_message_id) ON CONFLICT REPLACE)",
			"CREATE TABLE showups (" + ID + "showup_id TEXT, user_id TEXT, session_id TEXT, showup_first_name TEXT, "
					+ "showup_last_name TEXT, showup_image_url TEXT, UNIQUE (user_id, session_id) ON CONFLICT REPLACE)",
			"CREATE VIRTUAL TABLE global_search_table USING fts3(global_search_user_id, global_search_item_id, gloab_search_body)",
			// Mention search filters on fullname.
			"CREATE TRIGGER user_fullname AFTER INSERT ON user BEGIN "
					+ "UPDATE user SET fullname = trim(ifnull(new.first_name, '') || ' ' || ifnull(new.last_name, '')) WHERE _id = new._id; END",
			// The global search index follows the items and the complete users.
			"CREATE TRIGGER items_search_insert AFTER INSERT ON items BEGIN "
					+ "DELETE FROM global_search_table WHERE global_search_item_id = new.id; "
					+ "INSERT INTO global_search_table (global_search_item_id, gloab_search_body) VALUES (new.id, "
					+ "ifnull(new.name, '') || ' ' || ifnull(new.item_title, '') || ' ' || ifnull(new.item_company, '') || ' ' "
					+ "|| ifnull(new.item_location, '') || ' ' || ifnull(new.description, '')); END",
			"CREATE TRIGGER items_search_delete AFTER DELETE ON items BEGIN "
					+ "DELETE FROM global_search_table WHERE global_search_item_id = old.id; END",
			"CREATE TRIGGER user_search_insert AFTER INSERT ON user WHEN new.is_complete = 1 AND ifnull(new.is_guest, 0) = 0 "
					+ "AND ifnull(new.is_disabled, 0) = 0 BEGIN "
					+ "DELETE FROM global_search_table WHERE global_search_user_id = new.user_id; "
					+ "INSERT INTO global_search_table (global_search_user_id, gloab_search_body) VALUES (new.user_id, "
					+ "ifnull(new.first_name, '') || ' ' || ifnull(new.last_name, '') || ' ' || ifnull(new.title, '') || ' ' "
					+ "|| ifnull(new.company, '')); END",
			"CREATE TRIGGER user_search_delete AFTER DELETE ON user WHEN old.is_complete = 1 BEGIN "
					+ "DELETE FROM global_search_table WHERE global_search_user_id = old.user_id; END" };

	public DataBaseHelper(Context context) {
		// Passing null for the factory gives default cursors; the file is opened and onCreate or
		// onUpgrade run only when the database is first requested, not here.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper runs onCreate inside its own transaction, so a statement that throws
		// leaves no partly built schema.
		for (String sql : CREATE) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion and newVersion are not consulted: every upgrade rebuilds from scratch instead
		// of migrating.
		for (String table : TABLES) {
			// IF EXISTS skips tables that an older schema lacked. Dropping a table also drops its
			// triggers, so onCreate can create them again without clashing.
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}

	/**
	 * Empties every table, for a switch to another event.
	 */
	public void clearDatabase(SQLiteDatabase db) {
		// Deletes rows only; the schema and triggers stay. global_search_table is in TABLES, so it
		// is emptied along with items and user.
		clearTables(db, TABLES);
	}

	/**
	 * Empties the tables that hold the signed-in user's own data.
	 */
	public void clearUserTables(SQLiteDatabase db) {
		// Rows in the other tables, such as items, lists and users, are kept.
		clearTables(db, USER_TABLES);
	}

	/**
	 * All the deletes share one transaction: either every listed table ends up empty or, if a
	 * delete throws, none of them changes.
	 */
	private void clearTables(SQLiteDatabase db, String[] tables) {
		db.beginTransaction();
		try {
			for (String table : tables) {
				// A null where clause deletes every row of the table.
				db.delete(table, null, null);
			}
			// Without this mark, endTransaction rolls every delete back, so it must follow the
			// last delete.
			db.setTransactionSuccessful();
		} finally {
			// Runs in finally so the transaction is always closed; an exception from a delete
			// still propagates after the rollback.
			db.endTransaction();
		}
	}
}

/*
 * Serves the app's local SQLite tables through Android's ContentProvider interface. Each entry
 * point calls initialize to build the shared UriMatcher, turns the request URI into an int code,
 * and runs that code's case against the database held by mOpenHelper. Query cases build raw SQL
 * from the projection, path segments and query parameters, then register the cursor for the
 * notifications that the write cases send with notifyChange. applyBatch runs many operations in
 * one transaction through the same methods. The nested classes and Joins supply URIs and FROM
 * clauses that the cases share.
 */
package me.welretor.provider;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.activityfeed.ActivityType;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.ListSortOrder;
import me.welretor.api.model.v2.ListType;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.ActivityTable;
import me.welretor.db.tables.BeaconMessagesTable;
import me.welretor.db.tables.BoothTable;
import me.welretor.db.tables.FileTable;
import me.welretor.db.tables.FilterReferencesTable;
import me.welretor.db.tables.FilterTable;
import me.welretor.db.tables.GlobalSearchFTSTable;
import me.welretor.db.tables.GroupTable;
import me.welretor.db.tables.HashtagTable;
import me.welretor.db.tables.ItemFileTable;
import me.welretor.db.tables.ItemRatingsTable;
import me.welretor.db.tables.ItemRelationshipTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.LeadsTable;
import me.welretor.db.tables.ListTable;
import me.welretor.db.tables.NotificationsTable;
import me.welretor.db.tables.PollTable;
import me.welretor.db.tables.ShowupTable;
import me.welretor.db.tables.SurveyQuestionsTable;
import me.welretor.db.tables.SurveyTable;
import me.welretor.db.tables.UserGroupsTable;
import me.welretor.db.tables.UserSyncTable;
import me.welretor.db.tables.UserTable;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Content provider for the app's local database. Requests are dispatched by the URI match codes below.
 */
@SuppressLint("Registered")
public class DDProvider extends ContentProvider
{
	/**
	 * Log tag for failures of single operations inside applyBatch; the outer catch there logs
	 * under its own literal tag instead.
	 */
	private static final String TAG = "BusinessProvider";
	/**
	 * Created in onCreate and replaced by a fresh DataBaseHelper when an EVENT_CHANGED query
	 * arrives. Every entry point therefore asks it for a database on each call and keeps no
	 * database handle between calls.
	 */
	private DataBaseHelper mOpenHelper;

	/**
	 * Match codes that sUriMatcher returns and that every entry point switches on. The matcher
	 * stores only the int, so the values must stay distinct; two codes sharing a value would send
	 * both patterns to whichever case comes first.
	 */
	public static final int ITEM = 101;
	public static final int ITEM_LIST = 100;
	public static final int ITEM_RATINGS = 107;

	public static final int LIST = 102;
	public static final int LIST_BY_LIST_ID = 118;
	public static final int TOPIC_BY_SUBJECT = 105;
	public static final int BUSINESS_SEARCH = 103;
	public static final int ITEM_RATINGS_FOR_ITEM = 113;
	public static final int BUSINESS_COMPLETE = 115;
	public static final int AGENDA_LIST_ITEMS = 110;
	public static final int BUSINESS_FAVORITES_WITH_TIMING = 116;

	public static final int AGENDA_DAYS = 123;
	public static final int AGENDA_FILTER_STATUS = 124;
	public static final int ITEM_LIST_TYPE = 130;
	public static final int ITEM_IDS = 131;
	public static final int AGENDA_ITEM_IDS = 132;

	// Filters
	public static final int ITEM_BY_FILTER_ID = 135;
	public static final int ITEM_BY_FILTER_ID_SEARCH = 136;
	public static final int FILTER_BY_FILTER_ID = 119;
	public static final int FILTER = 120;
	public static final int FILTER_REFERENCE = 121;
	public static final int FILTER_REFERENCE_BY_LIST_ID = 125;
	public static final int ITEM_COUNT_FILTER_GROUP_ID = 134;
	public static final int ITEM_COUNT_FILTER_GROUP_ID_SEARCH = 137;
	public static final int FILTER_GROUP_LIST_ID = 133;
	public static final int LIST_TYPE = 138;

	// Notifications
	public static final int NOTIFICATION = 127;
	public static final int NOTIFICATION_COUNT = 128;
	public static final int NOTIFICATION_BY_ID = 129;

	public static final int USER = 200;
	public static final int USER_ID = 202;
	public static final int USER_SEARCH = 201;
	public static final int GROUPS = 203;
	public static final int USER_GROUPS = 204;
	public static final int USER_IN_GROUPS = 205;
	public static final int USER_FOLLOWED_BY = 208;
	public static final int USER_FOLLOWING = 209;
	public static final int GROUPS_NOT_HARDCODED = 210;
	public static final int USER_IDS = 211;
	public static final int GROUPS_NO_YOUR_MATCHES = 213;
	public static final int GROUPS_BY_ID = 214;
	public static final int USER_SYNC = 215;
	public static final int USER_SYNC_BY_TYPE_AND_MAPPING = 216;
	public static final int USER_BASIC_SEARCH = 217;
	public static final int USER_MENTION = 218;

	public static final int GLOBAL_LEADERBOARD = 298;
	public static final int LEADERBOARD_FOR_GROUP = 299;

	// Surveys
	public static final int SURVEYS = 400;
	public static final int SURVEYS_GLOBAL = 401;
	public static final int SURVEY_QUESTIONS = 402;
	public static final int SURVEY_QUESTIONS_FOR_SURVEY_ID = 403;
	public static final int SURVEYS_FOR_ITEM_ID = 404;
	public static final int SURVEY_QUESTION_ID = 405;
	public static final int SURVEY_FOR_ID = 406;
	public static final int SURVEY_LIST = 407;
	public static final int SURVEY_REFERENCE = 408;
	public static final int SURVEY_REFERENCE_FOR_SURVEY = 409;
	public static final int SURVEY_QUESTIONS_UPDATE_COMPLETED_SURVEYS = 410;

	public static final int SEARCH_SUGGEST = 800;

	public static final int ITEM_RELATIONSHIP = 1100;
	public static final int ITEM_RELATIONSHIP_ID = 1101;
	public static final int ITEM_RELATIONSHIP_SOURCE_ID = 1102;
	public static final int ITEM_RELATIONSHIP_TARGET_ID = 1103;

	public static final int ITEM_FILE = 1200;
	public static final int ITEM_FILE_ID = 1201;
	public static final int ITEM_FILE_ITEM_ID = 1202;

	public static final int FILE = 1300;
	public static final int FILE_ID = 1301;
	public static final int FILE_LIST_ID = 1302;

	public static final int BOOTH_ID = 1400;
	public static final int BOOTH_LEVEL_ID = 1401;
	public static final int BOOTH_ALL = 1402;
	public static final int BOOTH_BY_IDS = 1403;
	public static final int BOOTH_BY_ITEM_ID = 1404;
	public static final int BOOTH_SEARCH = 1405;

	public static final int POLL_ID = 1500;
	public static final int POLL_ITEM_ID = 1501;
	public static final int POLL_GLOBAL = 1502;
	public static final int POLL = 1503;
	public static final int HASHTAG_SEARCH = 1600;
	public static final int HASHTAG = 1601;

	public static final int LEADS = 1000;
	public static final int LEADS_FOR_TEMP_ID = 1002;
	public static final int LEADS_FOR_ID = 1001;
	public static final int LEADS_EXCEPT_EX_USER_UNSYNCED = 1003;
	public static final int ACTIVITY_FEED_ITEMS = 500;
	public static final int ACTIVITY_FEED_ITEM_ID = 501;
	public static final int ACTIVITY_GROUP = 502;
	public static final int ACTIVITY_GROUP_ID = 503;
	public static final int ACTIVITY_FEED_ITEMS_FOR_GROUPS = 504;
	public static final int ACTIVITY_GROUP_FOR_GROUPING_ID = 506;

	public static final int SHOWUPS = 600;
	public static final int SHOWUPS_FOR_USER = 601;
	public static final int SHOWUPS_FOR_ITEM = 602;

	public static final int CHECKINS_USER = 300;
	public static final int CHECKINS = 302;
	public static final int CHECKIN_ITEM = 301;
	public static final int CHECKIN_LOCAL = 306;
	public static final int CHECKIN_ID = 307;
	public static final int CHECKIN_FRIENDS = 305;

	public static final int BEACON_MESSAGES = 1700;
	public static final int BEACON_MESSAGES_FOR_ID = 1701;
	public static final int BEACON_MESSAGES_FOR_BEACON_ID = 1702;

	public static final int EVENT_CHANGED = 801;
	public static final int DELETE_USER_DATA = 802;

	public static final int GLOBAL_SEARCH = 803;

	/**
	 * Registered in buildUriMatcher and also appended by EventUpdater, so the URIs that class
	 * builds reach the EVENT_CHANGED and DELETE_USER_DATA cases.
	 */
	private static final String PATH_EVENT_UPDATION = "event_changed";
	private static final String PATH_DELETE_USER_DATA = "delete_user_data";
	/**
	 * Together these form the global/search path that GlobalSearchProvider builds and recognises.
	 */
	private static final String PATH_GLOBAL = "global";
	private static final String PATH_SEARCH = "search";

	/**
	 * Static, so all provider instances share one matcher. initialize builds it on first use
	 * because the authority comes from a string resource rather than a compile-time constant.
	 */
	private static UriMatcher sUriMatcher;

	/**
	 * Authority read from R.string.provider_authority. initialize treats null here as the signal
	 * to load it and rebuild the matcher.
	 */
	private String content_authority;


	/**
	 * Names of the two query parameters that AGENDA_LIST_ITEMS parses as long bounds on
	 * start_date.
	 */
	private static final String START_TIME ="StartTime";
	private static final String END_TIME ="EndTime";


	private static final boolean DEBUG = false;

	private static UriMatcher buildUriMatcher(String content_authority)
	{
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		String authority = content_authority;
		// The order of the entries matters: the first matching pattern wins.
		matcher.addURI(authority, "item/agenda/days/#", AGENDA_DAYS);
		matcher.addURI(authority, "item/agenda/filter/#", AGENDA_FILTER_STATUS);
		// A third segment of days or filter follows its own literal child, so only a digit-only
		// segment such as item/agenda/4 reaches AGENDA_LIST_ITEMS.
		matcher.addURI(authority, "item/agenda/#", AGENDA_LIST_ITEMS);
		matcher.addURI(authority, "item/favorites/item_timing", BUSINESS_FAVORITES_WITH_TIMING);
		matcher.addURI(authority, "item/list/#", ITEM_LIST);
		matcher.addURI(authority, "item/complete/#", BUSINESS_COMPLETE);
		matcher.addURI(authority, "item/listtype/#", ITEM_LIST_TYPE);
		matcher.addURI(authority, "item/ids/*", ITEM_IDS);
		matcher.addURI(authority, "item/agenda/ids/*", AGENDA_ITEM_IDS);
		matcher.addURI(authority, "item/list/#/search/*", BUSINESS_SEARCH);
		matcher.addURI(authority, "item", ITEM);
		matcher.addURI(authority, "item/filter/#", ITEM_BY_FILTER_ID);
		matcher.addURI(authority, "item/filter/#/search/*", ITEM_BY_FILTER_ID_SEARCH);
		// Added after all literal children of item, so words such as list, ids or filter keep
		// their own codes and only other segments land here.
		matcher.addURI(authority, "item/*", ITEM);
		matcher.addURI(authority, "list/subject/#", TOPIC_BY_SUBJECT);
		matcher.addURI(authority, "list/listtype/*", LIST_TYPE);
		matcher.addURI(authority, "list/*", LIST_BY_LIST_ID);
		matcher.addURI(authority, "list", LIST);
		matcher.addURI(authority, "user/mention", USER_MENTION);
		matcher.addURI(authority, "user/ids/*", USER_IDS);
		matcher.addURI(authority, "user/search/*", USER_SEARCH);
		matcher.addURI(authority, "user/group/#", USER_IN_GROUPS);
		matcher.addURI(authority, "user/followed_by/*", USER_FOLLOWED_BY);
		matcher.addURI(authority, "user/following/*", USER_FOLLOWING);
		matcher.addURI(authority, "user/*", USER_ID);
		matcher.addURI(authority, "user", USER);
		matcher.addURI(authority, "user_sync", USER_SYNC);
		matcher.addURI(authority, "user_sync/type/*/mappingId/*", USER_SYNC_BY_TYPE_AND_MAPPING);
		matcher.addURI(authority, "leaderboard/group/*", LEADERBOARD_FOR_GROUP);
		matcher.addURI(authority, "leaderboard", GLOBAL_LEADERBOARD);
		matcher.addURI(authority, "activity_group/user/*", ACTIVITY_GROUP_FOR_GROUPING_ID);
		matcher.addURI(authority, "activity_group/*", ACTIVITY_GROUP_ID);
		matcher.addURI(authority, "activity_group", ACTIVITY_GROUP);
		matcher.addURI(authority, "activity/activity_group/*", ACTIVITY_FEED_ITEMS_FOR_GROUPS);
		matcher.addURI(authority, "activity/*", ACTIVITY_FEED_ITEM_ID);
		matcher.addURI(authority, "activity", ACTIVITY_FEED_ITEMS);
		matcher.addURI(authority, "group", GROUPS);
		matcher.addURI(authority, "group/not_hardcoded", GROUPS_NOT_HARDCODED);
		matcher.addURI(authority, "group/no_your_matches", GROUPS_NO_YOUR_MATCHES);
		matcher.addURI(authority, "group/*", GROUPS_BY_ID);
		matcher.addURI(authority, "user_group", USER_GROUPS);
		matcher.addURI(authority, "search_suggest_query", SEARCH_SUGGEST);
		matcher.addURI(authority, "item_ratings/item/#", ITEM_RATINGS_FOR_ITEM);
		matcher.addURI(authority, "item_ratings", ITEM_RATINGS);
		matcher.addURI(authority, "survey_reference/survey_id/*", SURVEY_REFERENCE_FOR_SURVEY);
		matcher.addURI(authority, "survey_reference", SURVEY_REFERENCE);
		matcher.addURI(authority, "surveys/global", SURVEYS_GLOBAL);
		// This path carries both an item id and a comma separated list of survey ids; the
		// SURVEY_LIST case in query takes each from its own segment.
		matcher.addURI(authority, "surveys/item/#/ids/*", SURVEY_LIST);
		matcher.addURI(authority, "surveys/#", SURVEY_FOR_ID);
		matcher.addURI(authority, "surveys/item/#", SURVEYS_FOR_ITEM_ID);
		matcher.addURI(authority, "surveys", SURVEYS);
		matcher.addURI(authority, "survey_questions/#", SURVEY_QUESTION_ID);
		matcher.addURI(authority, "survey_questions/survey/#", SURVEY_QUESTIONS_FOR_SURVEY_ID);
		matcher.addURI(authority, "survey_questions", SURVEY_QUESTIONS);
		matcher.addURI(authority, "survey_questions/update_completed_surveys", SURVEY_QUESTIONS_UPDATE_COMPLETED_SURVEYS);
		matcher.addURI(authority, PATH_EVENT_UPDATION, EVENT_CHANGED);
		matcher.addURI(authority, PATH_DELETE_USER_DATA, DELETE_USER_DATA);
		matcher.addURI(authority, "lead/temp/*", LEADS_FOR_TEMP_ID);
		matcher.addURI(authority, "lead/#", LEADS_FOR_ID);
		matcher.addURI(authority, "lead/all_expect_unsynced", LEADS_EXCEPT_EX_USER_UNSYNCED);
		matcher.addURI(authority, "filter/list/*", FILTER);
		matcher.addURI(authority, "filter_reference/list/*", FILTER_REFERENCE_BY_LIST_ID);
		matcher.addURI(authority, "filter_reference", FILTER_REFERENCE);
		matcher.addURI(authority, "filter/filter_item_count/#", ITEM_COUNT_FILTER_GROUP_ID);
		matcher.addURI(authority, "filter/filter_item_count/#/search/*", ITEM_COUNT_FILTER_GROUP_ID_SEARCH);
		matcher.addURI(authority, "filter/#", FILTER_BY_FILTER_ID);
		matcher.addURI(authority, "lead", LEADS);
		matcher.addURI(authority, "notification/count", NOTIFICATION_COUNT);
		matcher.addURI(authority, "notification/*", NOTIFICATION_BY_ID);
		matcher.addURI(authority, "notification", NOTIFICATION);
		matcher.addURI(authority, "item_relationship/source/#", ITEM_RELATIONSHIP_SOURCE_ID);
		matcher.addURI(authority, "item_relationship/target/#", ITEM_RELATIONSHIP_TARGET_ID);
		matcher.addURI(authority, "item_relationship", ITEM_RELATIONSHIP);
		matcher.addURI(authority, "item_relationship/#", ITEM_RELATIONSHIP_ID);
		matcher.addURI(authority, "showup/item/*", SHOWUPS_FOR_ITEM);
		matcher.addURI(authority, "showup/user/*", SHOWUPS_FOR_USER);
		matcher.addURI(authority, "showup", SHOWUPS);
		matcher.addURI(authority, "item_file/item/#", ITEM_FILE_ITEM_ID);
		matcher.addURI(authority, "item_file/#", ITEM_FILE_ID);
		matcher.addURI(authority, "item_file", ITEM_FILE);
		matcher.addURI(authority, "file/list/#", FILE_LIST_ID);
		matcher.addURI(authority, "file/#", FILE_ID);
		matcher.addURI(authority, "file", FILE);
		// The literal booth segments all, level, search, item and ids each get their own code.
		// booth/# needs a digit-only segment, so booth/all cannot reach BOOTH_ID.
		matcher.addURI(authority, "booth/all", BOOTH_ALL);
		matcher.addURI(authority, "booth/level/*", BOOTH_LEVEL_ID);
		matcher.addURI(authority, "booth/search/*", BOOTH_SEARCH);
		matcher.addURI(authority, "booth/item/*", BOOTH_BY_ITEM_ID);
		matcher.addURI(authority, "booth/#", BOOTH_ID);
		matcher.addURI(authority, "booth/ids/*", BOOTH_BY_IDS);
		matcher.addURI(authority, "poll/item/#", POLL_ITEM_ID);
		matcher.addURI(authority, "poll/global", POLL_GLOBAL);
		matcher.addURI(authority, "poll/*", POLL_ID);
		matcher.addURI(authority, "poll", POLL);
		matcher.addURI(authority, "hashtag/search/*", HASHTAG_SEARCH);
		matcher.addURI(authority, "hashtag", HASHTAG);
		matcher.addURI(authority, "beacon_messages/#", BEACON_MESSAGES_FOR_ID);
		matcher.addURI(authority, "beacon_messages/beacon_id/#", BEACON_MESSAGES_FOR_BEACON_ID);
		matcher.addURI(authority, "beacon_messages", BEACON_MESSAGES);
		// GLOBAL_SEARCH reads this single segment as the full-text term.
		matcher.addURI(authority, "global_search/*", GLOBAL_SEARCH);
		return matcher;
	}

	/**
	 * Builds the row that a FILTER_REFERENCE insert stores. filter_list_id is the column the
	 * FILTER_REFERENCE_BY_LIST_ID delete matches, so passing the list id here lets all of a list's
	 * references be cleared in one call.
	 */
	public static ContentValues getContentValuesForFilterReference(String itemId, String filterId, String listId)
	{
		ContentValues cv = new ContentValues();
		cv.put("item_id", itemId);
		cv.put("filter_id", filterId);
		cv.put("filter_list_id", listId);
		return cv;
	}

	/**
	 * Builds a survey_reference row. A null itemId leaves item_id NULL. The SURVEYS and
	 * SURVEYS_GLOBAL queries and the SURVEY_REFERENCE_FOR_SURVEY delete select exactly those rows,
	 * while SURVEY_QUESTIONS_UPDATE_COMPLETED_SURVEYS later raises started and complete.
	 */
	public static ContentValues getContentValuesForSurveyReference(String surveyId, String itemId, boolean started, boolean complete)
	{
		ContentValues cv = new ContentValues();
		cv.put("survey_id", surveyId);
		cv.put("item_id", itemId);
		cv.put("started", started);
		cv.put("complete", complete);
		return cv;
	}

	/**
	 * Only constructs the helper; no database is opened until the first getReadableDatabase or
	 * getWritableDatabase call. Returning true reports that the provider loaded.
	 */
	@Override
	public boolean onCreate()
	{
		Context context = getContext();
		mOpenHelper = new DataBaseHelper(context);
		return true;
	}

	/**
	 * Maps a match code to the table's directory type (CONTENT_TYPE) or single-row type
	 * (CONTENT_ITEM_TYPE). A URI that matches nothing, or whose code has no case here such as LIST
	 * or SURVEY_FOR_ID, throws UnsupportedOperationException instead of returning null.
	 */
	@Override
	public String getType(Uri uri)
	{
		// getType can be the first call a provider receives, so it must build the matcher as well.
		initialize();
		// Use the Uri Matcher to determine what kind of URI this is.
		final int match = sUriMatcher.match(uri);

		switch (match)
		{
			case SHOWUPS:
			case SHOWUPS_FOR_USER:
			case SHOWUPS_FOR_ITEM:
				return ShowupTable.CONTENT_TYPE;
			case USER:
			case USER_MENTION:
				return UserTable.CONTENT_TYPE;
			case SURVEYS:
			case SURVEY_LIST:
				return SurveyTable.CONTENT_TYPE;
			case SURVEY_QUESTIONS:
			case SURVEY_QUESTION_ID:
				return SurveyQuestionsTable.CONTENT_TYPE;
			case ACTIVITY_FEED_ITEMS:
			case ACTIVITY_FEED_ITEMS_FOR_GROUPS:
				return ActivityTable.CONTENT_TYPE;
			case ACTIVITY_FEED_ITEM_ID:
				return ActivityTable.CONTENT_TYPE;
			case ACTIVITY_GROUP:
			case ACTIVITY_GROUP_FOR_GROUPING_ID:
				return ActivityGroupTable.CONTENT_TYPE;
			case ACTIVITY_GROUP_ID:
				return ActivityGroupTable.CONTENT_ITEM_TYPE;
			case LEADERBOARD_FOR_GROUP:
			case GLOBAL_LEADERBOARD:
				return UserTable.CONTENT_TYPE;
			case ITEM_RELATIONSHIP:
			case ITEM_RELATIONSHIP_ID:
			case ITEM_RELATIONSHIP_SOURCE_ID:
			case ITEM_RELATIONSHIP_TARGET_ID:
				return ItemRelationshipTable.CONTENT_TYPE;
			case ITEM_FILE:
			case ITEM_FILE_ID:
			case ITEM_FILE_ITEM_ID:
				return ItemFileTable.CONTENT_TYPE;

			case FILE:
			case FILE_ID:
			case FILE_LIST_ID:
				return FileTable.CONTENT_TYPE;

			// BOOTH_BY_ITEM_ID reports the single-row type because its query ends in limit 1.
			case BOOTH_ID:
			case BOOTH_BY_ITEM_ID:
				return BoothTable.CONTENT_ITEM_TYPE;

			case BOOTH_ALL:
			case BOOTH_LEVEL_ID:
			case BOOTH_BY_IDS:
			case BOOTH_SEARCH:
				return BoothTable.CONTENT_TYPE;

			case ITEM_IDS:
			case BUSINESS_FAVORITES_WITH_TIMING:
			case ITEM_LIST:
			case BUSINESS_SEARCH:
			case AGENDA_LIST_ITEMS:
				return ItemTable.CONTENT_TYPE;
			case ITEM:
			case BUSINESS_COMPLETE:
			case ITEM_BY_FILTER_ID_SEARCH:
			case ITEM_BY_FILTER_ID:
				return ItemTable.CONTENT_ITEM_TYPE;
			case USER_SEARCH:
			case USER_BASIC_SEARCH:
				return UserTable.CONTENT_TYPE;
			case USER_ID:
			case USER_IDS:
				return UserTable.CONTENT_ITEM_TYPE;
			case USER_SYNC:
			case USER_SYNC_BY_TYPE_AND_MAPPING:
				return UserSyncTable.CONTENT_ITEM_TYPE;
			case USER_GROUPS:
				return UserGroupsTable.CONTENT_TYPE;
			case USER_IN_GROUPS:
			case USER_FOLLOWED_BY:
			case USER_FOLLOWING:
				return UserTable.CONTENT_TYPE;

			case GROUPS:
				return GroupTable.CONTENT_TYPE;

			case FILTER_GROUP_LIST_ID:
			case ITEM_COUNT_FILTER_GROUP_ID:
			case FILTER:
			case ITEM_COUNT_FILTER_GROUP_ID_SEARCH:
				return FilterTable.CONTENT_TYPE;

			case FILTER_REFERENCE_BY_LIST_ID:
			case FILTER_REFERENCE:
				return FilterReferencesTable.CONTENT_TYPE;

			case TOPIC_BY_SUBJECT:
				return ListTable.CONTENT_TYPE;

			case NOTIFICATION_COUNT:
			case NOTIFICATION:
				return NotificationsTable.CONTENT_TYPE;

			case ITEM_RATINGS:
				return ItemRatingsTable.CONTENT_TYPE;

			case LEADS:
				return LeadsTable.CONTENT_TYPE;
			case LEADS_FOR_ID:
			case LEADS_FOR_TEMP_ID:
				return LeadsTable.CONTENT_ITEM_TYPE;

			case POLL:
			case POLL_GLOBAL:
			case POLL_ITEM_ID:
				return PollTable.CONTENT_TYPE;
			case POLL_ID:
				return PollTable.CONTENT_ITEM_TYPE;
			case HASHTAG_SEARCH:
				return HashtagTable.CONTENT_TYPE;
			case HASHTAG:
				return HashtagTable.CONTENT_ITEM_TYPE;
			case GLOBAL_SEARCH:
				return GlobalSearchFTSTable.CONTENT_TYPE;
			case BEACON_MESSAGES:
				return BeaconMessagesTable.CONTENT_TYPE;
			case BEACON_MESSAGES_FOR_ID:
				return BeaconMessagesTable.CONTENT_ITEM_TYPE;
			case BEACON_MESSAGES_FOR_BEACON_ID:
				return BeaconMessagesTable.CONTENT_TYPE;
			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	/**
	 * Every case builds its own SQL. Most join the projection with getColumsfromProj, so
	 * projection must be non-null, and most place sortOrder after order by exactly as given. The
	 * cursor is registered with setNotificationUri so that notifyChange from the write methods
	 * reloads it. SEARCH_SUGGEST and EVENT_CHANGED return null, and an unmatched URI throws
	 * IllegalArgumentException.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		initialize();
		// Taken once before the switch. The EVENT_CHANGED case closes this handle and replaces the
		// helper, so the next call opens a new one.
		final SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		final int match = sUriMatcher.match(uri);
		String query = "";
		String columns = "";
		Cursor c = null;
		switch (match)
		{

			case SHOWUPS:
			{
				columns = getColumsfromProj(projection);
				query = "SELECT distinct " + columns + " FROM showups order by " + sortOrder;
				c = db.rawQuery(query, null);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case SHOWUPS_FOR_USER:
			{
				// The user id is bound as an argument rather than placed in the SQL text, so it
				// needs no quoting.
				String userId = uri.getLastPathSegment();
				columns = getColumsfromProj(projection);
				query = "SELECT distinct " + columns + " FROM showups WHERE user_id = ? order by " + sortOrder;
				c = db.rawQuery(query, new String[]
				{ userId });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case SHOWUPS_FOR_ITEM:
			{
				String sessionId = uri.getLastPathSegment();
				columns = getColumsfromProj(projection);
				query = "SELECT distinct " + columns + " FROM showups WHERE session_id = ? order by " + sortOrder;
				c = db.rawQuery(query, new String[]
				{ sessionId });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			/** Search suggestion */
			case SEARCH_SUGGEST:
			{
				// A search_suggest_query request gets a null cursor, which the caller has to
				// handle.
				c = null;
				break;
			}

			/**
			 * Reopens the database after the event has changed.
			 */
			case EVENT_CHANGED:
			{
				// Closes the current connection and swaps in a new DataBaseHelper, so the next
				// call opens the database afresh. Nothing is queried and the caller gets null.
				// EventUpdater.CONTENT_URI is the URI that reaches this case.
				db.close();
				mOpenHelper = new DataBaseHelper(getContext());
				c = null;
				break;
			}

			/**
			 * Get a single complete user.
			 */
			case USER_ID:
			{
				String userID = uri.getLastPathSegment();
				// Only rows with is_complete = 1 come back, so a user stored with is_complete 0
				// gives an empty cursor here even though the row exists.
				String whereClause = "user_id = ? AND is_complete= 1";
				columns = getColumsfromProj(projection);
				query = "SELECT distinct " + columns + " FROM user where " + whereClause;
				c = db.rawQuery(query, new String[]
				{ userID });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case USER_SEARCH:
			{
				List<String> paths = uri.getPathSegments();
				String searchTerm = paths.get(2);
				searchTerm = searchTerm.replaceAll("'", "''");

				// The term is tested against title, first_name, last_name, company, bio and first
				// and last name joined by a space, so a full name such as Ann Lee can match
				// although neither name column holds both words. Guests, incomplete users and
				// disabled users are excluded.
				final String selectStringNoGuest = "is_guest = 0 AND ( title LIKE '%" + searchTerm + "%' OR first_name LIKE '%"
						+ searchTerm + "%' OR last_name LIKE '%" + searchTerm + "%' OR company LIKE '%"
						+ searchTerm + "%' OR bio LIKE '%"
						+ searchTerm + "%'  OR first_name||\" \"||last_name LIKE '%" + searchTerm + "%' )  AND is_complete=1 AND is_disabled = 0";

				// The built selection contains no ? placeholders, so any selectionArgs the caller
				// passes have nothing to bind to.
				c = db.query("user", projection, selectStringNoGuest, selectionArgs, null, null, sortOrder);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;

			}

			case NOTIFICATION_COUNT:
			{

				// The first projection entry serves only as the alias of the count column, so
				// projection needs at least one name. For example, {"unread"} yields one row whose
				// unread column counts the notifications with notification_is_hidden 0.
				String dbColumnName = projection[0];
				String selectionSting = "notification_is_hidden = 0 ";

				query = "Select COUNT(*) as " + dbColumnName + "  from notifications where " + selectionSting;
				c = db.rawQuery(query, null);
				// Registered on COUNT_CONTENT_URI rather than the request URI. The NOTIFICATION
				// insert notifies that URI explicitly, so a new notification refreshes the count.
				c.setNotificationUri(getContext().getContentResolver(), NotificationsTable.COUNT_CONTENT_URI);
				break;
			}
			case NOTIFICATION:
			{
				columns = getColumsfromProj(projection);
				// The caller's sortOrder is overwritten, so notifications always come newest
				// first. Because the join to user is LEFT OUTER on notification_source_id, a
				// notification whose source matches no user still appears, with NULL user columns.
				sortOrder = "notification_updated DESC";
				String joinOnNotification = Joins.NOTIFICATION_JOINS_USER;

				query = "Select distinct " + columns + " from " + joinOnNotification + " order by " + sortOrder;
				c = db.rawQuery(query, null);
				// Make sure that potential listeners are getting notified
				c.setNotificationUri(getContext().getContentResolver(), NotificationsTable.CONTENT_URI);
				break;

			}

			case GROUPS:
			{
				columns = getColumsfromProj(projection);
				query = "SELECT distinct " + columns + " FROM group_app order by " + sortOrder;
				c = db.rawQuery(query, null);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case USER_IN_GROUPS:
			{
				// The group id comes from a digit-only segment and is bound as an argument.
				// Testing user_group.group_id = ? across the LEFT OUTER join leaves only users
				// that have a membership row for that group.
				String groupId = uri.getLastPathSegment();

				columns = getColumsfromProj(projection);

				String where = "first_name is not null AND user_group.group_id = ? AND is_complete =1 AND first_name is not null AND last_name is not null AND is_complete =1 AND is_guest = 0";

				query = "SELECT distinct " + columns + " FROM " + Joins.USER_JOIN_USER_GROUPS + " where " + where + " order by " + sortOrder;
				c = db.rawQuery(query, new String[]
				{ groupId });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case USER_FOLLOWED_BY:
			{
				final String userID = uri.getLastPathSegment();

				if (userID != null)
				{
					columns = getColumsfromProj(projection);
					// The join links user_id to following_user_id, and the filter fixes
					// connection_user_id to the given id. Each row is therefore a user who appears
					// as following_user_id in a connection whose connection_user_id is the
					// requested user.
					String where = "connection.connection_user_id = ? AND is_complete=1 AND is_guest = 0";

					query = "SELECT distinct " + columns + " FROM " + Joins.USER_JOINS_CONNECIONS_FOLLOWED_BY + " where " + where + " order by " + sortOrder;
					c = db.rawQuery(query, new String[]
					{ userID });
					c.setNotificationUri(getContext().getContentResolver(), uri);
				} else
				{
					c = null;
				}
				break;
			}

			case USER_FOLLOWING:
			{
				final String userID = uri.getLastPathSegment();

				if (userID != null)
				{
					columns = getColumsfromProj(projection);

					// This is the reverse of the case above: users appear as connection_user_id in
					// connections whose following_user_id is the requested id. Unlike followed_by,
					// this case does not exclude guests.
					String where = "connection.following_user_id = ? AND is_complete=1 ";

					query = "SELECT distinct " + columns + " FROM " + Joins.USER_JOINS_CONNECIONS_FOLLOWING + " where " + where + " order by " + sortOrder;
					c = db.rawQuery(query, new String[]
					{ userID });
					c.setNotificationUri(getContext().getContentResolver(), uri);
				} else
				{
					c = null;
				}
				break;
			}

			case GROUPS_NOT_HARDCODED:
			{
				// Drops groups with id 0 and 1, whereas GROUPS_NO_YOUR_MATCHES below drops only id
				// 0.
				String where = "group_app.group_id > 1";
				columns = getColumsfromProj(projection);

				query = "SELECT distinct " + columns + " FROM group_app WHERE " + where + " order by " + sortOrder;
				c = db.rawQuery(query, null);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case GROUPS_NO_YOUR_MATCHES:
			{
				columns = getColumsfromProj(projection);
				query = "Select distinct " + columns + " from group_app where group_id != 0  order by " + sortOrder;
				c = db.rawQuery(query, null);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case USER_SYNC:
			{
				columns = getColumsfromProj(projection);
				query = "SELECT distinct " + columns + " FROM user_sync order by " + sortOrder;
				c = db.rawQuery(query, null);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case USER:
			{
				// Lists every user who has a first_name and is complete, not a guest and enabled.
				// The argument array stays null because nothing is bound.
				String whereClause = "first_name is not null AND is_complete = 1 AND is_guest = 0 AND is_disabled = 0";
				columns = getColumsfromProj(projection);
				String[] where = null;
				query = "SELECT distinct " + columns + " FROM user where " + whereClause + " order by " + sortOrder;
				c = db.rawQuery(query, where);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case USER_IDS:
			{
				// The last segment is a comma separated id list. For example, user/ids/5,9 gives
				// {"5","9"} and user_id IN (?,?). split always yields at least one element, so
				// makePlaceholders always gets a positive count.
				final String[] userIds = uri.getLastPathSegment().split(",");
				String whereClause = "user_id IN (" + makePlaceholders(userIds.length) + ") AND is_complete =1";

				columns = getColumsfromProj(projection);

				query = "SELECT distinct " + columns + " FROM user where " + whereClause;
				c = db.rawQuery(query, userIds);
				c.setNotificationUri(getContext().getContentResolver(), uri);

				break;
			}

			case USER_MENTION:
			{
				// Both filters are optional query parameters. With search=jo the clause adds
				// fullname LIKE 'jo%' OR last_name LIKE 'jo%', a prefix match. With
				// ExcludedUserIds=3,8 the two ids are bound into NOT IN (?,?). With neither, every
				// user with a first_name comes back, and group by user_id folds duplicate ids into
				// one row.
				String searchQuery = uri.getQueryParameter("search");
				final String idsToExclude = uri.getQueryParameter("ExcludedUserIds");
				String dbColums = getColumsfromProj(projection);
				String[] whereArray = null;

				String whereClause = "first_name is not null";
				if (StringUtils.isNotBlank(searchQuery))
				{
					searchQuery = searchQuery.replaceAll("'", "''");
					whereClause += " AND (fullname LIKE '" + searchQuery + "%' OR last_name LIKE '" + searchQuery + "%')";
				}

				if (StringUtils.isNotBlank(idsToExclude))
				{
					whereArray = idsToExclude.split(",");
					whereClause += " AND user_id NOT IN (" + makePlaceholders(whereArray.length) + ")";
				}

				query = "SELECT distinct " + dbColums + " FROM user where " + whereClause + " group by user_id order by " + sortOrder;
				c = db.rawQuery(query, whereArray);
				c.setNotificationUri(getContext().getContentResolver(), uri);

				break;
			}

			/**
			 * Activity feed items of incomplete users, plus promoted posts and polls.
			 */
			case ACTIVITY_FEED_ITEMS:
			{
				// Rows pass if the joined user has is_complete 0, or the activity type is a
				// promoted post or a poll. The type test compares enum ordinals, so the stored
				// values depend on the declaration order of ActivityType. An activity with no
				// matching user has NULL is_complete and appears only when its type is one of the
				// two.
				columns = getColumsfromProj(projection);
				String joinOnActivity = Joins.ACTIVITY_JOIN_USER;
				String whereString = "user.is_complete = 0"
						+ " OR activity.type = " + ActivityType.PromotedPost.ordinal()
						+ " OR activity.type = " + ActivityType.Poll.ordinal();

				query = "SELECT distinct " + columns + " FROM " + joinOnActivity + " WHERE " + whereString + " order by " + sortOrder;
				c = db.rawQuery(query, null);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			/**
			 * Get a specific activity feed item.
			 */
			case ACTIVITY_FEED_ITEM_ID:
			{
				columns = getColumsfromProj(projection);
				String joinOnActivity = Joins.ACTIVITY_JOIN_USER;
				String whereString = "activity_id =?";

				query = "SELECT distinct " + columns + " FROM " + joinOnActivity + " where " + whereString;
				c = db.rawQuery(query, new String[]
				{ uri.getLastPathSegment() });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;

			}

			/**
			 * Get the activity feed items of one activity group.
			 */
			case ACTIVITY_FEED_ITEMS_FOR_GROUPS:
			{
				columns = getColumsfromProj(projection);
				String joinOnActivity = Joins.ACTIVITY_JOIN_USER;
				String whereString = "activity_group_id = ?";

				query = "SELECT distinct " + columns + " FROM " + joinOnActivity + " where " + whereString + " order by " + sortOrder;
				c = db.rawQuery(query, new String[]
				{ uri.getLastPathSegment() });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			/**
			 * Get activity feed item groups (not sub-groups)
			 */
			case ACTIVITY_GROUP:
			{
				columns = getColumsfromProj(projection);
				// grouping_id is compared with the text '0', so only groups with that grouping id
				// come back. Groups with any other grouping id are read through
				// ACTIVITY_GROUP_FOR_GROUPING_ID.
				String whereString = "grouping_id = '0'";
				query = "SELECT distinct " + columns + " FROM activity_group WHERE " + whereString + " order by " + sortOrder;
				c = db.rawQuery(query, null);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			/**
			 * Get the activity groups with the given grouping id.
			 */
			case ACTIVITY_GROUP_FOR_GROUPING_ID:
			{
				columns = getColumsfromProj(projection);
				String groupingId = uri.getLastPathSegment();
				String whereString = "grouping_id = ?";
				query = "SELECT distinct " + columns + " FROM activity_group WHERE " + whereString + " ORDER BY " + sortOrder;
				c = db.rawQuery(query, new String[]
				{ groupingId });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case ITEM_RATINGS:
			{
				columns = getColumsfromProj(projection);
				// A rating is kept only when its joined user row has is_complete non-zero. A
				// rating whose user is missing has NULL is_complete, and NULL != 0 is not true in
				// SQL, so that rating is dropped as well.
				query = "SELECT distinct " + columns + " FROM " + Joins.ITEM_RATINGS_JOIN_USER_JOIN_BUSINESS + " where is_complete != 0 "
						+ " order by " + sortOrder;
				c = db.rawQuery(query, null);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case ITEM_RATINGS_FOR_ITEM:
			{
				String itemId = uri.getLastPathSegment();
				columns = getColumsfromProj(projection);
				// The current user's rating comes first
				String customOrderBy = "case when " + StateManager.getUserId(getContext()) + "=user.user_id then 0 else 1 end";

				String where = "item_ratings.item_id = ?";

				// The current user id from StateManager goes into the SQL as a literal. With user
				// 42 the order becomes case when 42=user.user_id then 0 else 1 end, followed by
				// sortOrder, so that user's row sorts before all others and the rest follow
				// sortOrder.
				query = "SELECT distinct " + columns + " FROM " + Joins.ITEM_RATINGS_JOIN_USER_JOIN_BUSINESS + " where " + where + " and is_complete != 0 "
						+ " order by " + customOrderBy + " , " + sortOrder;
				c = db.rawQuery(query, new String[]
				{ itemId });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case BUSINESS_SEARCH:
			{
				// Query the search term and return the items of the list matching it
				List<String> paths = uri.getPathSegments();
				// The segments are item, list, list id, search and term, so index 2 holds the list
				// id and index 4 the term. A blank term becomes empty, which turns both patterns
				// into '%%' and returns every complete item of the list whose description or name
				// is not NULL.
				String typeId = paths.get(2);

				String searchQuery = paths.get(4);
				searchQuery = searchQuery.replaceAll("'", "''");
				if (typeId == null)
				{
					c = null;
					break;
				}

				if (StringUtils.isBlank(searchQuery))
				{
					searchQuery = "";
				}

				columns = getColumsfromProj(projection);

				String selectString = "list_id = ? AND complete != 0 AND ( description LIKE '%" + searchQuery
						+ "%' OR name LIKE '%" + searchQuery + "%' )";

				query = "Select distinct " + columns + " FROM items where " + selectString + " order by " + sortOrder;
				c = db.rawQuery(query, new String[]
				{ typeId });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case AGENDA_LIST_ITEMS:
			{

				// First collects the ids of filters marked applied (filer_is_applied = 1) for this
				// list. If there are none, no filter condition is added and every complete item of
				// the list qualifies.
				String listId = uri.getLastPathSegment();
				List<String> filterTrackIDs = new ArrayList<String>();
				if (listId == null)
				{
					c = null;
					break;
				}
				final String sortString = "case when start_date is  null then 1 else 0 end , start_date , end_date";

				final String[] projectorFilter;
				final String filters;
				projectorFilter = new String[]
				{ "filter_id" };
				filters = "filer_is_applied= ? AND list_id =  ? ";

				final Cursor filerTrackCursor = db.query("filter", projectorFilter, filters, new String[]
				{ "1", listId }, null, null, null);
				while (filerTrackCursor.moveToNext())
				{
					filterTrackIDs.add(filerTrackCursor.getString(0));
				}
				if (filerTrackCursor != null)
				{
					filerTrackCursor.close();
				}

				final String whereFilterIds;
				if (filterTrackIDs.size() > 0)
				{
					// Keeps items that carry at least one applied filter. For example, applied
					// filters 7 and 9 give filter_id IN (?,?), with 7 and 9 placed first in
					// argsList.
					whereFilterIds = "items.id in (select filter_reference.item_id from filter_reference where filter_reference.filter_id IN (" + makePlaceholders(filterTrackIDs.size()) + "))";

				} else
				{
					whereFilterIds = null;
				}

				final String selFilterIds;
				if (!StringUtils.isEmpty(whereFilterIds))
				{
					selFilterIds = " AND  ( " + whereFilterIds + " ) ";
				} else
				{
					selFilterIds = "";
				}

				String selTime = "";

				// StartTime and EndTime must both be present and numeric; a missing parameter
				// makes Long.valueOf throw NumberFormatException. A 0 in either one disables the
				// range. Otherwise, for example with 1000 and 2000, the clause is start_date
				// BETWEEN 1000 AND 2000, which includes both ends.
				long startTime = Long.valueOf(uri.getQueryParameter(START_TIME));
				long endTime = Long.valueOf(uri.getQueryParameter(END_TIME));

				if ((startTime != 0) && (endTime != 0))
					selTime = " AND ( start_date BETWEEN " + startTime + " AND " + endTime + " ) ";

				final String selComplete = " AND complete != 0 ";

				// listId comes from a digit-only segment, so only digits are placed in the SQL
				// text. complete != 0 keeps only complete items.
				String selectString = "items.list_id = " + listId + selTime + selFilterIds + selComplete;
				List<String> argsList = new ArrayList<String>();
				if (filterTrackIDs.size() > 0)
				{
					argsList.addAll(filterTrackIDs);
				}
				// When the cloud setting USE_AGENDA_FOR_MYAGENDA is on, results are also limited
				// to the ids in the favourites cache. With no favourites, 0 is bound into id IN
				// (?), so only an item with id 0 could match, instead of the whole list.
				boolean enableUseAgendaForMyAgenda = CloudConfigFileManager.isSettingEnabled(getContext(), CloudConfigSetting.USE_AGENDA_FOR_MYAGENDA);
				if(enableUseAgendaForMyAgenda){
					List<String> favoriteList = UserContextCacheImpl.getInstance().getFavoriteItemIds();
					if(favoriteList == null || favoriteList.isEmpty()){
						argsList.add(String.valueOf(0));
						selectString = selectString + " and id IN (?) ";
					}else{
						argsList.addAll(favoriteList);
						selectString = selectString +  " and id IN ("+makePlaceholders(argsList.size())+") ";
					}
				}

				// Grouping by items.id collapses the extra rows that the filter_reference and
				// filter joins produce for an item with several filters. Items without a
				// start_date sort last, then by start_date and end_date; the caller's sortOrder is
				// not used.
				final String groupBy = "items.id";
				columns = getColumsfromProj(projection);
				query = "SELECT distinct " + columns + " FROM " + Joins.ITEMS_JOIN_FILTER_REFERENCES_JOINS_FILTER + " where " + selectString + " group by " + groupBy + " order by " + sortString;
				c = db.rawQuery(query, argsList.size() > 0 ? argsList.toArray(new String[argsList.size()]) : null);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case BUSINESS_COMPLETE:
			{
				String id = uri.getLastPathSegment();
				// This case requires complete = 1, while ITEM accepts any non-zero complete. A row
				// with some other non-zero value is found by ITEM but not here.
				String selection2 = "id = ? and complete = 1";
				columns = getColumsfromProj(projection);
				query = "SELECT distinct " + columns + " FROM items where " + selection2;
				c = db.rawQuery(query, new String[]
				{ id });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case BUSINESS_FAVORITES_WITH_TIMING:
			{
				columns = getColumsfromProj(projection);
				// Favourites whose start_date is 0 are left out, so only favourites with timing
				// come back.
				String selection3 = "items.user_fav = 1 AND items.start_date != 0";
				query = "SELECT distinct " + columns + " FROM items where " + selection3 + " order by " + sortOrder;
				c = db.rawQuery(query, null);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case TOPIC_BY_SUBJECT:
			{
				String subjectId = uri.getLastPathSegment();
				String selection4 = "group_id = ?";
				columns = getColumsfromProj(projection);
				query = "SELECT distinct " + columns + " FROM list where " + selection4 + " order by " + sortOrder;
				c = db.rawQuery(query, new String[]
				{ subjectId });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			/**
			 * Agenda based
			 */
			case AGENDA_DAYS:
			{
				String listId = uri.getLastPathSegment();
				// Returns one row per distinct non-zero start_date among the list's items, in
				// ascending order. The only column is start_date; the caller's projection and
				// sortOrder are ignored.
				String selectionDays = "list_id = " + listId + " and start_date != 0 ";

				String[] favoriteItemIDArray = null;

				boolean enableUseAgendaForMyAgenda = CloudConfigFileManager.isSettingEnabled(getContext(), CloudConfigSetting.USE_AGENDA_FOR_MYAGENDA);
				if(enableUseAgendaForMyAgenda){
					List<String> favoriteList = UserContextCacheImpl.getInstance().getFavoriteItemIds();
					if(favoriteList.isEmpty())
					{
						favoriteList.add("0");
					}
					// With the setting on, the favourite ids from the cache become the bound IN
					// list. An empty favourites list gets the single id 0, so the IN clause always
					// has at least one placeholder.
					selectionDays = selectionDays +  " and id IN ("+makePlaceholders(favoriteList.size())+") ";
					favoriteItemIDArray = favoriteList.toArray(new String[favoriteList.size()]);
				}

				String groupByDays = "start_date";
				query = "SELECT distinct " + groupByDays + " FROM " + Joins.ITEMS_JOIN_FILTER_REFERENCES + " where " + selectionDays + " order by " + groupByDays;
				c = db.rawQuery(query, favoriteItemIDArray);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case AGENDA_FILTER_STATUS:
			{
				String agendaListId = uri.getLastPathSegment();

				Cursor appliedFilterTrack = db.query("filter", new String[]
				{ "filter_id" }, "filer_is_applied= ? AND list_id =  ? ", new String[]
				{ "1", agendaListId }, null, null, null);

				// isApplied is true when any filter of the list is applied. isFilterSelected is
				// true when the list has any filter at all, applied or not, so isApplied always
				// implies isFilterSelected.
				boolean isApplied = false;
				if (appliedFilterTrack.moveToFirst())
				{
					isApplied = true;
				}
				appliedFilterTrack.close();

				boolean isFilterSelected = false;
				if (isApplied)
				{
					isFilterSelected = true;
				} else
				{
					Cursor filtersCursor = db.query("filter", new String[]
					{ "filter_id" }, "list_id =  ? ", new String[]
					{ agendaListId }, null, null, null);
					if (filtersCursor.moveToFirst())
					{
						isFilterSelected = true;
					}
					filtersCursor.close();
				}

				// The projection is a format string taking the "has filters" and "is filtered" flags
				columns = getColumsfromProj(projection);
				// For example, a list with filters but none applied formats the projection with 1
				// and 0. The select reads these constants from items with limit 1, so it yields
				// one row only when items holds at least one row; an empty items table gives an
				// empty cursor.
				columns = String.format(columns, isFilterSelected ? 1 : 0, isApplied ? 1 : 0);

				String queryAgendaStatus = "select " + columns + " from items limit 1 ";

				c = db.rawQuery(queryAgendaStatus, null);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case AGENDA_ITEM_IDS:
			{
				String[] arrayId = uri.getLastPathSegment().split(",");
				// Keeps only complete rows whose type equals the ordinal of ListType.AGENDA, so
				// the match depends on that enum's order. The ids come from the comma separated
				// last segment, and GROUP BY items.id collapses the duplicate rows created by the
				// filter joins.
				String selectionDs = "id IN (" + makePlaceholders(arrayId.length) + ") AND complete = 1 AND type = " + ListType.AGENDA.ordinal();
				String groupByOrderBy = "items.id";
				columns = getColumsfromProj(projection);
				query = "SELECT distinct " + columns
						+ " FROM " + Joins.ITEMS_JOIN_LIST_FILTER_REFERENCES_JOINS_FILTER + " where " + selectionDs
						+ " GROUP BY " + groupByOrderBy + " order by " + sortOrder;
				c = db.rawQuery(query, arrayId);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case ITEM_IDS:
			{
				String[] arrayId = uri.getLastPathSegment().split(",");
				// The counterpart of AGENDA_ITEM_IDS: complete items whose type is anything other
				// than the agenda ordinal, joined to their list.
				String selectionItems = "id IN (" + makePlaceholders(arrayId.length) + ") AND complete = 1 AND type != " + ListType.AGENDA.ordinal();
				columns = getColumsfromProj(projection);
				query = "SELECT distinct " + columns + " FROM " + Joins.ITEMS_JOIN_LIST + " where " + selectionItems + " order by " + sortOrder;
				c = db.rawQuery(query, arrayId);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case ITEM_LIST_TYPE:
			{
				String itemId = uri.getLastPathSegment();
				// Looks up the type of the list that holds the item through a subquery. An unknown
				// item id gives an empty cursor.
				query = "select distinct type from list where  list_id in (select list_id from items where id =  ? ) ";
				c = db.rawQuery(query, new String[]
				{ itemId });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case LIST_TYPE:
			{
				String listId = uri.getLastPathSegment();
				// Returns the list's type and name; the caller's projection is ignored.
				query = "select distinct type,name from list where  list_id = ?";
				c = db.rawQuery(query, new String[]
				{ listId });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			/**
			 * Filters
			 */

			case ITEM_COUNT_FILTER_GROUP_ID_SEARCH:
			{
				List<String> paths = uri.getPathSegments();

				// The segments are filter, filter_item_count, group id, search and term. The term
				// is quote-doubled and trimmed, then placed in filter_name LIKE '%term%'. Grouping
				// by filter.filter_id gives one row per filter, so an aggregate in the projection
				// counts per filter. A filter with no references still appears through the LEFT
				// OUTER join.
				String filterGroupId = paths.get(2);
				String searchQuery = paths.get(4);
				searchQuery = searchQuery.replaceAll("'", "''");
				searchQuery = searchQuery .trim();

				String selectFilter = "filter_group_id = ? AND ( filter_name LIKE '%" + searchQuery + "%' )";

				columns = getColumsfromProj(projection);
				query = "Select "
						+ columns + " from " + Joins.FILTER_JOIN_FILTER_REFERENCES + " where "
						+ selectFilter + " group by  filter.filter_id order by " + sortOrder;
				c = db.rawQuery(query, new String[]
				{ filterGroupId });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case ITEM_COUNT_FILTER_GROUP_ID:
			{
				String filterGroupID = uri.getLastPathSegment();

				// The same per-filter grouping without the name test: one row for each filter of
				// the group.
				String selectFilter = "filter_group_id = ? ";
				columns = getColumsfromProj(projection);
				query = "Select "
						+ columns + " from " + Joins.FILTER_JOIN_FILTER_REFERENCES + " where "
						+ selectFilter + " group by  filter.filter_id order by " + sortOrder;
				c = db.rawQuery(query, new String[]
				{ filterGroupID });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case ITEM_BY_FILTER_ID_SEARCH:
			{
				List<String> paths = uri.getPathSegments();
				// The segments are item, filter, filter id, search and term. A blank term reduces
				// both patterns to '%%', which matches any item with a non-null description or
				// name under that filter.
				String filterID = paths.get(2);
				String searchQuery = paths.get(4);
				searchQuery = searchQuery.replaceAll("'", "''");
				if (StringUtils.isBlank(searchQuery))
				{
					searchQuery = "";
				}

				columns = getColumsfromProj(projection);

				String selectSearch = "( description LIKE '%" + searchQuery + "%' OR name LIKE '%" + searchQuery + "%' )";

				query = "select distinct " + columns + " from " + Joins.ITEMS_JOIN_FILTER_REFERENCES + " where  filter_id =  ? AND " + selectSearch + " order by " + sortOrder;
				c = db.rawQuery(query, new String[]
				{ filterID });
				c.setNotificationUri(getContext().getContentResolver(), uri);

				break;
			}

			case ITEM_BY_FILTER_ID:
			{
				String filterID = uri.getLastPathSegment();
				columns = getColumsfromProj(projection);

				// filter_id comes from the joined filter_reference, so items without references
				// never satisfy filter_id = ?. No complete test is applied here, unlike the list
				// queries.
				query = "select distinct " + columns + " from " + Joins.ITEMS_JOIN_FILTER_REFERENCES + " where  filter_id =  ? order by " + sortOrder;
				c = db.rawQuery(query, new String[]
				{ filterID });
				c.setNotificationUri(getContext().getContentResolver(), uri);

				break;
			}

			case FILTER:
			{
				String listId_last = uri.getLastPathSegment();
				String listIdString = "list_id = ?";
				columns = getColumsfromProj(projection);
				query = "Select distinct " + columns + " from filter where " + listIdString + " order by " + sortOrder;
				c = db.rawQuery(query, new String[]
				{ listId_last });
				// Registered on FilterTable.CONTENT_URI instead of the request URI. A change
				// notified for that base URI therefore reloads this cursor whatever list id was
				// requested.
				c.setNotificationUri(getContext().getContentResolver(), FilterTable.CONTENT_URI);
				break;
			}

			/**
			 * Leads
			 */

			case LEADS:
			{
				columns = getColumsfromProj(projection);
				query = "SELECT distinct " + columns + " FROM lead";
				String orderBy = " ORDER BY " + sortOrder;

				// The caller's selection is appended as a WHERE clause and no arguments are bound,
				// so it must be complete SQL without ? placeholders. An empty or null selection
				// returns all leads.
				if (StringUtils.isEmpty(selection))
				{
					query = query + orderBy;
				} else
				{

					String where = " Where " + selection;
					query = query + where + orderBy;
				}

				c = db.rawQuery(query, null);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case LEADS_FOR_ID:
			{
				columns = getColumsfromProj(projection);
				String leadId = uri.getLastPathSegment();
				String selectionLeads = "lead.lead_id = ? ";

				query = "SELECT distinct " + columns + " FROM lead WHERE " + selectionLeads
						+ " ORDER BY " + sortOrder;
				c = db.rawQuery(query, new String[]
				{ leadId });
				c.setNotificationUri(getContext().getContentResolver(), uri);

				break;
			}

			case LEADS_EXCEPT_EX_USER_UNSYNCED:
			{
				columns = getColumsfromProj(projection);
				String loggedinUserId = StateManager.getUserId(getContext());
				// Returns every synced lead (lead_synced 1) plus the unsynced ones (lead_synced 0)
				// captured by the logged-in user, whose id from StateManager is bound as text. The
				// cursor listens on LeadsTable.CONTENT_URI, which the LEADS_FOR_TEMP_ID update
				// notifies.
				query = "Select distinct " + columns
						+ " from lead where ( lead_synced =? )  OR ( lead_synced =? AND lead_capturer_id =? ) ";
				String orderBy = " ORDER BY " + sortOrder;
				query = query + orderBy;
				c = db.rawQuery(query, new String[]
				{ "1", "0", loggedinUserId + "" });
				c.setNotificationUri(getContext().getContentResolver(), LeadsTable.CONTENT_URI);
				break;
			}

			/**
			 * Surveys
			 */

			case SURVEYS:
			case SURVEYS_GLOBAL:
			{
				columns = getColumsfromProj(projection);
				// The INNER join returns only surveys that have a survey_reference row, and
				// item_id IS NULL keeps the references not tied to an item. SURVEYS and
				// SURVEYS_GLOBAL run the same query.
				query = "SELECT DISTINCT " + columns + " FROM " + Joins.SURVEYS_REFERENCES_JOIN
						+ " WHERE survey_reference.item_id IS NULL"
						+ " ORDER BY " + sortOrder;
				c = db.rawQuery(query, null);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case SURVEY_QUESTIONS:
			{
				columns = getColumsfromProj(projection);
				query = "SELECT distinct " + columns + " FROM survey_questions ORDER BY " + sortOrder;
				c = db.rawQuery(query, null);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;

			}

			case SURVEY_QUESTIONS_FOR_SURVEY_ID:
			{
				columns = getColumsfromProj(projection);
				// The segments are survey_questions, survey and the id, so index 2 holds the
				// survey id.
				String surveyId_SQ = uri.getPathSegments().get(2);

				query = "SELECT distinct " + columns + " FROM survey_questions WHERE "
						+ "survey_questions.survey_id = ?"
						+ " ORDER BY " + sortOrder;
				c = db.rawQuery(query, new String[]
				{ surveyId_SQ });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;

			}

			case SURVEYS_FOR_ITEM_ID:
			{
				columns = getColumsfromProj(projection);
				String itemId_Surveys = uri.getLastPathSegment();
				// Surveys referenced by the given item. Through the INNER join only reference rows
				// whose item_id equals the bound id count, so references without an item are not
				// returned here.
				query = "SELECT DISTINCT " + columns
						+ " FROM " + Joins.SURVEYS_REFERENCES_JOIN
						+ " WHERE survey_reference.item_id = ?"
						+ " ORDER BY " + sortOrder;
				c = db.rawQuery(query, new String[]
				{ itemId_Surveys });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case SURVEY_FOR_ID:
			{
				columns = getColumsfromProj(projection);
				String surveyId = uri.getLastPathSegment();
				String whereClause = "surveys.survey_id = ?";

				// Through the INNER join, a survey with no reference row gives an empty cursor,
				// and one with several references can yield several rows unless the projection
				// makes them identical for distinct.
				query = "SELECT distinct " + columns + " FROM " + Joins.SURVEYS_REFERENCES_JOIN + " where " + whereClause;
				c = db.rawQuery(query, new String[]
				{ surveyId });

				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case SURVEY_LIST:
			{
				String itemId_Surveys = null;
				List<String> paths = uri.getPathSegments();

				// The item id is the segment following "item"
				for (int i = 0; i < paths.size(); i++)
				{
					if (paths.get(i).equals("item"))
					{
						itemId_Surveys = paths.get(i + 1);
						break;
					}
				}

				String[] surveyIds = uri.getLastPathSegment().split(",");
				String where = "surveys.survey_id IN (" + makePlaceholders(surveyIds.length) + ") AND survey_reference.item_id = ? ";
				columns = getColumsfromProj(projection);
				query = "SELECT distinct " + columns + " FROM " + Joins.SURVEYS_REFERENCES_JOIN + " where " + where;
				// ArrayUtils.add places the item id after the survey ids, matching the order of
				// the placeholders. For surveys/item/7/ids/3,4 the loop finds 7 after item, the IN
				// list binds 3 and 4, and the full array is {"3","4","7"}.
				String[] array = (String[]) ArrayUtils.add(surveyIds, itemId_Surveys);
				c = db.rawQuery(query, array);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case LEADERBOARD_FOR_GROUP:
			{
				String groupId_lb = uri.getLastPathSegment();

				columns = getColumsfromProj(projection);
				String where_Lb = "first_name is not null AND user_group.group_id = ? AND is_complete =1 AND is_guest = 0";

				// Ranks only complete, named, non-guest members of the group in whatever order
				// sortOrder gives, and keeps the first 20 rows.
				query = "SELECT distinct " + columns + " FROM " + Joins.USER_JOIN_USER_GROUPS + " where " + where_Lb + " order by " + sortOrder + " LIMIT 20";
				c = db.rawQuery(query, new String[]
				{ groupId_lb });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case GLOBAL_LEADERBOARD:
			{
				columns = getColumsfromProj(projection);
				String whereClauseGLB = "first_name is not null AND is_complete = 1 AND is_guest = 0";
				// The same cap of 20, applied across all qualifying users instead of one group.
				query = "SELECT distinct " + columns + " FROM user where " + whereClauseGLB + " order by " + sortOrder + " LIMIT 20";
				c = db.rawQuery(query, null);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case ITEM_LIST:
			{
				String listId_notLat = uri.getLastPathSegment();

				if (listId_notLat == null)
				{
					return null;
				}

				String listSortOrder;
				// With no sortOrder, the list row's stored sort value chooses the order through
				// ItemTable.getSortOrder, and a list without a row falls back to the ALPHABETICAL
				// ordinal. A non-blank sortOrder is used as given.
				if (StringUtils.isBlank(sortOrder))
				{
					// Fall back to the sort order stored for the list
					int sort = ListSortOrder.ALPHABETICAL.ordinal();
					String id = listId_notLat;
					Cursor cursor = db.query("list", new String[]
					{ "sort" }, "list_id = ?", new String[]
					{ id }, null, null, null);

					if ((cursor != null) && cursor.moveToFirst())
					{
						sort = cursor.getInt(0);
					}
					if (cursor != null)
					{
						cursor.close();
					}

					listSortOrder = ItemTable.getSortOrder(sort);
				} else
				{
					listSortOrder = sortOrder;
				}

				final String select = "list_id = ? AND complete != 0";
				final String orderBy = " order by " + listSortOrder;
				columns = getColumsfromProj(projection);
				query = "SELECT Distinct " + columns + " FROM items where " + select + orderBy;
				c = db.rawQuery(query, new String[]
				{ listId_notLat });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case ITEM:
			{
				String id_not = uri.getLastPathSegment();
				// The selection parameter is overwritten, so the caller's selection has no effect.
				// Only an item with complete != 0 is returned.
				selection = "id = ? and complete != 0";
				columns = getColumsfromProj(projection);
				query = "SELECT distinct " + columns + " FROM items where " + selection;
				c = db.rawQuery(query, new String[]
				{ id_not });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case ITEM_RELATIONSHIP_SOURCE_ID:
			{
				columns = getColumsfromProj(projection);
				String sourceId = uri.getLastPathSegment();
				// sourceId comes from a digit-only segment, so only digits enter the SQL text. The
				// join is on target_item_id, so each row carries the target item's columns for one
				// relationship of the source.
				String selectionTarget = "source_item_id = " + sourceId;
				query = "Select distinct " + columns + " from " + Joins.ITEM_RELATIONSHIP_JOINS_ITEMS_TARGET_ID + " where " + selectionTarget;
				c = db.rawQuery(query, null);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}
			case ITEM_RELATIONSHIP_TARGET_ID:
			{
				columns = getColumsfromProj(projection);
				String sourceId = uri.getLastPathSegment();
				// The optional TYPE query parameter narrows the rows to one item_relationship_type
				// and is the only bound argument; without it nothing is bound. The join here is on
				// source_item_id, so each row describes the item that points at the target.
				String relType = uri.getQueryParameter("TYPE");

				String selectionTarget = "target_item_id = " + sourceId;
				String[] relTypeArgs = null;
				if (StringUtils.isNotBlank(relType))
				{
					selectionTarget += "  and  item_relationship_type = ?";
					relTypeArgs = new String[]
					{ relType };
				}

				query = "Select distinct " + columns + " from " + Joins.ITEM_RELATIONSHIP_JOINS_ITEMS_SOURCE_ID + " where " + selectionTarget;
				c = db.rawQuery(query, relTypeArgs);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case ITEM_FILE_ITEM_ID:
			{
				final String itemId = uri.getLastPathSegment();
				columns = getColumsfromProj(projection);
				// The caller's sortOrder is ignored; files always come in ascending
				// item_file_display_order.
				query = "Select distinct " + columns + " from item_file where item_file_item_id = ? order by item_file_display_order ASC ";
				c = db.rawQuery(query, new String[]
				{ itemId });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case FILE_LIST_ID:
			{
				final String listId_not = uri.getLastPathSegment();

				columns = getColumsfromProj(projection);

				// As in ITEM_LIST, the list's stored sort value chooses the order, mapped to file
				// columns by FileTable.getSortOrder. Here it is used even when the caller passes a
				// sortOrder, and a list without a row falls back to the ALPHABETICAL ordinal.
				Cursor cursor = db.query("list", new String[]
				{ "sort" }, "list_id = ?", new String[]
				{ listId_not }, null, null, null);

				int fileSortOrder;

				if ((cursor != null) && cursor.moveToFirst())
				{
					fileSortOrder = cursor.getInt(0);
				} else
				{
					fileSortOrder = ListSortOrder.ALPHABETICAL.ordinal();
				}

				if (cursor != null)
				{
					cursor.close();
				}
				String listSort = FileTable.getSortOrder(fileSortOrder);
				query = "Select distinct " + columns + " from file where file_list_id = ? order by " + listSort;
				c = db.rawQuery(query, new String[]
				{ listId_not });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case BOOTH_LEVEL_ID:
			{
				final String levelId = uri.getLastPathSegment();
				columns = getColumsfromProj(projection);
				// ITEM_JOINS_BOOTHS pairs each item with the booth whose booth_name equals the
				// item's booth_identifier. The level is bound as an argument, and only rows with
				// items.id set are kept.
				query = "select distinct " + columns + " from " + Joins.ITEM_JOINS_BOOTHS
						+ " where  level_id =  ? AND items.id    is not null order by " + sortOrder;

				c = db.rawQuery(query, new String[]
				{ levelId });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case BOOTH_ALL:
			{
				columns = getColumsfromProj(projection);
				query = "select distinct " + columns + " from " + Joins.ITEM_JOINS_BOOTHS
						+ " where  items.id is not null AND booth.id is not null order by " + sortOrder;
				c = db.rawQuery(query, null);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case BOOTH_BY_IDS:
			{
				// The comma separated last segment holds item ids. For example, 12,15 gives
				// items.id IN (?,?) with both ids bound.
				final String[] sessionIds = uri.getLastPathSegment().split(",");
				columns = getColumsfromProj(projection);
				query = "select distinct " + columns + " from " + Joins.ITEM_JOINS_BOOTHS
						+ " where  items.id is not null AND booth.id is not null AND items.id IN ("
						+ makePlaceholders(sessionIds.length) + ") order by " + sortOrder;
				c = db.rawQuery(query, sessionIds);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case BOOTH_BY_ITEM_ID:
			{
				String itemId = uri.getLastPathSegment();
				columns = getColumsfromProj(projection);
				query = "select distinct " + columns + " from " + Joins.ITEM_JOINS_BOOTHS
						+ " where  items.id =  ?  limit 1";
				c = db.rawQuery(query, new String[]
				{ itemId });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case BOOTH_SEARCH:
			{
				List<String> paths = uri.getPathSegments();
				String searchQuery = paths.get(2);
				String levelId = uri.getQueryParameter("BoothLevel");
				String sessionId_Booths = uri.getQueryParameter("BoothExcludedId");

				// The term is quote-doubled, and a blank term is emptied so that LIKE '%%' matches
				// every named item. BoothExcludedId defaults to -1 so that booth.id != ? always
				// has a value. Arguments follow the placeholder order, excluded id first and then
				// BoothLevel when present; level 2 with no exclusion gives {"-1","2"}.
				searchQuery = searchQuery.replaceAll("'", "''");
				if (StringUtils.isBlank(searchQuery))
				{
					searchQuery = "";
				}

				String selectionBooth = "";
				if (StringUtils.isNotBlank(levelId))
				{
					selectionBooth = "booth.level_id = ? AND ";
				}

				if (StringUtils.isBlank(sessionId_Booths))
				{
					sessionId_Booths = "-1";
				}
				columns = getColumsfromProj(projection);
				query = "select distinct " + columns + " from " + Joins.ITEM_JOINS_BOOTHS
						+ " where  items.id is not null AND booth.id is not null AND booth.id != ? AND "
						+ selectionBooth + "items.name LIKE '%" + searchQuery + "%' order by " + sortOrder;
				String[] boothArgs = StringUtils.isNotBlank(levelId) ? new String[]
				{ sessionId_Booths, levelId } : new String[]
				{ sessionId_Booths };
				c = db.rawQuery(query, boothArgs);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case POLL_ID:
			{
				String pollId = uri.getLastPathSegment();
				columns = getColumsfromProj(projection);
				// The SQL comes from PollTable.createPollByIdQuery with the joined columns, and
				// its single bound argument is the poll id from the last segment.
				query = PollTable.createPollByIdQuery(columns);
				c = db.rawQuery(query, new String[]
				{ pollId });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case POLL_ITEM_ID:
			{
				String itemId = uri.getLastPathSegment();
				columns = getColumsfromProj(projection);
				query = PollTable.createPollByItemIdQuery(columns);
				c = db.rawQuery(query, new String[]
				{ itemId });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case POLL_GLOBAL:
			{
				columns = getColumsfromProj(projection);
				query = PollTable.createGlobalPollQuery(columns);
				c = db.rawQuery(query, null);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case HASHTAG_SEARCH:
			{
				String typeId = uri.getLastPathSegment();
				columns = getColumsfromProj(projection);
				// The last segment is bound as the one argument of the query built by
				// HashtagTable.createHashtagFilterQuery.
				query = HashtagTable.createHashtagFilterQuery(columns);
				c = db.rawQuery(query, new String[] { typeId });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case HASHTAG:
			{
				String hashtag = uri.getLastPathSegment();
				columns = getColumsfromProj(projection);
				query = HashtagTable.createHashtagQuery(columns);
				c = db.rawQuery(query, new String[]
				{ hashtag });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case GLOBAL_SEARCH:
			{
				String searchQuery = uri.getLastPathSegment();
				// MATCH runs a full-text search on the FTS table. The appended * makes the term a
				// prefix, so conf also matches conference. Single quotes are doubled to keep the
				// term inside the literal, and the LEFT joins keep hits that refer only to a user
				// or only to an item.
				searchQuery = searchQuery.replaceAll("'", "''");
				columns = getColumsfromProj(projection);
				query = "select distinct " + columns + " from "
						+ Joins.GLOBAL_SEARCH_JOIN_ITEMS_JOINS_USER + " where gloab_search_body MATCH '" + searchQuery + "*' order by "+sortOrder;
				c = db.rawQuery(query, null);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case BEACON_MESSAGES:
			{
				String majorId = uri.getQueryParameter("beaconMessageMajorId");
				String minorId = uri.getQueryParameter("beaconMessageMinorId");
				String whereMajorMinorId = "";
				// The major/minor filter applies only when both parameters are non-blank. If
				// either is missing, every beacon message is returned and nothing is bound.
				if(StringUtils.isNotBlank(majorId) && StringUtils.isNotBlank(minorId))
				{
					whereMajorMinorId = " WHERE beacon_messages.major_id = ?  AND beacon_messages.minor_id = ? ";
				}
				columns = getColumsfromProj(projection);
				query = "SELECT distinct " + columns + " FROM beacon_messages" + whereMajorMinorId + " ORDER BY " + sortOrder;
				c = db.rawQuery(query, whereMajorMinorId.isEmpty() ? null : new String[]
				{ majorId,minorId });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case BEACON_MESSAGES_FOR_ID:
			{
				columns = getColumsfromProj(projection);
				String beaconMessageId = uri.getLastPathSegment();
				String whereClause = "beacon_messages.beacon_message_id = ?";
				query = "SELECT distinct " + columns + " FROM beacon_messages WHERE " + whereClause + " ORDER BY " + sortOrder;
				c = db.rawQuery(query, new String[]
				{ beaconMessageId });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			case BEACON_MESSAGES_FOR_BEACON_ID:
			{
				columns = getColumsfromProj(projection);
				String beaconId = uri.getLastPathSegment();
				String whereClause = "beacon_messages.beacon_id = ?";
				query = "SELECT distinct " + columns + " FROM beacon_messages WHERE " + whereClause + " ORDER BY " + sortOrder;
				c = db.rawQuery(query, new String[]
				{ beaconId });
				c.setNotificationUri(getContext().getContentResolver(), uri);
				break;
			}

			default:
			{
				throw new IllegalArgumentException("unsupported uri: " + uri);
			}
		}
		// A case that breaks with c still null returns null to the caller.
		return c;
	}

	/**
	 * Each case writes one row and returns a URI for it. insertOrThrow raises SQLException on a
	 * constraint failure, which ends the call before any notification. newUri starts as the
	 * request URI, so FILTER_REFERENCE, SURVEY_REFERENCE and NOTIFICATION, which never set it,
	 * return the URI they were called with.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		initialize();
		Uri newUri = uri;
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int match = sUriMatcher.match(uri);
		switch (match)
		{
			case SHOWUPS:
			{
				final long _id = db.insertOrThrow("showups", null, values);
				// No change is notified here, so showup cursors learn of the new row only from
				// another notification.
				newUri = ContentUris.withAppendedId(ShowupTable.CONTENT_URI, _id);
				break;
			}
			case ITEM_LIST:
			{
				long rowId = db.insertOrThrow("items", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				// The returned URI appends the SQLite rowid to ItemTable.CONTENT_URI, whereas the
				// ITEM case below builds it from the id column.
				newUri = ContentUris.withAppendedId(ItemTable.CONTENT_URI, rowId);
				break;
			}

			case ITEM:
			{
				db.insertOrThrow("items", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				// The URI is built from the id value in the row, so values must contain id.
				// insertItemList sends every item through this case.
				newUri = ItemTable.buildItemUri(values.getAsString("id"));
				break;
			}

			case LIST:
			case LIST_BY_LIST_ID:
			{
				long rowId = db.insertOrThrow("list", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				newUri = ContentUris.withAppendedId(ListTable.CONTENT_URI, rowId);
				break;
			}

			case TOPIC_BY_SUBJECT:
			{
				long rowId = db.insertOrThrow("list", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				newUri = ContentUris.withAppendedId(ListTable.CONTENT_URI, rowId);
				break;
			}

			case USER:
			{
				long rowId = db.insertOrThrow("user", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				newUri = ContentUris.withAppendedId(UserTable.CONTENT_URI, rowId);
				break;
			}

			case USER_ID:
			{
				db.insertOrThrow("user", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				newUri = UserTable.buildGetByUserId(values.getAsString("user_id"));
				break;

			}

			case USER_MENTION:
			{
				// A conflicting row is skipped instead of throwing. SQLiteDatabase returns -1 for
				// a skipped row, so the returned URI then ends in -1.
				long rowId = db.insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_IGNORE);
				getContext().getContentResolver().notifyChange(uri, null);
				newUri = ContentUris.withAppendedId(UserTable.CONTENT_URI, rowId);
				break;
			}

			case USER_SYNC:
			{
				long rowId = db.insertOrThrow("user_sync", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				newUri = ContentUris.withAppendedId(UserSyncTable.CONTENT_URI, rowId);
				break;
			}

			case USER_GROUPS:
			{
				long rowId = db.insertOrThrow("user_group", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				newUri = ContentUris.withAppendedId(UserGroupsTable.CONTENT_URI, rowId);
				break;
			}
			case USER_FOLLOWED_BY:
			{
				// Both follow directions insert into the same connection table; the URI only
				// decides which observers are notified.
				long rowId = db.insertOrThrow("connection", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				newUri = ContentUris.withAppendedId(UserTable.CONTENT_URI, rowId);
				break;
			}

			case USER_FOLLOWING:
			{
				long rowId = db.insertOrThrow("connection", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				newUri = ContentUris.withAppendedId(UserTable.CONTENT_URI, rowId);
				break;
			}

			case GROUPS_BY_ID:
			case GROUPS:
			{
				long rowId = db.insertOrThrow("group_app", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				newUri = ContentUris.withAppendedId(GroupTable.CONTENT_URI, rowId);
				break;
			}

			case ACTIVITY_FEED_ITEMS:
			{
				// Unlike ACTIVITY_FEED_ITEM_ID, this case and ACTIVITY_GROUP_ID send no change
				// notification, so open activity cursors refresh only when something else notifies
				// them.
				long rowId = db.insertOrThrow("activity", null, values);
				newUri = ContentUris.withAppendedId(ActivityTable.CONTENT_URI, rowId);
				break;
			}

			case ACTIVITY_FEED_ITEM_ID:
			{
				long rowId = db.insertOrThrow("activity", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				newUri = ContentUris.withAppendedId(ActivityTable.CONTENT_URI, rowId);
				break;
			}

			case ACTIVITY_GROUP_ID:
			{
				long rowId = db.insertOrThrow("activity_group", null, values);
				newUri = ContentUris.withAppendedId(ActivityGroupTable.CONTENT_URI, rowId);
				break;
			}

			case ITEM_RATINGS:
			case ITEM_RATINGS_FOR_ITEM:
			{
				long rowID = db.insertOrThrow("item_ratings", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				newUri = ContentUris.withAppendedId(ItemRatingsTable.CONTENT_URI, rowID);
				break;
			}

			case FILTER_BY_FILTER_ID:
			case FILTER:
			{
				long rowId = db.insertOrThrow("filter", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				newUri = ContentUris.withAppendedId(FilterTable.CONTENT_URI, rowId);
				break;
			}

			case FILTER_REFERENCE:
			{
				db.insertOrThrow("filter_reference", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}

			// All three lead URIs insert into the same table and return the rowid under
			// LeadsTable.CONTENT_URI.
			case LEADS_FOR_ID:
			case LEADS:
			case LEADS_FOR_TEMP_ID:
			{
				long rowID = db.insertOrThrow("lead", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				newUri = ContentUris.withAppendedId(LeadsTable.CONTENT_URI, rowID);
				break;
			}

			/**
			 * Surveys
			 */

			case SURVEYS:
			{
				long rowId = db.insertOrThrow("surveys", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				newUri = ContentUris.withAppendedId(SurveyTable.CONTENT_URI, rowId);
				break;
			}

			case SURVEY_QUESTIONS:
			case SURVEY_QUESTION_ID:
			{
				long rowId = db.insertOrThrow("survey_questions", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				newUri = ContentUris.withAppendedId(SurveyQuestionsTable.CONTENT_URI, rowId);
				break;
			}

			case SURVEY_REFERENCE:
			{
				db.insertOrThrow("survey_reference", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}

			/**
			 * Notification
			 */

			case NOTIFICATION:
			{
				db.insertOrThrow("notifications", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				// Also notifies the count URI, because the NOTIFICATION_COUNT cursor is registered
				// there rather than on this URI.
				getContext().getContentResolver().notifyChange(NotificationsTable.COUNT_CONTENT_URI, null);
				break;
			}

			case ITEM_RELATIONSHIP:
			{
				long rowId = db.insertOrThrow("item_relationship", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				newUri = ContentUris.withAppendedId(ItemRelationshipTable.CONTENT_URI, rowId);
				break;
			}

			case ITEM_FILE:
			case ITEM_FILE_ID:
			{
				long rowId = db.insertOrThrow("item_file", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				newUri = ContentUris.withAppendedId(ItemFileTable.CONTENT_URI, rowId);
				break;
			}

			case FILE:
			case FILE_ID:
			{
				long rowId = db.insertOrThrow("file", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				newUri = ContentUris.withAppendedId(FileTable.CONTENT_URI, rowId);
				break;
			}

			case BOOTH_ID:
			{
				long rowId = db.insertOrThrow("booth", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				// The rowid is appended to the URI that BoothTable.buildBoothById makes from the
				// request's last segment.
				newUri = ContentUris.withAppendedId(BoothTable.buildBoothById(uri.getLastPathSegment()), rowId);
				break;
			}

			case POLL:
			case POLL_GLOBAL:
			case POLL_ID:
			case POLL_ITEM_ID:
			{
				long rowId = db.insertOrThrow("poll", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				newUri = ContentUris.withAppendedId(PollTable.CONTENT_URI, rowId);
				break;
			}

			case HASHTAG:
				long rowId = db.insertOrThrow("hashtag", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				newUri = ContentUris.withAppendedId(HashtagTable.CONTENT_URI, rowId);
				break;

			case BEACON_MESSAGES:
			case BEACON_MESSAGES_FOR_ID:
			case BEACON_MESSAGES_FOR_BEACON_ID:
			{
				long beaconMessageRowId = db.insertOrThrow("beacon_messages", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				newUri = ContentUris.withAppendedId(BeaconMessagesTable.CONTENT_URI, beaconMessageRowId);
				break;
			}

			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);

		}
		return newUri;
	}

	/**
	 * Most cases delete by an id taken from the last path segment. Cases that pass a null where
	 * clause (SURVEYS, SHOWUPS, ACTIVITY_FEED_ITEMS, ACTIVITY_GROUP, SURVEY_QUESTIONS) remove
	 * every row of their table. The request URI is notified after any matched case, and an unknown
	 * URI throws IllegalArgumentException before anything is deleted.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		initialize();
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int rowsDeleted = 0;
		final int match = sUriMatcher.match(uri);
		switch (match)
		{
			case SURVEYS:
				rowsDeleted = db.delete("surveys", null, selectionArgs);
				break;

			case SURVEY_FOR_ID:
			{
				String id = uri.getLastPathSegment();
				rowsDeleted = db.delete("surveys", "survey_id= ?", new String[]
				{ id });
				break;
			}

			case SHOWUPS:
			{
				rowsDeleted = db.delete("showups", null, selectionArgs);
				break;
			}

			case POLL_ID:
			{
				final String pollId_notLat = uri.getLastPathSegment();
				rowsDeleted = db.delete("poll", "poll_id = ?", new String[]
				{ pollId_notLat });

				break;
			}
			case ITEM_LIST:
			{
				String listId_notLat = uri.getLastPathSegment();
				rowsDeleted = db.delete("items", "list_id = ?", new String[]
				{ listId_notLat });
				break;
			}

			case ITEM:
			{
				String id = uri.getLastPathSegment();
				rowsDeleted = db.delete("items", "id= ?", new String[]
				{ id });
				break;
			}

			case USER_SYNC_BY_TYPE_AND_MAPPING:
			{
				List<String> paths = uri.getPathSegments();
				// The segments are user_sync, type, the type value, mappingId and the mapping
				// value. For example, user_sync/type/a/mappingId/9 deletes rows with type a and
				// mapping_id 9.
				String type = paths.get(2);
				String mappingId = uri.getLastPathSegment();
				String where = "type = ? AND mapping_id = ?";
				rowsDeleted = db.delete("user_sync", where, new String[]
				{ type, mappingId });
				break;
			}

			case USER_ID:
			{
				String userId = uri.getLastPathSegment();
				rowsDeleted = db.delete("user", "user_id=?", new String[]
				{ userId });
				break;
			}

			case LIST_BY_LIST_ID:
			{
				String listId_notLat = uri.getLastPathSegment();
				rowsDeleted = db.delete("list", "list_id= ?", new String[]
				{ listId_notLat });
				break;
			}

			case GROUPS_BY_ID:
			{
				String groupId = uri.getLastPathSegment();
				rowsDeleted = db.delete("group_app", "group_id= ?", new String[]
				{ groupId });
				break;
			}

			case ACTIVITY_FEED_ITEMS:
			{
				rowsDeleted = db.delete("activity", null, selectionArgs);
				break;
			}

			case ACTIVITY_FEED_ITEM_ID:
			{
				String fId = uri.getLastPathSegment();
				rowsDeleted = db.delete("activity", "activity_id = ?", new String[]
				{ fId });
				break;
			}

			case ACTIVITY_GROUP:
			{
				rowsDeleted = db.delete("activity_group", null, selectionArgs);
				break;
			}

			case ACTIVITY_GROUP_ID:
			{
				String activityGroupId = uri.getLastPathSegment();
				rowsDeleted = db.delete("activity_group", "activity_group_id = ?", new String[]
				{ activityGroupId });
				break;
			}

			case ITEM_RATINGS_FOR_ITEM:
			{
				String businessId = uri.getLastPathSegment();
				rowsDeleted = db.delete("item_ratings", "item_id = ?", new String[]
				{ businessId });
				break;
			}

			case USER_FOLLOWED_BY:
			{
				// The two placeholders take the caller's selectionArgs in order:
				// connection_user_id first, then following_user_id. USER_FOLLOWING below expects
				// the two ids in the opposite order.
				rowsDeleted = db.delete("connection", "connection_user_id=? and following_user_id=?", selectionArgs);
				break;
			}

			case USER_FOLLOWING:
			{
				rowsDeleted = db.delete("connection", "following_user_id=? and connection_user_id=?", selectionArgs);
				break;
			}

			// Filter
			case FILTER_BY_FILTER_ID:
			{
				String uri_lastPath = uri.getLastPathSegment();
				rowsDeleted = db.delete("filter", "filter_id= ?", new String[]
				{ uri_lastPath });
				break;
			}

			case FILTER:
			{
				String listIdPath = uri.getLastPathSegment();
				rowsDeleted = db.delete("filter", "list_id = ?", new String[]
				{ listIdPath });
				break;
			}

			case FILTER_REFERENCE_BY_LIST_ID:
			{
				String filterListId = uri.getLastPathSegment();
				rowsDeleted = db.delete("filter_reference", "filter_list_id = ?", new String[]
				{ filterListId });
				break;
			}

			case SURVEY_REFERENCE_FOR_SURVEY:
			{
				// Deletes only the survey's references without an item, the ones the SURVEYS query
				// lists; references of the same survey that are tied to an item stay.
				String where = "survey_id = ? AND item_id IS NULL";
				rowsDeleted = db.delete("survey_reference", where, new String[]
				{ uri.getLastPathSegment() });
				break;
			}

			case LEADS:
			{
				// The only case that passes the caller's selection and arguments through
				// unchanged; a null selection deletes every lead.
				rowsDeleted = db.delete("lead", selection, selectionArgs);
				break;
			}

			case SURVEY_QUESTIONS:
			{
				rowsDeleted = db.delete("survey_questions", null, selectionArgs);
				break;
			}

			case SURVEY_QUESTION_ID:
			{
				String questionId = uri.getLastPathSegment();
				rowsDeleted = db.delete("survey_questions", "question_id= ?", new String[]
				{ questionId });
				break;
			}

			case ITEM_FILE_ID:
			{
				String itemFileIdSegment = uri.getLastPathSegment();
				rowsDeleted = db.delete("item_file",
						"item_file_id= ?", new String[]
						{ itemFileIdSegment });
				break;
			}

			case FILE_ID:
			{
				String fileIdSegment = uri.getLastPathSegment();
				rowsDeleted = db.delete("file",
						"file_id= ?", new String[]
						{ fileIdSegment });
				break;
			}

			case ITEM_RELATIONSHIP_ID:
			{
				String itemRelationshipIdSegment = uri.getLastPathSegment();
				rowsDeleted = db.delete("item_relationship",
						"item_relationship_id= ?", new String[]
						{ itemRelationshipIdSegment });
				break;
			}

			/**
			 * Clears the database when the event has changed.
			 */
			case EVENT_CHANGED:
			{
				// Wipes the database through the helper. No count is taken from that call, so 0 is
				// returned. EventUpdater.CONTENT_URI reaches this case.
				mOpenHelper.clearDatabase(db);
				break;
			}

			case DELETE_USER_DATA:
			{
				// Clears the user tables through the helper.
				// EventUpdater.buildDeleteUserSettingsUri builds the URI that reaches this case,
				// and 0 is returned.
				mOpenHelper.clearUserTables(db);
				break;
			}

			case HASHTAG:
				final String hashtag = uri.getLastPathSegment();
				rowsDeleted = db.delete("hashtag", "name = ?", new String[]
				{ hashtag });
				break;

			case BEACON_MESSAGES_FOR_ID:
			{
				String beaconMessageId = uri.getLastPathSegment();
				rowsDeleted = db.delete("beacon_messages",
						"beacon_message_id = ?", new String[]
						{ beaconMessageId });
				break;
			}

			default:
				throw new IllegalArgumentException("Delete Unknown URI " + uri);

		}
		// Runs for every matched case, including the two clearing cases, so observers of the
		// request URI reload.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	/**
	 * Each case applies the caller's values to its table. rowsUpdated starts at -1 and stays there
	 * only for SURVEY_QUESTIONS_UPDATE_COMPLETED_SURVEYS, whose raw statements report no count.
	 * Only some cases notify, and they notify a table's base URI rather than the request URI.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selArgs)
	{
		initialize();
		int rowsUpdated = -1;
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int match = sUriMatcher.match(uri);

		switch (match)
		{
			case ITEM_RATINGS:
			{
				// selArgs is not passed, so the selection must carry its values inline with no ?
				// placeholders. SURVEY_FOR_ID below works the same way.
				rowsUpdated = db.update("item_ratings", values, selection, null);
				getContext().getContentResolver().notifyChange(ItemRatingsTable.CONTENT_URI, null);
				break;
			}

			case FILTER_BY_FILTER_ID:
			{
				// No notification is sent, so a FILTER cursor sees the change only when it reloads
				// for another reason.
				rowsUpdated = db.update("filter", values, selection, selArgs);
				break;
			}

			case NOTIFICATION_BY_ID:
			case NOTIFICATION:
			{
				rowsUpdated = db.update("notifications", values, selection, selArgs);
				getContext().getContentResolver().notifyChange(NotificationsTable.CONTENT_URI, null);
				break;
			}

			case SURVEY_FOR_ID:
			{
				rowsUpdated = db.update("surveys", values, selection, null);
				getContext().getContentResolver().notifyChange(SurveyTable.CONTENT_URI, null);
				break;
			}

			case SURVEY_REFERENCE:
			{
				rowsUpdated = db.update("survey_reference", values, selection, selArgs);
				break;
			}

			case LEADS_FOR_TEMP_ID:
			{
				rowsUpdated = db.update("lead", values, selection, selArgs);
				getContext().getContentResolver().notifyChange(LeadsTable.CONTENT_URI, null);
				break;
			}

			case SURVEY_QUESTIONS_UPDATE_COMPLETED_SURVEYS:
			{
				// QuestionIds is a comma separated list whose entries are trimmed; for example
				// "11, 12" becomes {"11","12"} bound to (?,?). A blank or missing parameter skips
				// both statements and leaves the result at -1.
				String questionIds = uri.getQueryParameter("QuestionIds");

				if (!StringUtils.isBlank(questionIds))
				{
					String[] questionIdArgs = questionIds.split(",");
					for (int i = 0; i < questionIdArgs.length; i++)
					{
						questionIdArgs[i] = questionIdArgs[i].trim();
					}
					String questionIdPlaceholders = makePlaceholders(questionIdArgs.length);

					String partialQuery = "SELECT distinct survey_questions.survey_id FROM survey_questions WHERE survey_questions.question_id IN ("
							+ questionIdPlaceholders + ")";

					// started
					String sql = "UPDATE survey_reference SET started = 1  WHERE survey_id IN (" + partialQuery + ")";
					db.execSQL(sql, questionIdArgs);

					// complete
					String notInClause = "SELECT distinct survey_questions.survey_id FROM survey_questions WHERE survey_questions.question_id NOT IN ("
							+ questionIdPlaceholders + ")";
					// Sets complete on every reference whose survey has no question outside the
					// given ids. If survey 3 has questions 11 and 12 and the ids are 11 and 12,
					// survey 3 is absent from the NOT IN subquery and is marked complete. A survey
					// that also has question 13 is left as it was.
					sql = "UPDATE survey_reference SET complete = 1  WHERE survey_id NOT IN (" + notInClause + ")";
					// The same argument array serves both statements because each subquery uses
					// the same placeholder list.
					db.execSQL(sql, questionIdArgs);

					getContext().getContentResolver().notifyChange(SurveyTable.CONTENT_URI, null);
				}
				break;
			}

			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);

		}
		return rowsUpdated;
	}

	/**
	 * Applies every operation inside one transaction on the helper's database. Each operation
	 * calls back into insert, update or delete here, which use the same SQLiteDatabase and so join
	 * the transaction, and results passes earlier results to later operations for back-references.
	 * Any failure is logged, wrapped in OperationApplicationException and rethrown.
	 * setTransactionSuccessful is then skipped, so endTransaction rolls back the whole batch.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operationList) throws OperationApplicationException
	{
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try
		{
			final int sizeofOperation = operationList.size();
			final ContentProviderResult[] results = new ContentProviderResult[sizeofOperation];
			for (int i = 0; i < sizeofOperation; i++)
			{
				try
				{
					results[i] = operationList.get(i).apply(this, results, i);
				} catch (Exception e)
				{
					Log.e(TAG, e.getMessage(), e);
					throw new OperationApplicationException(e);
				}

			}
			// Reached only after every operation succeeded; the finally block then commits.
			db.setTransactionSuccessful();
			return results;
		} catch (Exception e)
		{
			Log.e("DD", e.getMessage(), e);
			throw e;
		} finally
		{
			db.endTransaction();
		}

	}

	/**
	 * Inserts the items one at a time through the ITEM case, with no surrounding transaction. If
	 * insertOrThrow fails part way, the earlier items stay stored and the exception reaches the
	 * caller. Each item sends its own change notification.
	 */
	public void insertItemList(List<Item> itemList)
	{

		for (Item item : itemList)
		{
			final ContentValues mCv = item.getContentValues(true);
			insert(ItemTable.buildItemUri(item.getId()), mCv);
		}
	}

	/**
	 * Loads the authority and builds the shared matcher on first use, and again whenever this
	 * instance's authority is still null. Every public entry point except applyBatch calls it
	 * first; batch operations reach it through insert, update and delete.
	 * WelreTorApplication.resources must already be set when it runs.
	 */
	protected void initialize()
	{
		if (content_authority == null || sUriMatcher == null)
		{
			content_authority = WelreTorApplication.resources.getString(R.string.provider_authority);
			sUriMatcher = buildUriMatcher(content_authority);
		}
	}

	/**
	 * Joins the projection into a comma separated column list.
	 */
	protected String getColumsfromProj(String[] projection)
	{
		// The countdown in size adds a comma after every entry except the last; for example
		// {"id","name"} gives id,name. An empty array gives an empty string, and a null projection
		// throws NullPointerException on projection.length.
		final StringBuilder sBuilder = new StringBuilder();

		int size = projection.length;
		for (String proj : projection)
		{
			sBuilder.append(proj);

			if (size != 1)
				sBuilder.append(",");
			size--;
		}
		final String colums = sBuilder.toString();
		return colums;
	}

	/**
	 * Builds a comma separated list of len SQL bind placeholders.
	 */
	protected String makePlaceholders(int len)
	{
		// The capacity len * 2 - 1 equals the output length; for example 3 gives ?,?,? with five
		// characters. len must be at least 1, because 0 gives a capacity of -1 and the
		// StringBuilder constructor throws NegativeArraySizeException.
		StringBuilder sb = new StringBuilder(len * 2 - 1);
		sb.append("?");
		for (int i = 1; i < len; i++)
		{
			sb.append(",?");
		}
		return sb.toString();
	}

	/*
	 * For Event Updater
	 */
	public static class EventUpdater
	{
		private static Resources resources = WelreTorApplication.resources;
		public static final String CONTENT_AUTHORITY = resources.getString(R.string.provider_authority);
		public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EVENT_UPDATION).build();

		public static final Uri buildDeleteUserSettingsUri()
		{
			// Deleting this URI reaches DELETE_USER_DATA, which clears the user tables.
			return BASE_CONTENT_URI.buildUpon().appendPath(PATH_DELETE_USER_DATA).build();
		}

	}

	/*
	 * Added for Global Search
	 */
	public static class GlobalSearchProvider
	{
		/**
		 * Initialised the same way as EventUpdater, so the application resources must exist before
		 * this class is first touched.
		 */
		private static Resources resources = WelreTorApplication.resources;
		public static final String CONTENT_AUTHORITY = resources.getString(R.string.provider_authority);
		public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_GLOBAL).build();

		/*
		 * Content URI for search
		 */
		public static Uri buildSearchUri()
		{
			return CONTENT_URI.buildUpon().appendPath(PATH_SEARCH).build();
		}

		public static boolean isGlobalSearch(Uri uri)
		{
			final List<String> list = uri.getPathSegments();
			// True when the path begins with global followed by search, whatever comes after;
			// global/search/abc passes, while global alone has fewer than two segments and fails.
			return list.size() >= 2 && PATH_GLOBAL.equals(list.get(0)) && PATH_SEARCH.equals(list.get(1));
		}

	}

	/*
	 * TIMING Based columns
	 */
	public interface ItemsTimingColums
	{

		/**
		 * Column names of timing rows. START_TIME and END_TIME here name columns, unlike the
		 * provider's private query parameter names with the same identifiers.
		 */
		String ITEM_ID = "timing_item_id";
		String TOPIC_ID = "timings_topic_id";

		String START_TIME = "startUTCDate";
		String END_TIME = "endUTCDate";

	}

	interface AttributeColumns
	{
		String ATTRIBUTE_ID = "attribute_id";
		String ATTR_NAME = "name";
		String ATTR_DESCRIPTION = "description";
		String DEFAULT_VALUE = "default_value";
		String DATA_TYPE = "data_type";
		String RENDER_CONTROL = "render_control";
		String IS_REQUIRED = "is_required";
		String MAX_VALUE = "max_value";
		String MIN_VALUE = "min_value";
		String LAST_UPDATED_VALUE = "last_updated_value";
	}

	// Table joins used by the queries above.

	public interface Joins
	{

		/**
		 * An item with several filter references appears once per reference in this join, which is
		 * why queries over it use distinct or group by items.id.
		 */
		String ITEMS_JOIN_FILTER_REFERENCES = "items LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id";

		// For Agenda Timing
		String ITEMS_JOIN_FILTER_REFERENCES_JOINS_FILTER = "items LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id";

		String ITEMS_JOIN_LIST = "items LEFT OUTER JOIN list ON items.list_id = list.list_id";

		String FILTER_JOIN_FILTER_REFERENCES = "filter LEFT OUTER JOIN filter_reference ON  filter.filter_id = filter_reference.filter_id";

		// Used for Search
		String GLOBAL_SEARCH_JOIN_ITEMS_JOINS_USER = "global_search_table LEFT  JOIN user ON global_search_table.global_search_user_id = user.user_id LEFT  JOIN items ON items.id = global_search_item_id";

		/**
		 * A LEFT OUTER join, but the group and leaderboard queries test user_group.group_id = ?,
		 * which drops users without a membership row.
		 */
		String USER_JOIN_USER_GROUPS = "user LEFT OUTER JOIN user_group ON user.user_id = user_group.group_user_id";

		/**
		 * The FOLLOWING join matches user_id to connection_user_id and the FOLLOWED_BY join
		 * matches it to following_user_id; each query then filters on the other column of the same
		 * connection row.
		 */
		String USER_JOINS_CONNECIONS_FOLLOWING = "user LEFT OUTER JOIN connection ON user.user_id = connection.connection_user_id";

		String USER_JOINS_CONNECIONS_FOLLOWED_BY = "user LEFT OUTER JOIN connection ON user.user_id = connection.following_user_id";

		String ITEM_RELATIONSHIP_JOINS_ITEMS_TARGET_ID = "item_relationship LEFT OUTER JOIN items ON item_relationship.target_item_id = items.id";

		String ITEM_RELATIONSHIP_JOINS_ITEMS_SOURCE_ID = "item_relationship LEFT OUTER JOIN items ON item_relationship.source_item_id = items.id";

		// Surveys Joins

		String SURVEYS_REFERENCES_JOIN = "surveys INNER JOIN survey_reference ON survey_reference.survey_id = surveys.survey_id";

		String SURVEYS_JOIN = "surveys INNER JOIN survey_questions ON surveys.survey_id = survey_questions.survey_id";

		// LEADS Join
		String LEAD_OUTER_JOINS_USER = "lead LEFT OUTER JOIN user ON lead.lead_user_id = user.user_id";

		// Notification Join
		String NOTIFICATION_JOINS_USER = "notifications LEFT OUTER JOIN user ON notifications.notification_source_id = user.user_id";

		/**
		 * Activities with no matching source user are kept, with NULL user columns. The
		 * ACTIVITY_FEED_ITEMS test on user.is_complete never matches NULL, so such rows pass only
		 * by their type.
		 */
		String ACTIVITY_JOIN_USER = "activity LEFT OUTER JOIN user ON activity.source_user_id = user.user_id";

		String ITEM_RATINGS_JOIN_USER_JOIN_BUSINESS = "item_ratings LEFT OUTER JOIN user ON item_ratings.user_id = user.user_id LEFT OUTER JOIN items ON item_ratings.item_id = items.id";

		/**
		 * Booths are matched by name, comparing items.booth_identifier with booth.booth_name, not
		 * by booth id.
		 */
		String ITEM_JOINS_BOOTHS = "items LEFT OUTER JOIN booth ON  items.booth_identifier = booth.booth_name";

		/**
		 * Combines the list join with both filter joins for AGENDA_ITEM_IDS. Items with several
		 * references repeat, which that case collapses with GROUP BY items.id.
		 */
		String ITEMS_JOIN_LIST_FILTER_REFERENCES_JOINS_FILTER = "items LEFT OUTER JOIN list ON items.list_id = list.list_id LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id";
	}

}

/*
 * Collects fixed lowercase strings that name analytics states, metadata keys, screens, user
 * actions and checkpoints. The class has no methods or instance state. Every member is a public
 * static final String set from a literal, so Java treats each one as a compile-time constant and
 * copies its value into any class that refers to it when that class is compiled. A changed value
 * therefore reaches callers only after they are recompiled. Several constants hold the same text,
 * so code that compares or keys on the string cannot tell them apart.
 */
package me.welretor.analytics;

public class TrackerConstants {
	/**
	 * STATE stands apart from the groups below. BLUETOOTH_STATE, BEACONS_STATE and HEADCOUNT_STATE
	 * share its _STATE wording but are separate strings with their own values.
	 */
	public static final String STATE = "state";

	/**
	 * These are metadata category values. AGENDA_METADATA has the same text as
	 * GLOBAL_AGENDA_BOOKMARKS_METADATA, and ITEM_METADATA has the same text as ITEM, so equals()
	 * returns true for each pair.
	 */
	public final static String AGENDA_METADATA = "agenda";
	public final static String EXHIBITOR_METADATA = "exhibitor";
	public final static String SPEAKER_METADATA = "speaker";
	public final static String FILE_LIST_METADATA = "file";
	public final static String ITEM_METADATA = "item";
	public final static String GLOBAL_ACTIVITIES_METADATA = "global";

	/**
	 * LOCAL and REMOTE form a two-value pair. SOURCE below is the key whose name fits them, though
	 * nothing in this class links them.
	 */
	public final static String LOCAL = "local";
	public final static String REMOTE = "remote";

	/**
	 * The keys in this group mostly end in _METADATA_KEY, and their values run words together with
	 * no separator. For example, NUM_ROWS_METADATA_KEY is numrows, so a hand-typed num_rows would
	 * never match it.
	 */
	public final static String METADATA = "metadata";
	/**
	 * This holds agenda, exactly like AGENDA_METADATA above, so both yield the identical string.
	 */
	public final static String GLOBAL_AGENDA_BOOKMARKS_METADATA = "agenda";
	public final static String NETWORK_METADATA_KEY = "network";
	public final static String NUM_ROWS_METADATA_KEY = "numrows";
	public final static String SOURCE = "source";
	/**
	 * This has the same text, type, as MESSAGE_TYPE further down.
	 */
	public final static String TYPE_METADATA_KEY = "type";
	public final static String GROUP_ID_METADATA_KEY = "groupid";
	public final static String IDENTIFIER = "identifier";
	public final static String VIEW_METADATA_KEY = "view";
	public final static String NEW_PROFILE_METADATA_KEY = "newprofile";
	public final static String ROWINDEX_METADATA_KEY = "rowindex";
	public final static String SUBJECTID_METADATA_KEY = "subjectid";
	public final static String ACTION_METADATA_KEY = "action";
	/**
	 * This has the same value, itemid, as ITEM_ID further down, so either constant produces an
	 * identical key.
	 */
	public final static String ITEMID_METADATA_KEY = "itemid";
	public final static String LISTID_METADATA_KEY = "listid";
	public final static String EVENTTIME_METADATA_KEY = "eventtime";
	public final static String DIRECTION_METADATA_KEY = "direction";
	public final static String BUTTON_TYPE_METADATA_KEY = "buttontype";
	/**
	 * DEFAULT_BUTTON_TYPE and KEYBOARD_BUTTON_TYPE are the only two button-type strings declared
	 * here, placed next to BUTTON_TYPE_METADATA_KEY.
	 */
	public final static String DEFAULT_BUTTON_TYPE = "default";
	public final static String KEYBOARD_BUTTON_TYPE = "keyboard";

	/**
	 * From here the values name screens, features and states and carry no shared suffix. Every
	 * value is lowercase, and most run words together, but exhibitor_filter,
	 * exhibitor_filter_group and survey_question use underscores.
	 */
	public final static String ACTIVITIES = "activities";
	public final static String ACTIVITY = "activity";
	public final static String BEACON = "beacon";
	public final static String ITEM = "item";
	public final static String USERS = "users";
	public final static String USERID = "userid";
	public final static String USER_GROUP = "usergroups";
	public final static String PROFILE = "profile";
	public final static String ACCOUNT_PICKER = "accountpicker";
	public final static String NOTIFICATIONS = "notifications";
	public final static String FOLLOWING = "following";
	public final static String FOLLOWERS = "followers";
	public final static String HASHTAG = "hashtag";
	public final static String ENTER_PASSWORD = "enterpassword";
	public final static String LEADERBOARD = "leaderboard";
	public final static String LEADS = "leads";
	public final static String BLUETOOTH_STATE = "bluetooth";
	/**
	 * On and off are the only two bluetooth values defined, so any other string compares unequal
	 * to both.
	 */
	public final static String BLUETOOTH_ON = "on";
	public final static String BLUETOOTH_OFF = "off";
	public final static String EXHIBITOR_FILTER = "exhibitor_filter";
	public final static String EXHIBITOR_FILTER_GROUP = "exhibitor_filter_group";
	public final static String MAP = "map";
	public final static String WEB = "web";
	/**
	 * These are spelled exactly as shown, for example canceled with one l, so only that exact text
	 * compares equal.
	 */
	public final static String CANCELED = "canceled";
	public final static String SCHEDULED = "scheduled";
	public final static String RATING = "rating";
	public final static String BEACONS_STATE = "beacons";
	public final static String HEADCOUNT_STATE = "headcount";
	public final static String SURVEY = "survey";
	public final static String CHECK_INTO_LIST = "checkintolist";
	public final static String ENTER_MAIL = "enteremail";
	public final static String POLL = "poll";
	public final static String BADGES = "badges";
	public final static String PROFILE_FILLER = "profilefiller";
	public final static String PHOTOFEED = "photofeed";
	public final static String ACCOUNT_SELECT_BUTTON = "accountselectbutton";
	public final static String ANOTHER_ACCOUNT_BUTTON = "anotheraccountbutton";
	public final static String HASHTAG_FEED = "hashtagfeed";
	/**
	 * For constants ending in _USER_ACTION, the value drops that suffix:
	 * HASHTAG_BUTTON_USER_ACTION is hashtagbutton, and LOGOUT_BUTTON_USER_ACTION is logoutbutton.
	 */
	public final static String HASHTAG_BUTTON_USER_ACTION = "hashtagbutton";
	public final static String MENTION_BUTTON_USER_ACTION = "mentionbutton";
	public final static String CHANGE_PROFILE_PHOTO_BUTTON_USER_ACTION = "changeprofilephotobutton";
	public final static String UPLOAD_PHOTO_BUTTON_USER_ACTION = "uploadphotobutton";
	public final static String CANCEL_PROFILE_PHOTO_ACTION_USER_ACTION = "cancelprofilephotoaction";
	public final static String CANCEL_PHOTO_UPLOAD_ACTION_USER_ACTION = "canceluploadphotoaction";
	public final static String ENTER_FIRST_NAME_TEXT_FIELD_USER_ACTION = "enterfirstnametextfield";
	public final static String ENTER_LAST_NAME_TEXT_FIELD_USER_ACTION = "enterlastnametextfield";
	public final static String ENTER_COMPANY_TEXT_FIELD_USER_ACTION = "entercompanytextfield";
	public final static String ENTER_TILTLE_TEXT_FIELD_USER_ACTION = "entertitletextfield";
	public final static String ENTER_EMAIL_TEXT_FIELD_USER_ACTION = "enteremailtextfield";
	public final static String ENTER_PASSWORD_TEXT_FIELD_USER_ACTION = "enterpasswordtextfield";
	public final static String LOGOUT_BUTTON_USER_ACTION = "logoutbutton";
	public final static String BEACON_NOTIFICATION_USER_ACTION = "beaconnotification";
	public final static String SETTINGS = "settings";
	public final static String PRIVACY_POLICY_USER_ACTION = "privacypolicy";
	public final static String SETTING_BUTTON = "settingbutton";
	public final static String ENTER_POST_TEXT_FIELD_BUTTON_USER_ACTION = "enterposttextfield";
	public final static String CANCEL_POST_BUTTON_USER_ACTION = "cancelpostbutton";
	public final static String MESSAGE = "message";
	public final static String NEW_POST = "newpost";
	public final static String NEW_POST_BUTTON_USER_ACTION = "newpostbutton";
	public final static String EMAIL_SUPPORT_USER_ACTION = "emailsupport";
	public final static String PROMOTED_POST_USER_ACTION = "promotedpost";
	public final static String EVENT_PICKER = "eventpicker";
	public final static String EVENT_SELECT_BUTTON_USER_ACTION = "eventselectbutton";
	/**
	 * For names ending in _CHECKPOINT, the value also drops the suffix. Start and success pairs
	 * such as globalloginstart and globalloginsuccess share a prefix and differ only in their last
	 * word.
	 */
	public final static String GLOBAL_LOGIN_START_CHECKPOINT = "globalloginstart";
	public final static String GLOBAL_LOGIN_SUCCESS_CHECKPOINT = "globalloginsuccess";
	public final static String SIDE_MENU_BUTTON_USER_ACTION = "menubutton";
	public final static String SIDE_MENU_CANCEL_USER_ACTION = "menucancel";
	public final static String SIDE_MENU_SLIDE_USER_ACTION = "menuslide";

	/**
	 * Adding, removing, confirming and cancelling an item each get their own value. This makes
	 * removeitembutton, confirmremoveitem and cancelremoveitem three distinct strings.
	 */
	public final static String ADD_ITEM_BUTTON_USER_ACTION = "additembutton";
	public final static String REMOVE_ITEM_BUTTON_USER_ACTION = "removeitembutton";
	public final static String CONFIRM_REMOVE_ITEM_USER_ACTION = "confirmremoveitem";
	public final static String CANCEL_REMOVE_ITEM_USER_ACTION = "cancelremoveitem";
	public final static String REFRESH_BUTTON_USER_ACTION = "refreshbutton";
	public final static String OPTIONS_BUTTON_USER_ACTION = "optionsbutton";
	public final static String UPLOAD_PHOTO_CHECKPOINT = "uploadphoto";
	public final static String ADD_SOCIAL_NETWORK_PROFILE_SUCESS_CHECKPOINT = "addsocialnetworktoprofilesuccess";
	public final static String PROFILE_COMPLETE_CHECKPOINT = "profilecomplete";
	/**
	 * Four post checkpoints share the post prefix: poststart, postsuccess, postnothing and
	 * postcancel.
	 */
	public final static String POST_START_CHECKPOINT = "poststart";
	public final static String POST_SUCCESS_CHECKPOINT = "postsuccess";
	public final static String POST_NOTHING_CHECKPOINT = "postnothing";
	public final static String POST_CANCEL_CHECKPOINT = "postcancel";
	public final static String LINK_EVENT_SUCCESS_CHECKPOINT = "linkeventsuccess";
	public final static String SELECT_LIST_BUTTON_USER_ACTION = "selectlistbutton";
	public final static String SELECT_ITEM_CHECKPOINT = "selectitem";
	public final static String SELECT_ITEM_BUTTON_USER_ACTION = "selectitembutton";

	/**
	 * MESSAGE_TYPE reuses the text type that TYPE_METADATA_KEY already holds.
	 */
	public final static String MESSAGE_ID = "messageid";
	public final static String MESSAGE_TYPE = "type";
	public final static String LIST = "list";
	public final static String LIST_GROUP = "listgroup";

	/**
	 * Select and deselect are the paired values declared for a selection change.
	 */
	public final static String SELECT_ACTION = "select";
	public final static String DESELECT_ACTION = "deselect";

	/**
	 * Both constants hold selectgroup, so String.equals treats them as the same value.
	 */
	public final static String SELECT_GROUP_USER_ACTION = "selectgroup";
	public final static String SELECT_GROUP = "selectgroup";

	/**
	 * This repeats itemid from ITEMID_METADATA_KEY, so switching between the two constants changes
	 * nothing at runtime.
	 */
	public final static String ITEM_ID = "itemid";
	public final static String SUBMIT_EMAIL_BUTTON_USER_ACTION = "submitemailbutton";

	public final static String SUBMIT_PASSWORD_BUTTON_USER_ACTION = "submitpasswordbutton";
	public final static String RESET_PASSWORD_BUTTON_USER_ACTION = "resetpasswordbutton";
	public final static String SUBMIT_RESET_PASSWORD_BUTTON_USER_ACTION = "submitresetpasswordbutton";
	public final static String CANCEL_RESET_BUTTON_USE_ACTION = "cancelresetpasswordbutton";
	public final static String BOOKMARKS = "bookmarks";
	public final static String START_POLL_BUTTON_USER_ACTION = "startpollbutton";
	public final static String VIEW_POLL_RESULTS_USER_ACTION = "viewpollresultsbutton";
	public final static String POLLS = "polls";
	public final static String SURVEYS = "surveys";
	public final static String POLL_ID = "pollid";
	public final static String SUBMIT_POLL_USER_ACTION = "submitpollbutton";
	public final static String SUBMIT_PROFILE_BUTTON_USER_ACTION = "submitprofilebutton";
	public final static String BLUETOOTH_MESSAGES = "bluetoothmessages";
	/**
	 * This follows the same _METADATA_KEY naming as the earlier key group, with the value
	 * surveyid.
	 */
	public final static String SURVEYID_METADATA_KEY = "surveyid";
	public final static String SURVEY_QUESTIONS = "survey_question";
	public final static String SETTINGS_OPTIONS_BUTTON_USER_ACTION = "settingsoption";
	public final static String SWITCH_EVENTS_OPTION_BUTTON_USER_ACTION = "switcheventoption";
	public final static String SUPPORT_OPTIONS_BUTTON_USER_ACTION = "supportoption";
}

/*
 * Runs named static ServerApi calls in the background, stores their results in the app's content
 * provider and reports progress to an optional ResultReceiver. doInBackground reads the method
 * name, argument list and receiver from the intent and hands them to performGetData.
 * performGetData finds the method by reflection, unwraps any SupplementalResponse and classifies
 * the result by its runtime type (or a list's first element) into an ObjType. Each ObjType picks a
 * batch or insert under the provider authority, followed by change notifications. Failures are
 * caught in doInBackground and sent as STATUS_ERROR; STATUS_FINISHED and a DataSyncCompletedEvent
 * follow in every handled case.
 */
package me.welretor.cache.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.util.Log;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.SupplementalResponse;
import me.welretor.api.model.Survey;
import me.welretor.api.model.UserFavorite;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.Booth;
import me.welretor.api.model.v2.DataDump;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.ItemRating;
import me.welretor.api.model.v2.Lead;
import me.welretor.api.model.v2.ListConfig;
import me.welretor.api.model.v2.Poll;
import me.welretor.api.model.v2.Showup;
import me.welretor.api.model.v2.User;
import me.welretor.api.model.v2.UserDump;
import me.welretor.api.model.v2.UserGroup;
import me.welretor.api.model.v2.responses.ShowupSupplementResponse;
import me.welretor.api.model.v2.services.ApiTimer;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.DataDumpCacheManager;
import me.welretor.cache.SurveyDataFixer;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.ActivityTable;
import me.welretor.db.tables.BoothTable;
import me.welretor.db.tables.ItemRatingsTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.LeadsTable;
import me.welretor.db.tables.PollTable;
import me.welretor.db.tables.SurveyTable;
import me.welretor.db.tables.UserTable;
import me.welretor.events.DataSyncCompletedEvent;
import me.welretor.util.CrashReportUtils;
import me.welretor.util.SimpleTimer;

/**
 * Lint's "Registered" check is suppressed for this service. As an IntentService it handles queued
 * intents one at a time on a single worker thread, so calls never run in parallel within one
 * instance.
 */
@SuppressLint("Registered")
public class DDService extends IntentService {
    public static final SimpleTimer sDataPerfTimer = new SimpleTimer()
            .withSessionName("gc_gc_");
    public static final String METHOD_NAME = "method_name";
    public static final String METHOD_PARAM = "method_param";
    /**
     * Despite its dotted value, this is the intent extra key under which callers put their
     * ResultReceiver.
     */
    public static final String STATUS_RECEIVER = "me.dd.cache.service";
    /**
     * The three STATUS_ values are sent as ResultReceiver result codes: 1 when work starts, 2 on a
     * caught failure, 3 at the end.
     */
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_FINISHED = 3;
    /**
     * ERROR_CODE and EMPTY_LIST are keys in the result Bundle: the server error code on a
     * ResponseException, and true when the call returned an empty list.
     */
    public static final String ERROR_CODE = "ERROR_CODE";
    public static final String EMPTY_LIST = "EMPTY_LIST";
    public static final String PAGE_END = "PAGE_END";
    private static final String TAG = "DDService";

    public DDService() {
        super(DDService.class.getName());
    }

    /**
     * The service is only started, never bound, so there is no binder.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // A null intent carries no method name or arguments, so it is ignored.
        if (intent != null) {
            doInBackground(intent);
        }
    }

    /**
     * Exceptions are not handled here; doInBackground turns each caught type into a STATUS_ERROR
     * bundle. The value returned is the unwrapped result, so a SupplementalResponse's supplement
     * is used only inside this method.
     */
    @SuppressWarnings("unchecked")
    /**
     * Performs the remote call to get the data, then performs
     * processing
     * of the response data.
     */
    public <T> T performGetData(final String methodName,
                                final ArrayList<Object> objArray, ResultReceiver receiver)
            throws ResponseException, SecurityException,
            NoSuchMethodException, IllegalArgumentException,
            IllegalAccessException, InvocationTargetException,
            RemoteException, Resources.NotFoundException,
            OperationApplicationException, IOException {
        // Every batch below is applied under this one provider authority, read from resources,
        // which can throw Resources.NotFoundException.
        final ContentResolver mContentResolver = getContentResolver();
        final String mAuthority = getResources().getString(R.string.provider_authority);
        // getMethod matches exact parameter types, so boxed Integer, Long and Double arguments are
        // mapped to their primitives to find methods declared with int, long or double. For
        // example, [42, "abc"] gives (int, String). Other arguments use their runtime class, so a
        // Boolean or Float still looks for a boxed parameter, and a null element throws
        // NullPointerException at getClass().
        final Class<?>[] argTypes = new Class<?>[objArray.size()];
        int i = 0;
        for (final Object object : objArray) {
            if (object.getClass() == Integer.class) {
                argTypes[i] = int.class;
            } else if (object.getClass() == Long.class) {
                argTypes[i] = long.class;
            } else if (object.getClass() == Double.class) {
                argTypes[i] = double.class;
            } else {
                argTypes[i] = object.getClass();
            }
            i++;
        }

        // An unknown name or a signature that does not match the argument types throws
        // NoSuchMethodException.
        final Method method = ServerApi.class.getMethod(methodName, argTypes);
        Object obj = null;
        // The receiver is null, so only static ServerApi methods can be called this way. Anything
        // the call itself throws arrives wrapped in InvocationTargetException.
        obj = method.invoke(null, objArray.toArray());
        Object supplement = null;
        // A SupplementalResponse carries the main value plus extra data. From here on obj is the
        // main value and supplement holds the extra, used below for showups.
        if (obj instanceof SupplementalResponse) {
            supplement = ((SupplementalResponse) obj).getSupplement();
            obj = ((SupplementalResponse) obj).getValue();
        }

        final T data = (T) obj;

        /**
         * Get and assign ObjType so that it can be used to process
         * data
         */
        ObjType objType = null;
        // A list's kind is judged only from its first element, and the first matching instanceof
        // wins, so the order of these checks matters if one model class extends another.
        if (data instanceof List) {
            if (!((List) data).isEmpty()) {
                if (((List) data).get(0) instanceof User) {
                    objType = ObjType.USER_LIST;
                } else if (((List) data).get(0) instanceof UserGroup) {
                    objType = ObjType.USER_GROUP;
                } else if (((List) data).get(0) instanceof ListConfig) {
                    objType = ObjType.LIST_OF_LISTS;
                } else if (((List) data).get(0) instanceof ItemRating) {
                    objType = ObjType.ITEM_RATING;
                } else if (((List) data).get(0) instanceof UserFavorite) {
                    objType = ObjType.USER_FAV;
                } else if (((List) data).get(0) instanceof Survey) {
                    objType = ObjType.SURVEY;
                } else if (((List) data).get(0) instanceof ActivityFeedItem) {
                    objType = ObjType.ACTIVITY_LIST;
                } else if (((List) data).get(0) instanceof ActivityFeedGroup) {
                    objType = ObjType.ACTIVITY_GROUP_LIST;
                } else if (((List) data).get(0) instanceof Lead) {
                    objType = ObjType.LEADS;
                } else if (((List) data).get(0) instanceof Item) {
                    objType = ObjType.ITEM_LIST;
                } else if (((List) data).get(0) instanceof Booth) {
                    objType = ObjType.BOOTH;
                } else if (((List) data).get(0) instanceof Poll) {
                    objType = ObjType.POLL_LIST;
                }
            } else if (supplement != null && supplement instanceof ShowupSupplementResponse) {
                objType = ObjType.ACTIVITY_GROUP_LIST;
            }
        } else if (data instanceof User) {
            objType = ObjType.USER;
        } else if (data instanceof ActivityFeedItem) {
            objType = ObjType.ACTIVITY_FEED_ITEM;
        } else if (data instanceof ItemRating) {
            objType = ObjType.ITEM_RATING;
        } else if (data instanceof DataDump) {
            objType = ObjType.DATA_DUMP;
        } else if (data instanceof UserDump) {
            objType = ObjType.USER_DUMP;
        } else if (data instanceof Item) {
            objType = ObjType.ITEM;
        } else if (data instanceof Poll) {
            objType = ObjType.POLL;
        }

        // When no kind was found, the data is just returned without writing to the provider.
        if (objType != null) {
            final RemoteContentHandler mRemoteContentHandler = new RemoteContentHandler();

            switch (objType) {
                // These kinds are returned to the caller without being written to the provider.
                case USER_GROUP:
                case USER_FAV:
                case USER_POINT:
                case BADGE:
                case BUSINESS_LIST:
                case LIST_OF_LISTS:
                case LEADERBOARD:
                case CHECKIN:
                    break;
                case DATA_DUMP:
                    final DataDump dump = (DataDump) data;
                    DataDumpCacheManager dumpCacheManager = new DataDumpCacheManager();
                    // The whole dump is applied as one batch built by DataDumpCacheManager.
                    ArrayList<ContentProviderOperation> dumpBatch = dumpCacheManager.addTasks(dump);
                    mContentResolver.applyBatch(mAuthority, dumpBatch);

                    // Map levels are stored only when present and non-empty, so a dump without
                    // levels leaves the stored ones as they were.
                    if (dump.getMapLevels() != null && !dump.getMapLevels().isEmpty()) {
                        StateManager.keepMapLevels(getApplicationContext(), dump.getMapLevels());
                    }
                    // The timer is marked only after the batch has been applied; a failing batch
                    // throws before this line.
                    ApiTimer.mark(ApiTimer.TimedApi.DATA_DUMP);
                    break;
                case USER_DUMP:
                    final UserDump userDump = (UserDump) data;

                    // The user dump supplies its own prepared batch. Surveys are fixed only after
                    // it has been applied, and only when the dump has survey question responses.
                    ArrayList<ContentProviderOperation> insertBatch = userDump.getInsertBatch();
                    mContentResolver.applyBatch(mAuthority, insertBatch);

                    if (userDump.getSurveyQuestionResponses() != null) {
                        fixSurveys(userDump);
                    }
                    ApiTimer.mark(ApiTimer.TimedApi.USER_DUMP);
                    break;
                case ITEM:
                    final Item item = (Item) data;
                    String itemId = String.valueOf(item.getId());
                    // The insert goes to the single-item URI keyed by the item's id as a string.
                    mContentResolver.insert(ItemTable.buildItemUri(itemId),
                            item.getContentValues(true));
                    // Notify both the single item URI and the complete item URI
                    mContentResolver.notifyChange(ItemTable.buildItemUri(itemId),
                            null);
                    mContentResolver.notifyChange(ItemTable.buildItemCompleteUri(itemId),
                            null);
                    break;
                case ITEM_LIST:
                    boolean isFavList = false;
                    // The favorites flag is set only for the getFavorites call, with case ignored.
                    // Sections are always included for item lists.
                    if (methodName.equalsIgnoreCase("getFavorites")) {
                        isFavList = true;
                    }
                    boolean includeSection = true;

                    final List<Item> items = (List<Item>) data;
                    final ArrayList<ContentProviderOperation> itemBachList =
                            mRemoteContentHandler.parseItems(items, isFavList, includeSection);
                    mContentResolver.applyBatch(mAuthority, itemBachList);

                    break;

                case USER_LIST:
                    boolean isGroupUsers = false;
                    boolean isUserFollowedBy = false;
                    boolean isUserFollowing = false;
                    // groupId defaults to 1 and is passed to parseUser even when the list is not a
                    // group list.
                    int groupId = 1;
                    String userId = null;

                    // The method name picks how the users are linked. getUserInGroups reads the
                    // group id from the first argument, so it must be an Integer: for [7],
                    // isGroupUsers is true and groupId is 7. getUserMatches uses group 0. The two
                    // follow calls read a user id String from the first argument. Any other name
                    // stores the users with every flag false.
                    if (methodName.equalsIgnoreCase("getUserInGroups")) {
                        isGroupUsers = true;
                        groupId = (Integer) objArray.get(0);
                    } else if (methodName.equalsIgnoreCase("getUserMatches")) {
                        isGroupUsers = true;
                        groupId = 0;
                    } else if (methodName.equalsIgnoreCase("getUserFollowedBy")) {
                        isUserFollowedBy = true;
                        userId = (String) objArray.get(0);
                    } else if (methodName.equalsIgnoreCase("getUserFollowing")) {
                        isUserFollowing = true;
                        userId = (String) objArray.get(0);
                    }

                    mContentResolver.applyBatch(mAuthority, mRemoteContentHandler
                            .parseUser((List<User>) data, isGroupUsers, groupId, isUserFollowedBy, isUserFollowing, userId));
                    // Both the user list and the leaderboard read user rows, so both URIs are
                    // notified.
                    mContentResolver.notifyChange(UserTable.CONTENT_URI, null);
                    mContentResolver.notifyChange(UserTable.LEADERBOARD_URI, null);
                    // Only the full application user list is timed.
                    if (methodName.equalsIgnoreCase("getUsersInApplication")) {
                        ApiTimer.mark(ApiTimer.TimedApi.USER_LIST);
                    }

                    break;

                case USER:
                    final User user = (User) data;
                    // After inserting, observers of this user's id and of leads are notified.
                    mContentResolver.insert(UserTable.CONTENT_URI, User.getContentValuesForUser(user));
                    mContentResolver.notifyChange(UserTable
                            .buildGetByUserId(user.getId()), null);
                    mContentResolver.notifyChange(LeadsTable.CONTENT_URI, null);
                    break;

                case ACTIVITY_GROUP_LIST:
                    Date myDate = null;
                    String name = null;
                    // The arguments fill the date and name for parseActivityFeedGroup. Two
                    // arguments are taken as (Date, String). One argument is a date or a name
                    // depending on its type. Any other count leaves both null: for [someDate],
                    // myDate is set and name stays null.
                    switch (objArray.size()) {
                        case 2:
                            myDate = (Date) objArray.get(0);
                            name = (String) objArray.get(1);
                            break;
                        case 1:
                            if (objArray.get(0) instanceof Date) {
                                myDate = (Date) objArray.get(0);
                            } else {
                                name = (String) objArray.get(0);
                            }
                            break;
                    }

                    List<ActivityFeedGroup> activityGroups = (List<ActivityFeedGroup>) data;
                    final ArrayList<ContentProviderOperation> operations =
                            mRemoteContentHandler.parseActivityFeedGroup(activityGroups, myDate,
                                    name);
                    mContentResolver.applyBatch(mAuthority, operations);
                    mContentResolver.notifyChange(ActivityGroupTable.CONTENT_URI, null);
                    // Showups from the supplement are applied in a second batch, after the groups.
                    // The supplement is cast to ShowupSupplementResponse here, and a null showup
                    // list skips that batch.
                    if (supplement != null) {
                        ShowupSupplementResponse showupSupplement = (ShowupSupplementResponse) supplement;
                        if (showupSupplement.getShowUps() != null) {
                            List<Showup> showups = showupSupplement.getShowUps();
                            ArrayList<ContentProviderOperation> activityOperations = mRemoteContentHandler.parseShowups(showups);
                            mContentResolver.applyBatch(mAuthority, activityOperations);
                        }
                    }
                    // For an empty group list the receiver gets STATUS_FINISHED with EMPTY_LIST
                    // here. doInBackground then sends its own STATUS_FINISHED with EMPTY_LIST
                    // again, since the returned result is the same empty list.
                    if (receiver != null && activityGroups.size()==0) {
                        Bundle mBundle = new Bundle();
                        mBundle.putBoolean(EMPTY_LIST, true);
                        receiver.send(STATUS_FINISHED, mBundle);
                    }
                    break;

                case ACTIVITY_FEED_ITEM:
                    ActivityFeedItem afi = (ActivityFeedItem) data;
                    ArrayList<ContentProviderOperation> afiOps = mRemoteContentHandler.parseActivityFeedItem(afi);
                    mContentResolver.applyBatch(mAuthority, afiOps);
                    // Only observers of this one activity id are notified.
                    mContentResolver.notifyChange(ActivityTable.buildbyActivityId(afi.getActivityId()), null);
                    break;
                case ITEM_RATING:
                    if (data instanceof ItemRating) {
                        // createItemRating returns the one rating it stored, for the item that is
                        // its second argument; the item's other ratings stay.
                        final ItemRating itemRating = (ItemRating) data;
                        itemRating.setItemId((String) objArray.get(1));
                        // The rating's source user is inserted first, so the user row exists
                        // alongside the rating.
                        mContentResolver.insert(UserTable.CONTENT_URI, User.getContentValuesForUser(itemRating.getSource()));
                        mContentResolver.insert(ItemRatingsTable.CONTENT_URI, itemRating.getContentValues());
                        mContentResolver.notifyChange(ItemRatingsTable.CONTENT_URI, null);
                        break;
                    }
                    // A list of ratings is stored for the item whose id is the first call
                    // argument, which must be a String.
                    List<ItemRating> itemRatings = (List<ItemRating>) data;
                    final ArrayList<ContentProviderOperation> ratingOperations =
                            mRemoteContentHandler
                                    .parseItemRatings(itemRatings, (String) objArray.get(0));
                    mContentResolver.applyBatch(mAuthority, ratingOperations);
                    mContentResolver.notifyChange(ItemRatingsTable.CONTENT_URI, null);
                    break;

                case LEADS:
                    final List<Lead> leads = (List<Lead>) data;
                    mContentResolver.applyBatch(mAuthority, mRemoteContentHandler
                            .parseLeads(leads));
                    mContentResolver.notifyChange(LeadsTable.CONTENT_URI, null);
                    break;

                case SURVEY:
                    final List<Survey> surveys = (List<Survey>) data;
                    mContentResolver.applyBatch(mAuthority, mRemoteContentHandler
                            .parseSurveys(surveys));
                    mContentResolver.notifyChange(SurveyTable.CONTENT_URI, null);
                    break;

                case BOOTH:
                    final List<Booth> booths = (List<Booth>) data;
                    mContentResolver.applyBatch(mAuthority, mRemoteContentHandler
                            .parseBooths(booths));
                    mContentResolver.notifyChange(BoothTable.CONTENT_URI, null);
                    break;

                case POLL_LIST:
                    List<Poll> polls = (List<Poll>) data;
                    mContentResolver.applyBatch(mAuthority, mRemoteContentHandler
                            .parsePolls(polls));
                    // A poll list notifies the global poll URI, while a single poll below notifies
                    // only the URI for its id.
                    mContentResolver.notifyChange(PollTable.GLOBAL_POLL_URI, null);
                    break;

                case POLL:
                    Poll poll = (Poll) data;
                    mContentResolver.applyBatch(mAuthority, mRemoteContentHandler
                            .parseSinglePoll(poll));
                    mContentResolver.notifyChange(PollTable.buildPollForId(poll.getId()), null);
                    break;

            }
        }
        return data;
    }

    /**
     * The fixer is built from the user dump. It first updates completed and started surveys, then
     * marks the user's question responses as answered.
     */
    protected void fixSurveys(UserDump userDump) {
        final SurveyDataFixer surveyDataFixer = new SurveyDataFixer(userDump);
        surveyDataFixer.updateCompletedAndStartedSurveys(getApplicationContext());
        surveyDataFixer.markUserQuestionResponsesAsAnswered();
    }



    /**
     * METHOD_PARAM must hold an ArrayList, empty for calls without arguments; a missing list fails
     * at objArray.size() in performGetData. The method always returns null, and its effects are
     * the provider writes, the receiver messages and the posted event.
     */
    protected Boolean doInBackground(final Intent intent) {
        final ResultReceiver receiver = intent
                .getParcelableExtra(STATUS_RECEIVER);

        final ArrayList<Object> objArray = (ArrayList<Object>) intent
                .getSerializableExtra(METHOD_PARAM);

        final String methodName = intent.getStringExtra(METHOD_NAME);

        if (receiver != null) {
            // report that the service is running
            receiver.send(STATUS_RUNNING, Bundle.EMPTY);
        }

        Object result = null;
        try {
            // result stays null when any caught exception occurs, so no EMPTY_LIST flag is set for
            // a failure.
            result = performGetData(methodName, objArray, receiver);
        } catch (final SecurityException e) {
            CrashReportUtils.reportException(e);
            e.printStackTrace();
            Log.d(TAG, "SecurityException");
            final Bundle bundle = new Bundle();
            bundle.putString(Intent.EXTRA_TEXT, e.toString());
            if (receiver != null) {
                receiver.send(STATUS_ERROR, bundle);
            }
        } catch (final IllegalArgumentException e) {
            CrashReportUtils.reportException(e);
            Log.d(TAG, "IllegalArgumentException");
            final Bundle bundle = new Bundle();
            bundle.putString(Intent.EXTRA_TEXT, e.toString());
            if (receiver != null) {
                receiver.send(STATUS_ERROR, bundle);
            }
        } catch (final NoSuchMethodException e) {
            CrashReportUtils.reportException(e);
            e.printStackTrace();
            Log.d(TAG, "NoSuchMethodException" + e.toString());
            final Bundle bundle = new Bundle();
            bundle.putString(Intent.EXTRA_TEXT, e.toString());
            if (receiver != null) {
                receiver.send(STATUS_ERROR, bundle);
            }
        } catch (final IllegalAccessException e) {
            CrashReportUtils.reportException(e);
            Log.d(TAG, "IllegalAccessException");
            final Bundle bundle = new Bundle();
            bundle.putString(Intent.EXTRA_TEXT, e.toString());
            if (receiver != null) {
                receiver.send(STATUS_ERROR, bundle);
            }
        } catch (final InvocationTargetException e) {
            CrashReportUtils.reportException(e);
            Log.d(TAG, "Error: ", e);
            Log.d(TAG, "" + e.toString());
            Log.d(TAG, "" + e.getCause().toString());
            // A server ResponseException is rebuilt from the cause and caught at once, so its
            // message and error code reach the receiver under EXTRA_TEXT and ERROR_CODE.
            if (e.getCause() instanceof ResponseException) {
                try {
                    throw new ResponseException(e.getCause().getMessage(),
                            ((ResponseException) e.getCause())
                                    .getErrorCode());
                } catch (final ResponseException e1) {
                    e1.printStackTrace();
                    Log.d(TAG, "ResponseException");
                    final Bundle bundle = new Bundle();
                    bundle.putString(Intent.EXTRA_TEXT, e1.getMessage());
                    bundle.putInt(ERROR_CODE, e1.getErrorCode());
                    Log.d(TAG, "Error code " + e1.getErrorCode());
                    if (receiver != null) {
                        receiver.send(STATUS_ERROR, bundle);
                    }
                }
            } else {
                // Other failures from the call get the exception text when the application reports
                // a network service, and a fixed offline message otherwise.
                String errorMessage = "";
                if (((WelreTorApplication) getApplication())
                        .checkNetworkService()) {
                    errorMessage = e.toString();
                } else {
                    errorMessage = "The app is presently running in offline mode! Unable to refresh data";
                }
                final Bundle bundle = new Bundle();
                bundle.putString(Intent.EXTRA_TEXT, errorMessage);
                if (receiver != null) {
                    receiver.send(STATUS_ERROR, bundle);
                }
            }
        } catch (final ResponseException e) {
            CrashReportUtils.reportException(e);
            Log.d(TAG, "ResponseException here");
            final Bundle bundle = new Bundle();
            bundle.putString(Intent.EXTRA_TEXT, e.toString());
            bundle.putInt(ERROR_CODE, e.getErrorCode());
            if (receiver != null) {
                receiver.send(STATUS_ERROR, bundle);
            }
        } catch (final RemoteException e) {
            CrashReportUtils.reportException(e);
            Log.d(TAG, "RemoteException");
            final Bundle bundle = new Bundle();
            bundle.putString(Intent.EXTRA_TEXT, e.toString());
            if (receiver != null) {
                receiver.send(STATUS_ERROR, bundle);
            }
        } catch (final Resources.NotFoundException e) {
            CrashReportUtils.reportException(e);
            Log.d(TAG, "NotFoundException");
            final Bundle bundle = new Bundle();
            bundle.putString(Intent.EXTRA_TEXT, e.toString());
            if (receiver != null) {
                receiver.send(STATUS_ERROR, bundle);
            }
        } catch (final OperationApplicationException e) {
            CrashReportUtils.reportException(e);
            Log.d(TAG, "OperationApplicationException");
            final Bundle bundle = new Bundle();
            bundle.putString(Intent.EXTRA_TEXT, e.toString());
            if (receiver != null) {
                receiver.send(STATUS_ERROR, bundle);
            }
        } catch (final IOException e) {
            CrashReportUtils.reportException(e);
            Log.d(TAG, "IOException");
            final Bundle bundle = new Bundle();
            bundle.putString(Intent.EXTRA_TEXT, e.toString());
            if (receiver != null) {
                receiver.send(STATUS_ERROR, bundle);
            }
        }

        // report completion to the receiver and post a sync event
        if (receiver != null) {
            Bundle mBundle = new Bundle();
            // EMPTY_LIST is set only for a non-null, empty List result. A non-empty list, a single
            // object or a failed call sends STATUS_FINISHED with an empty bundle.
            if (result != null && result instanceof List) {
                if (((List) result).isEmpty()) {
                    mBundle.putBoolean(EMPTY_LIST, true);
                }
            }
            receiver.send(STATUS_FINISHED, mBundle);
        }

        // The event carries the method name and is posted after success or any caught failure,
        // with or without a receiver.
        EventBus.getDefault().post(new DataSyncCompletedEvent(methodName));
        return null;
    }

    /**
     * Response kind chosen in performGetData to pick how the result is stored and which URIs are
     * notified.
     */
    public enum ObjType {
        ITEM, ITEM_LIST, USER_LIST, USER, USER_POINT, BADGE, CHECKIN, ACTIVITY_FEED_ITEM, ACTIVITY_LIST, ACTIVITY_GROUP_LIST,
        LEADERBOARD, BUSINESS_LIST, USER_GROUP, LIST_OF_LISTS, ITEM_RATING, USER_FAV, SURVEY, LEADS, DATA_DUMP, USER_DUMP, BOOTH, POLL, POLL_LIST
    }

}

/*
 * Turns lists of API model objects into batches of ContentProviderOperation inserts and deletes
 * for the app's content provider tables; nothing here applies a batch, so callers run the returned
 * lists. Activity feeds pass through three levels: group, then its activities, then each activity
 * with its source user. Users, polls and beacon messages are built the same way through per-object
 * helpers. Within a batch, deletes are added before the inserts that refill the same table.
 * Besides building operations, some methods change their inputs (group ids, lead sync flags,
 * rating item ids), and parseItems writes favorites to the user context cache straight away.
 */
package me.welretor.cache.service;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.welretor.api.model.BeaconMessage;
import me.welretor.api.model.LeadUser;
import me.welretor.api.model.Survey;
import me.welretor.api.model.SurveyQuestion;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.activityfeed.ActivityType;
import me.welretor.api.model.v2.Booth;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.ItemRating;
import me.welretor.api.model.v2.Lead;
import me.welretor.api.model.v2.ListConfig;
import me.welretor.api.model.v2.Poll;
import me.welretor.api.model.v2.Showup;
import me.welretor.api.model.v2.User;
import me.welretor.api.model.v2.UserGroup;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.ActivityTable;
import me.welretor.db.tables.ItemRatingsTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.LeadsTable;
import me.welretor.db.tables.ListTable;
import me.welretor.db.tables.ShowupTable;
import me.welretor.db.tables.SurveyQuestionsTable;
import me.welretor.db.tables.SurveyTable;
import me.welretor.db.tables.UserGroupsTable;
import me.welretor.db.tables.UserTable;
import me.welretor.util.CrashReportUtils;
import me.welretor.util.LogUtils;

import org.apache.commons.lang.StringUtils;

public class RemoteContentHandler {

    private static final String TAG = LogUtils.getTag(RemoteContentHandler.class);
    /**
     * Shared by every activity conversion: serializeNulls writes null fields as JSON nulls, and
     * UPPER_CAMEL_CASE turns a field such as activityId into the key ActivityId.
     */
    private Gson gson = new GsonBuilder().serializeNulls().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();

    /**
     * The source user's insert goes ahead of the activity's own insert. Any exception inside the
     * try is reported and logged and does not propagate, so the caller gets whatever was added
     * before the failure, for example just the user insert when building the activity's values
     * throws.
     */
    public ArrayList<ContentProviderOperation> parseActivityFeedItem(ActivityFeedItem activity) throws IOException {
        final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        try {
            if (activity.getSource() != null)
                batch.add(ContentProviderOperation.newInsert(
                        UserTable.buildGetByUserId(activity.getSource().getId()))
                        .withValues(User.getContentValuesForUser(activity.getSource(), false)).build());
            // An activity with no group id becomes its own group: id "a1" with a null group id is
            // stored under group "a1".
            if (activity.getActivityGroupId() == null) {
                activity.setActivityGroupId(activity.getActivityId());
            }

            batch.add(ContentProviderOperation.newInsert(ActivityTable.CONTENT_URI)
                    .withValues(activity.getContentValues(gson)).build());
        } catch (Exception e) {
            CrashReportUtils.reportException(e);
            Log.e(TAG, e.getMessage(), e);
        }
        return batch;
    }

    /**
     * Overwrites the group id of every activity with the one given, even if the activity had its
     * own. When activityGroupId is null, each activity then falls back to its own id in
     * parseActivityFeedItem.
     */
    public ArrayList<ContentProviderOperation> parseActivityFeed(List<ActivityFeedItem> activities, String activityGroupId) throws IOException {
        final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        for (ActivityFeedItem activity : activities) {
            activity.setActivityGroupId(activityGroupId);
            batch.addAll(parseActivityFeedItem(activity));
        }
        return batch;
    }

    public ArrayList<ContentProviderOperation> parseActivityFeedGroup(List<ActivityFeedGroup> activityFeed, Date startTime, String parentGroupId) throws IOException {
        final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        // A full refresh, with no parent group and no start time, clears both activity tables
        // before the inserts below. Paged or nested loads keep the rows already stored.
        if (StringUtils.isBlank(parentGroupId) && startTime == null) {
            batch.add(ContentProviderOperation.newDelete(ActivityGroupTable.CONTENT_URI).build());
            batch.add(ContentProviderOperation.newDelete(ActivityTable.CONTENT_URI).build());
        }

        for (ActivityFeedGroup activityGroup : activityFeed) {
            // The first activity decides for the whole group: an empty group, a disabled first
            // activity or an Unknown first type skips the group and all its activities.
            if (activityGroup.getActivities().isEmpty() || activityGroup.getActivities().get(0).isDisabled() || shouldSkipActivityGroup(activityGroup)) {
                continue;
            }
            batch.add(ContentProviderOperation.newInsert(ActivityGroupTable.buildbyActivityGroupId(activityGroup.getActivityGroupId()))
                    .withValues(activityGroup.getContentValues(parentGroupId))
                    .build());

            // Activities of a group with a blank id are filed under the parent group id instead.
            String groupId = activityGroup.getActivityGroupId();
            if (StringUtils.isBlank(groupId))
                groupId = parentGroupId;
            batch.addAll(parseActivityFeed(activityGroup.getActivities(), groupId));
        }

        return batch;
    }

    /**
     * Protected, so a subclass can widen or narrow which groups are dropped. Null or empty
     * activity lists return false here.
     */
    protected boolean shouldSkipActivityGroup(ActivityFeedGroup group) {
        return group.getActivities() != null && group.getActivities().size() > 0 && group.getActivities().get(0).getType() == ActivityType.Unknown;
    }

    public ArrayList<ContentProviderOperation> parseList(List<ListConfig> lists) throws IOException {
        final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        for (ListConfig list : lists) {
            batch.add(ContentProviderOperation.newInsert(ListTable.CONTENT_URI)
                    .withValues(list.getContentValues()).build());
        }
        return batch;
    }

    /**
     * A disabled user yields only a delete of its row, with no membership or connection rows. If
     * both follow flags are true, only the followed-by row is written. The two connection cases
     * pass the calling user and the listed user to getContentValuesForConnection in opposite
     * orders, which gives the direction of the link.
     */
    public ArrayList<ContentProviderOperation> parseUser(final List<User> mUsers, final boolean isGroupUsers, long groupId,
                                                         final boolean isUserFollowedBy, final boolean isUserFollowing,
                                                         final String callingUserId) throws IOException {

        final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        for (final User user : mUsers) {
            if (user.isDisabled()) {
                batch.add(ContentProviderOperation.newDelete(UserTable.buildGetByUserId(user.getId())).build());
                continue;
            }

            batch.addAll(parseSingleUser(user, groupId));

            if (isUserFollowedBy) {
                batch.add(ContentProviderOperation.newInsert(UserTable.buildUserFollowedByUri(String.valueOf(callingUserId)))
                        .withValues(User.getContentValuesForConnection(callingUserId, user.getId())).build());
            } else if (isUserFollowing) {
                batch.add(ContentProviderOperation.newInsert(UserTable.buildUserFollowingUri(String.valueOf(callingUserId)))
                        .withValues(User.getContentValuesForConnection(user.getId(), callingUserId)).build());
            }
        }

        return batch;
    }

    /**
     * Adds a membership row for each group the user lists, then the user row, then a membership
     * for groupId as well. For groups [3, 5] and groupId 7 the batch holds four operations: group
     * 3, group 5, the user, group 7.
     */
    public ArrayList<ContentProviderOperation> parseSingleUser(final User user, final long groupId) {

        final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        if (user.getUserGroups() != null) {
            for (int userGroupId : user.getUserGroups()) {
                batch.add(ContentProviderOperation.newInsert(UserGroupsTable.CONTENT_URI)
                        .withValues(UserGroup.getContentValues(user.getId(), userGroupId))
                        .build());
            }
        }

        batch.add(ContentProviderOperation.newInsert(UserTable.CONTENT_URI)
                .withValues(User.getContentValuesForUser(user)).build());

        batch.add(ContentProviderOperation.newInsert(UserGroupsTable.CONTENT_URI)
                .withValues(UserGroup.getContentValues(user.getId(), groupId)).build());
        return batch;
    }

    public ArrayList<ContentProviderOperation> parseLeads(List<Lead> leads) throws IOException {

        final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        for (Lead lead : leads) {
            // The lead's user is written to the user table only when it has a non-blank id. The
            // lead row itself is inserted in either case.
            if (lead.getLeadUser() != null && StringUtils.isNotBlank(lead.getLeadUser().getId())) {
                batch.add(ContentProviderOperation.newInsert(UserTable.CONTENT_URI)
                        .withValues(LeadUser.getContentValuesForLeadUser(lead.getLeadUser())).build());
            }
            // The flags are set on the caller's Lead before its values are built, so the stored
            // row shows it as synced and not syncing.
            lead.setSynced(true);
            lead.setSyncing(false);
            batch.add(ContentProviderOperation.newInsert(LeadsTable.CONTENT_URI)
                    .withValues(Lead.getContentValuesForLead(lead)).build());
        }
        return batch;
    }

    public ArrayList<ContentProviderOperation> parseItemRatings(List<ItemRating> itemRatings, String itemId) throws IOException {
        // Two ratings for an item give five operations: one delete, then a rating insert and a
        // source-user insert for each rating.
        final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        //Replace the previous ratings stored for this item
        batch.add(ContentProviderOperation.newDelete(ItemRatingsTable.buildRatingsForItemUri(itemId)).build());

        for (ItemRating rating : itemRatings) {
            // Stamps the item id onto the caller's rating so its row points to the item being
            // refreshed.
            rating.setItemId(itemId);
            batch.add(ContentProviderOperation.newInsert(ItemRatingsTable.CONTENT_URI)
                    .withValues(rating.getContentValues()).build());

            //Update User info required by this rating
            batch.add(ContentProviderOperation.newInsert(UserTable.CONTENT_URI)
                    .withValues(User.getContentValuesForUser(rating.getSource()))
                    .build());
        }
        return batch;
    }

    /**
     * Both survey tables are cleared first, so an empty list leaves only the two deletes and
     * empties the tables.
     */
    public ArrayList<ContentProviderOperation> parseSurveys(List<Survey> surveys) throws IOException {
        final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        batch.add(ContentProviderOperation.newDelete(SurveyTable.CONTENT_URI).build());
        batch.add(ContentProviderOperation.newDelete(SurveyQuestionsTable.CONTENT_URI).build());

        for (final Survey survey : surveys) {
            batch.add(ContentProviderOperation.newInsert(SurveyTable.CONTENT_URI)
                    .withValues(survey.getContentValues()).build());

            for (final SurveyQuestion question : survey.getQuestions()) {
                batch.add(ContentProviderOperation.newInsert(SurveyQuestionsTable.CONTENT_URI)
                        .withValues(question.getContentValues()).build());
            }
        }
        return batch;
    }

    public ArrayList<ContentProviderOperation> parseShowups(List<Showup> showups) throws IOException {
        final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        for (final Showup s : showups) {
            batch.add(ContentProviderOperation.newInsert(ShowupTable.CONTENT_URI)
                    .withValues(s.getContentValues()).build());
        }
        return batch;
    }

    public ArrayList<ContentProviderOperation> parseBooths(List<Booth> booths) throws IOException {
        final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        for (final Booth b : booths) {
            // Each booth supplies its own operation list, which is appended unchanged.
            batch.addAll(b.getContentProviderOperation());
        }
        return batch;
    }

    public ArrayList<ContentProviderOperation> parseItems(final List<Item> items, boolean isFavorite, boolean isComplete) {
        final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        for (final Item i : items) {
            // isComplete is passed through to the item's own conversion of its values.
            ContentValues cv = i.getContentValues(isComplete);
            batch.add(ContentProviderOperation.newInsert(ItemTable.CONTENT_URI)
                    .withValues(cv).build());
            if (isFavorite) {
                // The favorite is stored in the cache at once and not through the batch, so it is
                // recorded even if the returned batch is never applied.
                UserContextCacheImpl.getInstance().storeFavorite(i.getId());
            }
        }
        return batch;
    }

    public ArrayList<ContentProviderOperation> parsePolls(List<Poll> polls) throws IOException {
        final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        for (final Poll b : polls) {
            batch.addAll(parseSinglePoll(b));
        }
        return batch;
    }

    /**
     * Copies the poll's own operation list into a new list.
     */
    public ArrayList<ContentProviderOperation> parseSinglePoll(final Poll poll) throws IOException {
        final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        batch.addAll(poll.getContentProviderOperation());
        return batch;
    }

    public ArrayList<ContentProviderOperation> parseBeaconMessages(List<BeaconMessage> beaconMessages) throws IOException {
        final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        for (final BeaconMessage b : beaconMessages) {
            batch.addAll(parseSingleBeaconMessage(b));
        }
        return batch;
    }

    /**
     * Copies the beacon message's own operation list into a new list, in the same way as
     * parseSinglePoll.
     */
    public ArrayList<ContentProviderOperation> parseSingleBeaconMessage(final BeaconMessage b) throws IOException {
        final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        batch.addAll(b.getContentProviderOperation());
        return batch;
    }
}

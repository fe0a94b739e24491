/*
 * Binds activity group rows from the adapter's cursor into one row layout per activity type, and
 * fills each row's feed items from a separate item cursor. Built groups are cached by group id in
 * an LRU cache, so scrolling back to a row reuses its items instead of rebuilding them. EventBus
 * events decide what leaves that cache: modified group ids are collected first, then an
 * item-cursor change event evicts either all groups or only the collected ones. setItemCursor must
 * be called before binding rows whose groups are not cached, because building a group reads that
 * cursor.
 */
package me.welretor.cache.cursoradaptors;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.activityfeed.ActivityGroupType;
import me.welretor.api.model.activityfeed.ActivityType;
import me.welretor.db.tables.ActivityTable;
import me.welretor.image.Utils;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.activityfeed.ActivityGroupModifiedEvent;
import me.welretor.views.activityfeed.ActivityInfoView;
import me.welretor.views.activityfeed.ActivityItemCursorDataChangedEvent;

/**
 * Adapter of activity items for the activity list view
 */
public class ActivityCursorAdapter extends CursorAdapter {

    /**
     * LruCache's default sizing counts each entry as one, so up to 400 groups stay cached before
     * the least recently used is dropped.
     */
    private static final int LRU_CACHE_SIZE = 400;
    protected int mPressedColor;
    protected int mLinkTextColor;
    private Context mContext;
    private LayoutInflater mInflater;
    private Gson mGson;

    private Cursor mItemCursor; // cursor to all activities

    /**
     * Holds group ids reported as modified since the last item-cursor change event, which then
     * evicts them and clears the list.
     */
    private ArrayList<String> changedGroupIdList = new ArrayList<>();

    private final LruCache<String, ActivityFeedGroup> activityGroupCache = new LruCache<>(LRU_CACHE_SIZE);


    /**
     * Instantiates a new activity cursor adapter.
     *
     * @param context          the context
     */
    public ActivityCursorAdapter(Context context) {
        super(context, null, 0);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Nulls are serialized and field names use upper camel case; this parser is passed to
        // getFeedItemList when a group's items are built.
        mGson = new GsonBuilder().serializeNulls().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
        mPressedColor = mContext.getResources().getColor(R.color.v3_kitkat_pressed_color);
        mLinkTextColor = UIUtils.getPrimaryColor(mContext);
        // Registration lets the onEvent methods below receive the modification and cursor-change
        // events.
        EventBus.getDefault().register(this);
    }

    @Override
    public int getViewTypeCount() {
        // One view type per ActivityType. Values from the cursor at or above this count are mapped
        // to Unknown.
        return ActivityType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Returned as is when the cursor is closed, so such rows get the generic layout.
        int result = ActivityType.Unknown.ordinal();
        Cursor cur = getCursor();
        if(!cur.isClosed()) {
            // Moving the cursor here is a side effect that bindView relies on to stay on the right
            // row.
            cur.moveToPosition(position);
            // column 3: activity group type, column 7: activity type
            if (cur.getInt(3) == ActivityGroupType.Target.ordinal()) {
                result = ActivityType.Trend.ordinal();
            } else {
                result = cur.getInt(7);
            }
            // Out-of-range stored types, such as a newer server type, use the generic layout.
            if (result >= ActivityType.values().length) {
                result = ActivityType.Unknown.ordinal();
            }
        }
        return result;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        int actType = getItemViewType(cursor.getPosition());

        // values() is indexed below, so the type must stay below the enum's length.
        if (actType >= ActivityType.values().length) {
            actType = ActivityType.Unknown.ordinal();
        }
        View rowView;
        switch (ActivityType.values()[actType]) {
            case ItemCheckedIn:
                rowView = mInflater.inflate(R.layout.checkin_list_item, parent, false);
                break;
            case SessionAddedToAgenda:
                rowView = mInflater.inflate(R.layout.session_added_activity_list_item, parent, false);
                break;
            case ItemRated:
                rowView = mInflater.inflate(R.layout.rating_activity_list_item, parent, false);
                break;
            case ItemFavorited:
                rowView = mInflater.inflate(R.layout.favorite_activity_list_item, parent, false);
                break;
            case UserFollowed:
                rowView = mInflater.inflate(R.layout.following_activity_list_item, parent, false);
                break;
            case UsedGroupJoined:
                rowView = mInflater.inflate(R.layout.user_group_activity_list_item, parent, false);
                break;
            case PromotedPost:
                rowView = mInflater.inflate(R.layout.promoted_post_activity_list_item, parent, false);
                break;
            case Trend:
                rowView = mInflater.inflate(R.layout.trending_activity_list_item, parent, false);
                break;
            case Poll:
                rowView = mInflater.inflate(R.layout.poll_card_activity_list_item, parent, false);
                break;
            default:
                rowView = mInflater.inflate(R.layout.activity_list_item, parent, false);
                break;
        }
        return rowView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // repositions the cursor on the current row
        getItemViewType(cursor.getPosition());
        // The group id read from the current row is the cache key; only the lookup decides whether
        // items are rebuilt.
        ActivityFeedGroup activityGroup = new ActivityFeedGroup(cursor);
        if (activityGroupCache.get(activityGroup.getActivityGroupId()) == null) {
            // Reads the separate item cursor, which is null until setItemCursor has been called.
            List<ActivityFeedItem> activityFeedItems = activityGroup.getFeedItemList(getItemCursor(), mGson);
            activityGroup.setActivities(activityFeedItems);
            // Only groups with at least one item are cached, so an empty result is rebuilt on
            // every bind instead of being kept.
            if (activityFeedItems != null && activityFeedItems.size() > 0) {
                activityGroupCache.put(activityGroup.getActivityGroupId(), activityGroup);
            }
        }
        else {
            activityGroup = activityGroupCache.get(activityGroup.getActivityGroupId());
        }
        List<ActivityFeedItem> activities = activityGroup.getActivities();
        // Rows with no items are left as inflated, without any info set on them.
        if (activities != null && activities.size() > 0) {
            ActivityInfoView v = (ActivityInfoView) view.findViewById(R.id.activity_list_item_info);
            v.setInfo(activityGroup, null);
        }
    }

    /**
     * get the cursor containing all activity items
     *
     * @return Cursor
     */
    public Cursor getItemCursor() {
        return mItemCursor;
    }

    /**
     * Set the cursor containing all activity items
     *
     * @param cursor to all activity items in the activity feed
     */
    public void setItemCursor(Cursor cursor) {
        mItemCursor = cursor;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void onEvent(ActivityGroupModifiedEvent activityGroupModifiedEvent) {
        changedGroupIdList.add(activityGroupModifiedEvent.activityGroupId);
    }

    public void onEvent(ActivityItemCursorDataChangedEvent activityItemCursorDataChangedEvent) {
        // A null modifiedBefore is treated as a full change, so every cached group is dropped and
        // rebuilt on its next bind.
        if (activityItemCursorDataChangedEvent.modifiedBefore == null) {
            activityGroupCache.evictAll();
        }
        else {
            // Otherwise only groups named by ActivityGroupModifiedEvent since the previous change
            // event are evicted.
            for (String activityGroupId : changedGroupIdList) {
                activityGroupCache.remove(activityGroupId);
            }
        }
        // Cleared in both branches, so ids from one batch never cause evictions in the next.
        changedGroupIdList.clear();
    }


    /**
     * Stores an activity item in the local activity table in the background
     */
    class UpdateActivityTask extends AsyncTask<ActivityFeedItem, Void, Void> {

        @Override
        protected Void doInBackground(ActivityFeedItem... params) {

            // Only the first item passed to execute is stored.
            ActivityFeedItem activity = params[0];
            Gson gson = Utils.createGsonParser();
            // The insert goes to a URI built from the activity id, and the item's content values
            // are made with the shared Gson parser from Utils.
            Uri uri = ActivityTable.buildbyActivityId(activity.getActivityId());
            mContext.getContentResolver().insert(uri, activity.getContentValues(gson));
            return null;
        }
    }
}

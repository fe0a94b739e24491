/*
 * Lists the notification rows from NotificationsTable and opens the screen each row points to.
 * onCreate reads back any saved scroll position. onCreateView builds the list and the optional
 * support header, then starts a CursorLoader. onLoadFinished hands the cursor to the inner adapter
 * and records the row count, and onPrepareOptionsMenu uses that count to show or hide clear-all.
 * onResume fetches the host activity's NotificationsManager, which clear-all and row clicks depend
 * on, and reapplies the scroll position.
 */
package me.welretor.notifications;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Date;

import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.analytics.DDTracker;
import me.welretor.api.model.Admin;
import me.welretor.api.model.v2.User;
import me.welretor.db.tables.NotificationsTable;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.HelpShiftHelper;
import me.welretor.util.MetadataTagListHelper;
import me.welretor.views.CircularPersonView;
import me.welretor.views.SquareImageView;

import org.apache.commons.lang.StringUtils;

/**
 * This fragment shows the user's notifications in a list, with a header
 * for support messages when there are any.
 */
public class NotificationFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Bundle key for a two-int array holding the first visible position and that row's top offset,
     * written in onSaveInstanceState and read in onCreate.
     */
    private static final String LIST_SCROLL_POSITION = "notification_list_scroll_position";
	/**
	 * ID given to restartLoader; these callbacks serve only this loader.
	 */
	private final int NOTIFICATION_LOADER_ID = 127;

    /**
     * Set from getActivity() in onCreate, before onCreateView builds the adapter and the loader
     * that need it.
     */
    private Context mContext;
    private ListView notificationsView;
    private NotificationAdapter notificationsAdapter;
    /**
     * Assigned in onResume, so clear-all and row clicks see it only after the fragment has
     * resumed.
     */
    private NotificationsManager mNotificationsManager;
    /**
     * Saved scroll state; stays null on a fresh start, and onResume then skips restoring.
     */
    private int[] mCurrentScrollPositionArray;
    /**
     * Row count of the last load; zero hides clear-all, and clear-all sets it back to zero.
     */
    private int mNotificationCount;

    /**
     * Fragments are recreated by the framework through a public no-argument constructor.
     */
    public NotificationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Without this, the options menu callbacks below are not called for this fragment.
        setHasOptionsMenu(true);

        // Only a recreated fragment has saved state to restore.
        if (savedInstanceState != null) {
            mCurrentScrollPositionArray = savedInstanceState.getIntArray(LIST_SCROLL_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewGroup = inflater.inflate(R.layout.notifications, container, false);
        notificationsView = (ListView) viewGroup.findViewById(R.id.notifications_list);
        // The adapter starts with no cursor and shows rows once onLoadFinished swaps one in; flags
        // 0 means the adapter registers no observer of its own, so refreshes come from the loader.
        notificationsAdapter = new NotificationAdapter(mContext, null, 0);
        notificationsView.setAdapter(notificationsAdapter);

        HelpShiftHelper hs = new HelpShiftHelper();
        // Only a positive cached support-message count adds the header row.
        int hsCount = hs.getCacheNotificationCount();
        if(hsCount>0){
            // Reuses the notification row layout so the header looks like one more row.
            View headerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.notification_list_item, notificationsView, false);
            ImageView headerIcon = (ImageView)headerView.findViewById(R.id.notification_list_item_icon);
            headerIcon.setImageResource(R.drawable.message);
            TextView headerText = (TextView)headerView.findViewById(R.id.notification_list_item_text);
            String supportMesaage;
            // Chooses the singular or plural wording: a count of 1 uses the single string, while 3
            // uses the multiple string with 3 as its argument.
            if(hsCount==1){
                supportMesaage = getString(R.string.support_messages_header_single,1);
            }else{
                supportMesaage = getString(R.string.support_messages_header_multilple,hsCount);
            }
            headerText.setText(supportMesaage);
            // The header is selectable and has no data object; it counts as a list position, so
            // saved scroll positions include it.
            notificationsView.addHeaderView(headerView, null, true);
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHelpShiftInbox();
                }
            });
        }else{
            // The empty placeholder is attached only when no support header is added.
            notificationsView.setEmptyView(viewGroup.findViewById(android.R.id.empty));
        }

        // Lets focusable views inside a row take focus; rows handle clicks through listeners set
        // in bindView.
        notificationsView.setItemsCanFocus(true);
        setFlockActionBarTitle(R.string.notifications);
        getFlockActionBar().setDisplayShowTitleEnabled(true);
        LoaderManager manager = getLoaderManager();
        // restartLoader drops any earlier loader with this ID, so every new view starts a fresh
        // query.
        manager.restartLoader(NOTIFICATION_LOADER_ID, null, this);
        return viewGroup;
    }

    private void showHelpShiftInbox(){
        // The header can be clicked after the fragment has detached, when getActivity() is null.
        if(getActivity()!=null){
            HelpShiftHelper hs = new HelpShiftHelper();
            hs.showInbox(getActivity());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.notifications_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem clearAllButton = menu.findItem(R.id.menu_clear_all);
        // Only hides the item; each supportInvalidateOptionsMenu rebuilds the menu, so a nonzero
        // count leaves the item as the menu resource defines it.
        if (clearAllButton != null && mNotificationCount == 0) {
            clearAllButton.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_clear_all) {
            // Zeroing the count before invalidating hides clear-all at once, without waiting for a
            // reload.
            mNotificationCount = 0;
            mNotificationsManager.markAllNotificationAsRead();
            getActivity().supportInvalidateOptionsMenu();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast requires a BaseNavigationDrawerFragmentActivity host; the manager is fetched
        // again on every resume.
        mNotificationsManager = ((BaseNavigationDrawerFragmentActivity) getActivity()).getNotificationsManager();

        // Needs both entries. For example, [12, -40] shows position 12 with its top 40 pixels
        // above the list's top edge.
        if (mCurrentScrollPositionArray != null && mCurrentScrollPositionArray.length >= 2) {
            notificationsView.setSelectionFromTop(mCurrentScrollPositionArray[0], mCurrentScrollPositionArray[1]);
        }

        DDTracker.getInstance().trackViewWithValue("notifications");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list view is null if state is saved before onCreateView has run.
        if (notificationsView != null) {
            // The top of the first visible child is zero or negative when that row is partly
            // scrolled off; with no children, 0 is stored.
            View firstRow = notificationsView.getChildAt(0);
            outState.putIntArray(LIST_SCROLL_POSITION, new int[]{notificationsView.getFirstVisiblePosition(), firstRow == null ? 0 : firstRow.getTop()});
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Reads every row with no filter, most recently updated first; the projection's column
        // order is what NotificationViewModel reads by index.
        return new CursorLoader(mContext,
                NotificationsTable.CONTENT_URI,
                UtilCursor.INotificationQuery.PROJECTION,
                null,
                null,
                "notification_updated DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the old cursor; the loader owns and closes the cursors it
        // delivers.
        notificationsAdapter.swapCursor(data);
        // onPrepareOptionsMenu reads this count to decide whether clear-all is shown.
        mNotificationCount = data.getCount();
        // The menu may have been prepared before these rows arrived.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Non-static so that rows can use the fragment's context, NotificationsManager and
     * startActivity.
     */
    private class NotificationAdapter extends CursorAdapter {

        LayoutInflater inflater;

        public NotificationAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            // Only inflates the row; bindView fills every field, including on recycled rows.
            return inflater.inflate(R.layout.notification_list_item, viewGroup, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Built from the cursor's current row. Being final, the click listener keeps this
            // row's data even after the cursor has moved on.
            final NotificationViewModel notification = new NotificationViewModel(cursor);
            TextView textView = (TextView) view.findViewById(R.id.notification_list_item_text);
            TextView subtitleTextView = (TextView) view.findViewById(R.id.notification_list_item_time);
            CircularPersonView personView = (CircularPersonView) view.findViewById(R.id.notification_list_item_icon);

            SquareImageView postImageView = (SquareImageView) view.findViewById(R.id.notification_list_item_post_image);

            View overlay = view.findViewById(R.id.notification_list_item_overlay);

            // Both branches set visibility because a recycled row keeps the previous row's state.
            if (notification.isHidden()) {
                overlay.setVisibility(View.VISIBLE);
            } else {
                overlay.setVisibility(View.GONE);
            }

            // From a cursor the source is never null, so this test turns on whether the user-id
            // column is blank.
            User user = notification.getSource();
            if (user != null && StringUtils.isNotBlank(user.getUserId())) {
               personView.setData(user);
            } else {
                // Falls back to the event icon; if there is no config or the icon is blank, this
                // call sets no avatar.
                Admin admin = EventConfigManager.getInstance(getActivity()).getEventConfig();
                if (admin != null && StringUtils.isNotBlank(admin.getIcon())) {
                    personView.setData(admin.getIcon(), null);
                }
            }

            if (StringUtils.isNotBlank(notification.getPostImageUrl())) {
                postImageView.setVisibility(View.VISIBLE);
                // fit() resizes the image to the view's measured size, and Picasso waits for
                // layout if the view has not been measured yet.
                Picasso.with(mContext).load(notification.getPostImageUrl()).fit().into(postImageView);
            } else {
                postImageView.setVisibility(View.GONE);
            }

            Admin event = EventConfigManager.getInstance(mContext).getEventConfig();
            // Combines the name in the primary color, a space, and the text for this
            // notification's type; a missing event config passes an empty event name.
            CharSequence fullText = TextUtils.concat(notification.getUsernameSpan(event == null ? "" : event.getName(), mContext), " ", notification.getNotificationTextSpan(mContext));

            //Add metadata tags if present
            SpannableString metadataTagText = new MetadataTagListHelper(notification.getDescriptionMetadataTags()).createMetadataTagListSpannableString(mContext, notification.getDescription(), UIUtils.getPrimaryColor(mContext));
            // The ": " separator and the tag text are added only when the helper returns non-blank
            // text.
            if (metadataTagText != null && StringUtils.isNotBlank(metadataTagText.toString())) {
                fullText = TextUtils.concat(fullText, ": ", metadataTagText);
            }

            textView.setText(fullText);

            Date updatedTime = notification.getUpdated();
            if (updatedTime != null) {
                // Relative time at minute resolution, so an update 5 minutes old shows as minutes
                // ago rather than seconds.
                subtitleTextView.setText(DateUtils.getRelativeTimeSpanString(updatedTime.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent notificationIntent = notification.getNotificationIntent(mContext);
                    // A row with no route and an unmapped type, such as 6, opens nothing but is
                    // still marked read below.
                    if (notificationIntent != null) {
                        startActivity(notification.getNotificationIntent(mContext));
                    }
                    mNotificationsManager.markNotificationAsRead(notification.getId());
                }
            });
        }
    }
}

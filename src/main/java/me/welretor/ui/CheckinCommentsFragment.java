/*
 * Shows one activity feed post with its comments and lets the user add, reply to or delete
 * comments, and like, flag or delete the post. The post comes from the launch arguments when
 * present; otherwise a CursorLoader reads it from the local activity table and hands it to a
 * main-looper Handler, which builds the CheckinDetailsAdapter. A background sync through DDService
 * starts when the view is created, and a sync error while connected shows a not-found dialog.
 * Reply and delete requests from the comment dialog arrive as local broadcasts, and comment
 * changes are applied to both the adapter and mActivityFeedItem before being persisted with
 * UpdateActivityFeedItemTask. A global layout listener scrolls the list once the soft keyboard
 * appears.
 */
package me.welretor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.ApiCaller;
import me.welretor.action.CheckinLiker;
import me.welretor.analytics.DDTracker;
import me.welretor.api.ServerApi;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.CheckinComment;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.service.DDService;
import me.welretor.db.tables.ActivityTable;
import me.welretor.image.ImageCache;
import me.welretor.image.ImageFetcher;
import me.welretor.image.ImageResizer;
import me.welretor.image.Utils;
import me.welretor.tasks.DeleteActivityFeedItemAndGroupTask;
import me.welretor.ui.dialog.CommentDialogFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.offline.NetworkConnectivityManager;
import me.welretor.views.SocialAutoCompleteTextView;
import me.welretor.views.activityfeed.UpdateActivityFeedItemTask;

/**
 * Serves as its own list click listener (opening the comment dialog), layout listener (keyboard
 * detection) and loader callbacks (reading the post from the local table).
 */
public class CheckinCommentsFragment extends BaseListFragment
        implements AdapterView.OnItemClickListener, ViewTreeObserver.OnGlobalLayoutListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Key for an int notification id; onCreate cancels that notification only when the value is
     * above zero, and the short createIntent passes -1 so nothing is cancelled.
     */
    public static final String INTENT_ARG_NOTIFICATION_ID = "NOTIFICATION_ID";
    /**
     * When true, onCreateView installs the layout listener with shouldScrollToFirstComment set;
     * together with INTENT_ARG_SHOW_KEYBOARD it also makes onResume show the keyboard.
     */
    public static final String INTENT_ARG_GO_TO_COMMENT = "GO_TO_COMMENT";
    /**
     * Read with default true in onActivityCreated but default false in onResume, so when absent
     * the keyboard is shown at activity creation only.
     */
    public static final String INTENT_ARG_SHOW_KEYBOARD = "SHOW_KEYBOARD";
    /**
     * Installs the layout listener too; without INTENT_ARG_GO_TO_COMMENT the scroll goes to the
     * last list item.
     */
    public static final String INTENT_ARG_SCROLL_TO_BOTTOM = "SCROLL_TO_BOTTOM";
    public static final String INTENT_GO_TO_FIRST_COMMENT = "SCROLL_TO_FIRST_COMMENT";
    public static final String INTENT_ARG_ACTIVITY_ID = "ACTIVITY_ID";
    /**
     * Passed on to DeleteActivityFeedItemAndGroupTask; createIntent does not set it, so it stays
     * null unless the caller adds it.
     */
    public static final String INTENT_ARG_ACTIVITY_GROUP_ID = "ACTIVITY_GROUP_ID";
    /**
     * Serializable ActivityFeedItem; when present the list is built immediately and the loader is
     * skipped.
     */
    public static final String INTENT_ARG_ACTIVITY_FEED_ITEM_OBJECT = "ACTIVITY_FEED_ITEM_OBJECT";

    /**
     * Used both as the loader id and as the Handler message code, so onLoadFinished and
     * handleMessage match on the same value.
     */
    private static final int ACTIVITY_DETAILS_LOADER_IDENTIFIER = 703;
    /**
     * Action strings for local broadcasts whose payload is a CheckinComment under the
     * "checkinCommentKey" extra.
     */
    public static final String INTENT_FILTER_REPLY = "INTENT_FILTER_REPLY";
    public static final String INTENT_FILTER_DELETE_COMMENT = "INTENT_FILTER_DELETE_COMMENT";

    /**
     * Required; onCreateView finishes the activity when it is null. onLoaderReset also clears it.
     */
    private String mActivityId;
    private String mActivityGroupId;
    /**
     * The displayed post; replaced by the loader result and by the like callback, and its comment
     * list is mutated in place when comments are added or deleted.
     */
    private ActivityFeedItem mActivityFeedItem;
    private CheckinDetailsAdapter mAdapter;

    private View mLoading;
    private View mRootView;
    private ListView mListView;
    private ImageResizer mImageWorker;
    private static final String IMAGE_CACHE_DIR = "thumbs";

    private View mSendLoading;
    private ImageButton mSendButton;
    private MenuItem mFlagMenuItem;
    private MenuItem mLikeMenuItem;
    /**
     * Set from the flag call's result only while attached; while true the flag item shows a toast
     * instead of the confirm dialog. It lives only as long as this instance.
     */
    private boolean isFlagged = false;

    private Gson mGson;

    private SocialAutoCompleteTextView mSocialAutoCompleteTextView;
    /**
     * Posts to the main looper, so the adapter is rebuilt in a later message rather than inside
     * onLoadFinished.
     */
    private Handler handler =  new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == ACTIVITY_DETAILS_LOADER_IDENTIFIER){
                // With a null item no adapter is set, yet the input is still enabled and the
                // spinner hidden.
                if(mActivityFeedItem != null) {
                    mAdapter = new CheckinDetailsAdapter(getActivity(), mActivityFeedItem);
                    mListView.setAdapter(mAdapter);
                }
                mSocialAutoCompleteTextView.setEnabled(true);
                hideLoadingViews();
            }
        }
    };


    /**
     * Builds the launch intent for the comments screen; the extra keys match those this fragment
     * reads from its arguments.
     */
    public static Intent createIntent(Context context, String id, ActivityFeedItem activityFeedItem, boolean goToCommentDirectly, int notificationId) {
        Intent intent = new Intent(context, CheckinCommentsFragmentActivity.class);
        intent.putExtra(CheckinCommentsFragment.INTENT_ARG_ACTIVITY_ID, id);
        intent.putExtra(CheckinCommentsFragment.INTENT_ARG_ACTIVITY_FEED_ITEM_OBJECT, activityFeedItem);
        intent.putExtra(CheckinCommentsFragment.INTENT_ARG_GO_TO_COMMENT, goToCommentDirectly);
        intent.putExtra(CheckinCommentsFragment.INTENT_ARG_NOTIFICATION_ID, notificationId);

        return intent;
    }

    public static Intent createIntent(Context context, String id, ActivityFeedItem activityFeedItem) {
        // No direct jump to the comment and a notification id of -1, so no notification is
        // cancelled.
        return createIntent(context, id, activityFeedItem, false, -1);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGson = Utils.createGsonParser();
        Bundle arguments = getArguments();
        // Arguments must be set, since they are dereferenced here without a null check.
        mActivityFeedItem = (ActivityFeedItem) arguments.getSerializable(INTENT_ARG_ACTIVITY_FEED_ITEM_OBJECT);
        mActivityId = arguments.getString(INTENT_ARG_ACTIVITY_ID);
        mActivityGroupId = arguments.getString(INTENT_ARG_ACTIVITY_GROUP_ID);

        // Only positive ids cancel a notification; the -1 default and 0 leave notifications alone.
        if (arguments.getInt(INTENT_ARG_NOTIFICATION_ID, -1) > 0) {
            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(arguments.getInt(INTENT_ARG_NOTIFICATION_ID));
        }

        setHasOptionsMenu(true);

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        // The larger screen side sizes the image fetcher, e.g. 1080x1920 gives 1920.
        int longest = (height > width ? height : width);

        mImageWorker = new ImageFetcher(getActivity(), longest);
        mImageWorker.setImageCache(ImageCache.findOrCreateCache(getActivity(), cacheParams));

        getFlockActionBar().setDisplayHomeAsUpEnabled(true);

        // Registered in onCreate and unregistered in onDestroy, so both receivers stay live across
        // view recreation; their fields are initialized before onCreate runs.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mOnDialogReplyClickMessageReceiver,
                new IntentFilter(INTENT_FILTER_REPLY));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mOnDialogDeleteClickMessageReceiver,
                new IntentFilter(INTENT_FILTER_DELETE_COMMENT));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        String loggedInUserId = StateManager.getUserId(getActivity());
        // The post's owner gets checkin_comments_menu; everyone else gets the flag menu, so
        // mFlagMenuItem is set only for non-owners.
        if (mActivityFeedItem != null && mActivityFeedItem.getSource() != null &&
                mActivityFeedItem.getSource().getId().equals(loggedInUserId)) {

            inflater.inflate(R.menu.checkin_comments_menu, menu);
        } else {
            inflater.inflate(R.menu.flag_menu, menu);
            mFlagMenuItem = menu.findItem(R.id.menu_flag);
        }

        // The like item is added for every user, and its icon is set from the cache below.
        inflater.inflate(R.menu.like_menu, menu);
        mLikeMenuItem = menu.findItem(R.id.menu_like);

        updateLikeIconState();
    }

    private void updateLikeIconState() {
        if (mActivityFeedItem != null && mLikeMenuItem != null) {
            // Clearing the action view removes the progress spinner installed when a like starts.
            mLikeMenuItem.setActionView(null);
            // Liked state comes from the user context cache rather than from fields on the item.
            if (UserContextCacheImpl.getInstance().isLiked(mActivityFeedItem)) {
                mLikeMenuItem.setIcon(R.drawable.liked_actionbar);
            } else {
                mLikeMenuItem.setIcon(R.drawable.like_actionbar);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_delete) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.do_you_want_to_delete_this_post)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteCheckin();
                        }
                    })
                    .setNegativeButton(R.string.no, null).show();
        } else if (item.getItemId() == R.id.menu_like) {
            // The spinner stays until the liker callback calls updateLikeIconState.
            mLikeMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            performLike();
        } else if (item.getItemId() == R.id.menu_flag) {
            if (!isFlagged) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.flag_status_update))
                        .setMessage(getString(R.string.are_you_sure_you_want_to_flay_as_inapprorpraite))
                        .setPositiveButton(getString(R.string.flag),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        flagMessage();
                                    }
                                }).setNegativeButton(R.string.cancel, null)
                        .show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.already_flagged), Toast.LENGTH_SHORT)
                        .show();
            }
        }

        // Delegates to super for every item, handled or not, so the return value is always
        // super's.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletes on the server, then removes the item and its group locally, then finishes the host
     * activity.
     */
    private void deleteCheckin() {
        ApiCaller<ActivityFeedItem> caller = new ApiCaller<ActivityFeedItem>(getActivity(), "Delete", R.string.deleting_statusupdate_) {

            @Override
            protected ActivityFeedItem callApi(Object... params) throws ResponseException {
                return ServerApi.deleteCheckin(mActivityId);
            }

            @Override
            protected void onCallback(ActivityFeedItem result, Object... extras) {
                new DeleteActivityFeedItemAndGroupTask(mActivityId, mActivityGroupId).execute();

                // Finish the host activity
                final Activity activityHost = getActivity();
                // getActivity() can be null once the fragment is detached, and the finishing check
                // avoids a second finish.
                if (activityHost != null && !activityHost.isFinishing()) {
                    activityHost.finish();
                }
            }

        };
        caller.doCall();
    }

    private void flagMessage() {
        ApiCaller<Boolean> caller = new ApiCaller<Boolean>(getActivity(), "Flag", R.string.flagging_statusupdate_) {

            @Override
            protected Boolean callApi(Object... params) throws ResponseException {

                return ServerApi.flagCheckin(mActivityId);
            }

            @Override
            protected void onCallback(Boolean result, Object... extras) {
                // Results that arrive after detachment are dropped, so neither a toast nor
                // isFlagged changes.
                if (isAdded()) {
                    String message;
                    if (result) {
                        message = getString(R.string.flagging_statusupdate_complete);
                    } else {
                        message = getString(R.string.flagging_statusupdate_failed);
                    }
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    // A false result leaves flagging available for another try.
                    isFlagged = result;
                }
            }

        };
        caller.doCall();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.comments_details, container, false);

        //Send Comment
        mSendButton = (ImageButton) mRootView.findViewById(R.id.comments_send_button);
        mLoading = mRootView.findViewById(R.id.empty_progress_bar);
        mSendLoading = mRootView.findViewById(R.id.comments_send_loading);
        mSocialAutoCompleteTextView = (SocialAutoCompleteTextView) mRootView.findViewById(R.id.comments_editText);

        // Without an id the post cannot be identified, so the user is told and the activity
        // closes.
        if (mActivityId == null) {
            Toast.makeText(getActivity(), R.string.bad_configuration_of_view_id_expected, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }

        mSendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                performComment(mActivityId);
            }

        });
        // Send starts disabled; the watcher enables it only when trimmed text is non-empty, so
        // input of only spaces keeps it disabled.
        mSendButton.setEnabled(false);
        mSocialAutoCompleteTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mSendButton.setEnabled(s.toString().trim().length() > 0);
            }
        });

        mListView = (ListView) mRootView.findViewById(R.id.checkin_details_listview);
        mListView.setOnItemClickListener(this);

        // A preloaded item renders at once; otherwise restartLoader queries the local table and
        // the spinner stays until the handler message arrives.
        if (mActivityFeedItem != null) {
            mAdapter = new CheckinDetailsAdapter(getActivity(), mActivityFeedItem);
            mListView.setAdapter(mAdapter);
            hideLoadingViews();
        } else {
            getLoaderManager().restartLoader(ACTIVITY_DETAILS_LOADER_IDENTIFIER, null, this);
        }

		/*
         * Setup onGlobalLayout to move to the comment
		 */
        Bundle bundle = getArguments();
        // The listener is installed only when one of the two flags is true; GO_TO_COMMENT picks
        // the first comment, otherwise the last item.
        if (bundle != null && (bundle.getBoolean(
                INTENT_ARG_SCROLL_TO_BOTTOM, false) ||
                bundle.getBoolean(INTENT_ARG_GO_TO_COMMENT, false))) {
            shouldScrollToFirstComment = bundle.getBoolean(
                    INTENT_ARG_GO_TO_COMMENT, false);
            mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        // The sync runs even when the item came from the arguments.
        triggerDataSync(mActivityId);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            // Defaults to true here, so the keyboard opens unless the caller explicitly passes
            // false.
            if (getArguments().getBoolean(INTENT_ARG_SHOW_KEYBOARD, true)) {
                showCommentTextInput();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle bundle = getArguments();
        // Bring up soft keyboard automatically to comment text input
        if (bundle != null &&
                bundle.getBoolean(INTENT_ARG_GO_TO_COMMENT, false) &&
                bundle.getBoolean(INTENT_ARG_SHOW_KEYBOARD, false)) {

            showCommentTextInput();
        }

        // Tracks the view with the activity id on every resume.
        DDTracker.getInstance().trackViewWithValue("activity", mActivityId);
    }

    private void showCommentTextInput() {
        if (mSocialAutoCompleteTextView != null) {
            mSocialAutoCompleteTextView.requestFocus();
            UIUtils.showKeyboard(getActivity(), mSocialAutoCompleteTextView);
        }
    }

    /**
     * Toggles the like through CheckinLiker; the callback replaces the item and rebuilds the list.
     * Returns the negation of the cache's liked flag as read right after toggleLike, and
     * onOptionsItemSelected ignores it.
     */
    protected boolean performLike() {
        Context appContext = getActivity().getApplicationContext();
        CheckinLiker checkinLiker = new CheckinLiker(appContext, new CheckinLiker.LikeCheckinCallback() {
            @Override
            public void callback(ActivityFeedItem activityFeedItem, boolean currentUserLikesThis) {
                mActivityFeedItem = activityFeedItem;

                updateLikeIconState();
                // A null item from the liker closes the screen, but only while attached, because
                // getActivity() would be null otherwise.
                if (mActivityFeedItem == null && isAdded()) {
                    getActivity().finish();
                } else if (mActivityFeedItem != null) {
                    mAdapter = new CheckinDetailsAdapter(getActivity(), mActivityFeedItem);
                    mListView.setAdapter(mAdapter);
                }
            }
        });
        checkinLiker.toggleLike(mActivityFeedItem);

        return !UserContextCacheImpl.getInstance().isLiked(mActivityFeedItem);
    }

    private void updateCheckin(ActivityFeedItem activityFeedItem, Context context) {
        new UpdateActivityFeedItemTask(context, activityFeedItem).execute();
    }

    /**
     * Builds the comment from the input's text and its mention metadata tags, posts it, and
     * updates the list and local copy on success.
     */
    private void performComment(String checkinId) {
        String commentText = mSocialAutoCompleteTextView.getText().toString();
        final CheckinComment comment = new CheckinComment();
        comment.setComments(commentText);
        comment.setMetadataTags(mSocialAutoCompleteTextView.getMetadataTags());

        // Only the untrimmed length is checked here; the send button's watcher already blocks
        // whitespace-only text.
        if (commentText.length() > 0) {
            ApiCaller<CheckinComment> caller = new ApiCaller<CheckinComment>(getActivity(), getActivity().getString(R.string.comment_activity)) {


                @Override
                protected CheckinComment callApi(Object... params) throws ResponseException {
                    return ServerApi.createComment(mActivityId, comment);
                }

                @Override
                protected void onCallback(CheckinComment result, Object... extras) {
                    super.onCallback(result, extras);

                    // Success needs a returned comment with text; it is appended to the item's
                    // list (created if null) and to the adapter, then the item is persisted.
                    if (result != null && result.getComments() != null) {
                        List<CheckinComment> commentList = mActivityFeedItem.getComments();
                        if (commentList == null) {
                            commentList = new ArrayList<CheckinComment>();
                            mActivityFeedItem.setComments(commentList);
                        }
                        commentList.add(result);

                        // The element just appended is the server's result, so the adapter shows
                        // the stored version.
                        mAdapter.add(commentList.get(commentList.size() - 1));
                        mAdapter.notifyDataSetChanged();

                        updateCheckin(mActivityFeedItem, getActivity());
                        showSendHideLoadingButtons();

                    } else {
                        Toast.makeText(getActivity(), getString(R.string.comment_post_failed), Toast.LENGTH_SHORT).show();
                        showSendHideLoadingButtons();
                    }
                }


                @Override
                protected void onError(ResponseException exception) {
                    super.onError(exception);
                    showSendHideLoadingButtons();
                }
            };

            // Swaps the send button for a spinner; showSendHideLoadingButtons restores it on
            // success, failure and error.
            mSendButton.setVisibility(View.GONE);
            mSendLoading.setVisibility(View.VISIBLE);
            caller.doCall();

            // The input is cleared and the keyboard hidden as soon as the call starts, without
            // waiting for the result.
            mSocialAutoCompleteTextView.setText(null);
            mSocialAutoCompleteTextView.clearFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSocialAutoCompleteTextView.getWindowToken(), 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the keyboard on pause so it does not stay up over the next screen.
        UIUtils.hideKeyboard(getActivity());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        if (id == ACTIVITY_DETAILS_LOADER_IDENTIFIER) {
            // Queries the local activity table for this id, newest first; other loader ids return
            // null.
            final Uri uri = ActivityTable.buildbyActivityId(mActivityId);
            loader = new CursorLoader(getActivity(), uri, UtilCursor.IActivityQuery.PROJECTION, null,null, "created DESC");
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == ACTIVITY_DETAILS_LOADER_IDENTIFIER) {
            // Only the first row is used; an empty cursor leaves the item null and the loading
            // views visible.
            if (data.moveToFirst()) {
                mActivityFeedItem = new ActivityFeedItem(data, mGson);
                handler.sendEmptyMessage(ACTIVITY_DETAILS_LOADER_IDENTIFIER);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the id when the loader's data is released.
        mActivityId = null;
    }



    /**
     * Starts a DDService sync for this activity, passing the updater fragment's receiver so
     * results come back to the callback; only onError acts.
     */
    private void triggerDataSync(String activityId) {
        //kick off a data sync for this activity feed item
        SyncStatusUpdaterFragment updaterFragment = SyncStatusUpdaterFragment.getInstance(CheckinCommentsFragment.class.getSimpleName(), getFragmentManager());
        updaterFragment.setCallback(new SyncStatusUpdaterFragment.OnFinishedCallback() {

            @Override
            public void onSuccess(Bundle resultData) {
            }

            @Override
            public void onError(Bundle resultData) {
                NetworkConnectivityManager networkConnectivityManager = WelreTorApplication.getInstance().getConnectivityManager();

                //if theres an error and we have connectivity, show the item-not-found dialog.
                if ( networkConnectivityManager.getNetworkState() == NetworkConnectivityManager.State.CONNECTED) {
                    displayNoCheckinFoundDialog();
                }
            }

            @Override
            public void onRunning() {
            }
        });

        Intent msgIntent = new Intent(Intent.ACTION_SYNC, null, getActivity(), DDService.class);
        msgIntent.putExtra("method_name", "getActivityFeedItem");
        msgIntent.putExtra("me.dd.cache.service", updaterFragment.getReceiver());
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(activityId);
        // The service reads its method name and parameter list from these extras; the list holds
        // only the activity id.
        msgIntent.putExtra("method_param", params);
        getActivity().startService(msgIntent);
    }

    private void displayNoCheckinFoundDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.cant_find_checkin);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming the dialog closes the screen.
                getActivity().finish();
            }
        });
        builder.show();
    }

    private void showSendHideLoadingButtons() {
        // Does nothing unless both views have been inflated.
        if (mSendButton != null && mSendLoading != null) {
            mSendButton.setVisibility(View.VISIBLE);
            mSendLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // The clicked row's comment goes to the dialog, whose reply and delete choices come back
        // through the local broadcasts.
        CheckinComment checkinComment = mAdapter.getItem(pos);

        showNoticeDialog(checkinComment);
    }

    public void showNoticeDialog(CheckinComment checkinComment) {
        // Create an instance of the dialog fragment and show it
        DialogFragment dialog = CommentDialogFragment.newInstance(checkinComment, mActivityId);
        // Uses the framework fragment manager because CommentDialogFragment is an
        // android.app.DialogFragment.
        dialog.show(getActivity().getFragmentManager(), "CommmentDialogFragment");
    }


    /**
     * Largest height difference seen so far; scrolling happens only when the difference exceeds
     * it, e.g. 600 scrolls once, and later layouts at 600, or hiding and reshowing the keyboard,
     * do not scroll again.
     */
    private int maxDiffHeightForKeyboard = 0;
    /**
     * Set from INTENT_ARG_GO_TO_COMMENT in onCreateView and read when the keyboard appears.
     */
    private boolean shouldScrollToFirstComment = false;
    /*
     * Detects the soft keyboard by comparing the height of the root view with this view.
     *
     * @see android.view.ViewTreeObserver.OnGlobalLayoutListener#onGlobalLayout()
     */
    @Override
    public void onGlobalLayout() {
        // Window root height minus this fragment's root height; the gap grows when the keyboard
        // shrinks the layout.
        int heightDiff = mRootView.getRootView().getHeight() - mRootView.getHeight();

        //a height difference above 100px is treated as the keyboard being shown.
        if (heightDiff > 100 && heightDiff > maxDiffHeightForKeyboard) {
            maxDiffHeightForKeyboard = heightDiff;

            //Keyboard is now on the screen
            // Move to the last item (new comment) or first comment based done only when we have more than one list item
            if (mListView != null && mListView.getCount() > 1) {
                // Posting defers the selection until after the current layout pass.
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (shouldScrollToFirstComment) {
                            // Position 1 is the row after the first list row.
                            mListView.setSelection(1);
                        } else {
                            mListView.setSelection(mListView.getCount() - 1);
                        }
                    }
                });
            }
        }
    }

    private void replyToComment(CheckinComment checkinComment) {
        String username = checkinComment.getUser().getName();
        mSocialAutoCompleteTextView.setText(String.format(Locale.getDefault(), "@%s", username));

        mSocialAutoCompleteTextView.addReplyUserMention(checkinComment.getUser());

        UIUtils.showKeyboard(getActivity(), mSocialAutoCompleteTextView);
    }

    @Override
    public void onDestroy() {
        // Unregisters both receivers registered in onCreate before the fragment goes away.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mOnDialogReplyClickMessageReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mOnDialogDeleteClickMessageReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver mOnDialogReplyClickMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a comment under "checkinCommentKey" are ignored.
            if (intent.getExtras() != null &&
                    intent.getSerializableExtra("checkinCommentKey") != null) {
                CheckinComment comment = (CheckinComment) intent.getSerializableExtra("checkinCommentKey");
                replyToComment(comment);
            }
        }
    };

    private BroadcastReceiver mOnDialogDeleteClickMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null &&
                    intent.getSerializableExtra("checkinCommentKey") != null) {
                CheckinComment comment = (CheckinComment) intent.getSerializableExtra("checkinCommentKey");

                // Removes the comment from the adapter and the item's list, which relies on
                // CheckinComment equality, then persists the item; this code updates local copies
                // only.
                mAdapter.remove(comment);
                mAdapter.notifyDataSetChanged();
                List<CheckinComment> commentList = mActivityFeedItem.getComments();
                if (commentList != null) {
                    commentList.remove(comment);
                }
                // Stores the same list back, which stays null when the item had no comments.
                mActivityFeedItem.setComments(commentList);

                updateCheckin(mActivityFeedItem, getActivity());
            }
        }
    };

    /**
     * Hides the initial spinner and enables comment input once the post is available.
     */
    private void hideLoadingViews() {

        mLoading.setVisibility(View.GONE);
        mSocialAutoCompleteTextView.setEnabled(true);
        mSendLoading.setEnabled(true);
    }

}

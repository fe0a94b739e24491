/*
 * Loads polls from the content provider off the main thread and keeps the last result so it can be
 * delivered again. loadPollViewModel picks a URI from PollQueryOptions, queries with
 * PollQuery.PROJECTION, wraps the cursor in a PollViewModelList and then closes the cursor. On
 * first start a ForceLoadContentObserver is registered on PollTable.CONTENT_URI, so changes under
 * that URI cause a reload, and onReset unregisters it.
 */
package me.welretor.ui.poll;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import me.welretor.db.tables.PollTable;
import me.welretor.util.LogUtils;

import org.apache.commons.lang.StringUtils;

public class PollViewModelLoader
        extends AsyncTaskLoader<PollViewModelList> {
    private final String TAG = LogUtils.getTag(PollViewModelLoader.class);
    private ForceLoadContentObserver mObserver;
    private PollQueryOptions mPollQueryOptions;
    private PollViewModelList mPollViewModelList;

    public PollViewModelLoader(Context context, PollQueryOptions pollQueryOptions) {
        super(context);
        mPollQueryOptions = pollQueryOptions;
    }

    @Override
    public PollViewModelList loadInBackground() {
        // Any exception, including the IllegalArgumentException thrown for a missing id, is logged
        // and turned into an ERROR result instead of being passed on.
        try {
            return loadPollViewModel(getContext().getContentResolver());

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return new PollViewModelList(PollViewModelList.ERROR);
    }

    private PollViewModelList loadPollViewModel(ContentResolver cr) {
        Uri uri;

        PollQueryType pollQueryType = mPollQueryOptions.pollQueryType;
        Cursor cursor;

        // A null query type throws here and so also ends as ERROR. Any type other than ITEM or
        // SINGLE_POLL queries the global poll URI.
        switch (pollQueryType) {
            case ITEM:
                String itemId = mPollQueryOptions.itemId;
                if(StringUtils.isBlank(itemId))
                    throw new IllegalArgumentException("Item Poll Query needs a valid itemId");
                uri = PollTable.buildPollForItemIdUri(itemId);
                cursor = cr.query(uri, PollViewModelList.PollQuery.PROJECTION, null,
                        null, null);
                break;
            case SINGLE_POLL:
                String pollId = mPollQueryOptions.pollId;
                if(StringUtils.isBlank(pollId))
                    throw new IllegalArgumentException("Single Poll Query needs a valid poll Id");
                uri = PollTable.buildPollForId(pollId);
                cursor = cr.query(uri, PollViewModelList.PollQuery.PROJECTION, null,
                        null, null);
                break;

            case GLOBAL:
            default:
                uri = PollTable.GLOBAL_POLL_URI;
                cursor = cr.query(uri, PollViewModelList.PollQuery.PROJECTION, null,
                        null, null);
                break;
        }


        // A null cursor or one with no rows gives NOT_FOUND. If building the list fails, the
        // failure is logged, the cursor is still closed in finally, and ERROR is returned.
        if (cursor == null) {
            return new PollViewModelList(PollViewModelList.NOT_FOUND);
        } else {
            try {
                if (cursor.moveToFirst()) {
                    return new PollViewModelList(cursor);
                } else {
                    return new PollViewModelList(PollViewModelList.NOT_FOUND);
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            } finally {
                cursor.close();
            }
        }
        return new PollViewModelList(PollViewModelList.ERROR);
    }

    @Override
    public void deliverResult(PollViewModelList pollViewModelList) {
        // Once the loader is reset, non-null results are dropped. Otherwise the result is cached
        // before delivery, so onStartLoading can hand it back without a new query.
        if (isReset()) {
            if (pollViewModelList != null) {
                return;
            }
        }
        mPollViewModelList = pollViewModelList;

        if (isStarted()) {
            super.deliverResult(pollViewModelList);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mPollViewModelList != null) {
            deliverResult(mPollViewModelList);
        }

        if (mObserver == null) {
            mObserver = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(PollTable.CONTENT_URI, true, mObserver);
        }

        // A reload runs when a content change was flagged while the loader was stopped, or when
        // nothing has loaded yet.
        if (takeContentChanged() || mPollViewModelList == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Cancels any running load and detaches the observer, so a later start registers a fresh
        // one; the cached result is kept.
        onStopLoading();
        if (mObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    public static class PollQueryOptions {

        protected PollQueryType pollQueryType;
        protected String pollId;
        protected String itemId;

        public PollQueryOptions(PollQueryType pollQueryType, String pollId, String itemId) {
            this.pollQueryType = pollQueryType;
            this.pollId = pollId;
            this.itemId = itemId;
        }
    }

    public enum PollQueryType {
        GLOBAL, ITEM, SINGLE_POLL;
    }
}

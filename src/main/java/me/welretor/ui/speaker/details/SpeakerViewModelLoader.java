/*
 * Loads one speaker from the content provider on a background thread, wrapping it in a
 * SpeakerViewModel with a status code. The item row is read first and, when found, the ids of
 * sessions linked to the speaker are added from a second query. The last result is cached and
 * redelivered on start, and a ForceLoadContentObserver on the item URI triggers a reload when that
 * data changes, until onReset unregisters it.
 */
package me.welretor.ui.speaker.details;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

import me.welretor.db.tables.ItemRelationshipTable;
import me.welretor.db.tables.ItemTable;

public class SpeakerViewModelLoader extends AsyncTaskLoader<SpeakerViewModel> {

    private ForceLoadContentObserver mObserver;
    private SpeakerViewModel mSpeakerViewModel;
    private String mItemId;

    public SpeakerViewModelLoader(final Context context, final String itemId) {
        super(context);
        mItemId = itemId;
    }

    @Override
    public SpeakerViewModel loadInBackground() {
        // Any exception escaping the query becomes a null result, which the details fragment
        // treats like a missing speaker.
        SpeakerViewModel speakerViewModel = null;
        try {
            speakerViewModel = loadSpeakerViewModel(getContext().getContentResolver());
        } catch (final Exception e) {

        }
        return speakerViewModel;
    }

    // status 1: loaded, 2: failed, 3: not found
    private SpeakerViewModel loadSpeakerViewModel(final ContentResolver contentResolver) {
        // Query outcomes: a null cursor or no rows gives status 3, an exception while building the
        // model gives status 2, and the cursor is closed in every branch that opened it.
        final Cursor speakerCursor = contentResolver.query(ItemTable.buildItemUri(mItemId),
                SpeakerViewModel.SpeakersQuery.PROJECTION, null, null, null);
        SpeakerViewModel speakerViewModel = null;
        if (speakerCursor == null) {
            speakerViewModel = new SpeakerViewModel(3, mItemId);
        } else {
            try {
                if (speakerCursor.moveToFirst()) {
                    speakerViewModel = new SpeakerViewModel();
                    speakerViewModel.createSpeakerItem(speakerCursor);
                    speakerViewModel.setStatus(1);
                    loadConnectedSessionIDs(speakerViewModel);
                } else {
                    speakerViewModel = new SpeakerViewModel(3, mItemId);
                }
            } catch (final Exception e) {
                speakerViewModel = new SpeakerViewModel(2, mItemId);
            } finally {
                speakerCursor.close();
            }
        }
        return speakerViewModel;
    }

    private void loadConnectedSessionIDs(final SpeakerViewModel speakerViewModel) {
        // Reads the ids of items linked to this speaker through the SessionToSpeaker relationship,
        // one per row in column 0; if the cursor is null or reading fails, setLinkedSession is not
        // called.
        final Cursor sessionIdsCursor = getContext()
                .getContentResolver()
                .query(ItemRelationshipTable.createByItemRelationshipTarget(mItemId, "SessionToSpeaker"),
                        new String[] { "items.id" }, null, null, null);
        if (sessionIdsCursor != null) {
            try {
                final List<String> sessionIds = new ArrayList<String>();
                while (sessionIdsCursor.moveToNext()) {
                    sessionIds.add(sessionIdsCursor.getString(0));
                }
                speakerViewModel.setLinkedSession(sessionIds);
            } catch (final Exception e) {

            } finally {
                sessionIdsCursor.close();
            }
        }
    }

    @Override
    public void deliverResult(final SpeakerViewModel speakerViewModel) {
        // A load finished after reset is not kept; otherwise the result is cached and only passed
        // on while the loader is started.
        if (isReset() && speakerViewModel != null) {
            return;
        }
        mSpeakerViewModel = speakerViewModel;
        if (isStarted()) {
            super.deliverResult(speakerViewModel);
        }
    }

    @Override
    protected void onStartLoading() {

        // Hands back the cached model at once, registers the observer only on the first start,
        // including descendant URIs, and reloads when a change was flagged while stopped or
        // nothing is cached yet.
        if (mSpeakerViewModel != null) {
            deliverResult(mSpeakerViewModel);
        }

        if (mObserver == null) {
            mObserver = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(ItemTable.buildItemUri(mItemId), true, mObserver);
        }

        if (takeContentChanged() || mSpeakerViewModel == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // cancelLoad leaves the cached model in place, so the next start can redeliver it.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Stops any running load and unregisters the observer so content changes no longer trigger
        // loads.
        onStopLoading();
        if (mObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }
}

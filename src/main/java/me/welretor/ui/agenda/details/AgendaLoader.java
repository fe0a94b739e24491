/*
 * Loads everything the session screen needs in the background and hands it over as one AgendaDTO.
 * loadInBackground runs four queries in turn on the content resolver: the item, its files, its
 * related items (filtered to speakers) and its polls. deliverResult caches the result in
 * mAgendaDTO. The start, stop and reset callbacks reuse that cache and keep a content observer on
 * the item URI. When the item is not stored yet, requestSync asks DDService for it, at most once
 * per loader instance.
 */
package me.welretor.ui.agenda.details;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.ItemFile;
import me.welretor.api.model.v2.dto.AgendaDTO;
import me.welretor.cache.service.DDService;
import me.welretor.db.tables.ItemFileTable;
import me.welretor.db.tables.ItemRelationshipTable;
import me.welretor.db.tables.PollTable;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.LogUtils;

/**
 * Loads a session (the item at the given item URI) with its files, speakers and whether it has
 * polls. A session not stored yet gives status 3 and is fetched from the server once; the loader
 * reloads when the item changes.
 */
public class AgendaLoader extends AsyncTaskLoader<AgendaDTO> {

	private static final String TAG = LogUtils.getTag(AgendaLoader.class);
	/**
	 * Relationship type that marks a related item as a speaker of the session.
	 */
	private static final String SESSION_TO_SPEAKER = "SessionToSpeaker";

	/**
	 * Item URI. Its last path segment is the item id used in every child query.
	 */
	private final Uri mItemUri;
	/**
	 * Registered once in onStartLoading and removed in onReset. It forces a reload when the item
	 * URI or a descendant changes.
	 */
	private ForceLoadContentObserver mObserver;
	/**
	 * Last delivered result, kept so a restart can show it at once without a query.
	 */
	private AgendaDTO mAgendaDTO;
	/**
	 * Limits requestSync to one service start per loader. Without it, every reload of a missing
	 * item would start another fetch.
	 */
	private boolean mSyncRequested;

	public AgendaLoader(Context context, Uri itemUri) {
		super(context);
		mItemUri = itemUri;
	}

	@Override
	public AgendaDTO loadInBackground() {
		String itemId = mItemUri.getLastPathSegment();
		ContentResolver resolver = getContext().getContentResolver();
		try {
			Item item = null;
			// Queries the item row with the item projection, because Item(cursor, false) reads its
			// columns from that projection.
			Cursor cursor = resolver.query(mItemUri, UtilCursor.IItemsQuery.PROJECTION, null, null, null);
			if (cursor.moveToFirst()) {
				item = new Item(cursor, false);
			}
			cursor.close();
			if (item == null) {
				// Nothing is stored under this id yet. The fetch is started and a status-only
				// result is returned. The observer can then reload once the item URI is notified.
				requestSync(itemId);
				return new AgendaDTO(3);
			}

			List<ItemFile> files = new ArrayList<ItemFile>();
			cursor = resolver.query(ItemFileTable.CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build(),
					new String[] { "item_file_name", "item_file_url" }, null, null, null);
			while (cursor.moveToNext()) {
				files.add(new ItemFile(cursor.getString(0), cursor.getString(1)));
			}
			cursor.close();

			List<AgendaDTO.ItemLink> speakers = new ArrayList<AgendaDTO.ItemLink>();
			cursor = resolver.query(ItemRelationshipTable.CONTENT_URI.buildUpon().appendPath("source").appendPath(itemId).build(),
					new String[] { "items.id", "items.name", "items.item_image_url", "item_relationship.item_relationship_type" },
					null, null, null);
			while (cursor.moveToNext()) {
				// A null id means the join found no related item row. Only rows of the speaker
				// relationship type become speaker links.
				if (cursor.getString(0) != null && SESSION_TO_SPEAKER.equals(cursor.getString(3))) {
					speakers.add(new AgendaDTO.ItemLink(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
				}
			}
			cursor.close();

			cursor = resolver.query(PollTable.buildPollForItemIdUri(itemId), new String[] { "poll_id" }, null, null, null);
			// Only the number of poll rows matters here. Any poll at all makes hasPolls true.
			boolean hasPolls = cursor.getCount() > 0;
			cursor.close();

			return new AgendaDTO(item, files, speakers, hasPolls);
		} catch (Exception e) {
			Log.e(TAG, "Loading session " + itemId + " failed", e);
			return new AgendaDTO(2);
		}
	}

	private void requestSync(String itemId) {
		if (mSyncRequested) {
			return;
		}
		mSyncRequested = true;
		// DDService receives the remote method name and a list holding the item id as its only
		// parameter.
		Intent intent = new Intent(Intent.ACTION_SYNC, null, getContext(), DDService.class);
		intent.putExtra("method_name", "getItemById");
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(itemId);
		intent.putExtra("method_param", params);
		getContext().startService(intent);
	}

	@Override
	public void deliverResult(AgendaDTO data) {
		// The result is cached even while stopped, so onStartLoading can hand it over later.
		mAgendaDTO = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		// The second argument, true, makes the observer also react to changes under descendants of
		// the item URI.
		if (mObserver == null) {
			mObserver = new ForceLoadContentObserver();
			getContext().getContentResolver().registerContentObserver(mItemUri, true, mObserver);
		}
		if (mAgendaDTO != null) {
			deliverResult(mAgendaDTO);
		}
		// The loader reloads when a change arrived while it was stopped, or when nothing is cached
		// yet. Otherwise the redelivered cache is enough.
		if (takeContentChanged() || mAgendaDTO == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		// Cancels any running load before the observer and the cache are dropped. The next start
		// therefore loads from scratch.
		onStopLoading();
		if (mObserver != null) {
			getContext().getContentResolver().unregisterContentObserver(mObserver);
			mObserver = null;
		}
		mAgendaDTO = null;
	}
}

/*
 * Keeps an in-memory LinkedList of pending leads, loaded lazily from the lead table on first use.
 * add writes to both the list and the table, while remove changes only the list and leaves the
 * table row as it is. All public methods lock the instance, so the list can be shared between
 * threads.
 */
package me.welretor.util.offline;

import android.content.Context;
import android.database.Cursor;

import java.util.Iterator;
import java.util.LinkedList;

import org.apache.commons.lang.StringUtils;

import me.welretor.api.model.v2.Lead;
import me.welretor.db.tables.LeadsTable;
import me.welretor.image.Utils;

/**
 * The leads made on the device that the server does not have yet, oldest first. It starts with
 * the unsynced rows of the lead table; add stores a new lead there too.
 */
public class LeadTaskQueueHelper {

	private final Context mContext;
	/**
	 * Null until first access; getQueue fills it once, and later table changes are never re-read.
	 */
	private LinkedList<Lead> mQueue;

	public LeadTaskQueueHelper(Context context) {
		mContext = context.getApplicationContext();
	}

	public synchronized void add(Lead lead) {
		getQueue().add(lead);
		new LeadContentProviderAction(mContext, LeadContentProviderAction.LeadContentProviderActionOperations.INSERT).execute(lead);
	}

	public synchronized Lead peek() {
		return getQueue().peek();
	}

	public synchronized void remove(Lead lead) {
		for (Iterator<Lead> iterator = getQueue().iterator(); iterator.hasNext();) {
			// Matches by temp id, so a different Lead object with the same id removes the queued
			// one. Every match is removed, and two null ids count as equal.
			if (StringUtils.equals(iterator.next().getTempId(), lead.getTempId())) {
				iterator.remove();
			}
		}
	}

	private LinkedList<Lead> getQueue() {
		if (mQueue == null) {
			mQueue = new LinkedList<Lead>();
			// Loads only unsynced rows that have a temp id, ordered by lead_created, so peek
			// returns the oldest.
			Cursor cursor = mContext.getContentResolver().query(LeadsTable.CONTENT_URI, new String[] { "lead_json" },
					"lead_synced = 0 AND lead_temp_id IS NOT NULL", null, "lead_created");
			// A null cursor leaves an empty queue, which stays cached.
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Each row's lead_json is parsed back into a Lead with the project's Gson
					// parser.
					mQueue.add(Utils.createGsonParser().fromJson(cursor.getString(0), Lead.class));
				}
				cursor.close();
			}
		}
		return mQueue;
	}
}

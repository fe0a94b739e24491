/*
 * Turns one Lead into content values and writes them through the content resolver, choosing insert
 * or update by the operation fixed at construction. Both paths use the same
 * Lead.getContentValuesForLead mapping, so a row is fully rewritten on update.
 */
package me.welretor.util.offline;

import android.content.Context;

import me.welretor.api.model.v2.Lead;
import me.welretor.db.tables.LeadsTable;

/**
 * Writes a lead made on the device to the lead table, on the calling thread: INSERT adds its row,
 * UPDATE rewrites the row that has the lead's temp id.
 */
public class LeadContentProviderAction {

	public enum LeadContentProviderActionOperations {
		INSERT, UPDATE
	}

	private final Context mContext;
	private final LeadContentProviderActionOperations mOperation;

	public LeadContentProviderAction(Context context, LeadContentProviderActionOperations operation) {
		// Keeps only the application context, so a short-lived activity passed in is not held.
		mContext = context.getApplicationContext();
		mOperation = operation;
	}

	public void execute(Lead lead) {
		if (mOperation == LeadContentProviderActionOperations.INSERT) {
			mContext.getContentResolver().insert(LeadsTable.CONTENT_URI, Lead.getContentValuesForLead(lead));
		} else {
			// UPDATE finds the row by temp id in both the Uri path (.../temp/<id>) and the
			// selection, so the lead must already have a temp id.
			mContext.getContentResolver().update(LeadsTable.CONTENT_URI.buildUpon().appendPath("temp").appendPath(lead.getTempId()).build(),
					Lead.getContentValuesForLead(lead), "lead_temp_id = ?", new String[] { lead.getTempId() });
		}
	}
}

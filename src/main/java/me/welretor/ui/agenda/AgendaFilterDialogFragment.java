/*
 * Shows the agenda filters of one list as a checklist and stores the user's choice per filter.
 * createInstance puts the list id in the arguments, and onCreateDialog reads it. onCreateDialog
 * loads every filter of that list into two parallel structures: mFilterIds holds the ids, and
 * mApplied holds the checked states. The dialog's buttons pass a state array to applyFilters. That
 * method writes one row per filter and then notifies the agenda URIs of the change. Index i in
 * mApplied and index i in mFilterIds must always refer to the same filter.
 */
package me.welretor.ui.agenda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.db.tables.FilterTable;
import me.welretor.db.tables.ItemTable;

import org.apache.commons.lang.StringUtils;

/**
 * Lets the user pick the agenda's filters (by filter group). The choice is written to the filter
 * table (filer_is_applied) and the agenda is told to reload; the target fragment gets RESULT_OK.
 */
public class AgendaFilterDialogFragment extends DialogFragment {

	/**
	 * List id from the "ARGS" argument. It scopes both the filter query and the change
	 * notifications.
	 */
	private String mListId;
	/**
	 * Filter ids in the query's sort order. Position i matches row i of the dialog and
	 * mApplied[i].
	 */
	private final List<String> mFilterIds = new ArrayList<String>();
	/**
	 * Checked state per row. The dialog gets this same array, and the click listener writes into
	 * it, so it always reflects the current ticks.
	 */
	private boolean[] mApplied;

	/**
	 * The list id travels in the arguments rather than a constructor, so it is still available if
	 * the system recreates the fragment.
	 */
	public static AgendaFilterDialogFragment createInstance(String listId) {
		AgendaFilterDialogFragment fragment = new AgendaFilterDialogFragment();
		Bundle args = new Bundle();
		args.putString("ARGS", listId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The ids are cleared before reloading, so a second call cannot append duplicates and
		// shift the indices against mApplied. The states are read fresh from the table every time
		// the dialog is built.
		mListId = getArguments().getString("ARGS");
		mFilterIds.clear();
		List<String> names = new ArrayList<String>();
		List<Boolean> applied = new ArrayList<Boolean>();
		// Rows are sorted by group and then by name, so filters of one group sit together. The
		// column order fixes the indices 0 to 3 read below.
		Cursor cursor = getActivity().getContentResolver().query(
				FilterTable.CONTENT_URI.buildUpon().appendPath("list").appendPath(mListId).build(),
				new String[] { "filter_id", "filter_name", "filter_group_name", "filer_is_applied" }, null, null,
				"filter_group_name, filter_name");
		while (cursor.moveToNext()) {
			mFilterIds.add(cursor.getString(0));
			String group = cursor.getString(2);
			// A blank group shows the bare filter name. Otherwise the label is prefixed, so group
			// "Track" with name "Mobile" becomes "Track: Mobile".
			names.add(StringUtils.isBlank(group) ? cursor.getString(1) : group + ": " + cursor.getString(1));
			// Only a stored value of exactly 1 counts as checked.
			applied.add(cursor.getInt(3) == 1);
		}
		cursor.close();
		// The Boolean list is copied into a primitive array because setMultiChoiceItems takes
		// boolean[].
		mApplied = new boolean[applied.size()];
		for (int i = 0; i < mApplied.length; i++) {
			mApplied[i] = applied.get(i);
		}

		return new AlertDialog.Builder(getActivity()).setTitle(R.string.filter_agenda)
				.setMultiChoiceItems(names.toArray(new String[names.size()]), mApplied, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// Keeps the shared array in step with the ticks, so Apply sends exactly
						// what is shown.
						mApplied[which] = isChecked;
					}
				}).setPositiveButton(R.string.apply_filters, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						applyFilters(mApplied);
					}
				}).setNeutralButton(R.string.clear_filters, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A fresh array of the same length holds all false, so Clear switches
						// every filter off whatever is ticked. Cancel has no listener and writes
						// nothing.
						applyFilters(new boolean[mApplied.length]);
					}
				}).setNegativeButton(R.string.cancel, null).create();
	}

	/**
	 * Writes applied[i] to the filter mFilterIds.get(i). The array must be exactly as long as
	 * mFilterIds. Each filter gets its own update, addressed by its id in the URI and in the where
	 * clause.
	 */
	private void applyFilters(boolean[] applied) {
		ContentResolver resolver = getActivity().getContentResolver();
		for (int i = 0; i < applied.length; i++) {
			ContentValues values = new ContentValues();
			values.put("filer_is_applied", applied[i] ? 1 : 0);
			String filterId = mFilterIds.get(i);
			resolver.update(FilterTable.CONTENT_URI.buildUpon().appendPath(filterId).build(), values, "filter_id = ?",
					new String[] { filterId });
		}
		// Both agenda URIs are notified after all updates, so anything observing them reloads once
		// against the final filter state rather than after each row.
		resolver.notifyChange(ItemTable.buildAgendaUri(mListId, null, null), null);
		resolver.notifyChange(ItemTable.buildAgendaFilterStatusUri(mListId), null);
		// The target fragment is told RESULT_OK with no data. When no target was set, the database
		// write and notifications still happen.
		if (getTargetFragment() != null) {
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
		}
	}
}

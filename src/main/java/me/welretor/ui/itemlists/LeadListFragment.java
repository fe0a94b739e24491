/*
 * Shows the leads query through the AbstractListView base class and reads each row's person from
 * its stored JSON with getPerson. getViewImpl and exportLeads share that parsing. triggerDataSync
 * asks DDService for the leads and starts CacheBoundService. Each finished load reports the row
 * count to a host activity that implements LeadCountListener. exportLeads turns the rows the list
 * currently holds into CSV text and offers it through the system share chooser.
 */
package me.welretor.ui.itemlists;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.LeadUser;
import me.welretor.api.model.v2.Lead;
import me.welretor.cache.service.DDService;
import me.welretor.db.tables.LeadsTable;
import me.welretor.image.Utils;
import me.welretor.ui.phone.LeadListFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.util.offline.CacheBoundService;
import me.welretor.views.CircularPersonView;

/**
 * The signed-in exhibitor's leads: the server's and those scanned here, with their sync state.
 * Opening it fetches the server's leads and starts the offline sync; the host hears the count.
 * The menu exports the leads as CSV.
 */
public class LeadListFragment extends AbstractListView {

	/**
	 * Called after every load with the row count, 0 when the cursor is null.
	 */
	public interface LeadCountListener {
		void onLeadCount(int count);
	}

	private static final int LEADS_LOADER_ID = 400;
	/**
	 * Both the list and the export read this uri, so the provider's handling of its last path
	 * segment decides which leads appear in both.
	 */
	private static final Uri LEADS_URI = LeadsTable.CONTENT_URI.buildUpon().appendPath("all_expect_unsynced").build();
	/**
	 * The COLUMN_ constants below are indexes into this array and must move with it.
	 */
	private static final String[] PROJECTION = { "_id", "lead_json", "lead_synced", "lead_syncing", "lead_user_id", "lead_notes" };
	private static final int COLUMN_JSON = 1;
	private static final int COLUMN_SYNCED = 2;
	private static final int COLUMN_SYNCING = 3;
	private static final int COLUMN_USER_ID = 4;
	private static final int COLUMN_NOTES = 5;
	/**
	 * Order of the CSV columns; each row writes these six and then the notes, seven columns in
	 * all.
	 */
	private static final String[] EXPORT_FIELDS = { "first_name", "last_name", "title", "company", "email", "phone" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setFlockActionBarTitle(R.string.nav_leads);
		// When the user is not an exhibitor, a LeadListFragmentActivity host is told to clear its
		// lead UI; the list itself still loads.
		if (!StateManager.isCurrentUserAnExhibitor(getActivity()) && getActivity() instanceof LeadListFragmentActivity) {
			((LeadListFragmentActivity) getActivity()).clearLeadActivityUI();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.lead_list_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.export_leads) {
			exportLeads();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The base class runs first, so the adapter has the new cursor before the count is
		// reported.
		super.onLoadFinished(loader, cursor);
		if (getActivity() instanceof LeadCountListener) {
			((LeadCountListener) getActivity()).onLeadCount(cursor == null ? 0 : cursor.getCount());
		}
	}

	private void exportLeads() {
		// Exports the cursor the list already holds, so only loaded rows are written, without a
		// new query.
		Cursor cursor = getCursor();
		if (cursor == null || cursor.getCount() == 0) {
			Toast.makeText(getActivity(), R.string.no_leads_to_export, Toast.LENGTH_SHORT).show();
			return;
		}
		StringBuilder csv = new StringBuilder(getString(R.string.export_leads_header)).append('\n');
		// Moving to -1 first makes moveToNext start at row 0, wherever earlier reads left the
		// cursor.
		for (cursor.moveToPosition(-1); cursor.moveToNext();) {
			ContentValues person = getPerson(cursor);
			for (String field : EXPORT_FIELDS) {
				// Every value is quoted and followed by a comma, e.g. "Ann","Lee","","Acme","","",
				// and then the notes and a newline.
				appendCsvField(csv, person.getAsString(field)).append(',');
			}
			appendCsvField(csv, cursor.getString(COLUMN_NOTES)).append('\n');
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/csv");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.export_leads_subject));
		intent.putExtra(Intent.EXTRA_TEXT, csv.toString());
		startActivity(Intent.createChooser(intent, getString(R.string.export_leads)));
	}

	private static StringBuilder appendCsvField(StringBuilder csv, String value) {
		// Null becomes an empty field and inner quotes are doubled, so He said "hi" is written as
		// "He said ""hi""".
		return csv.append('"').append(StringUtils.defaultString(value).replace("\"", "\"\"")).append('"');
	}

	private static ContentValues getPerson(Cursor cursor) {
		// When the lead or its lead user is null, the method returns empty ContentValues, so
		// callers read null fields instead of failing.
		Lead lead = Utils.createGsonParser().fromJson(cursor.getString(COLUMN_JSON), Lead.class);
		LeadUser leadUser = lead == null ? null : lead.getLeadUser();
		return leadUser == null ? new ContentValues() : LeadUser.getContentValuesForLeadUser(leadUser);
	}

	@Override
	protected boolean isSearch() {
		return false;
	}

	@Override
	protected CursorLoader createCursorLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(), LEADS_URI, PROJECTION, null, null, "lead_created DESC");
	}

	@Override
	protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.generic_list_item, parent, false);
	}

	@Override
	protected void getViewImpl(View view, Context context, Cursor cursor) {
		ContentValues person = getPerson(cursor);
		// When both name parts are blank, the name falls back to a placeholder that shows the
		// lead's user id.
		String name = CUsersListFragment.joinNonBlank(" ", person.getAsString("first_name"), person.getAsString("last_name"));
		if (StringUtils.isBlank(name)) {
			name = context.getString(R.string.lead_unknown_person, cursor.getString(COLUMN_USER_ID));
		}
		// Synced takes priority over syncing, e.g. synced 0 and syncing 1 gives the syncing label,
		// and both 0 gives waiting.
		int status = cursor.getInt(COLUMN_SYNCED) == 1 ? R.string.lead_synced
				: cursor.getInt(COLUMN_SYNCING) == 1 ? R.string.lead_syncing : R.string.lead_waiting_to_sync;
		((CircularPersonView) view.findViewById(R.id.generic_list_item_icon)).setData(person.getAsString("image_url"), name);
		((TextView) view.findViewById(R.id.generic_list_item_text)).setText(name);
		((TextView) view.findViewById(R.id.generic_list_item_description)).setText(CUsersListFragment.joinNonBlank(", ",
				person.getAsString("title"), person.getAsString("company"), context.getString(status)));
	}

	@Override
	protected void onItemSelection(AbsListView listView, View view, int position, long id) {
		Cursor cursor = (Cursor) getAbstractAdapter().getItem(position);
		// Leads without a user id have no profile to open, so the tap is ignored.
		if (cursor != null && StringUtils.isNotBlank(cursor.getString(COLUMN_USER_ID))) {
			startActivity(ProfileDisplayFragmentActivity.createProfileActivityIntent(cursor.getString(COLUMN_USER_ID), getActivity()));
		}
	}

	@Override
	protected void triggerDataSync() {
		Intent intent = new Intent(Intent.ACTION_SYNC, null, getActivity(), DDService.class);
		intent.putExtra("method_name", "getLeads");
		// getLeads takes no argument, but an empty list is still sent.
		intent.putExtra("method_param", new ArrayList<Object>());
		intent.putExtra("me.dd.cache.service", getReceiver());
		getActivity().startService(intent);
		// Every sync request also starts the offline service.
		getActivity().startService(new Intent(getActivity(), CacheBoundService.class));
	}

	@Override
	protected String getEmptyViewText() {
		return getString(R.string.no_leads);
	}

	/**
	 * The list takes no arguments.
	 */
	@Override
	protected void getIntentArgs() {
	}

	@Override
	protected int getLoaderIndentifier() {
		return LEADS_LOADER_ID;
	}

	/**
	 * Never used for searching, since isSearch is false.
	 */
	@Override
	protected void goSearch() {
	}

	/**
	 * With sections disabled, the group column and header layout are not used, so both return 0.
	 */
	@Override
	protected int getGroupColumn() {
		return 0;
	}

	@Override
	protected int getHeaderLayout() {
		return 0;
	}

	@Override
	public boolean isSectionEnabled() {
		return false;
	}
}

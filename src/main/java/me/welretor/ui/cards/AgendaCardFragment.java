/*
 * Loads the items named by a list of ids and renders them as rows in an AgendaCardView.
 * createInstance stores the ids under "ARGS" and onCreate reads them back. onCreateView builds the
 * card. onActivityCreated starts the loader only for a non-empty list. onLoadFinished posts the
 * cursor to the main thread, where the card rebuilds its rows from it.
 */
package me.welretor.ui.cards;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.welretor.db.tables.ItemTable;
import me.welretor.ui.itemlists.UtilCursor;

public class AgendaCardFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{

	private Context mContext;
	private AgendaCardView mAgendaCardView;
	private Handler mHandler=new Handler(Looper.getMainLooper());
	/**
	 * A null or empty list starts no loader, so the card is left without rows.
	 */
	private List<String> mItemIds;
	
	/**
	 * Loader id, separate from ABOUT_LOADER_ID so both cards can load under one loader manager.
	 */
	private static final int AGENDA_LOADER_ID=110;
	
	public static AgendaCardFragment createInstance( ArrayList<String> agendaItems){
		AgendaCardFragment fragment= new AgendaCardFragment();
		Bundle args=new Bundle();
		args.putStringArrayList("ARGS", agendaItems);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext=activity;
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mItemIds=getArguments().getStringArrayList("ARGS");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			mAgendaCardView=new AgendaCardView(mContext);
			mAgendaCardView.setLayoutParams(container.getLayoutParams());
			return mAgendaCardView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(mItemIds!=null && mItemIds.size()>0) {
			// restartLoader replaces any earlier loader with this id, so the query always uses the
			// current mItemIds.
			getLoaderManager().restartLoader(AGENDA_LOADER_ID,null,this);
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(),  ItemTable.buildAgendaItemListUri(mItemIds), UtilCursor.IAgendaQuery.PROJECTION,null, null, null);
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
		if (isAdded() && cursor!=null && cursor.moveToFirst()) {
			// Unlike AboutCardFragment, the cursor itself is handed to run() and read there, not
			// copied first.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// A fragment removed before run() has had its cursor closed by the loader.
					if (!isAdded()) {
						return;
					}
					// setAgendaItemsFromCursor moves the cursor to its first row itself, so the
					// moveToFirst above only filters out empty results.
					mAgendaCardView.setAgendaItemsFromCursor(cursor);
				}
			});
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}
}

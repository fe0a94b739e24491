/*
 * Loads a list of Showup rows from a content URI off the main thread and keeps it cached.
 * onStartLoading delivers any cached list at once and starts a query when content changed or
 * nothing is cached yet. After each successful load, a content observer on the URI and its
 * descendants forces the next reload. onReset clears the cache and marks the loader destroyed, so
 * results that arrive later are dropped.
 */
package me.welretor.ui.agenda.details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.Loader;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.welretor.api.model.v2.Showup;
import me.welretor.ui.itemlists.UtilCursor;

public class ShowupLoader extends Loader<List<Showup>> {
	
	private final Uri mRequestedUri;
	private boolean mIsDestroyed;
	private List<Showup> mShowUps;
	private Loader<List<Showup>>.ForceLoadContentObserver mObserver;
	public ShowupLoader(Context context,final Uri showupUri) {
		super(context);
		mRequestedUri=showupUri;
	}
	
	
	@Override
    protected void onStartLoading() {
        if (mShowUps != null) {
            deliverResult(mShowUps);
        }

        if (takeContentChanged() || mShowUps == null) {
            forceLoad();
        }
    }
	@Override
	@SuppressLint("NewApi")
	protected void onForceLoad() {

		super.onForceLoad();
		LoadShowUpTask task = new LoadShowUpTask();
		task.execute();
	}
	private final class LoadShowUpTask extends AsyncTask<Void, Void, List<Showup>> {
		@Override
		protected List<Showup> doInBackground(Void... params) {
			Cursor cursor=getContext().getContentResolver().query(mRequestedUri, UtilCursor.IShowupQuery.PROJECTION, null, null, null);
		
			if(cursor==null){
				Log.e("DD","cursor is null. No showups");
				// Returning null makes onPostExecute deliver nothing and keep the previous cache.
				return null;
			}
			List<Showup> list;
			try {
				list=new ArrayList<Showup>();
				while(cursor.moveToNext()){
					Showup showup=new Showup(cursor);
					list.add(showup);
				}
			} catch (Exception e) {
				Log.e("DD",e.getMessage(),e);
				// Any failure while reading rows discards the partial list rather than delivering
				// part of it.
				list=null;
			}finally{
				cursor.close();
			}
			return list;
		}
		
		@Override
		protected void onPostExecute(List<Showup> result) {
			// The old observer is removed even on a failed load, so a null result leaves no
			// observer registered.
			unRegisterObserver();
			if(!mIsDestroyed&&result!=null){
				mShowUps=result;
				if (mObserver == null) {
						mObserver = new ForceLoadContentObserver();
				}
				getContext().getContentResolver().registerContentObserver(mRequestedUri, true, mObserver);	
			
			deliverResult(mShowUps);
			
			}
		}
	}
	
	@Override
	protected void onReset() {
		unRegisterObserver();
		mShowUps=null;
		mIsDestroyed=true;
	}
	
	private void unRegisterObserver(){
		if(mObserver!=null){
			getContext().getContentResolver().unregisterContentObserver(mObserver);
			mObserver=null;
		}
	}

}

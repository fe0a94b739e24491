/*
 * Shows one item's description in an AboutCardView with a configurable title. createInstance
 * stores the item id under "ARGS" and the title string resource under "ARGS2". onCreate reads the
 * id and onCreateView builds the card with its title. onActivityCreated starts the loader only
 * when the id is not blank. onLoadFinished reads the single description column and posts the card
 * update to the main thread, where the card either shows the text with its HTML markup removed or
 * hides itself.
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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.R;
import me.welretor.db.tables.ItemTable;

import org.apache.commons.lang.StringUtils;

public class AboutCardFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{

	
	private Context mContext;
	private String mItemId;
	private AboutCardView mAboutCard;
	/**
	 * Bound to the main looper so the card update in onLoadFinished always runs on the UI thread.
	 */
	private Handler mHandler=new Handler(Looper.getMainLooper());

	/**
	 * Loader id, kept distinct from the ids used by other card fragments that share a loader
	 * manager.
	 */
	private static final int ABOUT_LOADER_ID=101;
	
	public static AboutCardFragment createInstance(String itemId, int cardTitle){
		AboutCardFragment fragment=new AboutCardFragment();
		Bundle args=new Bundle();
		args.putString("ARGS", itemId);
		args.putInt("ARGS2", cardTitle);
		fragment.setArguments(args);
		return fragment;
	}
	
	public static AboutCardFragment createInstance(String itemId){
		// Uses R.string.about as the default title, the same fallback onCreateView uses when
		// "ARGS2" is missing.
		return createInstance(itemId, R.string.about);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext=activity;
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mItemId=getArguments().getString("ARGS");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			mAboutCard=new AboutCardView(mContext);
			mAboutCard.setTitle(getResources().getString(getArguments().getInt("ARGS2",R.string.about)));
			// container must be non-null here because its layout params are copied onto the card.
			mAboutCard.setLayoutParams(container.getLayoutParams());
			return mAboutCard;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(StringUtils.isNotBlank(mItemId)) {
			// restartLoader discards any earlier loader with this id. A blank id starts no loader,
			// so the card keeps only its title.
			getLoaderManager().restartLoader(ABOUT_LOADER_ID,null,this);
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(mContext, ItemTable.buildItemUri(mItemId),AboutItemQuery.PROJECTION,null,null,null);
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
		if (isAdded() && cursor!=null && cursor.moveToFirst()) {
			// The cursor is read now: the loader may close it before run().
			final String description = cursor.getString(AboutItemQuery.DESCRIPTION);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The fragment can be removed between post and run. In that case the card is
					// not touched.
					if (!isAdded()) {
						return;
					}
					if(StringUtils.isNotBlank(description)) {
						// fromHtml(...).toString() keeps only the text, so "<b>Hi</b>" is shown as
						// "Hi".
						mAboutCard.setDescription(Html.fromHtml(description).toString());
						mAboutCard.setVisibility(View.VISIBLE);
					} else {
						mAboutCard.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}
	
	private interface AboutItemQuery{
		/**
		 * A projection with a single column, which is why DESCRIPTION is index 0.
		 */
		String[] PROJECTION={"items.description"};
		int DESCRIPTION=0;
	}
	
}

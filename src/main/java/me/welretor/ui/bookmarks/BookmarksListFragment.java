/*
 * Shows the user's favorite items as a list without search, grouped by a fixed column and with
 * full header text. The item ids come from the user context cache when the loader is created. Each
 * row shows the name, an optional HTML summary and a circular image. Tapping a row opens that
 * item's details screen. Each resume records a "bookmarks" view with the analytics tracker.
 */
package me.welretor.ui.bookmarks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.List;

import me.welretor.R;
import me.welretor.analytics.DDTracker;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.itemlists.BaseItemsListFragment;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang.StringUtils;

public class BookmarksListFragment extends BaseItemsListFragment{
	
	/**
	 * Set in onAttach and then read by getEmptyViewText and startItemOnClickActivity, so both rely
	 * on the fragment being attached.
	 */
	private Context mContext;
	
	@Override
	protected void getIntentArgs() {}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		mContext=activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		getAdapter().setFavorite(true);
		// The grouping column is given by index. Reordering the query projection would change
		// which value the rows are grouped by.
		getAdapter().setGroupByColumn(8);
		getAdapter().setIsFullHeaderText(true);
		setSearchEnabled(false);
	}
	
	@Override
	protected boolean isSearch(){
		return false;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args){
		// The favorite ids are fixed into the URI when the loader is created, so favorites added
		// later only appear once a new loader is created.
		List<String> itemIds=UserContextCacheImpl.getInstance().getFavoriteItemIds();
		// The sort is by list name and then by item name, both with localized collation, so the
		// items of one list stay together under their group header.
		return new CursorLoader(getActivity(), ItemTable.buildItemListUri(itemIds) ,
                Bookmark.BookmarksQuery.PROJECTION, null, null, "list.name COLLATE LOCALIZED ,items.name COLLATE LOCALIZED");
	}
	
	@Override
	protected String getEmptyViewText(){
		return mContext.getString(R.string.no_bookmarks);
	}
	
	@Override
	public void getViewImpl(View view, Context context, Cursor cursor) {
		TextView descTextView=(TextView)view.findViewById(R.id.generic_list_item_description);
		Bookmark bookmark=new Bookmark(cursor);
		((TextView)view.findViewById(R.id.generic_list_item_text)).setText(bookmark.getName());
		String desc=bookmark.getSummary();
		// isBlank treats null, empty and whitespace-only summaries alike. Visibility is set in
		// both branches so a reused row view never keeps the previous row's description.
		if (!StringUtils.isBlank(desc)){
			 descTextView.setText(Html.fromHtml(desc));
			 descTextView.setVisibility(View.VISIBLE);
		} else {
			 descTextView.setVisibility(View.GONE);
		}
		
		CircularPersonView imageView=(CircularPersonView)view.findViewById(R.id.generic_list_item_icon);
		
		String imageUrl=bookmark.getImageUrl();
		imageView.setData(imageUrl, bookmark.getName());
	}
	
	@Override
	protected void startItemOnClickActivity(AbsListView listView, View v, int position, long id) {
		Cursor cursor=(Cursor)getAdapter().getItem(position);
		// Column 1 is read as the item id, so this index depends on the order of
		// Bookmark.BookmarksQuery.PROJECTION.
		String itemId= cursor.getString(1);
		Intent intent=ItemDetailsFragmentActivity.createItemDetailsIntent(itemId, mContext);
		startActivity(intent);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		DDTracker.getInstance().trackViewWithValue("bookmarks");
	}
	
}

/*
 * Lists the items of one topic list with a name, a plain-text description, an image and a bookmark
 * mark. Search text becomes an extra URI segment, and goSearch restarts the loader with the new
 * URI. triggerDataSync asks DDService for the first page of the list. A tap either opens the
 * item's details or, in update mode, returns the item as the activity result.
 */
package me.welretor.ui.itemlists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

import me.welretor.R;
import me.welretor.api.model.v2.Item;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.service.DDService;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.views.CircularPersonView;

/**
 * The items of one list (argument "ARGS" = list id), searchable by name and description. A tap
 * opens the item, or with argument "isUpdate" returns it to the caller under "item".
 */
public class BaseItemsListFragment extends AbstractListView {

	protected static final int ITEMS_LOADER_ID = 1;
	/**
	 * Number of items requested per page from the server. Only page 1 is requested.
	 */
	private static final int SYNC_PAGE_SIZE = 200;

	private String mListId;
	/**
	 * Defaults to true, so search is offered unless setSearchEnabled(false) is called.
	 */
	private boolean mSearchEnabled = true;

	public CustomCursorAdapter getAdapter() {
		return getAbstractAdapter();
	}

	public void setSearchEnabled(boolean searchEnabled) {
		mSearchEnabled = searchEnabled;
		// isSearch returns the value just set, so the menu follows searchEnabled. If this is
		// called before onCreate, onCreate applies the same value.
		setHasOptionsMenu(searchEnabled && isSearch());
	}

	public String getListId() {
		return mListId;
	}

	@Override
	protected void getIntentArgs() {
		if (getArguments() != null) {
			// Without arguments the list id stays null. The query then gets a null topic, and
			// triggerDataSync does nothing.
			mListId = getArguments().getString("ARGS");
		}
	}

	@Override
	protected boolean isSearch() {
		return mSearchEnabled;
	}

	@Override
	protected CursorLoader createCursorLoader(int id, Bundle args) {
		String filter = getSearchFilter();
		Uri uri = ItemTable.buildGetByTopicUri(mListId);
		if (StringUtils.isNotBlank(filter)) {
			// Blank filters are ignored, and others are trimmed. For example, "  keynote "
			// searches list L through the topic URI for L followed by search/keynote.
			uri = uri.buildUpon().appendPath("search").appendPath(filter.trim()).build();
		}
		return new CursorLoader(getActivity(), uri, UtilCursor.IItemsQuery.PROJECTION, null, null, null);
	}

	@Override
	protected String getEmptyViewText() {
		return getString(R.string.no_items);
	}

	@Override
	protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.generic_list_item, parent, false);
	}

	@Override
	protected void getViewImpl(View view, Context context, Cursor cursor) {
		Item item = new Item(cursor, false);
		TextView nameView = (TextView) view.findViewById(R.id.generic_list_item_text);
		nameView.setText(item.getName());
		// The bookmark icon shows when the adapter's isFavorite() flag is set or the item is among
		// the cached favourites.
		boolean bookmarked = getAdapter().isFavorite() || UserContextCacheImpl.getInstance().isFavorite(item.getId());
		nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, bookmarked ? R.drawable.bookmark_small : 0, 0);
		setItemDescriptionView((TextView) view.findViewById(R.id.generic_list_item_description), cursor);
		((CircularPersonView) view.findViewById(R.id.generic_list_item_icon)).setData(item.getImageUrl(), item.getName());
	}

	protected void setItemDescriptionView(TextView descriptionTextView, Cursor cursor) {
		// Description HTML is turned into plain text and trimmed. For example, "<p>Hi</p>" shows
		// as "Hi", and a blank description hides the view.
		String description = new Item(cursor, false).getDescription();
		if (StringUtils.isNotBlank(description)) {
			descriptionTextView.setVisibility(View.VISIBLE);
			descriptionTextView.setText(Html.fromHtml(description).toString().trim());
		} else {
			descriptionTextView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onItemSelection(AbsListView listView, View view, int position, long id) {
		startItemOnClickActivity(listView, view, position, id);
	}

	protected void startItemOnClickActivity(AbsListView listView, View v, int position, long id) {
		// The adapter's entry for this position. A null entry, for example on a row without a
		// cursor, makes the tap do nothing.
		Cursor cursor = (Cursor) getAdapter().getItem(position);
		if (cursor == null) {
			return;
		}
		Item item = new Item(cursor, false);
		Activity activity = getActivity();
		// In update mode the tapped item goes back to the caller as the activity result under
		// "item", and the activity closes instead of opening details.
		if (getArguments() != null && getArguments().getBoolean("isUpdate")) {
			activity.setResult(Activity.RESULT_OK, new Intent().putExtra("item", item));
			activity.finish();
		} else {
			startActivity(ItemDetailsFragmentActivity.createItemDetailsIntent(item.getId(), activity));
		}
	}

	@Override
	protected int getLoaderIndentifier() {
		return ITEMS_LOADER_ID;
	}

	@Override
	protected void triggerDataSync() {
		// No list id means there is nothing to fetch, so the service is not started.
		if (mListId == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SYNC, null, getActivity(), DDService.class);
		intent.putExtra("method_name", "getItemsInTopic");
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(mListId);
		// Parameters in order: list id, page size 200, page number 1.
		params.add(SYNC_PAGE_SIZE);
		params.add(1);
		intent.putExtra("method_param", params);
		// The receiver is passed to the service, so its progress switches the empty view to
		// loading text.
		intent.putExtra("me.dd.cache.service", getReceiver());
		getActivity().startService(intent);
	}

	@Override
	protected void goSearch() {
		// restartLoader discards the old loader, so createCursorLoader runs again and picks up the
		// current search filter.
		getLoaderManager().restartLoader(getLoaderIndentifier(), null, this);
	}

	@Override
	protected int getGroupColumn() {
		return -1;
	}

	@Override
	protected int getHeaderLayout() {
		return R.layout.list_section_separator;
	}

	@Override
	public boolean isSectionEnabled() {
		return true;
	}
}

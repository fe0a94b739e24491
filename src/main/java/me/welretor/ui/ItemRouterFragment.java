/*
 * A fragment whose only job in onCreate is to pick the real fragment and replace itself with it.
 * The list type comes from the arguments or, when absent, from an item query. Items with no known
 * list type go to the generic card branch.
 */
package me.welretor.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.ListType;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.agenda.details.SessionDetailsFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.map.BoothInfoFragment;
import me.welretor.ui.speaker.details.SpeakerDetailsFragment;

/**
 * Stands in its container only until it knows the item's list type, then replaces itself with
 * the item's screen: session details for agenda items, speaker details for speakers, and the
 * about and rating cards for any other item (exhibitors, ...).
 */
public class ItemRouterFragment extends BaseFragment {

	/**
	 * Key of the item id in the arguments.
	 */
	private static final String ITEM_ID = "ARGS";
	private static final String LIST_TYPE = "listtype";
	private static final String ACTIVITY_ID = "activity_id";

	public static ItemRouterFragment createInstance(String itemId, ListType listType) {
		Bundle args = new Bundle();
		args.putString(ITEM_ID, itemId);
		args.putSerializable(LIST_TYPE, listType);
		return createInstance(args);
	}

	/**
	 * Without a list type this instance must look the type up, which means a synchronous query in
	 * onCreate.
	 */
	public static ItemRouterFragment createInstance(String itemId, String activityId) {
		Bundle args = new Bundle();
		args.putString(ITEM_ID, itemId);
		args.putString(ACTIVITY_ID, activityId);
		return createInstance(args);
	}

	private static ItemRouterFragment createInstance(Bundle args) {
		ItemRouterFragment fragment = new ItemRouterFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String itemId = getArguments().getString(ITEM_ID);
		String activityId = getArguments().getString(ACTIVITY_ID);
		ListType listType = (ListType) getArguments().getSerializable(LIST_TYPE);
		// The query returns null when the item is missing or its type column is null.
		if (listType == null) {
			listType = queryListType(itemId);
		}
		Fragment itemFragment;
		if (listType == ListType.AGENDA) {
			itemFragment = SessionDetailsFragment.createInstance(itemId, activityId);
		} else if (listType == ListType.SPEAKER) {
			itemFragment = SpeakerDetailsFragment.createInstance(itemId, activityId);
		} else {
			// The name is also used as the action bar title when found; a missing item gets a null
			// name and the title is left as it is.
			String itemName = queryItemName(itemId);
			if (itemName != null) {
				setFlockActionBarTitle(itemName);
			}
			itemFragment = BoothInfoFragment.createInstance(itemId, itemName);
		}
		// The router replaces itself in its own container, using its own id, so the back stack
		// never holds the router.
		getFragmentManager().beginTransaction().replace(getId(), itemFragment).commit();
	}

	private ListType queryListType(String itemId) {
		Cursor cursor = getActivity().getContentResolver().query(
				ItemTable.CONTENT_URI.buildUpon().appendPath("listtype").appendPath(itemId).build(), null, null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
				// The stored value is a ListType ordinal; for example, 0 gives the first constant.
				return ListType.values()[cursor.getInt(0)];
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private String queryItemName(String itemId) {
		Cursor cursor = getActivity().getContentResolver().query(ItemTable.buildItemUri(itemId),
				UtilCursor.IItemsQuery.PROJECTION, null, null, null);
		try {
			return cursor != null && cursor.moveToFirst() ? new Item(cursor, false).getName() : null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}

/*
 * Shows an item's HTML description in a WebCardView titled "About". A cursor loader reads only the
 * description column, and the card is shown or hidden from the result.
 */
package me.welretor.ui.cards;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.R;
import me.welretor.db.tables.ItemTable;

import org.apache.commons.lang.StringUtils;

/**
 * Card that shows one item's HTML description ("ARGS" = item id). It hides itself while the
 * description is blank.
 */
public class WebCardFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Loader id for this fragment's loader manager. It must differ from other loaders on the same
	 * manager.
	 */
	private static final int WEB_CARD_LOADER_ID = 102;

	private WebCardView mWebCard;

	public static WebCardFragment createInstance(String itemId) {
		WebCardFragment fragment = new WebCardFragment();
		Bundle args = new Bundle();
		args.putString("ARGS", itemId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mWebCard = new WebCardView(getActivity());
		mWebCard.setTitle(getString(R.string.about));
		// Starts hidden, so the card only appears once a non-blank description has loaded.
		mWebCard.setVisibility(View.GONE);
		return mWebCard;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A blank item id starts no loader, so the card stays hidden.
		if (StringUtils.isNotBlank(getArguments().getString("ARGS"))) {
			getLoaderManager().initLoader(WEB_CARD_LOADER_ID, null, this);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only items.description is requested, which is why the result is read from column 0.
		return new CursorLoader(getActivity(), ItemTable.buildItemUri(getArguments().getString("ARGS")),
				new String[] { "items.description" }, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null cursor or a cursor with no rows gives a null description and hides the card, the
		// same as a blank one.
		String description = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
		if (StringUtils.isNotBlank(description)) {
			mWebCard.setWebViewData(description);
			mWebCard.setVisibility(View.VISIBLE);
		} else {
			mWebCard.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}

/*
 * Inflates the search menu item and connects its SearchView callbacks to a SearchHandler; clearing
 * the text and closing the view both end the search through onSearchClose.
 */
package me.welretor.util;

import android.view.Menu;
import android.view.MenuInflater;
import android.widget.SearchView;

import me.welretor.R;

/**
 * Puts a SearchView (menu_search) into an options menu and reports its text to a SearchHandler.
 */
public class SearchHelper {

	public interface SearchHandler {
		void onSearch(String filter);

		void onSearchClose();
	}

	/**
	 * @param searchOnSubmitOnly false searches on every change of the text, true only on submit
	 */
	public static void setupQuickSearch(Menu menu, MenuInflater inflater, final SearchHandler handler,
			final boolean searchOnSubmitOnly) {
		inflater.inflate(R.menu.search_menu, menu);
		SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				handler.onSearch(query);
				// Returning true marks the query as handled, so the SearchView does not launch its
				// default search.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Empty text counts as a close even when searchOnSubmitOnly is true, so clearing
				// the field always resets the filter.
				if (newText.length() == 0) {
					handler.onSearchClose();
				} else if (!searchOnSubmitOnly) {
					handler.onSearch(newText);
				}
				return true;
			}
		});
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				handler.onSearchClose();
				// False lets the SearchView go on with its normal close, clearing and collapsing
				// itself.
				return false;
			}
		});
	}
}

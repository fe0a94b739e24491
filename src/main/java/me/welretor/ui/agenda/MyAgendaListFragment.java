/*
 * Lists only the sessions in the user's cached favourites. It reuses the day list and swaps in the
 * URI and the empty text.
 */
package me.welretor.ui.agenda;

import android.net.Uri;

import me.welretor.R;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.ItemTable;

/**
 * My Agenda: the sessions the user has added (favourites), by start time. Shown in the agenda's
 * sliding panel; a session removed here leaves the list at once.
 */
public class MyAgendaListFragment extends AgendaDayListFragment {

	@Override
	protected String getEmptyText() {
		// Text shown when the user has no sessions in My Agenda.
		return getString(R.string.my_agenda_empty);
	}

	@Override
	protected Uri createAgendaUri() {
		// The URI is built from the favourite ids cached at call time, so favourites changed later
		// only appear once a new URI is created.
		return ItemTable.buildAgendaItemListUri(UserContextCacheImpl.getInstance().getFavoriteItemIds());
	}
}

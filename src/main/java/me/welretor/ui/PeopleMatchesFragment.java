package me.welretor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import java.util.ArrayList;

import me.welretor.R;
import me.welretor.cache.service.DDService;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.itemlists.CUsersListFragment;

/**
 * The users the server matches with the signed-in user's interest groups (user group 0).
 */
public class PeopleMatchesFragment extends CUsersListFragment {

	public static PeopleMatchesFragment createInstance() {
		Bundle args = new Bundle();
		args.putParcelable("_uri", UserTable.CONTENT_URI.buildUpon().appendPath("group").appendPath("0").build());
		PeopleMatchesFragment fragment = new PeopleMatchesFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setFlockActionBarTitle(R.string.your_matches);
	}

	@Override
	protected void triggerDataSync() {
		final ResultReceiver listReceiver = getReceiver();
		Intent intent = new Intent(Intent.ACTION_SYNC, null, getActivity(), DDService.class);
		intent.putExtra(DDService.METHOD_NAME, "getUserMatches");
		intent.putExtra(DDService.METHOD_PARAM, new ArrayList<Object>());
		intent.putExtra(DDService.STATUS_RECEIVER, new ResultReceiver(new Handler(Looper.getMainLooper())) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				listReceiver.send(resultCode, resultData);
				if (resultCode == DDService.STATUS_FINISHED && isAdded()) {
					getLoaderManager().restartLoader(getLoaderIndentifier(), null, PeopleMatchesFragment.this);
				}
			}
		});
		getActivity().startService(intent);
	}
}

/*
 * Hosts a single PollFragment built from intent extras, either a poll id or a serialized Poll, and
 * the id takes precedence when both are present. With neither, it shows an error toast and
 * finishes without adding a fragment. The fragment is added only on first creation, and the home
 * button closes the screen.
 */
package me.welretor.ui.poll;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.model.v2.Poll;

import org.apache.commons.lang.StringUtils;

public class PollFragmentActivity extends BaseFragmentActivity {

	/**
	 * These extra keys are separate from the argument keys PollFragment uses internally.
	 */
	private static final String POLL_DATA_KEY = "poll_args";
	private static final String POLL_ID = "pollid";

	public static Intent createIntent(Context context, String pollId) {
		Intent i = new Intent(context, PollFragmentActivity.class);
		i.putExtra(POLL_ID, pollId);
		return i;
	}

	public static Intent createIntent(Context context, Poll poll) {
		Intent i = new Intent(context, PollFragmentActivity.class);
		i.putExtra(POLL_DATA_KEY, poll);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_fragment_container);

		final Poll poll = (Poll) getIntent().getSerializableExtra(POLL_DATA_KEY);
		final String pollId = getIntent().getStringExtra(POLL_ID);

		if(StringUtils.isBlank(pollId) && poll == null) {
			Toast.makeText(this, getString(R.string.error_bad_screen_configuration_), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Fragment fragment = null;
		// The same precedence applies inside PollFragment, where a non-blank id triggers a loader.
		if(StringUtils.isNotBlank(pollId)) {
			fragment = PollFragment.createInstance(pollId);
		} else {
			fragment = PollFragment.createInstance(poll);
		}

		// On recreation the fragment manager has already restored the poll fragment.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.root_container, fragment).commit();
		}
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the activity; the event is still passed to the superclass.
		if(item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

}

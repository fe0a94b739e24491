/*
 * Hosts a new SpeakerDetailsFragment as the single pane of the navigation-drawer activity base.
 */
package me.welretor.ui.speaker.details;

import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;

public class SpeakerDetailsActivity extends BaseNavigationDrawerFragmentActivity{
	
	@Override
	protected Fragment onCreatePane()  {
		return new SpeakerDetailsFragment();
	}

}

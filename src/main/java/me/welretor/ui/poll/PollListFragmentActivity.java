/*
 * Opens the poll list screen inside the navigation drawer activity, using PollListFragment as the
 * pane content.
 */
package me.welretor.ui.poll;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;

public class PollListFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    public static Intent createIntent(Context context) {
        Intent i = new Intent(context, PollListFragmentActivity.class);
        return i;
    }

    @Override
    protected Fragment onCreatePane() {
        Fragment fragment = new PollListFragment();
        return fragment;
    }

}

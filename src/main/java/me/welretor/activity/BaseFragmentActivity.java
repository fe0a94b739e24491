/*
 * Shared base for the app's activities: onCreate tints the action bar from the persisted primary
 * color and loads the event icon, while the lifecycle methods report foreground and background
 * moves to the application object. From onPause until the next onResume a receiver is registered
 * that finishes the activity when SUICIDE_ACTION is broadcast. Static helpers map an intent's data
 * URI and extras to a fragment argument Bundle and back, and the back key is offered first to the
 * fragment in root_container before default handling.
 */
package me.welretor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.Admin;
import me.welretor.image.Utils;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.NoNetworkConnectionFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CrashReportUtils;

import org.apache.commons.lang.StringUtils;

public class BaseFragmentActivity extends FragmentActivity {
    /**
     * Broadcast action that finishes each BaseFragmentActivity whose receiver is registered at
     * that moment, that is, each one that has been paused.
     */
    public static final String SUICIDE_ACTION = "me.welretor.suicide";
    /**
     * Null until the first onPause creates and registers it; unregistered again in onResume and
     * onDestroy.
     */
    protected BroadcastReceiver mSuicideReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String primaryTextColor = StateManager.getPrimaryColor(this);
        // UIUtils.getCustomColor picks the persisted color or falls back to
        // R.color.action_bar_background; getActionBar() must not be null, so the theme needs an
        // action bar.
        getActionBar().setBackgroundDrawable(new ColorDrawable(UIUtils.getCustomColor(primaryTextColor, R.color.action_bar_background, this)));

        //Add the event icon to the actionbar
        loadEventIcon();

    }

    private void loadEventIcon() {
        //Add the event icon to the actionbar
        Admin admin = EventConfigManager.getInstance(this).getEventConfig();

        // Skipped when no event config is loaded or the icon URL is blank, so the default home
        // icon stays.
        if (admin != null && StringUtils.isNotBlank(admin.getIcon())) {
            int iconSize = getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
            // android.R.id.home is the action bar's home icon view; Picasso scales the download to
            // fit inside a square of the platform app icon size, without cropping.
            ImageView imageView = (ImageView) findViewById(android.R.id.home);
            Picasso.with(this)
                    .load(admin.getIcon())
                    .resize(iconSize, iconSize)
                    .centerInside()
                    .into(imageView);
        }
    }

    public void setFlockActionBarTitle(int titleFromResource) {
        getActionBar().setTitle(titleFromResource);

    }

    public void setFlockActionBarTitle(String title) {
        getActionBar().setTitle(title);
    }


    public void setFlockActionBarDrawable(Drawable drawable) {
        getActionBar().setBackgroundDrawable(drawable);
    }


    @Override
    public void setContentView(int id) {
        // Inflates with a null parent and passes the view to the View overload, so every layout
        // fills its parent in both directions whatever its XML root declares.
        setContentView(getLayoutInflater().inflate(id, null));
    }

    @Override
    public void setContentView(View v) {
        setContentView(v, new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSuicideReceiver != null) {
            this.unregisterReceiver(mSuicideReceiver);
        }
        // Paired with onAppInBackground in onStop and onKeyDown so the application can track when
        // it returns to the screen.
        WelreTorApplication.onAppReturnedToForeground();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A new receiver is created on every pause and replaces the field.
        mSuicideReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(SUICIDE_ACTION)) {
                    finish();
                }
            }
        };

        IntentFilter filter = new IntentFilter(SUICIDE_ACTION);
        this.registerReceiver(mSuicideReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Signals background only when the whole application, not just this activity, has left the
        // screen, as judged by Utils.isApplicationBroughtToBackground.
        if (Utils.isApplicationBroughtToBackground()) {
            WelreTorApplication.onAppInBackground();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mSuicideReceiver != null) {
            this.unregisterReceiver(mSuicideReceiver);
        }
    }

    /**
     * Puts the intent's data URI under "_uri" plus all extras into a new Bundle; a null intent
     * gives an empty Bundle.
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        if (intent == null) {
            return arguments;
        }

        final Uri data = intent.getData();
        if (data != null) {
            arguments.putParcelable("_uri", data);
        }

        final Bundle extras = intent.getExtras();
        if (extras != null) {
            arguments.putAll(intent.getExtras());
        }

        return arguments;
    }


    /**
     * Inverse of intentToFragmentArguments: "_uri" becomes the intent data and is removed from the
     * copied extras, so a round trip restores the same data and extras. Null arguments give an
     * empty Intent.
     */
    public static Intent fragmentArgumentsToIntent(Bundle arguments) {
        Intent intent = new Intent();
        if (arguments == null) {
            return intent;
        }

        final Uri data = arguments.getParcelable("_uri");
        if (data != null) {
            intent.setData(data);
        }

        intent.putExtras(arguments);
        intent.removeExtra("_uri");
        return intent;
    }

    /**
     * Held so updateRefreshStatus can reach the refresh item later; null until the options menu is
     * created.
     */
    protected Menu mOptionsMenu;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mOptionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * While syncing, the refresh item shows an indeterminate progress view; false restores the
     * plain item. Does nothing if the menu or the item is absent.
     */
    public void updateRefreshStatus(boolean mSyncing) {
        if (mOptionsMenu != null) {
            final MenuItem refreshItem = mOptionsMenu.findItem(R.id.menu_refresh);
            if (refreshItem != null) {
                if (mSyncing) {
                    refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
                } else {
                    refreshItem.setActionView(null);
                }
            }
        }
    }

    /**
     * Acts only when the current layout holds no_network_connection_fragment;
     * hideNetworkErrorFrame behaves the same way.
     */
    public void showNetworkErrorFrame() {
        NoNetworkConnectionFragment errorFragment = (NoNetworkConnectionFragment) getSupportFragmentManager()
                .findFragmentById(R.id.no_network_connection_fragment);
        if (errorFragment != null) {
            errorFragment.showNoNetworkErrorFrame();
        }
    }

    public void hideNetworkErrorFrame() {
        NoNetworkConnectionFragment errorFragment = (NoNetworkConnectionFragment) getSupportFragmentManager()
                .findFragmentById(R.id.no_network_connection_fragment);
        if (errorFragment != null) {
            errorFragment.hideNoNetworkErrorFrame();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isFragmentHandlingBackPress = false;

        // The back key goes first to a BaseFragment or BaseListFragment in root_container; a true
        // result consumes the event. An exception from the fragment is reported and counted as not
        // handled, so default back handling still runs.
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.root_container);
        if (fragment != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                try {
                    if (fragment instanceof BaseFragment) {
                        isFragmentHandlingBackPress = ((BaseFragment) fragment).onBackButtonPressed(keyCode);
                    } else if (fragment instanceof BaseListFragment) {
                        isFragmentHandlingBackPress = ((BaseListFragment) fragment).onBackButtonPressed(keyCode);
                    }
                } catch (Exception e) {
                    CrashReportUtils.reportException(e);
                    isFragmentHandlingBackPress = false;
                }
            }
        }

        if (isFragmentHandlingBackPress) {
            return true;
        }
        // Reached only when no fragment consumed the key; the framework then handles it as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && Utils.isApplicationBroughtToBackground()) {
            WelreTorApplication.onAppInBackground();
        }
        return super.onKeyDown(keyCode, event);

    }
}

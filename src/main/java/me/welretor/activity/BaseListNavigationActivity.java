package me.welretor.activity;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import me.welretor.R;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.views.MainNavigationAdapter;

/**
 * Activity with dropdown list navigation in the action bar, filled from createNavigationList().
 * Subclasses get selections through ActionBar.OnNavigationListener.
 */
public abstract class BaseListNavigationActivity extends BaseNavigationDrawerFragmentActivity implements
        ActionBar.OnNavigationListener {

    private static final String TITLE = "TITLE";
    private MainNavigationAdapter mListAdapter;
    ActionBar mActionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mActionBar = getFlockActionBar();
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        // Each map must hold its label under "TITLE". The adapter binds that key to text1 of
        // simple_spinner_item.
        ArrayList<HashMap<String, Object>> navigationList = createNavigationList();

        // Get context to inflate with the correct theme for navigation
        Context context = getActionBar().getThemedContext();

        mListAdapter = new MainNavigationAdapter(context, navigationList, android.R.layout.simple_spinner_item,
                new String[]{TITLE}, new int[]{android.R.id.text1});

        // Specify the layout to use when the list of choices appears.
        mListAdapter.setDropDownViewResource(R.layout.main_navigation_list_item);
        // Set up the dropdown list navigation in the action bar.
        mActionBar.setListNavigationCallbacks(mListAdapter, this);



    }

    /**
     * This is used to set the title and create the actual list.
     * @return
     * A list of hashmaps in a setup of
     *     HashMap<String, Object> hashMap = new HashMap<String, Object>();
     *     hashMap.put("TITLE", "Navigation Title");
     *     list.add(hashMap);
     */
    public abstract ArrayList<HashMap<String, Object>> createNavigationList();

}

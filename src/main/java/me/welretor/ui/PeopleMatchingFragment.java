/*
 * Lets the user pick interest groups from a locally cached list and saves the choice to the
 * server. A CursorLoader fills a list that has a header row. Taps and first binds record picks in
 * mCheckedGroups, keyed by adapter row. Each change redraws the checkbox and shows or hides the
 * continue button around the pick limit. The continue button sends the picked ids through
 * ApiCaller and stores the returned groups in StateManager. It then either finishes the activity
 * with RESULT_OK during onboarding or swaps in the follow-up fragment, and groups saved earlier
 * are pre-checked as their rows are first bound.
 */
package me.welretor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.ApiCaller;
import me.welretor.analytics.DDTracker;
import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.User;
import me.welretor.api.model.v2.UserGroup;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.service.DDService;
import me.welretor.db.tables.GroupTable;
import me.welretor.ui.itemlists.AbstractListView;
import me.welretor.ui.itemlists.CUsersListFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.ColoredButton;

public class PeopleMatchingFragment extends AbstractListView implements UtilCursor.IGroupsQuery {
  /**
   * Read from resources through the application singleton when the class loads, so the application
   * must exist first; it is both the upper bound on picks and the count at which the continue
   * button appears.
   */
  private static final int MAX_CHECKED_ITEMS = WelreTorApplication.getInstance()
      .getResources()
      .getInteger(R.integer.number_of_tags_for_people_matching);
  private static final int USER_GROUPS_LOADER_ID = 204;
  private static final String CHECKED_GROUPS_KEY = "checkedGroups";
  private static final String IS_ONBOARDING = "isOnboarding";

  private Context mContext;
  private ColoredButton mContinueButton;
  private Fragment mContinueToFragment;
  private ListView mListView;
  @SuppressLint("UseSparseArrays")
  private HashMap<Integer, UserGroup> mCheckedGroups;
  /**
   * Group ids from an earlier saved choice; getViewImpl removes each one as its row is bound.
   */
  private ArrayList<Integer> persistedUserGroupIds;
  /**
   * Cleared once count reaches the limit, which stops any further pre-checking from
   * persistedUserGroupIds.
   */
  private boolean doOnceFlag = true;
  /**
   * Number of groups pre-checked from saved ids; used only to decide when to clear doOnceFlag.
   */
  private int count = 0;

  class ViewHolder {
    protected TextView tag;
    protected CheckBox checkBox;
  }

  /**
   * The onboarding flag stored here is read back from getArguments() in createUserGroup's callback
   * to choose between finishing the activity and replacing this fragment.
   */
  public static PeopleMatchingFragment createFragment(boolean isOnboarding) {
    Bundle args = new Bundle();
    args.putBoolean(IS_ONBOARDING, isOnboarding);
    PeopleMatchingFragment fragment = new PeopleMatchingFragment();
    fragment.setArguments(args);
    return fragment;
  }

  public void setContinueToFragment(Fragment continueToFragment) {
    mContinueToFragment = continueToFragment;
  }

  /**
   * Defaults the follow-up screen to CUsersListFragment so the continue path has a target even if
   * setContinueToFragment is never called.
   */
  public PeopleMatchingFragment() {
    mContinueToFragment = new CUsersListFragment();
    mCheckedGroups = new HashMap<Integer, UserGroup>();
    persistedUserGroupIds = new ArrayList<Integer>();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    mContinueButton = (ColoredButton) view.findViewById(R.id.people_matching_continue_button);
    mContinueButton.setData(getResources().getString(R.string.continue_text),
        UIUtils.getPrimaryColor(mContext), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Group ids are stored as strings and parsed to int here; a non-numeric id throws
            // NumberFormatException before any server call is made.
            List<UserGroup> checkedGroups = new ArrayList<UserGroup>(mCheckedGroups.values());
            // Convert UserGroup objects to their id (an int)
            List<Integer> groupIds = new ArrayList<Integer>();
            for (UserGroup group : checkedGroups) {
              groupIds.add(Integer.parseInt(group.getId()));
            }
            createUserGroup(groupIds);
          }
        });
    return view;
  }

  @Override
  public int getViewIdToInflate() {
    return R.layout.people_matching_fragment;
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = getActivity();
    // Only a bundle written by onSaveInstanceState carries this key, so a fresh start keeps the
    // empty map made in the constructor.
    if (savedInstanceState != null && savedInstanceState.containsKey(CHECKED_GROUPS_KEY)) {
      mCheckedGroups = (HashMap<Integer, UserGroup>) savedInstanceState.get(CHECKED_GROUPS_KEY);
    }
    // Saved ids are copied only when StateManager records that a choice was made; getViewImpl then
    // consumes them.
    if (StateManager.hasUserSelectedGroup(getActivity())) {
      persistedUserGroupIds.addAll(StateManager.getUserSelectedGroups(mContext));
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setFlockActionBarTitle(R.string.Networking);
    mListView = (ListView) getAbsListView();
    mListView.setCacheColorHint(0);
    mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
  }

  public void addHeader(ListView listView) {
    ViewGroup headerLayout = (ViewGroup) ((LayoutInflater) getActivity().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE)).inflate(
        R.layout.people_matching_listview_header, null);
    TextView header = (TextView) headerLayout.findViewById(R.id.people_matching_header_text);
    // The header string is formatted with the limit and rendered with Html.fromHtml, so the
    // resource may contain markup.
    String headerText = String.format(getString(R.string.choose_2_tags), MAX_CHECKED_ITEMS);
    header.setText(Html.fromHtml(headerText));
    // Passing false makes the header unselectable; its presence at list position 0 is why
    // onItemSelection shifts positions down by one.
    listView.addHeaderView(headerLayout, null, false);
  };

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable(CHECKED_GROUPS_KEY, mCheckedGroups);
  }

  private void getUserGroups() {
    // Asks DDService to run its getUserGroups method with an empty parameter list; unlike the
    // ratings sync, no receiver extra is attached.
    Intent intent = new Intent("android.intent.action.SYNC", null, getActivity(), DDService.class);
    intent.putExtra("method_name", "getUserGroups");
    ArrayList<Object> params = new ArrayList<Object>();
    intent.putExtra("method_param", params);
    getActivity().startService(intent);
  }

  private void createUserGroup(final List<Integer> userGroups) {
    ApiCaller<User> caller = new ApiCaller<User>(getActivity(), getActivity().getString(
        R.string.people_matching), getActivity().getString(R.string.saving_your_interests), "") {
      @Override
      protected User callApi(Object... args) throws ResponseException {
        return ServerApi.createUserGroup(userGroups);
      }

      @Override
      protected void onCallback(User result, Object... args) {
        // A null result skips the StateManager update, but the screen is still left as below.
        if (result != null) {
          List<Integer> userGroups = result.getUserGroups();
          StateManager.setHasUserSelectedGroup(getActivity(), true);
          StateManager.keepUserSelectedGroups(mContext, userGroups);
        }

        if (getArguments().getBoolean(IS_ONBOARDING)) {
          getActivity().setResult(Activity.RESULT_OK);
          getActivity().finish();
        } else {
          // Recreated here because setContinueToFragment may have been given null.
          if (mContinueToFragment == null) {
            mContinueToFragment = new CUsersListFragment();
          }
          // Fades in and out in both directions and tags the new fragment "Main"; no back-stack
          // entry is added, so Back does not return here.
          getActivity().getSupportFragmentManager().beginTransaction()
              .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                  android.R.anim.fade_in, android.R.anim.fade_out)
              .replace(R.id.root_container, mContinueToFragment, "Main").commit();
        }
      }
    };
    caller.doCall(userGroups);
  }

  @Override
  protected boolean isSearch() {
    return false;
  }

  private void toggleDoneButtonState() {
    // Visibility is checked first so the slide animation plays only on a real change, not on every
    // bind or tap.
    if (mCheckedGroups.size() >= MAX_CHECKED_ITEMS) {
      if (mContinueButton.getVisibility() != View.VISIBLE) {
        mContinueButton.startAnimation(AnimationUtils.loadAnimation(mContext,
            R.anim.slide_in_from_bottom_fast));
        mContinueButton.setVisibility(View.VISIBLE);
      }
    } else {
      if (mContinueButton.getVisibility() == View.VISIBLE) {
        mContinueButton.startAnimation(AnimationUtils.loadAnimation(mContext,
            R.anim.slide_out_to_bottom_fast));
        mContinueButton.setVisibility(View.GONE);
      }
    }
  }
  
  @Override
  protected void onItemSelection(AbsListView l, View v, int position, long id) {
    // The header occupies list position 0, so subtracting one gives the cursor row: the first
    // group, tapped at position 1, becomes row 0.
    position--;
   
    Cursor cursor = (Cursor) getAbstractAdapter().getItem(position);
    UserGroup group = new UserGroup(cursor);
    
    HashMap<String, String> metadata = new HashMap<String, String>();
    metadata.put("view", "usergroups");
    metadata.put("rowindex", "" + position);
    metadata.put("numrows", "" + (getAbstractAdapter().getCount() - 1));
    metadata.put("groupid", group.getId());
    metadata.put("action", "select");
    
    // A second tap on a picked row unpicks it; an unpicked row is added only while below the
    // limit, so at the limit the tap leaves the map unchanged but is still tracked as a select.
    if (mCheckedGroups.containsKey(position)) {
      mCheckedGroups.remove(position);
      metadata.put("action", "deselect");
    } else {
      if (mCheckedGroups.size() < MAX_CHECKED_ITEMS) {
        group.setChecked(true);
        mCheckedGroups.put(position, group);
      }
    }
    
    DDTracker.getInstance().trackActionWithMetadata("selectgroup", group.getId(), metadata);
    
    setItemSelectedState(v, position);
  }

  @Override
  protected CursorLoader createCursorLoader(int arg0, Bundle arg1) {
    // Puts group_id 0 first, group_id 1 second and all others after, each block ordered by
    // group_name; ids 5 "Art", 1 "All" and 0 "Mine" come out in the order 0, 1, 5.
    return new CursorLoader(getActivity(), GroupTable.NOT_HARDCODED_URI,
        UtilCursor.IGroupsQuery.PROJECTION, null, null,
        "case when group_id = 1  then 1  when group_id = 0 then 0  else 2 end , group_name");
  }

  private void setItemSelectedState(View view, int position) {
    CheckBox checkBox = (CheckBox) view.findViewById(R.id.people_matching_checkBox);
    // The checkbox is set both ways from the map because list rows are recycled and would
    // otherwise keep the previous row's state.
    if (mCheckedGroups.containsKey(position)) {
      checkBox.setChecked(true);
    } else {
      checkBox.setChecked(false);
    }
    toggleDoneButtonState();
  }

  @Override
  protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
    View view =
        getActivity().getLayoutInflater().inflate(R.layout.people_matching_list_item, parent,
            false);
    return view;
  }

  @Override
  protected void getViewImpl(View view, Context context, Cursor cursor) {
    // Column 1 holds the group id and column 2 the tag text, following the IGroupsQuery
    // projection.
    int userGroupId = cursor.getInt(1);
    // Each saved group is pre-checked once, on its first bind, and only while the limit allows.
    if (persistedUserGroupIds.remove(Integer.valueOf(userGroupId)) && doOnceFlag
        && mCheckedGroups.size() < MAX_CHECKED_ITEMS) {
      UserGroup userGroup = new UserGroup(cursor);
      userGroup.setChecked(true);
      // Keyed by cursor position, the same row index onItemSelection uses after its header shift.
      mCheckedGroups.put(cursor.getPosition(), userGroup);
      count++;

      if (count == MAX_CHECKED_ITEMS) {
        doOnceFlag = false;
      }
    }
    setItemSelectedState(view, cursor.getPosition());
    String tag = cursor.getString(2);
    TextView tagView = (TextView) view.findViewById(R.id.tag_people_matching_textView);
    tagView.setText(tag);
  }

  @Override
  protected void getIntentArgs() {}

  @Override
  protected int getLoaderIndentifier() {
    return USER_GROUPS_LOADER_ID;
  }

  @Override
  protected void triggerDataSync() {
    // The base list's sync hook is routed to the DDService request for groups.
    getUserGroups();
  }

  @Override
  protected void goSearch() {}

  @Override
  protected int getGroupColumn() {
    return 0;
  }

  @Override
  protected int getHeaderLayout() {
    return 0;
  }

  @Override
  public boolean isSectionEnabled() {
    return false;
  }
  

  @Override
  public void onResume() {
    super.onResume();
    DDTracker.getInstance().trackViewWithValue("usergroups");
  }
  
}

/*
 * Builds the settings screen from an XML preference resource and keeps its layout in step with
 * remote configuration and the signed-in user. onCreate looks up every preference by key and reads
 * four feature flags through readConfig. synchronizeUI then adds or removes categories and the
 * connect and disconnect entries based on those flags and on mUser's OAuth connections. Click
 * listeners do one of three things: store a choice locally (agenda, beacon, push-to-network), send
 * it to the server through ApiCaller (notification and messaging settings), or start another
 * activity. When an activity result or disconnect callback returns a new user, it replaces mUser
 * and synchronizeUI runs again, so readConfig must always run before the first synchronizeUI call.
 */
package me.welretor.ui;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.MenuItem;

import java.util.HashMap;
import java.util.Locale;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.SignInEventPickerActivity;
import me.welretor.StateManager;
import me.welretor.WebOAuthActivity;
import me.welretor.action.ApiCaller;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.analytics.DDTracker;
import me.welretor.api.ServerApi;
import me.welretor.api.model.CurrentUserSettings;
import me.welretor.api.model.NotificationSettings;
import me.welretor.api.model.v2.OAuthPartner;
import me.welretor.api.model.v2.User;
import me.welretor.api.services.ResponseException;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.ibeacon.BeaconService;
import me.welretor.image.Utils;
import me.welretor.social.BaseSocialProvider;
import me.welretor.social.UpdateUserCallback;
import me.welretor.ui.dialog.LogoutAlertDialog;
import me.welretor.ui.phone.WebsiteFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.HelpShiftHelper;
import me.welretor.views.IconPreference;

/**
 * Display the preferences from the preference file (.xml)
 * 
 */
public class PreferencesActivity extends PreferenceActivity {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. Each value
	 * must stay distinct so a result reaches the branch for the screen that produced it.
	 */
	private static final int TWITTER_AUTHORIZATION = 1;
	private static final int FACEBOOK_AUTHORIZATION = 2;
	private static final int LINKED_IN_AUTHORIZATION = 3;
	private static final int EVENT_PICKER_ACTIVITY = 4;

	/**
	 * Root of the inflated hierarchy, used to add and remove whole categories such as messaging
	 * and each network's manage category.
	 */
	private PreferenceScreen mPreferenceScreen;
	private CheckBoxPreference mNotificationReceivePref;
	private CheckBoxPreference mNotificationPushPref;
	private CheckBoxPreference mAgendaNotificationPref;
	private CheckBoxPreference mBeaconNotificationPref;
	private CheckBoxPreference mPrivateMessagesPref;
	/**
	 * Connect buttons that live inside mConnectAccountsCategory. synchronizeUI takes each one out
	 * once its account is connected and puts it back after a disconnect.
	 */
	private IconPreference mFacebookPref;
	private IconPreference mTwitterPref;
	private IconPreference mLinkedInPref;
	private Preference mSwitchEventPref;
	private IconPreference mSupportPref;
	private Preference mPrivacyPolicyPref;
	private Preference mAboutThisAppPref;
	private Preference mVersionPref;
	/**
	 * Disconnect and push-toggle entries, grouped inside each network's manage category. That
	 * category is on the screen only while the network is enabled and connected.
	 */
	private Preference mDisconnectFacebookPref;
	private CheckBoxPreference mPushToFacebookPref;
	private Preference mDisconnectTwitterPref;
	private CheckBoxPreference mPushToTwitterPref;
	private Preference mDisconnectLinkedInPref;
	private CheckBoxPreference mPushToLinkedInPref;
	private PreferenceCategory mPrivateMessagesCategory;
	private PreferenceCategory mConnectAccountsCategory;
	private PreferenceCategory mManageFacebookCategory;
	private PreferenceCategory mManageLinkedInCategory;
	private PreferenceCategory mManageTwitterCategory;
	/**
	 * Current user, read from StateManager in onCreate. It is replaced by OAuth results and
	 * disconnect callbacks, and its fields are overwritten by the messaging update. synchronizeUI
	 * reads its connection and messaging states.
	 */
	private User mUser;

	// remote configuration bools
	private boolean mFacebookEnabled;
	/**
	 * Like mFacebookEnabled above, these flags keep their default false unless readConfig finds a
	 * bundled app. With all four false, synchronizeUI removes the messaging category, every
	 * network entry and the connect accounts category.
	 */
	private boolean mTwitterEnabled;
	private boolean mLinkedInEnabled;
	private boolean mPrivateMessagingEnabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the findPreference calls below, which look up preferences by key in the
		// hierarchy this inflates.
		addPreferencesFromResource(R.xml.preferences);

		// set action bar title and back button
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.settings);
		getActionBar().setDisplayShowHomeEnabled(true);

		// set action bar background color to the primary color of the event
		int brandColor = UIUtils.getCustomColor(StateManager.getPrimaryColor(this),
				R.color.action_bar_background, this);
		// brandColor comes from UIUtils, given the stored primary color and the
		// action_bar_background resource.
		ColorDrawable colorDrawable = new ColorDrawable(brandColor);
		getActionBar().setBackgroundDrawable(colorDrawable);

		// Read once here; later changes come back through onActivityResult, the disconnect
		// callbacks and applyUserChanges.
		mUser = StateManager.getUser(this);

		// The casts below depend on each key mapping to the matching preference type in
		// R.xml.preferences.
		mPreferenceScreen = (PreferenceScreen) findPreference("preference_screen");

		mNotificationReceivePref = (CheckBoxPreference) findPreference("receive_from_followers");
		mNotificationPushPref = (CheckBoxPreference) findPreference("push_to_followers");
		mAgendaNotificationPref = (CheckBoxPreference) findPreference("agenda_notifications");
		mBeaconNotificationPref = (CheckBoxPreference) findPreference("beacon_notifications");
		mPrivateMessagesPref = (CheckBoxPreference) findPreference("allow_private_messages");
		mPrivateMessagesCategory = (PreferenceCategory) findPreference("messaging_category");

		mFacebookPref = (IconPreference) findPreference("facebook");
		mTwitterPref = (IconPreference) findPreference("twitter");
		mLinkedInPref = (IconPreference) findPreference("linkedin");
		mSwitchEventPref = findPreference("switch_event");
		mPrivacyPolicyPref = findPreference("privacy_policy");
		mSupportPref = (IconPreference) findPreference("support");

		mConnectAccountsCategory = (PreferenceCategory) findPreference("connect_accounts_category");
		mManageFacebookCategory = (PreferenceCategory) findPreference("facebook_category");
		mManageTwitterCategory = (PreferenceCategory) findPreference("twitter_category");
		mManageLinkedInCategory = (PreferenceCategory) findPreference("linkedin_category");
		
		mDisconnectFacebookPref = findPreference("disconnect_facebook");
		mPushToFacebookPref = (CheckBoxPreference) findPreference("facebook_push");
		mDisconnectTwitterPref = findPreference("disconnect_twitter");
		mPushToTwitterPref = (CheckBoxPreference) findPreference("twitter_push");
		mDisconnectLinkedInPref = findPreference("disconnect_linkedin");
		mPushToLinkedInPref = (CheckBoxPreference) findPreference("linkedin_push");

		mAboutThisAppPref = findPreference("about_this_app");
		mVersionPref = findPreference("version");

		// Icons are set on all three connect buttons, even those that synchronizeUI later removes
		// because their network is disabled.
		mFacebookPref.setPrefIcon(getResources().getDrawable(R.drawable.facebook_selected));
		mTwitterPref.setPrefIcon(getResources().getDrawable(R.drawable.twitter_selected));
		mLinkedInPref.setPrefIcon(getResources().getDrawable(R.drawable.linkedin_selected));
		mSupportPref.setPrefIcon(getResources().getDrawable(R.drawable.message));
		mSupportPref.setTitle(R.string.support);

		// readConfig fills the flags that synchronizeUI reads, so it has to come first. The people
		// matching entry is removed from event_category for the life of this activity whenever its
		// cloud setting is off.
		readConfig();
		if (!CloudConfigFileManager.isSettingEnabled(this, CloudConfigSetting.ENABLE_PEOPLE_MATCHING)) {
			((PreferenceCategory) findPreference("event_category")).removePreference(findPreference("people_matching"));
		}
		// Listeners are attached to the preference objects held in fields. synchronizeUI only
		// removes and re-adds those same objects, so the listeners stay in place after a category
		// comes back.
		initClickListeners();
		synchronizeUI();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// The application is told about the background only when Utils reports it. onResume makes
		// the matching foreground call on every resume, including the return from OAuth or the
		// event picker.
		if (Utils.isApplicationBroughtToBackground()) {
			WelreTorApplication.onAppInBackground();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		WelreTorApplication.onAppReturnedToForeground();
		// Counts a settings view on every resume, not just on first creation.
		DDTracker.getInstance().trackViewWithValue("settings");
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow enabled in onCreate simply finishes this activity rather than starting a
		// parent.
		case android.R.id.home:
			// go back
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Only bundled apps read the SOCIAL_NETWORKS setting. It is lowercased with Locale.US so the
	 * match does not depend on the device language, then searched for substrings. For example,
	 * "FacebookPlugin,TwitterPlugin" becomes "facebookplugin,twitterplugin", which enables
	 * Facebook and Twitter but not LinkedIn.
	 */
	private void readConfig() {
		if (isBundledApp()) {
			String enabledSocialNetworks = CloudConfigFileManager.getSetting(this,
					CloudConfigSetting.SOCIAL_NETWORKS);
			mFacebookEnabled = enabledSocialNetworks.toLowerCase(Locale.US).contains("facebookplugin");
			mTwitterEnabled = enabledSocialNetworks.toLowerCase(Locale.US).contains("twitterplugin");
			mLinkedInEnabled = enabledSocialNetworks.toLowerCase(Locale.US).contains("linkedinplugin");
			mPrivateMessagingEnabled = CloudConfigFileManager.isSettingEnabled(this,
					CloudConfigSetting.MESSAGING_ENABLED);
		}
	}

	/**
	 * Thin wrapper so readConfig's bundled-mode check reads as one call.
	 */
	private boolean isBundledApp() {
		return StateManager.isBundledApp(this);
	}

	/**
	 * updates the UI depending on the OAuth connected state of each social
	 * network and on the current notification settings
	 */
	private void synchronizeUI() {
		// sync user with user content provider
		new UserUpdateContentProviderTask(getApplicationContext()).execute(mUser);
		((WelreTorApplication) getApplication()).updateUser(mUser);

		// update notification buttons
		CurrentUserSettings userSettings = StateManager.getUserSettings(this);
		// With no stored settings, the two follower checkboxes keep whatever state they already
		// have.
		if (userSettings != null) {
			mNotificationReceivePref.setChecked(userSettings.isReceiveFromFollowers());
			mNotificationPushPref.setChecked(userSettings.isSendToFollowers());
		}
		// update agenda notification button to the current agenda notification state
		mAgendaNotificationPref.setChecked(StateManager.isAgendaNotificationEnabled(this));
		// update beacon notification button to the current beacon notification state
		mBeaconNotificationPref.setChecked(StateManager.isBeaconNotificationEnabled(this));

		// check private messages category state based on configuration chosen
		if (mPrivateMessagingEnabled) {
			// When messaging is disabled, the whole messaging category is taken off the screen
			// instead of just unchecking the box.
			mPrivateMessagesPref.setChecked(mUser.isAllowMessaging());
		} else {
			mPreferenceScreen.removePreference(mPrivateMessagesCategory);
		}

		// check social networks' state based on configuration chosen
		// facebook
		if (mFacebookEnabled) {
			// Because synchronizeUI reruns after every OAuth result and disconnect, each branch
			// both removes one entry and adds the other. After disconnecting, for example, the
			// manage category is removed and the connect button is put back into connect accounts.
			// The push checkbox is refreshed only while connected.
			if (mUser.isOAuthConnectedToFacebook()) {
				// remove connect to facebook button
				mConnectAccountsCategory.removePreference(mFacebookPref);
				// add disconnect from facebook button
				mPreferenceScreen.addPreference(mManageFacebookCategory);
				// update push to facebook checkbox
				mPushToFacebookPref.setChecked(((WelreTorApplication) getApplication()).isToPushToFacebook());
			} else {
				// remove disconnect from facebook button
				mPreferenceScreen.removePreference(mManageFacebookCategory);
				// add connect to facebook button
				mConnectAccountsCategory.addPreference(mFacebookPref);
			}
		} else {
			// A disabled network loses both its connect button and its manage category, whatever
			// mUser's connection state is.
			mConnectAccountsCategory.removePreference(mFacebookPref);
			mPreferenceScreen.removePreference(mManageFacebookCategory);
		}
		// twitter
		if (mTwitterEnabled) {
			// Same pattern as Facebook, using the Twitter connection state and the application's
			// Twitter push flag.
			if (mUser.isOAuthConnectedToTwitter()) {
				// remove connect to twitter button
				mConnectAccountsCategory.removePreference(mTwitterPref);
				// add disconnect from twitter button
				mPreferenceScreen.addPreference(mManageTwitterCategory);
				// update push to twitter checkbox
				mPushToTwitterPref.setChecked(((WelreTorApplication) getApplication()).isToPushToTwitter());
			} else {
				// remove disconnect from twitter button
				mPreferenceScreen.removePreference(mManageTwitterCategory);
				// add connect to twitter button
				mConnectAccountsCategory.addPreference(mTwitterPref);
			}
		} else {
			mConnectAccountsCategory.removePreference(mTwitterPref);
			mPreferenceScreen.removePreference(mManageTwitterCategory);
		}
		// linkedin
		if (mLinkedInEnabled) {
			// Same pattern again for LinkedIn, using isPushToLinkedIn for the push checkbox.
			if (mUser.isOAuthConnectedToLinkedIn()) {
				// remove connect to linkedin button
				mConnectAccountsCategory.removePreference(mLinkedInPref);
				// add disconnect from linkedin button
				mPreferenceScreen.addPreference(mManageLinkedInCategory);
				// update push to linkedin checkbox
				mPushToLinkedInPref.setChecked(((WelreTorApplication) getApplication()).isPushToLinkedIn());
			} else {
				// remove disconnect from linkedin button
				mPreferenceScreen.removePreference(mManageLinkedInCategory);
				// add connect to linkedin button
				mConnectAccountsCategory.addPreference(mLinkedInPref);
			}
		} else {
			mConnectAccountsCategory.removePreference(mLinkedInPref);
			mPreferenceScreen.removePreference(mManageLinkedInCategory);
		}

		// With no network enabled, the connect accounts category is dropped entirely so no empty
		// header is shown.
		if (!mFacebookEnabled && !mTwitterEnabled && !mLinkedInEnabled) {
			mPreferenceScreen.removePreference(mConnectAccountsCategory);
		}

		// set app version
		String version = Utils.getAppVersion(this);
		// The version from Utils fills the flock_version format string used as the title.
		String versionString = getString(R.string.flock_version, version);
		mVersionPref.setTitle(versionString);
	}

	/**
	 * Init click listeners for the different buttons
	 */
	private void initClickListeners() {
		// One listener serves both follower checkboxes. Android toggles a CheckBoxPreference
		// before calling its click listener, so changeNotificationsState reads the new values of
		// both boxes.
		OnPreferenceClickListener notificationClickListener = new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				changeNotificationsState();
				return true;
			}
		};

		// notification buttons click listeners
		mNotificationReceivePref.setOnPreferenceClickListener(notificationClickListener);
		mNotificationPushPref.setOnPreferenceClickListener(notificationClickListener);

		// agenda notification button click listener
		mAgendaNotificationPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			// The new checked state is saved first, then drives the service action: "CREATE" when
			// checked and "CANCEL" when unchecked. AgendaAlarmService receives it through
			// startService on the application context.
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				// Save the state in shared prefs storage.
				StateManager.setAgendaNotification(getApplicationContext(), mAgendaNotificationPref.isChecked());
				
				// reset the alarms in the Agenda alarm manager 
				Intent service = new Intent(getApplicationContext(), AgendaAlarmService.class);
				service.setAction(mAgendaNotificationPref.isChecked() ? "CREATE" : "CANCEL");
				getApplicationContext().startService(service);
				return true;
			}
		});

		// beacon notification button click listener
		mBeaconNotificationPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// update the state in shared prefs storage
				boolean isChecked = mBeaconNotificationPref.isChecked();
				// The state is stored and tracked before the service decision, so it is recorded
				// even when the service cannot start.
				StateManager.setBeaconNotification(getApplicationContext(), isChecked);
				
				// track the state of bluetooth notifications
				trackBluetoothNotificationsState(isChecked);
				
				// BeaconService is started only when beacons are available, the default Bluetooth
				// adapter is enabled and the box is checked. Any other case, such as unchecking or
				// Bluetooth being off, stops it.
				if (Utils.isBeaconAvailable(getApplicationContext()) && BluetoothAdapter.getDefaultAdapter().isEnabled() && isChecked) {
					startService(new Intent(getApplicationContext(), BeaconService.class));
				} else {
					stopService(new Intent(getApplicationContext(), BeaconService.class));
				}
				return true;
			}
		});

		// private messages button click listener
		mPrivateMessagesPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			// Returning false from onPreferenceChange tells Android to reject the new value, so
			// the framework neither toggles nor saves the checkbox. applyUserChanges sets the
			// checked state itself from mUser and the server's answer.
			@Override
			public boolean onPreferenceChange(Preference pref, Object newValue) {
				applyUserChanges((Boolean) newValue);
				return false;
			}
		});

		// connect to facebook button click listener 
		mFacebookPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// When checkAndHandleGuestMode returns true, nothing is launched; the same guard
				// protects every connect and disconnect listener.
				if (!Utils.checkAndHandleGuestMode(PreferencesActivity.this)) {
					launchOAuthFacebook();
				}
				return true;
			}
		});
		
		// connect to twitter button click listener 
		mTwitterPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (!Utils.checkAndHandleGuestMode(PreferencesActivity.this)) {
					launchOAuthTwitter();
				}
				return true;
			}
		});
		
		// connect to linkedin button click listener
		mLinkedInPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (!Utils.checkAndHandleGuestMode(PreferencesActivity.this)) {
					launchOAuthLinkedIn();
				}
				// Unlike the Facebook and Twitter listeners this returns false, so Android goes on
				// with its default click handling for this preference after the launch.
				return false;
			}
		});
		
		// switch event button click listener
		mSwitchEventPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The picker is told it was opened from inside the app through the
				// "frommainactivity" extra. Its result arrives in the EVENT_PICKER_ACTIVITY branch
				// of onActivityResult.
				Intent intent = new Intent(PreferencesActivity.this, SignInEventPickerActivity.class);
				intent.putExtra("frommainactivity", true);
				startActivityForResult(intent, EVENT_PICKER_ACTIVITY);
				overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
				return true;
			}
		});
		
		// privacy policy of event button click listener
		mPrivacyPolicyPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The cloud config PRIVACY_POLICY_URL wins when present; otherwise the bundled
				// privacy_policy_url string is used.
				String defaultPrivacyPolicyUrl = getString(R.string.privacy_policy_url); 
				String url = CloudConfigFileManager.getSetting(PreferencesActivity.this,
						CloudConfigSetting.PRIVACY_POLICY_URL, defaultPrivacyPolicyUrl);
				Intent websiteIntent = WebsiteFragmentActivity.createIntent(PreferencesActivity.this, url);
				websiteIntent.putExtra("TITLE", "Privacy Policy");
				startActivity(websiteIntent);
				return true;
			}
		});
		
		// support button click listener
		mSupportPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// A new helper is created on each click to show the support screen for this
				// activity.
				HelpShiftHelper hs = new HelpShiftHelper();
				hs.showSupport(PreferencesActivity.this);
				return false;
			}
		});
		
		// disconnect from facebook button click listener
		mDisconnectFacebookPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (!Utils.checkAndHandleGuestMode(PreferencesActivity.this)) {
					disconnectFacebook();
				}
				return true;
			}
		});
		
		// disconnect from twitter button click listener
		mDisconnectTwitterPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (!Utils.checkAndHandleGuestMode(PreferencesActivity.this)) {
					disconnectTwitter();
				}
				return true;
			}
		});
		
		// disconnect from linkedin button click listener
		mDisconnectLinkedInPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (!Utils.checkAndHandleGuestMode(PreferencesActivity.this)) {
					disconnectLinkedIn();
				}
				return true;
			}
		});
		
		// push messages to facebook button click listener
		mPushToFacebookPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			// Push choices for each network are held on the application object. synchronizeUI
			// reads them back into these checkboxes while the network is connected.
			@Override
			public boolean onPreferenceClick(Preference preference) {
				((WelreTorApplication) getApplication()).setPushToFacebook(mPushToFacebookPref.isChecked());
				return true;
			}
		});
		
		// push messages to twitter button click listener
		mPushToTwitterPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				((WelreTorApplication) getApplication()).setPushToTwitter(mPushToTwitterPref.isChecked());
				return true;
			}
		});
		
		// push messages to linkedin button click listener
		mPushToLinkedInPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				((WelreTorApplication) getApplication()).setPushToLinkedIn(mPushToLinkedInPref.isChecked());
				return true;
			}
		});
		
		// about this app button click listener
		mAboutThisAppPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The about page URL and title both come from string resources, with no cloud
				// config override as the privacy policy has.
				Intent websiteIntent = 
						WebsiteFragmentActivity.createIntent(PreferencesActivity.this, getString(R.string.about_this_app_url));
				websiteIntent.putExtra("TITLE", getString(R.string.about_this_app));
				startActivity(websiteIntent);
				return true;
			}
		});
	}
	
	/**
	 * disconnects the user's facebook account from the event
	 */
	private void disconnectFacebook() {
		// The token is deleted only from the positive button; the negative button has no listener
		// and just closes the dialog. After deletion, the callback's user replaces mUser, and
		// synchronizeUI then swaps the Facebook manage category back for the connect button.
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.disconnect_facebook)
				.setMessage(R.string.settings_logout_confirm_message)
				.setPositiveButton(R.string.settings_logout_confirm_yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						BaseSocialProvider.deleteToken(PreferencesActivity.this, OAuthPartner.FACEBOOK, new UpdateUserCallback() {

									@Override
									public void userUpdated(User user) {
										mUser = user;
										synchronizeUI();
									}
								});
					}
				}).setNegativeButton(R.string.settings_logout_confirm_no, null).show();
	}
	
	/**
	 * disconnects the user's twitter account from the event
	 */
	private void disconnectTwitter() {
		// Same confirm-then-delete flow as Facebook, for the Twitter token.
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.disconnect_twitter)
				.setMessage(R.string.settings_logout_confirm_message)
				.setPositiveButton(R.string.settings_logout_confirm_yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						BaseSocialProvider.deleteToken(PreferencesActivity.this, OAuthPartner.TWITTER, new UpdateUserCallback() {

									@Override
									public void userUpdated(User user) {
										mUser = user;
										synchronizeUI();
									}
								});
					}
				}).setNegativeButton(R.string.settings_logout_confirm_no, null).show();
	}
	
	/**
	 * disconnects the user's linkedin account from the event
	 */
	private void disconnectLinkedIn() {
		// Same confirm-then-delete flow as Facebook, for the LinkedIn token.
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.disconnect_linkedin)
				.setMessage(R.string.settings_logout_confirm_message)
				.setPositiveButton(R.string.settings_logout_confirm_yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						BaseSocialProvider.deleteToken(PreferencesActivity.this, OAuthPartner.LINKEDIN, new UpdateUserCallback() {

									@Override
									public void userUpdated(User user) {
										mUser = user;
										synchronizeUI();
									}
								});
					}
				}).setNegativeButton(R.string.settings_logout_confirm_no, null).show();
	}

	/**
	 * call this event on logout button
	 */
	protected void performLogout() {
		// Shows the logout confirmation dialog; the dialog handles the rest.
		new LogoutAlertDialog(this).show();
	}

	/**
	 * call this event to save the new notifications checkbox states on the
	 * server, keeping them locally once the server accepts them
	 */
	protected void changeNotificationsState() {
		// Both values already reflect the click that triggered this call, since the box toggles
		// before its listener runs.
		final boolean send = mNotificationPushPref.isChecked();
		final boolean receive = mNotificationReceivePref.isChecked();

		CurrentUserSettings storedSettings = StateManager.getUserSettings(getApplicationContext());
		// With none stored yet, the settings are made from the two checkboxes alone.
		final CurrentUserSettings settings = storedSettings != null ? storedSettings : new CurrentUserSettings();
		// Both fields are set on either the stored object or the new one, and then sent to the
		// server. StateManager keeps them only when the server returns true. On false or on error,
		// this method leaves the checkboxes at their new state.
		settings.setReceiveFromFollowers(receive);
		settings.setSendToFollowers(send);

		// The title and the updating_settings_ message are passed to ApiCaller. callApi performs
		// the request and onCallback receives its Boolean result.
		ApiCaller<Boolean> caller = new ApiCaller<Boolean>(this, getString(R.string.settings), R.string.updating_settings_) {

			@Override
			protected Boolean callApi(Object... params) throws ResponseException {
				return ServerApi.updateCurrentUserSettings(settings);
			}

			@Override
			protected void onCallback(Boolean result, Object... params) {
				// result is a Boolean object, unboxed here for the check.
				if (result) {
					StateManager.keepUserSettings(PreferencesActivity.this.getApplicationContext(), settings);
				}
			}
		};
		caller.doCall();

	}

	/**
	 * Update UI, from a NotificationSettings.
	 * 
	 * @param n
	 */
	protected void updateNotificationsState(NotificationSettings n) {
		// A null argument leaves both checkboxes as they are.
		if (n != null) {
			mNotificationPushPref.setChecked(n.isSend());
			mNotificationReceivePref.setChecked(n.isReceive());
		}
	}

	/**
	 * Handle oauth callback: when status is ok, take the returned user and
	 * refresh the UI; when status is not ok, log it. After switching event,
	 * restart the onboarding flow.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All three OAuth branches work the same way: on RESULT_OK the "USER" serializable extra
		// becomes mUser and the screen is resynchronized. Any other result code is only logged.
		if (requestCode == FACEBOOK_AUTHORIZATION) {
			if (resultCode == RESULT_OK) {
				mUser = (User) data.getSerializableExtra("USER");
				synchronizeUI();
			} else {
				Log.w("OAuth", "Facebook not ok");
			}
		} else if (requestCode == TWITTER_AUTHORIZATION) {
			if (resultCode == RESULT_OK) {
				mUser = (User) data.getSerializableExtra("USER");
				synchronizeUI();
			} else {
				Log.w("OAuth", "Twitter not ok");
			}
		} else if (requestCode == LINKED_IN_AUTHORIZATION) {
			if (resultCode == RESULT_OK) {
				mUser = (User) data.getSerializableExtra("USER");
				synchronizeUI();
			} else {
				Log.w("OAuth", "LinkedIn not ok");
			}
		} else if (requestCode == EVENT_PICKER_ACTIVITY) {
			// After a successful event switch, onboarding starts again and this screen finishes,
			// so Back does not return to settings for the previous event.
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(this, OnboardingFlowActivity.class);
				intent.putExtra(SignInEventPickerActivity.FROM_MAIN_ACTIVITY_KEY, true);
				startActivity(intent);
				finish();
			} else {
				Log.w("Settings", "Event picker not ok");
			}
		} else {
			// Request codes not declared above end up here and are only logged.
			Log.w("OAuth", "Unknown result");
		}
	}

	/**
	 * Empty; no code in this class calls it.
	 */
	protected void initializeAccountButtonsState() {
	}

	/**
	 * Sends the new private messaging choice to the server and updates the
	 * local user with the server's answer
	 * 
	 * @param wantsMessages
	 */
	protected void applyUserChanges(final boolean wantsMessages) {
		// Besides the title and message resources, this ApiCaller constructor also takes a
		// trailing 0.
		ApiCaller<User> apiCaller = new ApiCaller<User>(this, getString(R.string.update_user),
				R.string.settings_updating_user_data, 0) {

			@Override
			protected User callApi(Object... args) throws ResponseException {
				// mUser is changed before the request, so the new choice is in the payload.
				// onCallback then copies the server's answer back field by field. For example,
				// wantsMessages true followed by an answer with isAllowMessaging false leaves the
				// box unchecked.
				mUser.setAllowMessaging(wantsMessages);
				return ServerApi.updateUser(mUser);
			}

			@Override
			protected void onCallback(User u, Object... params) {
				super.onCallback(u, params);
				mUser.setFirstName(u.getFirstName());
				mUser.setLastName(u.getLastName());
				mUser.setTitle(u.getTitle());
				mUser.setCity(u.getCity());
				mUser.setCompany(u.getCompany());
				mUser.setPhone(u.getPhone());
				mUser.setTwitterUserName(u.getTwitterUserName());
				mUser.setAllowMessaging(u.isAllowMessaging());
				((WelreTorApplication) PreferencesActivity.this.getApplication()).updateUser(mUser);
				mPrivateMessagesPref.setChecked(mUser.isAllowMessaging());
			}

			@Override
			protected void onError(ResponseException ex) {
				// Adds nothing beyond ApiCaller's own error handling, and mUser keeps the value
				// set in callApi.
				super.onError(ex);
			}
			
		};
		apiCaller.doCall();

		// Set the interface state anyway
		mPrivateMessagesPref.setChecked(mUser.isAllowMessaging());
	}

	protected void launchOAuthFacebook() {
		// Launches only when not yet connected. The MODE extra differs per network, and the
		// request code routes the result back to the Facebook branch.
		if (!mUser.isOAuthConnectedToFacebook()) {
			Intent intent2 = new Intent(PreferencesActivity.this, WebOAuthActivity.class);
			intent2.putExtra("MODE", 2);
			startActivityForResult(intent2, FACEBOOK_AUTHORIZATION);
		}
	}

	protected void launchOAuthTwitter() {
		// Same guard as Facebook, with its own MODE value and the Twitter request code.
		if (!mUser.isOAuthConnectedToTwitter()) {
			Intent intent2 = new Intent(PreferencesActivity.this, WebOAuthActivity.class);
			intent2.putExtra("MODE", 1);
			startActivityForResult(intent2, TWITTER_AUTHORIZATION);
		}
	}
	
	protected void launchOAuthLinkedIn() {
		// Same guard for LinkedIn, with its own MODE value and request code.
		if (!mUser.isOAuthConnectedToLinkedIn()) {
			Intent intent2 = new Intent(PreferencesActivity.this, WebOAuthActivity.class);
			intent2.putExtra("MODE", 3);
			startActivityForResult(intent2, LINKED_IN_AUTHORIZATION);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// The back action is tracked before the default handling finishes the activity. The action
		// bar up arrow goes through onOptionsItemSelected instead and is not tracked here.
		DDTracker.getInstance().trackAction("settingsoption", null);
		super.onBackPressed();
	}
	
	private void trackBluetoothNotificationsState(boolean isBluetoothNotificationEnabled) {
		// Builds the tracking metadata; for example, unchecking the beacon box sends state "off"
		// with identifier "settingbutton" and type "bluetoothmessages".
		HashMap<String, String> metaDataMap = new HashMap<String, String>();
		metaDataMap.put("identifier", "settingbutton");
		metaDataMap.put("type", "bluetoothmessages");
		metaDataMap.put("state", isBluetoothNotificationEnabled ? "on" : "off");
		DDTracker.getInstance().trackStateWithMetadata("state", metaDataMap);
	}
}

/*
 * Each child step's result comes back to onActivityResult, which updates the flags and calls
 * runNextStep again, so the flow goes on until openMainScreen or finish. Sign-in, event and
 * profile state live in StateManager; only the three flags are kept here and saved across
 * re-creation.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import me.welretor.EventConfigManager;
import me.welretor.ProfileFillerActivity;
import me.welretor.R;
import me.welretor.SignInChooseAccountActivity;
import me.welretor.SignInEventPickerActivity;
import me.welretor.SigninEnterPasswordActivity;
import me.welretor.StateManager;
import me.welretor.api.model.v2.User;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.ui.phone.PeopleMatchingFragmentActivity;
import me.welretor.util.CloudConfigFileManager;

/**
 * The launcher. A signed-in user goes straight to the main screen; otherwise the sign-in steps run
 * one after the other, each started for its result, with the state kept by StateManager: sign in
 * (SSO or account chooser / e-mail), the password when the server asked for one, the event picker,
 * then the profile when it isn't set up, people matching when the event enables it and no groups
 * are chosen yet, and the main screen. Started from within the app after an event switch, a
 * signed-in user gets the new event's steps from the profile on.
 */
public class OnboardingFlowActivity extends FragmentActivity {
	/**
	 * Request codes of the steps, matched in onActivityResult.
	 */
	private static final int SIGN_IN = 1;
	private static final int PASSWORD = 2;
	private static final int EVENT_PICKER = 3;
	private static final int PROFILE = 4;
	private static final int PEOPLE_MATCHING = 5;
	private static final String PASSWORD_NEEDED = "password_needed";
	private static final String PROFILE_DONE = "profile_done";
	private static final String MATCHING_SHOWN = "matching_shown";

	/**
	 * Flags for steps that StateManager does not record, or that must not repeat within this run.
	 */
	private boolean mPasswordNeeded;
	private boolean mProfileDone;
	private boolean mMatchingShown;

	public static Intent createIntent(Context context) {
		return new Intent(context, OnboardingFlowActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After re-creation only the flags are restored; no step starts, because the result of the
		// running step still arrives in onActivityResult.
		if (savedInstanceState != null) {
			mPasswordNeeded = savedInstanceState.getBoolean(PASSWORD_NEEDED);
			mProfileDone = savedInstanceState.getBoolean(PROFILE_DONE);
			mMatchingShown = savedInstanceState.getBoolean(MATCHING_SHOWN);
		} else if (isSignedIn() && !getIntent().getBooleanExtra(SignInEventPickerActivity.FROM_MAIN_ACTIVITY_KEY, false)) {
			openMainScreen();
		} else {
			runNextStep();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(PASSWORD_NEEDED, mPasswordNeeded);
		outState.putBoolean(PROFILE_DONE, mProfileDone);
		outState.putBoolean(MATCHING_SHOWN, mMatchingShown);
	}

	private boolean isSignedIn() {
		return StateManager.isLoggedIn(this) && EventConfigManager.getInstance(this).getEventConfig() != null;
	}

	/**
	 * Picks the first step not done yet. Signed in with an event: profile, then matching, then the
	 * main screen. Otherwise: event picker when a global user exists, else password when flagged,
	 * else sign-in.
	 */
	private void runNextStep() {
		if (isSignedIn()) {
			User user = StateManager.getUser(this);
			// mProfileDone prevents showing the profile again in this run once it has returned,
			// whatever its result.
			if (!mProfileDone && !user.isProfileSetup()) {
				startActivityForResult(ProfileFillerActivity.createIntent(this), PROFILE);
			} else if (!mMatchingShown && !StateManager.hasUserSelectedGroup(this)
					&& CloudConfigFileManager.isSettingEnabled(this, CloudConfigSetting.ENABLE_PEOPLE_MATCHING)) {
				// The flag is set before starting, so matching is offered only once per run.
				mMatchingShown = true;
				startActivityForResult(PeopleMatchingFragmentActivity.createIntent(this, true), PEOPLE_MATCHING);
			} else {
				openMainScreen();
			}
		} else if (StateManager.getGlobalUser(this) != null) {
			startActivityForResult(new Intent(this, SignInEventPickerActivity.class), EVENT_PICKER);
		} else if (mPasswordNeeded) {
			startActivityForResult(new Intent(this, SigninEnterPasswordActivity.class), PASSWORD);
		} else {
			boolean sso = getResources().getBoolean(R.bool.sso_enabled);
			startActivityForResult(new Intent(this, sso ? SSOLoginActivity.class : SignInChooseAccountActivity.class), SIGN_IN);
		}
	}

	private void openMainScreen() {
		startActivity(ActivityFeedFragmentActivity.createIntent(this));
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SIGN_IN:
			// Cancelling sign-in or the event picker ends the whole flow.
			if (resultCode != RESULT_OK) {
				finish();
				return;
			}
			// Without a stored global user the server asked for the password of the kept user name.
			mPasswordNeeded = StateManager.getGlobalUser(this) == null && StateManager.getUsername(this) != null;
			break;
		case PASSWORD:
			// The password result code is not checked. If the user is still not signed in, the
			// next step is sign-in or the picker again.
			mPasswordNeeded = false;
			break;
		case EVENT_PICKER:
			if (resultCode != RESULT_OK) {
				finish();
				return;
			}
			// A new event resets these, so its profile and matching steps can run.
			mProfileDone = false;
			mMatchingShown = false;
			break;
		case PROFILE:
			mProfileDone = true;
			break;
		case PEOPLE_MATCHING:
			break;
		default:
			// Request codes not listed here do not advance the flow.
			return;
		}
		runNextStep();
	}
}

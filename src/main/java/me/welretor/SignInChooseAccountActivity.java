/*
 * Shows a picker of the device's accounts for sign-in, with options to enter another address, use
 * guest mode, read the privacy policy or email support. Accounts arrive from SigninAccountHelper
 * through onAccountsRetrieved, and with none the email-entry screen opens straight away. Tapping
 * an account calls the inherited authenticate without a password. The base class then reports to
 * onAuthenticationSuccess or onAuthenticationError, which either finish with RESULT_OK or show an
 * alert. mAccounts and mCurrentlyHasNoAccess outlive configuration changes, after which setupUI
 * rebuilds the layout and restores both the list and any alert.
 */
package me.welretor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.welretor.analytics.DDTracker;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.services.ResponseException;

public class SignInChooseAccountActivity extends SignInBaseActivity implements SigninAccountHelper.SigninAccountsListListener {
	/**
	 * Values kept in mCurrentlyHasNoAccess to remember which alert is showing; 0 means none.
	 */
	private static final int NO_ACCESS = 1;
	private static final int GENERIC_ERROR = 2;
	/**
	 * Request code checked in onActivityResult for the email-entry screen.
	 */
	private static final int ENTER_EMAIL_ADDRESS_ACTIVITY = 0;

	
	private TextView mGuestModeView;
	private Button mUseAnotherAccount;

	private View mNoAccessContainer;
	private TextView mNoAccessAlertTextView;

	private TextView mPrivacyPolicyTextView;
	private TextView mEmailSupportTextView;
	private TableLayout mAccountsList;

	private Context mContext;
	private TransitionDrawable mAlertTransitionDrawable;
	private List<SigninAccount> mAccounts;

	private int mCurrentlyHasNoAccess = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin_choose_account);
		getActionBar().hide();
		mContext = this;

		// Starts empty so the first setupUI run asks the helper for accounts.
		mAccounts = new ArrayList<SigninAccount>();

		setupUI();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// This callback runs only when the activity handles configuration changes itself, so the
		// layout is reinflated and every view and listener is bound again here.
		setContentView(R.layout.signin_choose_account);
		setupUI();
	}

	private void setupUI() {
		
		mAlertTransitionDrawable = getAlertTransitionDrawable();
		// Inflated on its own because fillAccountListView appends it as the last row of the table.
		mUseAnotherAccount = (Button) getLayoutInflater().inflate(R.layout.signin_use_another_account_button, null);

		mGuestModeView = (TextView) findViewById(R.id.signin_guest_mode);
		boolean guestModeEnabled = getResources().getBoolean(R.bool.guest_mode_enabled);

		// The guest entry is only ever made visible here; otherwise it keeps whatever visibility
		// the layout declares.
		if(guestModeEnabled){
			mGuestModeView.setVisibility(View.VISIBLE);
		}
		mPrivacyPolicyTextView = (TextView) findViewById(R.id.signin_privacy_policy);
		mAccountsList = (TableLayout) findViewById(R.id.signin_accounts_list);
		mEmailSupportTextView = (TextView) findViewById(R.id.signin_email_support);

		mNoAccessAlertTextView = (TextView) findViewById(R.id.signin_no_access_text);
		mNoAccessContainer = findViewById(R.id.signin_no_access_container);

		mPrivacyPolicyTextView.setPaintFlags(mPrivacyPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		mEmailSupportTextView.setPaintFlags(mEmailSupportTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		mUseAnotherAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> metadaMap = new HashMap<String, String>();
				metadaMap.put("view", "accountpicker");
				DDTracker.getInstance().trackActionWithMetadata("anotheraccountbutton", null, metadaMap);
				Intent intent = new Intent(mContext, SigninEnterEmailActivity.class);
				startActivityForResult(intent, ENTER_EMAIL_ADDRESS_ACTIVITY);
			}
		});

		mPrivacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> metadaMap = new HashMap<String, String>();
				metadaMap.put("view", "accountpicker");
				DDTracker.getInstance().trackActionWithMetadata("privacypolicy", null, metadaMap);
				final Intent i = new Intent(mContext, PrivacyPolicyActivity.class);
				startActivity(i);
			}
		});

		mEmailSupportTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSupportEmail();
				HashMap<String, String> metadaMap = new HashMap<String, String>();
				metadaMap.put("view", "accountpicker");
				DDTracker.getInstance().trackActionWithMetadata("emailsupport", null, metadaMap);
			}
		});

		mGuestModeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				authenticateGuest();
			}
		});

		// After a rebuild, accounts already fetched are redrawn instead of being requested again.
		if (mAccounts != null && mAccounts.size() > 0) {
			onAccountsRetrieved(mAccounts);
		} else {
			SigninAccountHelper.getUserAccounts(this, this);
		}

		// The new transition drawable must be attached before any alert is replayed, because
		// showAlert animates this drawable.
		mNoAccessContainer.setBackgroundDrawable(mAlertTransitionDrawable);

		// Replays the remembered alert so it is still shown after a configuration change.
		if (mCurrentlyHasNoAccess == NO_ACCESS) {
			showNoAccessAlert();
		} else if(mCurrentlyHasNoAccess == GENERIC_ERROR){
			showGenericAlert();
		}

	}


	@Override
	public void onAccountsRetrieved(List<SigninAccount> accounts) {
		mAccounts = accounts;
		// A null or empty list sends the user straight to email entry, and the picker rows are
		// never built.
		if (mAccounts != null && mAccounts.size() > 0) {
			fillAccountListView();
		} else {
			Intent intent = new Intent(mContext, SigninEnterEmailActivity.class);
			startActivityForResult(intent, ENTER_EMAIL_ADDRESS_ACTIVITY);
		}
	}

	private void fillAccountListView() {
		if (mAccounts != null && mAccounts.size() > 0) {
			TableLayout.LayoutParams params = new TableLayout.LayoutParams();
			params.setMargins(getResources().getDimensionPixelSize(R.dimen.v3_center_margin), 0, getResources().getDimensionPixelSize(R.dimen.v3_center_margin), getResources().getDimensionPixelSize(R.dimen.v3_list_bottom_margin));
			for (SigninAccount account : mAccounts) {
				// indexOf gives the row position used in the tracking metadata; for accounts that
				// are equal it returns the first match.
				mAccountsList.addView(getAccountView(account, mAccounts.indexOf(account)), params);
			}
		}
		// Appended after the account rows so it is always last, with the button margins and no
		// bottom margin.
		TableLayout.LayoutParams useAnotherAccountParams = new TableLayout.LayoutParams();
		useAnotherAccountParams.setMargins(getResources().getDimensionPixelSize(R.dimen.v3_center_button_margin), 0, getResources().getDimensionPixelSize(R.dimen.v3_center_button_margin), 0);
		mAccountsList.addView(mUseAnotherAccount,useAnotherAccountParams);

	}

	private View getAccountView(final SigninAccount account, final int index) {
		final View accountView = getLayoutInflater().inflate(R.layout.signin_account_item, null);
		ImageView picture = (ImageView) accountView.findViewById(R.id.signin_account_picture);
		TextView name = (TextView) accountView.findViewById(R.id.signin_account_name);
		TextView email = (TextView) accountView.findViewById(R.id.signin_account_email);
		// With a first or last name, the name line shows those and the email line shows the
		// address; with neither, the address goes in the name line and the email line is hidden.
		// Example: first name Ann and last name null gives "Ann " with a trailing space.
		if (account.getFirstName() != null || account.getLastName() != null) {
			String firstName = "";
			String lastName = "";
			if (account.getFirstName() != null) {
				firstName = account.getFirstName() + " ";
			}

			if (account.getLastName() != null) {
				lastName = account.getLastName();
			}

			if(account.getEmail() != null){
				email.setText(account.getEmail());
			}

			if (account.getProfilePictureUri() != null) {
				picture.setImageURI(account.getProfilePictureUri());
			}

			name.setText(firstName + lastName);

		} else if (account.getEmail() != null) {
			name.setText(account.getEmail());
			email.setVisibility(View.GONE);
		}

		accountView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> metadaMap = new HashMap<String, String>();
				metadaMap.put("view", "accountpicker");
				metadaMap.put("rowindex", "" + index);
				DDTracker.getInstance().trackActionWithMetadata("accountselectbutton", null, metadaMap);
				final String emailAddress = account.getEmail();
				// The server is skipped only when this address matches the stored user; otherwise
				// authenticateV2 is called with a null password.
				authenticate(emailAddress, null);
			}
		});

		return accountView;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		// An OK result from email entry means sign-in finished there, so this picker also closes
		// with OK; any other result keeps the picker open.
		if (resultCode == Activity.RESULT_OK && requestCode == ENTER_EMAIL_ADDRESS_ACTIVITY) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	};

	@Override
	protected void onAuthenticationSuccess(GlobalUser globalUser) {
		// Stores the user name as well; the base class has already stored the user object.
		saveGlobalUser(globalUser);
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onAuthenticationError(final String emailAddress, ResponseException exception) {
		// 1404: account has no password, 1405: user has no access to this app
		if (exception.getErrorCode() == 1404) {
			// The address is saved and the picker closes with RESULT_OK even though no user was
			// authenticated.
			StateManager.keepUsername(this, emailAddress);
			setResult(Activity.RESULT_OK);
			finish();
		} else if (exception.getErrorCode() == 1405) {
			showNoAccessAlert();
		} else {
			showGenericAlert();
		}
	}
	
	private void showGenericAlert(){
		// The code is recorded first so setupUI can replay this alert after a rebuild.
		mCurrentlyHasNoAccess = GENERIC_ERROR;
		showAlert(R.string.generic_error_message);
	}

	private void showNoAccessAlert() {
		mCurrentlyHasNoAccess = NO_ACCESS;
		showAlert(R.string.email_does_not_have_access);
	}
	
	private void showAlert(int messageResId){
		// fade in the alert text and its background
		mNoAccessAlertTextView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
		// Fades the container background from transparent to the alert colour over the configured
		// duration, alongside the text fade.
		mAlertTransitionDrawable.startTransition(getResources().getInteger(R.integer.v3_animation_duration));
		mNoAccessAlertTextView.setText(messageResId);
		mNoAccessAlertTextView.setVisibility(View.VISIBLE);
	}

	

	@Override
	protected void onResume() {
		super.onResume();
		// Logged on every resume, so returning from email entry or the email app counts as another
		// view.
		DDTracker.getInstance().trackViewWithValue("accountpicker");
	}
}

/*
 * Collects the signed-in user's first and last name, title, company and, for guests, an email
 * address, then saves them to the server. onCreate checks for a stored user and builds a
 * PhotoPicker, then setupUI inflates the layout and wires the listeners. It also starts
 * fetchAccounts, whose callback fills fields from the first device account and then calls initUI
 * to apply the cloud-config display and required rules and the stored profile values. Text
 * watchers keep the continue button's enabled state in step with areRequiredFieldsFilled, and
 * updateProfile sends the data through ApiCaller and finishes with RESULT_OK. Photos go
 * PhotoPicker → uploadImage → ImageUploadService, and the result comes back through a broadcast
 * receiver that is registered in onResume and unregistered in onPause.
 */
package me.welretor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.welretor.SigninAccountHelper.SigninAccountsListListener;
import me.welretor.action.ApiCaller;
import me.welretor.analytics.DDTracker;
import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.Image;
import me.welretor.api.model.v2.User;
import me.welretor.api.services.ImageUploadService;
import me.welretor.api.services.ResponseException;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.ImageFetcher;
import me.welretor.image.Utils;
import me.welretor.ui.UserUpdateContentProviderTask;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.PhotoPicker;
import me.welretor.util.PhotoPicker.CroppedPhotoHandler;

import org.apache.commons.lang.StringUtils;

public class ProfileFillerActivity extends FragmentActivity {

	/**
	 * The intent carries no extras; the activity reads the user from StateManager itself.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, ProfileFillerActivity.class);
		return intent;
	}

	/**
	 * These keys are matched by substring against lowercased cloud-config strings, so any setting
	 * text that contains "title" or "company" anywhere counts as a match.
	 */
	private static final String TITLE_FIELD_SETTING = "title";
	private static final String COMPANY_FIELD_SETTING = "company";
	private EditText mFirstNameEditText;
	private EditText mLastNameEditText;
	private EditText mTitleEditText;
	private EditText mCompanyEditText;
	private EditText mEmailAddressText;
	private Button mContinueButton;
	private TextView mGuestModeText;
	private ImageView mProfilePhotoImageView;
	/**
	 * Reloaded from StateManager on every setupUI call; it supplies prefilled values and the id
	 * used for photo uploads, and the upload receiver updates its image URL.
	 */
	private User mUser;
	private PhotoPicker mPhotoPicker;
	private BroadcastReceiver mPhotoUploadedReceiver;
	/**
	 * Fixed once in onCreate; it decides whether the email field is shown, required and sent, and
	 * whether first and last names are restored.
	 */
	private boolean mGuestModeEnabled;
	private ImageFetcher mImageFetcher;
	private Context mAppContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		User user = StateManager.getUser(this);
		// With no stored user or a blank user id the activity closes at once; the return keeps
		// setupUI from running with mUser unset.
		if (user == null || StringUtils.isBlank(user.getUserId())) {
			WelreTorApplication.getInstance().setLoggedOut(false);
			finish();
			return;
		}

		mGuestModeEnabled = user.isGuest();

		// The picker receives results through onActivityResult forwarding and hands the cropped
		// image URI to uploadImage.
		mPhotoPicker = new PhotoPicker(this,new CroppedPhotoHandler() {
			
			@Override
			public void handleCroppedPhoto(Uri imageUri) {
				uploadImage(imageUri);
			}
		});
		
		setupUI();

		getActionBar().setTitle(R.string.profile);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}

	/**
	 * Re-inflates the whole layout through setupUI; that is why setupUI first copies the text out
	 * of the old views.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setupUI();
	}

	/**
	 * Inits the UI.
	 */
	private void setupUI() {
		
		// On the first call every view field is still null, so nothing is restored; on later calls
		// the old views' text is read here before setContentView replaces them.
		String firstName = null, lastName = null, title = null, company = null, email = null;
		if (mFirstNameEditText != null) {
			firstName = mFirstNameEditText.getText().toString();
		}
		if (mLastNameEditText != null) {
			lastName = mLastNameEditText.getText().toString();
		}
		if (mTitleEditText != null) {
			title = mTitleEditText.getText().toString();
		}
		if (mCompanyEditText != null) {
			company = mCompanyEditText.getText().toString();
		}
		if (mEmailAddressText != null) {
			email = mEmailAddressText.getText().toString();
		}
		
		setContentView(R.layout.signin_fill_profile);
		int brandColor = UIUtils.getCustomColor(StateManager.getPrimaryColor(this), R.color.action_bar_background, this);
		ColorDrawable colorDrawable = new ColorDrawable(brandColor);
		getActionBar().setBackgroundDrawable(colorDrawable);

		mFirstNameEditText = (EditText) findViewById(R.id.profile_first_name_editText);
		mLastNameEditText = (EditText) findViewById(R.id.profile_last_name_editText);
		mTitleEditText = (EditText) findViewById(R.id.profile_title_editText);
		mCompanyEditText = (EditText) findViewById(R.id.profile_company_editText);
		mEmailAddressText = (EditText) findViewById(R.id.profile_email_editText);
		mGuestModeText = (TextView) findViewById(R.id.profile_guest_mode_text);
		mProfilePhotoImageView = (ImageView) findViewById(R.id.profile_image_imageView);
		mContinueButton = (Button)findViewById(R.id.profile_continueButton);
		
		// Each field gets its own watcher with an analytics action name; the email watcher gets
		// null, so it only updates the button state and never tracks.
		mFirstNameEditText.addTextChangedListener(new ProfileTextWatcher("enterfirstnametextfield"));
		mLastNameEditText.addTextChangedListener(new ProfileTextWatcher("enterlastnametextfield"));
		mTitleEditText.addTextChangedListener(new ProfileTextWatcher("entertitletextfield"));
		mCompanyEditText.addTextChangedListener(new ProfileTextWatcher( "entercompanytextfield"));
		mEmailAddressText.addTextChangedListener(new ProfileTextWatcher(null));
		
		mProfilePhotoImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DDTracker.getInstance().trackCheckpoint( "uploadphoto", makeActionMetadataMap());
				DDTracker.getInstance().trackActionWithMetadata("changeprofilephotobutton", null, makeActionMetadataMap());
				mPhotoPicker.showSelectPhotoDialog("cancelprofilephotoaction", makeActionMetadataMap());				
			}
		});

		mContinueButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DDTracker.getInstance().trackActionWithMetadata("submitprofilebutton", null, makeActionMetadataMap());
				updateProfile();
			}
		});
		
		// The ImageFetcher is also recreated on each call, so the receiver and initUI always use
		// the current instance.
		mUser = StateManager.getUser(this);
		mAppContext = getApplicationContext();
		mImageFetcher = new ImageFetcher(this, 110);
		
		// initUI runs only from this lookup's callback, so field visibility, hints and stored
		// values are applied once the accounts are reported.
		fetchAccounts();
		
		// For guests the names are not restored; initUI also skips the stored names for guests.
		if (firstName != null && !mGuestModeEnabled) {
			mFirstNameEditText.setText(firstName);
		}
		if (lastName != null && !mGuestModeEnabled) {
			mLastNameEditText.setText(lastName);
		}
		if (title != null) {
			mTitleEditText.setText(title);
		}
		if (company != null) {
			mCompanyEditText.setText(company);
		}
		if (email != null) {
			mEmailAddressText.setText(email);
		}
		// Sets the initial button state; after this the ProfileTextWatcher instances keep it in
		// sync.
		mContinueButton.setEnabled(areRequiredFieldsFilled());
		// Guests must also give an email, which areRequiredFieldsFilled then requires; company
		// gets a Next action so focus can move on to the email field.
		if (mGuestModeEnabled) {
			mEmailAddressText.setVisibility(View.VISIBLE);
			mGuestModeText.setVisibility(View.VISIBLE);
			if (isUsingUserName()) {
				mGuestModeText.setText(getString(R.string.you_re_currently_logged_in_as_a_guest_enter_your_username_to_continue_));
			}
			mCompanyEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}
		
	}

	/**
	 * Inits the UI.
	 */
	private void initUI() {

		// Builds the keyboard focus chain and gives the Done action to the last visible field. For
		// example, with title shown and company hidden, last name → title, and Done goes on title.
		if (isTitleFieldDisplayed()) {
			mLastNameEditText.setNextFocusDownId(R.id.profile_title_editText);
			if (isCompanyFieldDisplayed()) {
				mTitleEditText
						.setNextFocusDownId(R.id.profile_company_editText);
				setDoneAction(mCompanyEditText);
			} else {
				setDoneAction(mTitleEditText);
			}
		} else {
			if (isCompanyFieldDisplayed()) {
				mLastNameEditText
						.setNextFocusDownId(R.id.profile_company_editText);
				setDoneAction(mCompanyEditText);
			} else {
				setDoneAction(mLastNameEditText);
			}
		}

		// Hidden fields are set to GONE; a field that is displayed but not required gets the
		// "(optional)" string added to its hint.
		if (!isTitleFieldDisplayed()) {
			mTitleEditText.setVisibility(View.GONE);
		} else {
			String hintText = getString(R.string.title);
			if (!isTitleFieldRequired()) {
				hintText += " " + getString(R.string._optional_);
			}
			mTitleEditText.setHint(hintText);
		}
		if (!isCompanyFieldDisplayed()) {
			mCompanyEditText.setVisibility(View.GONE);
		} else {
			String hintText = getString(R.string.company);
			if (!isCompanyFieldRequired()) {
				hintText += " " + getString(R.string._optional_);
			}
			mCompanyEditText.setHint(hintText);
		}

		// Non-empty stored values overwrite any values the account callback set just before,
		// except guests' names.
		if (!StringUtils.isEmpty(mUser.getFirstName()) && !mGuestModeEnabled) {
			mFirstNameEditText.setText(mUser.getFirstName());
		}
		if (!StringUtils.isEmpty(mUser.getLastName()) && !mGuestModeEnabled) {
			mLastNameEditText.setText(mUser.getLastName());
		}
		if (!StringUtils.isEmpty(mUser.getTitle())) {
			mTitleEditText.setText(mUser.getTitle());
		}
		if (!StringUtils.isEmpty(mUser.getCompany())) {
			mCompanyEditText.setText(mUser.getCompany());
		}

		// Images whose URL contains "noface" in any case are not loaded; fetchAccounts uses the
		// same test to decide that the user has no photo.
		String imageUrl = mUser.getImageUrl();
		if (!StringUtils.isBlank(imageUrl)
				&& !imageUrl.toLowerCase(Locale.US).contains("noface")) {
			mImageFetcher.loadImage(imageUrl,
					this.mProfilePhotoImageView);
		}
		mContinueButton.setEnabled(areRequiredFieldsFilled());
	}

	/**
	 * The listener returns false, so the event is not consumed and the default editor handling
	 * still runs; it submits only when the required fields are filled.
	 */
	private void setDoneAction(EditText editText) {
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (areRequiredFieldsFilled() && actionId == EditorInfo.IME_ACTION_DONE)
				{
					updateProfile();
				}
				return false;
			}
		});		
	}

	private void fetchAccounts() {

		SigninAccountHelper.getUserAccounts(this, new SigninAccountsListListener() {

			@Override
			public void onAccountsRetrieved(List<SigninAccount> accounts) {
				// Only the first account is used. Each non-blank value is filled in and focus
				// moves to the next field, so the cursor lands after the last value filled. A null
				// or empty list goes straight to initUI.
				if (accounts != null && !accounts.isEmpty()) {
					SigninAccount firstAccount = accounts.get(0);
					String firstName = firstAccount.getFirstName();
					String lastName = firstAccount.getLastName();
					String title = firstAccount.getTitle();
					String company = firstAccount.getCompany();
					Uri imageUrl = firstAccount.getProfilePictureUri();

					if (!StringUtils.isBlank(firstName)) {
						mFirstNameEditText.setText(firstName);
						mLastNameEditText.requestFocus();
					}
					if (!StringUtils.isBlank(lastName)) {
						mLastNameEditText.setText(lastName);
						mTitleEditText.requestFocus();
					}
					if (!StringUtils.isBlank(title)) {
						mTitleEditText.setText(title);
						mCompanyEditText.requestFocus();
					}
					if (!StringUtils.isBlank(company)) {
						mCompanyEditText.setText(company);
					}
					// The account photo is uploaded only when the user has no image URL or has the
					// "noface" one, so an existing photo is not replaced.
					if (imageUrl != null && (StringUtils.isBlank(mUser.getImageUrl()) || mUser.getImageUrl().toLowerCase(Locale.US)
							.contains("noface"))) {
						ImageUploadService.uploadContactProfilePhoto(ProfileFillerActivity.this, mUser.getId()+ "", imageUrl);
					}
				}
				// Runs whatever the lookup returned, and after the account values are set, so
				// stored profile values take precedence.
				initUI();

			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new receiver is created on each resume. In every branch it reloads the image view, but
		// only a non-null Image in "photoUploadResult" updates mUser and saves it through
		// StateManager.updateUser with the current password token.
		mPhotoUploadedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.hasExtra("photoUploadResult")) {
					Image image = (Image) intent.getSerializableExtra("photoUploadResult");
					if (image != null) {
						mUser.setImageUrl(image.getUrl());
						StateManager.updateUser(mAppContext, mUser, StateManager.getPasswordToken(mAppContext));
						mImageFetcher.loadImage(mUser.getImageUrl(), mProfilePhotoImageView);
					} else {
						mImageFetcher.loadImage(mUser.getImageUrl(), mProfilePhotoImageView);
					}
				} else {
					mImageFetcher.loadImage(mUser.getImageUrl(), mProfilePhotoImageView);
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter("me.welretor.photo_uploaded");
		registerReceiver(mPhotoUploadedReceiver, intentFilter);
		DDTracker.getInstance().trackViewWithValue( "profilefiller");
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Pairs with the registration in onResume, so the receiver is active only while the
		// activity is resumed.
		if (mPhotoUploadedReceiver != null) {
			unregisterReceiver(mPhotoUploadedReceiver);
		}
		
	}
	
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// The Up button leaves without saving and reports RESULT_CANCELED.
		case android.R.id.home:
			setResult(RESULT_CANCELED);
			this.finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	/**
	 * First and last names are always required. Title and company are required only when the
	 * registration setting lists them, and email only for guests; trim makes whitespace count as
	 * empty. For example, with "title" required, title " " gives false.
	 */
	private boolean areRequiredFieldsFilled() {
		boolean result = mFirstNameEditText.getText().toString().trim()
				.length() > 0
				&& mLastNameEditText.getText().toString().trim().length() > 0
				&& ((isTitleFieldRequired() && mTitleEditText.getText()
						.toString().trim().length() > 0) || !isTitleFieldRequired())
				&& ((isCompanyFieldRequired() && mCompanyEditText.getText()
						.toString().trim().length() > 0) || !isCompanyFieldRequired())
				&& ((mGuestModeEnabled && mEmailAddressText.getText().toString()
						.trim().length() > 0) || !mGuestModeEnabled);
		return result;
	}

	/**
	 * Every activity result is forwarded to the PhotoPicker without calling super.
	 */
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		mPhotoPicker.handleOnActivityResult(reqCode, resultCode, data);
	}
	
	
	private void uploadImage(Uri imageUri)
	{		
		// A content URI is converted with Utils.getRealPathFromURI. A null result or null input
		// shows the error toast instead of uploading, and the upload outcome arrives later through
		// the broadcast.
		if(imageUri!=null && imageUri.getScheme()!=null && imageUri.getScheme().equalsIgnoreCase("content")) imageUri = Utils.getRealPathFromURI(this, imageUri);
		if(imageUri==null) Toast.makeText(ProfileFillerActivity.this, R.string.error_uploading_photo, Toast.LENGTH_SHORT).show();
		else ImageUploadService.uploadProfilePhotos(ProfileFillerActivity.this, mUser.getId()+ "", imageUri);
	}
	
	private void updateProfile() {
		// Captured as finals for ApiCaller's callbacks; email is null for non-guests, and
		// wasProfileAlreadySetup is read before the save so the analytics reflect the earlier
		// state.
		final String userId = StateManager.getUserId(ProfileFillerActivity.this);
		final String userName = StateManager.getUserName(ProfileFillerActivity.this);
		final String firstName = mFirstNameEditText.getText().toString().trim();
		final String lastName = mLastNameEditText.getText().toString().trim();
		final String title = mTitleEditText.getText().toString().trim();
		final String company = mCompanyEditText.getText().toString().trim();
		final String email = mGuestModeEnabled ? mEmailAddressText.getText().toString().trim() : null;
		final boolean wasProfileAlreadySetup = mUser.isProfileSetup();

		ApiCaller<User> apiCaller = new ApiCaller<User>(
				ProfileFillerActivity.this, getString(R.string.register),
				R.string.profile_updating) {

			// Builds a fresh User holding only these fields with messaging off; the User the
			// server returns is what onCallback stores.
			@Override
			protected User callApi(Object... params) throws ResponseException {
				User user = new User();
				user.setId(userId);
				user.setFirstName(firstName);
				user.setLastName(lastName);
				user.setUserName(userName);
				user.setTitle(title);
				user.setCompany(company);
				user.setEmailAddress(email);
				user.setAllowMessaging(false);

				user = ServerApi.updateUser(user);
				return user;
			}

			@Override
			protected void onCallback(User result, Object... params) {
				((WelreTorApplication)getApplication()).updateUser(result);
				// For guests the entered email is passed to keepUsername.
				if (mGuestModeEnabled) { StateManager.keepUsername(getApplicationContext(), email); }
				
				HashMap<String,String> metadaMap = new HashMap<String,String>();
				if(wasProfileAlreadySetup) metadaMap.put("newprofile", "false");
				else metadaMap.put("newprofile", "true");
				
				DDTracker.getInstance().trackCheckpoint("profilecomplete", metadaMap);
				
				new UserUpdateContentProviderTask(getApplicationContext()).execute(result);
				// RESULT_OK and finish happen only on this success path, after the base callback
				// has run.
				super.onCallback(result, params);
				setResult(RESULT_OK);
				finish();
			}

			@Override
			protected void onError(ResponseException responseException) {
				// Error code 316 shows a toast whose conflict message depends on whether the
				// username or the email is used as the login; all other errors go to the ApiCaller
				// default.
				if (responseException.getErrorCode() == 316) {
					Toast.makeText(ProfileFillerActivity.this, getErrorMessage(), Toast.LENGTH_SHORT).show();
				} else {
					super.onError(responseException);
				}
			}
		};
		apiCaller.doCall();
	}

	private String getErrorMessage() {
		return isUsingUserName() ? getString(R.string.this_username_is_registered_to_another_account)
				: getString(R.string.this_email_address_is_registered_to_another_account);
	}

	private boolean isUsingUserName() {
		return getResources().getBoolean(R.bool.use_username);
	}
	
	private boolean isTitleFieldRequired() {
		return isFieldRequired(TITLE_FIELD_SETTING);
	}

	private boolean isCompanyFieldRequired() {
		return isFieldRequired(COMPANY_FIELD_SETTING);
	}
	
	/**
	 * A field is shown if it is listed in the settings-fields list or is required, so required
	 * always implies displayed.
	 */
	private boolean isTitleFieldDisplayed() {
		return isFieldDisplayed(TITLE_FIELD_SETTING) || isFieldRequired(TITLE_FIELD_SETTING);
	}

	private boolean isCompanyFieldDisplayed() {
		return isFieldDisplayed(COMPANY_FIELD_SETTING) || isFieldRequired(COMPANY_FIELD_SETTING);
	}

	private boolean isFieldDisplayed(String field) {
		// toLowerCase is called directly on the result, so getSetting must return non-null here;
		// the match is a substring contains.
		String displayedFieldnames = CloudConfigFileManager.getSetting(this, CloudConfigSetting.REQUIRED_FIELDS_FOR_SETTINGS).toLowerCase(Locale.US);
		return displayedFieldnames.contains(field);
	}

	private boolean isFieldRequired(String field) {
		String requiredFieldnames = CloudConfigFileManager.getSetting(this,
				CloudConfigSetting.REQUIRED_FIELDS_FOR_REGISTRATION).toLowerCase(Locale.US);
		return requiredFieldnames.contains(field);
	}
	
	private HashMap<String,String >makeActionMetadataMap()
	{
		HashMap<String,String >metadaMap = new HashMap<String,String>();
		metadaMap.put("view","profilefiller");
		return metadaMap;
	}
	
	/**
	 * isTracked limits tracking to once per watcher, but setupUI creates new watchers on every
	 * re-inflation. Restoring text with setText also fires onTextChanged, so a restore can send
	 * the action too.
	 */
	private class ProfileTextWatcher implements TextWatcher
	{
		String action;
		boolean isTracked = false;
		public ProfileTextWatcher(String action)
		{
			this.action = action;
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(!isTracked && StringUtils.isNotBlank(action))
			{
				DDTracker.getInstance().trackActionWithMetadata(action, null, makeActionMetadataMap());
				isTracked = true;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The button is toggled only when its state differs from the fields' state, so
			// repeated edits don't reset it needlessly.
			if (areRequiredFieldsFilled() && !mContinueButton.isEnabled()) {
				mContinueButton.setEnabled(true);
			} else if (!areRequiredFieldsFilled() && mContinueButton.isEnabled()) {
				mContinueButton.setEnabled(false);
			}
		}
		
	}

}

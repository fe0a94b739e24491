/*
 * Runs the first sign-in step. The user types an email address, or a username when the base class
 * reports username mode. Continue or the keyboard Done action passes that text to authenticate
 * with no password. Continue stays disabled until the text is non-empty, matches the email pattern
 * when validation applies, and the privacy checkbox is ticked if a resource flag requires it.
 * setupUI builds the whole screen and runs again on configuration change, carrying over the typed
 * text and any shown alert. Error 1404 keeps the name for the next screen and finishes with
 * RESULT_OK, 1405 shows a no-access alert, and other codes show a generic alert.
 */
package me.welretor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import me.welretor.analytics.DDTracker;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.services.ResponseException;

/**
 * This class implements the behavior that when a user enters their email
 * address and taps on "next".
 */
public class SigninEnterEmailActivity extends SignInBaseActivity
{
	private EditText mEmailEditText;
	private TextView mEnterEmailTextView;
	private Button mContinue;
	private TextView mNoAccessAlertTextView;
	private TextView mEmailSupportTextView;
	private TextView mPrivacyPolicyTextView;
	private CheckBox mPrivacyPolicyCheckbox;
	private View mNoAccessContainer;
	private TransitionDrawable mAlertTransitionDrawable;
	/**
	 * Holds the activity so the anonymous listeners can build an Intent with it as context.
	 */
	private Context mContext;
	/**
	 * True while an alert is shown; setupUI reads it after inflating a fresh layout to show the
	 * alert again, and hideAlert clears it.
	 */
	private boolean mCurrentlyHasNoAccess = false;
	/**
	 * The message of the alert that is shown, re-shown after a rebuild.
	 */
	private int mAlertMessageResId;
	/**
	 * Makes the enteremailtextfield event fire once per activity instance, on the first text
	 * change, and not on every keystroke; as a field it survives setupUI reruns.
	 */
	private boolean misTextEnterActionTracked = false;

	@Override
	protected void onCreate( Bundle saved )
	{
		super.onCreate(saved);
		mContext = this;
		setupUI();
		getActionBar().hide();

	}



	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// The framework calls this only for changes the activity declares it handles; the rebuild
		// keeps the typed text and the alert state.
		super.onConfigurationChanged(newConfig);
		setupUI();
	}

	private void setupUI()
	{
		// Fetched again on every rebuild and set as the container background further down, before
		// showAlert runs startTransition on it.
		mAlertTransitionDrawable =  getAlertTransitionDrawable();

		// The old field must be read before setContentView replaces the views; on the first call
		// from onCreate it is still null, so nothing is restored.
		String emailText = null;
		if(mEmailEditText != null)
		{
			emailText = mEmailEditText.getText().toString();
		}

		setContentView(R.layout.signin_enter_email);
		mEmailEditText = (EditText)findViewById(R.id.signin_email);
		mContinue = (Button)findViewById(R.id.signin_continue);
		mEmailSupportTextView = (TextView)findViewById(R.id.signin_email_support);
		mNoAccessAlertTextView = (TextView)findViewById(R.id.signin_no_access_text);
		mNoAccessContainer = findViewById(R.id.signin_no_access_container);
		mPrivacyPolicyCheckbox = (CheckBox)findViewById(R.id.signin_privacy_policy_checkbox);
		mEnterEmailTextView = (TextView)findViewById(R.id.enter_emailTextView);
		// In username mode the prompt and hint change, and shouldValidateEmailAddress also skips
		// the email pattern check.
		if(isUsingUserName())
		{
			mEnterEmailTextView.setText(getResources().getString(R.string.enter_username));
			mEmailEditText.setHint(getResources().getString(R.string.username));
		}

		// Only one privacy-policy view becomes visible and is bound to mPrivacyPolicyTextView: the
		// checkbox label when the checkbox is required, otherwise the plain link. Both get the
		// same click handler below.
		if(privacyPolicyCheckboxEnabled())
		{
			findViewById(R.id.privacy_policy_checkbox_layout).setVisibility(View.VISIBLE);
			mPrivacyPolicyTextView = (TextView)findViewById(R.id.signin_privacy_policy_checkbox_text);
		}
		else
		{
			findViewById(R.id.signin_privacy_policy).setVisibility(View.VISIBLE);
			mPrivacyPolicyTextView = (TextView)findViewById(R.id.signin_privacy_policy);
		}

		// OR-ing the underline flag keeps the paint flags the layout already set.
		mEmailSupportTextView.setPaintFlags(mEmailSupportTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		mPrivacyPolicyTextView.setPaintFlags(mPrivacyPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		mContinue.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				//Tracker call for submitemailbutton
				{
					HashMap<String, String> metadaMap = new HashMap<>();
					metadaMap.put("view", "enteremail");
					metadaMap.put("buttontype", "default");
					DDTracker.getInstance().trackActionWithMetadata("submitemailbutton", null, metadaMap);
				}
				// Sends the raw field text; toggleContinueButton has already decided whether this
				// button can be clicked.
				String emailAddress = mEmailEditText.getText().toString();
				authenticate( emailAddress, null );
			}

		});

		mPrivacyPolicyTextView.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				//Tracker call for privacypolicy
				{
					HashMap<String, String> metadaMap = new HashMap<>();
					metadaMap.put("view", "enteremail");
					DDTracker.getInstance().trackActionWithMetadata("privacypolicy", null, metadaMap);
				}


				startActivity( new Intent(mContext,PrivacyPolicyActivity.class) );
			}

		});

		mEmailSupportTextView.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				//Tracker call for emailsupport
				{
					HashMap<String, String> metadaMap = new HashMap<>();
					metadaMap.put("view", "enteremail");
					DDTracker.getInstance().trackActionWithMetadata("emailsupport", null, metadaMap);
				}

				sendSupportEmail( mEmailEditText.getText().toString() );
			}

		});

		mEmailEditText.addTextChangedListener( new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{				
				// Runs on every edit, including the setText restore below, so the Continue state
				// is recomputed after a rebuild.
				toggleContinueButton();


				//Tracker call for enteremailtextfield
				{
					if(misTextEnterActionTracked == false)
					{
						HashMap<String, String> metadaMap = new HashMap<>();
						metadaMap.put("view", "enteremail");
						DDTracker.getInstance().trackActionWithMetadata("enteremailtextfield", null, metadaMap);


						misTextEnterActionTracked = true;
					}
				}

				// Typing any character hides a visible alert. Clearing the field to empty leaves
				// the alert in place.
				if( s.length() > 0 && mNoAccessAlertTextView.getVisibility() == View.VISIBLE)
				{
					hideAlert();
				}
			}	

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after)
			{}

			@Override
			public void afterTextChanged(Editable s)
			{}

		});

		mEmailEditText.setOnEditorActionListener( new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{

				if(actionId == EditorInfo.IME_ACTION_DONE)
				{
					// Submits only what Continue accepts (the address, and the checkbox when one is
					// required); otherwise the keyboard action does nothing.
					if(mContinue.isEnabled())
					{
						//Tracker call for submitemailbutton
						{
							HashMap<String, String> metadaMap = new HashMap<>();
							metadaMap.put("view", "enteremail");
							metadaMap.put("buttontype", "keyboard");
							DDTracker.getInstance().trackActionWithMetadata("submitemailbutton", null, metadaMap);
						}
						String emailAddress = mEmailEditText.getText().toString();
						authenticate( emailAddress, null );
					}
				}
				// Returning false leaves the action unconsumed, so the framework's default Done
				// handling still runs.
				return false;
			}
		});

		// Restoring the text fires onTextChanged, which recomputes Continue and may log the
		// first-entry event.
		if( emailText != null )
		{
			mEmailEditText.setText( emailText );
		}
		mEmailEditText.requestFocus();

		// restore the state of the activity
		mNoAccessContainer.setBackgroundDrawable( mAlertTransitionDrawable );
		// The container background is attached first so that the transition replays on the
		// drawable now shown; the saved message id chooses which alert is shown.
		if( mCurrentlyHasNoAccess )
		{
			showAlert( mAlertMessageResId );
		}

		// Ticking or unticking the box recomputes Continue, because the checkbox rule is part of
		// validity.
		mPrivacyPolicyCheckbox.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				toggleContinueButton();
			}
		});
	}

	@Override
	protected void onAuthenticationSuccess( GlobalUser globalUser )
	{
		// Saves the user, then returns RESULT_OK to the activity that started this screen.
		saveGlobalUser( globalUser );    	
		setResult( RESULT_OK );
		finish();
	}

	@Override
	protected void onAuthenticationError( String emailAddress, ResponseException responseException )
	{
		// 1404 keeps the entered name through StateManager and finishes with RESULT_OK, the same
		// result code that success returns.
		if( responseException.getErrorCode() == 1404 )
        {
			// save the email address and move onto the password screen
			StateManager.keepUsername( this, emailAddress );
			setResult( RESULT_OK );
			finish();
        }
		else if( responseException.getErrorCode() == 1405 )
		{
			// this user does not have access
			showNoAccessAlert();
		}
		else if( responseException.getErrorCode() == 1405 )
		{
			// this user does not have access
			showNoAccessAlert();
		}
		else
		{
			showGenericAlert();
		}
	}

	private void showGenericAlert()
	{
		showAlert( R.string.generic_error_message );
	}

	private void showNoAccessAlert()
	{
		// The wording follows the mode: the username message in username mode, the email message
		// otherwise.
		if( isUsingUserName() )
		{
			showAlert( R.string.username_does_not_have_access );
		}
		else
		{
			showAlert( R.string.email_does_not_have_access );
		}
	}

	/**
	 * Records that an alert is shown and its message, so setupUI can replay it, then fades the
	 * text in while the container background runs its transition for the configured duration.
	 */
	private void showAlert( int messageResId )
	{
		mCurrentlyHasNoAccess = true;
		mAlertMessageResId = messageResId;
		mNoAccessAlertTextView.startAnimation( AnimationUtils.loadAnimation( this, R.anim.fade_in ) );
		mAlertTransitionDrawable.startTransition( getResources().getInteger( R.integer.v3_animation_duration ) );
		mNoAccessAlertTextView.setText( messageResId );
		mNoAccessAlertTextView.setVisibility( View.VISIBLE );
	}

	private void hideAlert()
	{
		// The text becomes INVISIBLE rather than GONE, so it keeps its space in the layout;
		// reverseTransition plays the background back over the same duration.
		mCurrentlyHasNoAccess = false;
		mNoAccessAlertTextView.startAnimation( AnimationUtils.loadAnimation( this, R.anim.fade_out ) );
		mAlertTransitionDrawable.reverseTransition( getResources().getInteger( R.integer.v3_animation_duration ) );
		mNoAccessAlertTextView.setVisibility( View.INVISIBLE );
	}

	private boolean shouldValidateEmailAddress() {
		// True only when the resource flag is on and the field holds an email rather than a
		// username.
		return getResources().getBoolean(  R.bool.validate_email_addresses  ) && ! isUsingUserName();
	}

	private void toggleContinueButton()
	{
		String email = mEmailEditText.getText().toString();
		boolean valid = email.length() > 0;
		// Only validate the email address if the strings.xml setting is set to true
		if( valid )
        {
            if( Patterns.EMAIL_ADDRESS.matcher( email ).matches() || !shouldValidateEmailAddress() )
            {
                valid = true;
            }
            else
            {
                valid = false;
            }
        }

		boolean checkboxEnabled = privacyPolicyCheckboxEnabled();
		// With the checkbox flag off the box is ignored; with it on, the box must also be checked.
		valid = valid && (!checkboxEnabled || (checkboxEnabled && mPrivacyPolicyCheckbox.isChecked()));
		// The check guards the case where this runs before mContinue has been assigned.
		if(mContinue != null)
		{
			mContinue.setEnabled( valid );
		}
	}

	private boolean privacyPolicyCheckboxEnabled()
	{
		return getResources().getBoolean( R.bool.privacy_policy_checkbox_enabled );
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		//Tracker call for enteremail view
		{
			// Fires on every resume, including each return from the privacy policy screen.
			DDTracker.getInstance().trackViewWithValue( "enteremail");
		}
	}
	
}

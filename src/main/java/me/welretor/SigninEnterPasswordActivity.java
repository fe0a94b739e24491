/*
 * Runs the password step of sign-in for the name StateManager kept and passes that name with the
 * typed password to authenticate. Any non-empty text enables Continue. Forgot-password opens a web
 * view when an SSO reset URL resource is set, and otherwise shows a confirmation dialog that calls
 * resetPasswordV2 through ApiCaller. setupUI builds the screen and reruns on configuration change,
 * keeping the typed password, the username and the alert. Error 1401 hides the keyboard and shows
 * an incorrect-password alert, which also clears the field; other errors show a generic alert.
 */
package me.welretor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

import me.welretor.action.ApiCaller;
import me.welretor.analytics.DDTracker;
import me.welretor.api.ServerApi;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.services.ResponseException;
import me.welretor.ui.WebViewActivity;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang.StringUtils;

/**
 * This class implements the behavior that when a user enters their password and
 * taps on "continue".
 */
public class SigninEnterPasswordActivity extends SignInBaseActivity
{
	/**
	 * Loaded once from StateManager and kept across rebuilds. It is used for login, the reset
	 * label and dialog, the reset call and the support email.
	 */
	private String mUsername;
	private TextView mForgotPasswordTextView;
	private TextView mEmailSupportTextView;
	private TextView mIncorrectPasswordTextView;
	private EditText mPasswordEditText;
	private Button mContinue;
    private View mIncorrectPasswordContainer;
	private TransitionDrawable mAlertTransitionDrawable;
	/**
	 * True while an alert is shown; setupUI replays the alert from it and mAlertMessageResId, and
	 * hideAlert clears it.
	 */
	private boolean mCurrentlyIncorrectPassword;
	/**
	 * The message of the alert that is shown, re-shown after a rebuild.
	 */
	private int mAlertMessageResId;
	/**
	 * Limits the enterpasswordtextfield event to the first edit in this activity instance.
	 */
	private boolean misTextEnterActionTracked = false;

	@Override
	protected void onCreate( Bundle saved )
	{
		super.onCreate(saved);
		setupUI();
		getActionBar().hide();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		setupUI();
	}

	private void setupUI()
	{
		// Fetched on every rebuild and attached to the fresh container below, before any showAlert
		// replay starts its transition.
		mAlertTransitionDrawable =  getAlertTransitionDrawable();

		// Read before setContentView discards the old views; it is null only on the first call
		// from onCreate.
		String passwordText = null;
		if(mPasswordEditText != null)
		{
			passwordText = mPasswordEditText.getText().toString();
		}

		setContentView(R.layout.signin_enter_password);

		// Only the first setupUI reads StateManager; later rebuilds reuse the stored name.
		if( mUsername == null )
		{
			// load the username kept by the email screen
			mUsername = StateManager.getUsername(this);
		}

		mForgotPasswordTextView = (TextView)findViewById(R.id.signin_forgot_password);
		mEmailSupportTextView = (TextView)findViewById(R.id.signin_email_support);
		mIncorrectPasswordTextView = (TextView)findViewById(R.id.signin_incorrect_password);
		mPasswordEditText = (EditText)findViewById(R.id.signin_password);
		mContinue = (Button)findViewById(R.id.signin_continue);
        mIncorrectPasswordContainer = findViewById(R.id.signin_reset_password_container);

		// The label's format string is filled with the username using the default locale.
		mForgotPasswordTextView.setText(String.format(Locale.getDefault(), getString(R.string.reset_password_for_email), mUsername ));

        // restore the state of the activity
        mIncorrectPasswordContainer.setBackgroundDrawable( mAlertTransitionDrawable);
        // showAlert empties the field, and any typed character hides the alert, so an alert can be
        // shown only while the field is empty. Restoring that empty text below therefore keeps the
        // alert.
        if( mCurrentlyIncorrectPassword )
        {
            showAlert( mAlertMessageResId );
        }

		mForgotPasswordTextView.setPaintFlags(mForgotPasswordTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		mEmailSupportTextView.setPaintFlags(mEmailSupportTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		mContinue.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				//Tracker call for submitpasswordbutton

				trackContinueButton("default");

				String password = mPasswordEditText.getText().toString();

				// Sends the name kept from the first step with the typed password.
				authenticate(mUsername, password);
			}
		});

		mPasswordEditText.addTextChangedListener( new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				//Tracker call for enterpasswordtextfield

				if(misTextEnterActionTracked == false)
				{
					HashMap<String, String> metadaMap = makeActionMetadataMap();
					DDTracker.getInstance().trackActionWithMetadata("enterpasswordtextfield", null, metadaMap);
					misTextEnterActionTracked = true;
				}

				if(mContinue != null)
				{
					// Any non-empty password enables Continue; there is no format check.
					mContinue.setEnabled( s.length() > 0 );
				}
				// Typing after an alert hides it; the empty text set by showAlert does not,
				// because its length is zero.
				if( s.length() > 0 && mIncorrectPasswordTextView.getVisibility() ==
						View.VISIBLE)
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

		mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event)
			{

				if(actionId == EditorInfo.IME_ACTION_DONE)
				{
					trackContinueButton("keyboard");

					String password = mPasswordEditText.getText().toString();
					authenticate(mUsername, password);
				}
				// Returning false leaves the action unconsumed, so the framework's default Done
				// handling still runs.
				return false;
			}
		});

		mForgotPasswordTextView.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				HashMap<String, String> metaDataMap = makeActionMetadataMap();
				DDTracker.getInstance().trackActionWithMetadata("resetpasswordbutton", null, metaDataMap);

				// check to see if this customer using an SSO URL for password reset
				String ssoUrl = getString(R.string.sso_reset_password_url);
				// isNotBlank treats a null, empty or whitespace-only resource as unset, and then
				// the built-in dialog is used.
				if( StringUtils.isNotBlank(ssoUrl) )
				{
					// use the SSO URL
					Intent intent = WebViewActivity.createIntent(SigninEnterPasswordActivity.this, ssoUrl);
					startActivity(intent);
				}
				else
				{
					// use dd reset method
					showResetPasswordAlert();
				}
			}

		});

		mEmailSupportTextView.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Passes the stored username, not anything typed on this screen.
				sendSupportEmail(mUsername);
			}

		});

		if( passwordText != null )
		{
			// Restoring the text fires onTextChanged, which recomputes Continue for the restored
			// password.
			mPasswordEditText.setText( passwordText );
		}
		mPasswordEditText.requestFocus();
	}

    private void showResetPasswordAlert()
    {
        // The title reuses the reset label text. The positive button logs the event and then
        // resets; the negative button only logs, and the dialog closes on its own.
        AlertDialog.Builder forgotPasswordAlert = new AlertDialog.Builder(this)
                .setTitle(String.format(Locale.getDefault(), getString(R.string.reset_password_for_email), mUsername))
                .setMessage(R.string.a_new_password_will_be_sent_to_your_email_)
                .setPositiveButton(R.string.login_reset_password, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        //Tracker call for submitresetpasswordbutton
                        {
                            HashMap<String, String> metadataMap = makeActionMetadataMap();
                            DDTracker.getInstance().trackActionWithMetadata("submitresetpasswordbutton", null, metadataMap);
                        }

                        resetPassword();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        //Tracker call for cancelresetpasswordbutton
                        {
                            HashMap<String, String> metadataMap = makeActionMetadataMap();
                            DDTracker.getInstance().trackActionWithMetadata("cancelresetpasswordbutton", null, metadataMap);
                        }
                    }
                });
        forgotPasswordAlert.show();
    }

	private void resetPassword()
	{
		// ApiCaller receives a title and two message ids. callApi sends the reset request for
		// mUsername, and this onError override shows a toast for code 1106 only.
		ApiCaller<Boolean> caller = new ApiCaller<Boolean>(this,
				getString(R.string.reset_password),
				R.string.sending_reset_password_email_,
				R.string.password_reset_email_sent )
		{
			@Override
			protected Boolean callApi( Object... parameters ) throws ResponseException
			{
				return ServerApi.resetPasswordV2(mUsername);				
			}

			@Override
			protected void onError(ResponseException exception) {
				if(exception.getErrorCode()==1106) {
					Toast.makeText(SigninEnterPasswordActivity.this, getResetPasswordBadEmailAddressMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Starts the request that ApiCaller wraps; callApi above does the server work.
		caller.doCall();
	}

	private String getResetPasswordBadEmailAddressMessage() {
		// Example: in username mode with the name "jo", username_does_not_exist is formatted with
		// "jo"; otherwise the email form of the message is used.
		return isUsingUserName() ? getString(R.string.username_does_not_exist, mUsername) : getString(R.string.email_address_s_does_not_exist, mUsername);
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
		// 1401 hides the keyboard and shows the incorrect-password alert; every other code gets
		// the generic alert.
		if( responseException.getErrorCode() == 1401 )
		{
			UIUtils.hideKeyboard( this );
			showIncorrectPasswordAlert();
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

	private void showIncorrectPasswordAlert()
	{
		showAlert( R.string.incorrect_password );
	}

	private void showAlert( int messageResId )
	{
        mCurrentlyIncorrectPassword = true;
        mAlertMessageResId = messageResId;
		// Clearing the field fires onTextChanged with length 0. That disables Continue and leaves
		// the alert showing.
		mPasswordEditText.setText( "" );
        mIncorrectPasswordTextView.startAnimation( AnimationUtils.loadAnimation( this, R.anim.fade_in ) );
		mAlertTransitionDrawable.startTransition( getResources().getInteger( R.integer.v3_animation_duration ) );
		mIncorrectPasswordTextView.setText( messageResId );
		mIncorrectPasswordTextView.setVisibility( View.VISIBLE );
	}

	private void hideAlert()
	{
        // The message becomes INVISIBLE rather than GONE, so the layout keeps its space, and the
        // background transition is played back.
        mCurrentlyIncorrectPassword = false;
		mIncorrectPasswordTextView.startAnimation( AnimationUtils.loadAnimation( this, R.anim.fade_out ) );
		mAlertTransitionDrawable.reverseTransition( getResources().getInteger( R.integer.v3_animation_duration ) );
		mIncorrectPasswordTextView.setVisibility( View.INVISIBLE );
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		//Tracker call for enterpassword view
		{
			// Fires on every resume, including each return from the SSO reset web view.
			DDTracker.getInstance().trackViewWithValue( "enterpassword");
		}

	}

	/**
	 * The Continue button and the keyboard Done action share this method; buttonType, either
	 * "default" or "keyboard", tells them apart in the submitpasswordbutton event.
	 */
	private void trackContinueButton(String buttonType)
	{
		HashMap<String, String> metadaMap = makeActionMetadataMap();
		metadaMap.put("buttontype", buttonType);
		DDTracker.getInstance().trackActionWithMetadata("submitpasswordbutton", null, metadaMap);
	}
	/**
	 * Builds a new map on each call, so callers can add keys without affecting other events.
	 */
	private HashMap<String, String> makeActionMetadataMap()
	{
		HashMap<String, String> metadaMap = new HashMap<>();
		metadaMap.put("view", "enterpassword");
		return metadaMap;
	}

}

/*
 * Sign-in screen that hands the actual login to WebOAuthActivity and keeps what it returns.
 * Optional texts and links are shown only when their string resources are non-blank. The continue
 * button starts the web activity for a result. On RESULT_OK the returned email and user
 * credentials go into StateManager, and this activity finishes with RESULT_OK itself.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.Date;
import java.util.HashMap;

import me.welretor.PrivacyPolicyActivity;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WebOAuthActivity;
import me.welretor.analytics.DDTracker;
import me.welretor.api.model.GlobalUser;
import me.welretor.util.offline.CacheBoundService;
import me.welretor.views.ColoredButton;

import org.apache.commons.lang.StringUtils;

public class SSOLoginActivity extends FragmentActivity {
  /**
   * Request code that onActivityResult matches to recognise the web login's result.
   */
  private static final int SSO_ACTIVITY = 0;

  private Context mContext;

  @InjectView(R.id.signin_tv_privacy_policy)
  TextView mPrivacyPolicyTextView;
  @InjectView(R.id.sso_reset_password)
  TextView mResetPasswordLink;
  @InjectView(R.id.sso_button)
  ColoredButton mSSOButton;
  @InjectView(R.id.signin_tv_footer_bold)
  TextView mFooterBoldTextView;
  @InjectView(R.id.signin_tv_footer_normal)
  TextView mFooterNormalTextView;
  @InjectView(R.id.signin_tv_learn_more)
  TextView mLearnMoreTextView;
  @InjectView(R.id.signin_tv_sign_in_with)
  TextView mSignInWelcomeTextView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = this;
    setContentView(R.layout.sso_login);
    ButterKnife.inject(this);
    getActionBar().hide();
    
    SetupUI();
  }

  private void SetupUI() {


    showViewAndUpdateText(R.string.sso_signin_welcome, mSignInWelcomeTextView);

    final String ssoUrl = getString(R.string.sso_reset_password_url);
    // The reset link is made visible only for a non-blank URL resource, and a tap opens that URL
    // in WebViewActivity.
    if (StringUtils.isNotBlank(ssoUrl)) {
      mResetPasswordLink.setVisibility(View.VISIBLE);
      mResetPasswordLink.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = WebViewActivity.createIntent(SSOLoginActivity.this, ssoUrl);
          SSOLoginActivity.this.startActivity(intent);
        }
      });
    }

    mSSOButton.setData(getString(R.string.continue_text), getResources().getColor(R.color.grey_color), new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        launchSSOLoginActivity();
      }
    });

    mPrivacyPolicyTextView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        HashMap<String, String> metadaMap = new HashMap<String,String>();

        metadaMap.put("view", "accountpicker");
        // Tracks the tap with a null value and the view name as metadata before the privacy page
        // opens.
        DDTracker.getInstance().trackActionWithMetadata("privacypolicy", null, metadaMap);
        SSOLoginActivity.this.startActivity(new Intent(mContext, PrivacyPolicyActivity.class));

      }
    });

    showViewAndUpdateText(R.string.sso_signin_footer_bold, mFooterBoldTextView);
    showViewAndUpdateText(R.string.sso_signin_footer_normal, mFooterNormalTextView);

    final String ssoLearnMoreUri = getString(R.string.sso_signin_learn_more_uri);
    // Same non-blank rule as the reset link; this underlined link opens its URI in whichever app
    // handles ACTION_VIEW.
    if (StringUtils.isNotBlank(ssoLearnMoreUri)) {
      mLearnMoreTextView.setVisibility(View.VISIBLE);
      mLearnMoreTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
      mLearnMoreTextView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(ssoLearnMoreUri));
          startActivity(intent);
        }
      });
    }


  }

  /**
   * Blank or whitespace-only text leaves the view as inflated; only non-blank text makes it
   * visible.
   */
  private void showViewAndUpdateText(int textResourceId, TextView textView) {
    String text = getString(textResourceId);
    if (StringUtils.isNotBlank(text)) {
      textView.setVisibility(View.VISIBLE);
      textView.setText(text);
    }
  }

  private void launchSSOLoginActivity() {
    Intent intent = new Intent(this, WebOAuthActivity.class);
    // Asks WebOAuthActivity for mode 4; its answer comes back to onActivityResult under
    // SSO_ACTIVITY.
    intent.putExtra("MODE", 4);
    startActivityForResult(intent, SSO_ACTIVITY);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Other request codes and non-OK results only reach super, so this screen stays open for
    // another attempt.
    if (requestCode == SSO_ACTIVITY) {
      if (resultCode == RESULT_OK) {
        // The email is stored first, then the user record, and only then is RESULT_OK passed back
        // to the caller.
        storeEmail(data);
        storeGlobalUser(data);
        setResult(RESULT_OK);
        finish();
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  private void storeEmail(Intent data) {
    String email = data.getStringExtra("USER_EMAIL");
    // isEmpty covers both a missing extra, which reads as null, and an empty string; in either
    // case no username is stored.
    if (!StringUtils.isEmpty(email)) {
      keepUserEmail(email);
    }
  }

  private GlobalUser storeGlobalUser(Intent data) {
    // Fields come from the GLOBAL_USER_ID, USER_EMAIL and TOKEN extras, so a missing extra leaves
    // its field null, and the update time is set to now.
    GlobalUser globalUser = new GlobalUser();
    globalUser.setId(data.getStringExtra("GLOBAL_USER_ID"));
    globalUser.setEmailAddress(data.getStringExtra("USER_EMAIL"));
    globalUser.setPasswordToken(data.getStringExtra("TOKEN"));
    globalUser.setUpdated(new Date());

    StateManager.setGlobalUser(this, globalUser);
    return globalUser;
  }

  private void syncLeads() {
    // Starts CacheBoundService only when StateManager reports the current user as an exhibitor.
    if (StateManager.isCurrentUserAnExhibitor(this)) {
      Intent intent = new Intent(this, CacheBoundService.class);
      startService(intent);
    }
  }

  protected void keepUserEmail(String email) {
    // The email is what StateManager keeps as the username.
    StateManager.keepUsername(this, email);
  }

}

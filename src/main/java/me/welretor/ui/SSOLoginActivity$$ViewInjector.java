/*
 * When ButterKnife.inject runs, inject finds each view in the source by resource id and casts it
 * to its field's type. The string passed with each lookup names the field, for use in the error
 * reported when the view is missing.
 */
package me.welretor.ui;

import android.widget.TextView;

import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.views.ColoredButton;

/**
 * Binds SSOLoginActivity's annotated fields to views by id when ButterKnife.inject runs.
 */
public class SSOLoginActivity$$ViewInjector {
	/**
	 * All seven lookups are required. A layout without one of these ids makes inject fail, naming
	 * that field, and a view of another class fails the cast.
	 */
	public static void inject(ButterKnife.Finder finder, final me.welretor.ui.SSOLoginActivity target, Object source) {
		target.mPrivacyPolicyTextView = (TextView) finder.findRequiredView(source, R.id.signin_tv_privacy_policy, "field 'mPrivacyPolicyTextView'");
		target.mResetPasswordLink = (TextView) finder.findRequiredView(source, R.id.sso_reset_password, "field 'mResetPasswordLink'");
		target.mSSOButton = (ColoredButton) finder.findRequiredView(source, R.id.sso_button, "field 'mSSOButton'");
		target.mFooterBoldTextView = (TextView) finder.findRequiredView(source, R.id.signin_tv_footer_bold, "field 'mFooterBoldTextView'");
		target.mFooterNormalTextView = (TextView) finder.findRequiredView(source, R.id.signin_tv_footer_normal, "field 'mFooterNormalTextView'");
		target.mLearnMoreTextView = (TextView) finder.findRequiredView(source, R.id.signin_tv_learn_more, "field 'mLearnMoreTextView'");
		target.mSignInWelcomeTextView = (TextView) finder.findRequiredView(source, R.id.signin_tv_sign_in_with, "field 'mSignInWelcomeTextView'");
	}
}

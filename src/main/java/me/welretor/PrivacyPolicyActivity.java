/*
 * Opens the privacy policy in the shared web view screen, under the privacy_policy title.
 */
package me.welretor;

import android.os.Bundle;

import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.ui.WebViewActivity;
import me.welretor.util.CloudConfigFileManager;

/**
 * The privacy policy: the event's own page when its configuration names one, else the app's.
 */
public class PrivacyPolicyActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.privacy_policy);
	}

	@Override
	protected String getUrl() {
		// The bundled privacy_policy_url string is the value used when the cloud configuration has
		// no PRIVACY_POLICY_URL setting.
		return CloudConfigFileManager.getSetting(this, CloudConfigSetting.PRIVACY_POLICY_URL, getString(R.string.privacy_policy_url));
	}
}

/*
 * Provides the shared sign-in plumbing for activities. onCreate loads or creates a per-install
 * identifier kept through StateManager. The two authenticate methods send that identifier to
 * ServerApi inside an ApiCaller, store the first returned GlobalUser and report to the abstract
 * success or error hooks that subclasses implement. It also builds the fading alert background and
 * opens an email app with a support message carrying device and app version details. onCreate must
 * set mInstallId before any authentication runs, since both callers read it.
 */
package me.welretor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.services.ResponseException;

import org.apache.commons.lang.StringUtils;

public abstract class SignInBaseActivity extends FragmentActivity {
	/**
	 * Random UUID string for this installation, created once and then reused from StateManager on
	 * every later launch.
	 */
	private String mInstallId;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An empty or missing stored id triggers a fresh UUID, which is saved at once so later
		// launches send the same id to the server.
		if (StringUtils.isEmpty(StateManager.getInstallId(this))) {
			mInstallId = UUID.randomUUID().toString();
			StateManager.keepInstallId(this, mInstallId);
		} else {
			mInstallId = StateManager.getInstallId(this);
		}
	}
	

	protected void authenticateGuest() {
		// Logs in with only the install id; ApiCaller runs callApi, then onCallback with its
		// result, or onError when a ResponseException is thrown.
		ApiCaller<List<GlobalUser>> caller = new ApiCaller<List<GlobalUser>>(this, getString(R.string.login), R.string.login_logging_in, R.string.login_successful) {
			@Override
			protected List<GlobalUser> callApi(Object... args) throws ResponseException {
				return ServerApi.authenticateGuest(mInstallId);
			}

			@Override
			protected void onCallback(List<GlobalUser> result, Object... args) {
				// A null result fires neither hook, so the subclass hears nothing.
				if (result != null) {
					GlobalUser user = result.get(0);
					StateManager.setGlobalUser(SignInBaseActivity.this, user);
					onAuthenticationSuccess(user);
				}
			}

			@Override
			protected void onError(ResponseException exception) {
				// guest mode doesn't care about these. Just pass null
				onAuthenticationError(null, exception);
			}
		};
		caller.doCall();
	}

	protected void authenticate(final String emailAddress, final String password) {
		ApiCaller<List<GlobalUser>> caller = new ApiCaller<List<GlobalUser>>(this, getString(R.string.login), R.string.login_logging_in, R.string.login_successful) {
			@Override
			protected List<GlobalUser> callApi(Object... args) throws ResponseException {
				GlobalUser globalUser = StateManager.getGlobalUser(SignInBaseActivity.this);
				List<GlobalUser> globalUserList;
				// When the requested address equals the stored user's name, the stored user is
				// returned and no server request is made, so the password is not used on this path
				// and callers may pass null.
				if (globalUser != null && emailAddress.equals(globalUser.getUserName())) {
					globalUserList = new ArrayList<GlobalUser>();
					globalUserList.add(globalUser);
				} else {
					// A different account than the stored one: clear the stored session before authenticating
					StateManager.clearSharedPref(SignInBaseActivity.this, false);
					StateManager.clearGlobalUser(SignInBaseActivity.this);
					globalUserList = ServerApi.authenticateV2(emailAddress, password, mInstallId);
				}
				return globalUserList;
			}

			@Override
			protected void onCallback(List<GlobalUser> result, Object... args) {
				if (result != null) {
					GlobalUser user = result.get(0);
					StateManager.setGlobalUser(SignInBaseActivity.this, user);
					onAuthenticationSuccess(user);
				}
			}

			@Override
			protected void onError(ResponseException exception) {
				onAuthenticationError(emailAddress, exception);
			}
		};
		caller.doCall();
	}

	/**
	 * Success is called only after the user has been stored with StateManager.
	 */
	protected abstract void onAuthenticationSuccess(GlobalUser globalUser);
	protected abstract void onAuthenticationError(String emailAddress, ResponseException exception);

	
	/**
	 * Two-layer drawable going from transparent to the alert colour; calling startTransition on it
	 * fades the colour in.
	 */
	protected TransitionDrawable getAlertTransitionDrawable(){
		final ColorDrawable startColor = new ColorDrawable(getResources().getColor(android.R.color.transparent));
		final ColorDrawable endColor = new ColorDrawable(getResources().getColor(R.color.v3_alert_background_color));

		final ColorDrawable[] color = { startColor, endColor };
		final TransitionDrawable trans = new TransitionDrawable(color);
		return trans;
	}
	
	/**
	 * Template without a user address, filled with the app name, device info and version name in
	 * that order.
	 */
	protected void sendSupportEmail() {
		final Resources res = getResources();
		final String body = res.getString(R.string.unable_to_login_template, res.getString(R.string.app_name), getDeviceInfo(), getVersionName());
		
		sendSupportEmailFromTemplate(body);
	}

	protected void sendSupportEmail(final String fromEmailAddress) {
		final Resources res = getResources();
		final String body = res.getString(R.string.unable_to_login_email_template, res.getString(R.string.app_name), fromEmailAddress, getDeviceInfo(),
		        getVersionName());
		
		sendSupportEmailFromTemplate(body);
	}
	
	private void sendSupportEmailFromTemplate(String bodyTemplate){
		final Resources res = getResources();
		final Intent i = new Intent(Intent.ACTION_SEND);
		// Asks only for apps that accept the message/rfc822 MIME type, which email clients
		// declare.
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { res.getString(R.string.support_email_address) });
		i.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.app_name) + ": " + res.getString(R.string.unable_to_login));
		i.putExtra(Intent.EXTRA_TEXT, bodyTemplate);

		try {
			startActivity(i);
		} catch (final ActivityNotFoundException ex) {
			Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
		
	}

	private String getDeviceInfo() {
		// Produces text of the form MODEL (PRODUCT), Android RELEASE from the Build constants.
		return Build.MODEL + " (" + Build.PRODUCT + "), Android " + Build.VERSION.RELEASE;
	}

	private String getVersionName() {
		// The error string is the fallback if the package lookup fails, so the email body always
		// has some version text.
		String versionName = getResources().getString(R.string.error);
		try {
			final PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			// Silently fail
		}

		return versionName;
	}

	/**
	 * Keeps the user name on its own as well as the full user object.
	 */
	protected void saveGlobalUser(GlobalUser globalUser) {
		final String username = globalUser.getUserName();
		StateManager.keepUsername(this, username);
		StateManager.setGlobalUser(this, globalUser);
	}
	
	protected boolean isUsingUserName(){
		// Read from a boolean resource, so the answer depends on resource configuration rather
		// than on any user state.
		return getResources().getBoolean(R.bool.use_username);
	}



}

/*
 * Mutable state shared by one ServiceProvider's services. The base url and app key are fixed,
 * while the user and bundle credentials and the sign-with-bundle flag change through the setters
 * and are read by RequestExecutor.sign on every request.
 */
package me.welretor.api.impl.base;

import me.welretor.api.RequestExecutor;

/**
 * Where the services send their requests (base url, app key) and the credentials that sign them.
 */
public class ServiceInfo {

	private final String mBaseUrl;
	private final String mAppKey;
	private String mUserId;
	private String mPasswordToken;
	private String mBundleId;
	private String mBundleKey;
	private boolean mSignWithBundle;

	public ServiceInfo(String baseUrl, String appKey) {
		mBaseUrl = baseUrl;
		mAppKey = appKey;
	}

	/**
	 * The v2 url of a path: it already has a query, so parameters follow with '&'.
	 */
	public String createV2Url(String path) {
		return mBaseUrl + "v2/" + path + "?appkey=" + RequestExecutor.encode(mAppKey != null ? mAppKey : "");
	}

	public String getAppKey() {
		return mAppKey;
	}

	public String getUserId() {
		return mUserId;
	}

	public String getPasswordToken() {
		return mPasswordToken;
	}

	public String getBundleId() {
		return mBundleId;
	}

	public String getBundleKey() {
		return mBundleKey;
	}

	public boolean isSignWithBundle() {
		return mSignWithBundle;
	}

	public void setCredentials(String userId, String passwordToken) {
		mUserId = userId;
		mPasswordToken = passwordToken;
	}

	public void setBundleCredentials(String bundleId, String bundleKey) {
		mBundleId = bundleId;
		mBundleKey = bundleKey;
	}

	public void setSignWithBundle(boolean signWithBundle) {
		mSignWithBundle = signWithBundle;
	}

	/**
	 * Copies every credential and the flag but keeps this instance's own base url and app key.
	 */
	public void copyCredentials(ServiceInfo other) {
		setCredentials(other.mUserId, other.mPasswordToken);
		setBundleCredentials(other.mBundleId, other.mBundleKey);
		mSignWithBundle = other.mSignWithBundle;
	}
}

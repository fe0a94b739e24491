/*
 * Turns a service request into an HTTP exchange. sign appends oauth query parameters with an
 * HMAC-SHA1 signature keyed by user, bundle or app credentials. execute sends the signed url,
 * streams any body, records the server's do-not-call time and hands the reply stream to the
 * parser. BaseService calls sign and then execute for every request; the only state kept between
 * calls is the random source for nonces.
 */
package me.welretor.api;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.impl.base.Response;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.services.IResponseParser;
import me.welretor.api.services.ResponseException;
import me.welretor.http.UploadProgressListener;
import me.welretor.util.LogUtils;

/**
 * Signs requests and runs them over HttpURLConnection.
 */
public class RequestExecutor {

	private static final String TAG = LogUtils.getTag(RequestExecutor.class);
	/**
	 * Code given to ResponseException when the exchange fails with an IOException, so callers can
	 * tell a network failure from a server error.
	 */
	public static final int ERROR_NO_CONNECTION = 1000;
	private static final int TIMEOUT = 30000;
	private static final int CHUNK_SIZE = 4096;
	private static final String DO_NOT_CALL_HEADER = "X-Do-Not-Call-Ms";

	private final SecureRandom mRandom = new SecureRandom();

	/**
	 * Appends the oauth parameters: the signature covers the method and the url from its path on.
	 */
	public String sign(String method, String url, ServiceInfo info, SigningMethod signingMethod) {
		String userId = null;
		String token = null;
		// Signing with the bundle skips user credentials entirely, leaving token null so the
		// bundle key or consumer key signs.
		if (!info.isSignWithBundle()) {
			if (signingMethod == SigningMethod.GLOBAL_USER_PASSWORD_TOKEN) {
				GlobalUser globalUser = StateManager.getGlobalUser(WelreTorApplication.getInstance());
				if (globalUser != null) {
					userId = globalUser.getId();
					token = globalUser.getPasswordToken();
				}
			} else {
				userId = info.getUserId();
				token = info.getPasswordToken();
			}
		}
		// A token without its user id cannot be sent as oauth_token, so the pair is dropped and
		// signing falls back to the bundle or app key.
		if (userId == null || token == null) {
			token = null;
		}
		// The consumer key prefers the bundle id, then the app key, then an empty string; the
		// signing key prefers the user token, then the bundle key, then the consumer key.
		String consumerKey = info.getBundleId() != null ? info.getBundleId() : (info.getAppKey() != null ? info.getAppKey() : "");
		String key = token != null ? token : (info.getBundleKey() != null ? info.getBundleKey() : consumerKey);

		StringBuilder signed = new StringBuilder(url);
		if (url.indexOf('?') < 0) {
			signed.append('?');
		}
		int schemeEnd = url.indexOf("://");
		String base = method + "&" + signed.substring(signed.indexOf("/", schemeEnd < 0 ? 0 : schemeEnd + 3));
		if (signed.charAt(signed.length() - 1) != '?') {
			signed.append('&');
		}
		signed.append("oauth_consumer_key=").append(encode(consumerKey));
		if (token != null) {
			signed.append("&oauth_token=").append(encode(userId));
		}
		signed.append("&oauth_timestamp=").append(System.currentTimeMillis() / 1000);
		signed.append("&oauth_nonce=").append(String.format(Locale.US, "%016x", mRandom.nextLong()));
		signed.append("&oauth_signature_method=HMAC-SHA1");
		// The HMAC key is the chosen key followed by '&'; the Base64 signature is URL-encoded
		// because it can contain '+', '/' and '='.
		signed.append("&oauth_signature=").append(encode(hmacSha1(key + "&", base)));
		return signed.toString();
	}

	/**
	 * Sends the request and parses the reply. A byte[] body reports its upload in increments; an
	 * I/O failure becomes ResponseException code 1000. The do-not-call time the server sends is kept
	 * under doNotCallKey when one is given.
	 */
	public Response execute(String method, String url, byte[] body, String contentType, UploadProgressListener listener,
			IResponseParser parser, String doNotCallKey) throws ResponseException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestProperty("Accept", "application/json");
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				// Writes in chunks so the listener sees progress; e.g. a 10000-byte body reports
				// 4096, 4096 and 1808.
				for (int offset = 0; offset < body.length; offset += CHUNK_SIZE) {
					int count = Math.min(CHUNK_SIZE, body.length - offset);
					out.write(body, offset, count);
					if (listener != null) {
						listener.onUploadTransferUpdate(count);
					}
				}
				out.close();
			}
			int status = connection.getResponseCode();
			// Statuses of 400 and above are read from the error stream, so the server's error
			// envelope is still parsed; a missing stream fails with the status.
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in == null) {
				throw new ResponseException("HTTP " + status);
			}
			String doNotCall = connection.getHeaderField(DO_NOT_CALL_HEADER);
			// The header is used only when the caller passed a key; a non-numeric value throws
			// NumberFormatException, which the RuntimeException branch below turns into a
			// ResponseException.
			if (doNotCallKey != null && doNotCall != null) {
				WelreTorApplication.getInstance().getApiDoNotCallManager().setDoNotCallTime(doNotCallKey, Long.parseLong(doNotCall.trim()));
			}
			Response response = parser.parse(in);
			if (response == null) {
				throw new ResponseException("Empty reply");
			}
			return response;
		} catch (IOException e) {
			Log.w(TAG, method + " " + url + " failed", e);
			throw new ResponseException(e.getMessage(), ERROR_NO_CONNECTION);
		} catch (RuntimeException e) {
			Log.w(TAG, method + " " + url + " unreadable", e);
			throw new ResponseException(e.getMessage());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * URL-encodes as UTF-8; Java always supports UTF-8, so the checked exception is rethrown
	 * unchecked.
	 */
	public static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hmacSha1(String key, String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

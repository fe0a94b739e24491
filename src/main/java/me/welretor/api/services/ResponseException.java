/*
 * Checked exception that carries an int code next to the message. The code is fixed at
 * construction and read through getErrorCode.
 */
package me.welretor.api.services;

/**
 * A failed server call. The error code is the envelope's ErrorCode, 1000 when no request could be
 * made, and 0 when the reply could not be read.
 */
public class ResponseException extends Exception {

	private final int mErrorCode;

	/**
	 * The message-only form sets code 0, the code the class comment gives to unreadable replies.
	 */
	public ResponseException(String message) {
		this(message, 0);
	}

	public ResponseException(String message, int errorCode) {
		super(message);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}

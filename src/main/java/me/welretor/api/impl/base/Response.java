/*
 * Holds a decoded reply. BaseService checks isSuccess and raises errorCode and message as a
 * ResponseException; otherwise callers take getValue. The setters let parsers fill in or build an
 * envelope.
 */
package me.welretor.api.impl.base;

import me.welretor.api.model.Confirmation;

/**
 * The envelope of every server reply: {"IsSuccess","ErrorCode","Message","Confirmation","Value"}.
 */
public class Response<T> {

	private boolean isSuccess;
	private int errorCode;
	private String message;
	private Confirmation confirmation;
	private T value;
	/**
	 * Transient, so Gson neither reads nor writes it; only setStubbed sets it.
	 */
	private transient boolean stubbed;

	/**
	 * The no-argument constructor lets Gson create instances directly.
	 */
	public Response() {
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean success) {
		isSuccess = success;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Confirmation getConfirmation() {
		return confirmation;
	}

	public void setConfirmation(Confirmation confirmation) {
		this.confirmation = confirmation;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

	/**
	 * Marks a reply whose value was consumed while parsing and is not kept.
	 */
	public void setStubbed(boolean stubbed) {
		this.stubbed = stubbed;
	}
}

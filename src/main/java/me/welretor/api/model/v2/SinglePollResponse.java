/*
 * Adds no fields or methods to BaseModel; only a serialVersionUID.
 */
package me.welretor.api.model.v2;

public class SinglePollResponse extends BaseModel {
	private static final long serialVersionUID = 1L;
}

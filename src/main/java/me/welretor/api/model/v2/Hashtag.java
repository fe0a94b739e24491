/*
 * Pairs a text value with an int count on top of BaseModel; both are only read.
 */
package me.welretor.api.model.v2;

public class Hashtag extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String value;
	private int count;

	public String getValue() {
		return value;
	}

	public int getCount() {
		return count;
	}
}

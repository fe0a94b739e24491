/*
 * Holds one URL string over the BaseModel fields, read through getUrl.
 */
package me.welretor.api.model.v2;

public class Image extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String url;

	public String getUrl() {
		return url;
	}
}

/*
 * Named group of filters, holding only a name besides the BaseModel fields.
 */
package me.welretor.api.model.v2;

public class FilterGroup extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}
}

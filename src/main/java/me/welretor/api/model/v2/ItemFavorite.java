/*
 * Carries one Item on top of the BaseModel fields, read through getItem.
 */
package me.welretor.api.model.v2;

public class ItemFavorite extends BaseModel {
	private static final long serialVersionUID = 1L;

	private Item item;

	public Item getItem() {
		return item;
	}
}

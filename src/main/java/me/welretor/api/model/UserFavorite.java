/*
 * Server object with only the id, updated time and disabled flag it inherits.
 */
package me.welretor.api.model;

import me.welretor.api.model.v2.BaseModel;

/**
 * A favourite of the user as some replies list it; only its kind is looked at.
 */
public class UserFavorite extends BaseModel {
	private static final long serialVersionUID = 1L;
}

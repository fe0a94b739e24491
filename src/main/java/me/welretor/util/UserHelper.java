/*
 * Static shortcut to the user's full-name string; user must be non-null.
 */
package me.welretor.util;

import me.welretor.api.model.v2.User;

public class UserHelper {

	public static String createUserFullName(User user) {
		return user.createFullUserNameString();
	}
}

package me.welretor.util;

import me.welretor.api.model.v2.User;

import org.apache.commons.lang.StringUtils;

public class UserHelper {

	public static String createUserFullName(User user) {
		return (StringUtils.defaultString(user.getFirstName()) + " " + StringUtils.defaultString(user.getLastName())).trim();
	}
}

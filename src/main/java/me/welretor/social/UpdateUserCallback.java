/*
 * Receives the user the server returned after a social account was disconnected.
 */
package me.welretor.social;

import me.welretor.api.model.v2.User;

/**
 * Told the signed-in user's new state after a change to one of their social accounts.
 */
public interface UpdateUserCallback {

	void userUpdated(User user);
}

/*
 * Starts the getUsersInApplication sync with no arguments and no callback, so nothing is reported
 * back.
 */
package me.welretor.api.model.v2.services;

import java.util.ArrayList;

/**
 * Syncs the event's attendee list in the background.
 */
public class UsersInAppFetcher {

	public static void fetchDump() {
		DataDumpFetcher.startSync("getUsersInApplication", new ArrayList<Object>(), null);
	}
}

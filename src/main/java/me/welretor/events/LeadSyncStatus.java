/*
 * The three states that the lead sync overview can show.
 */
package me.welretor.events;

/**
 * State of the offline lead sync as shown on the leads screen.
 */
public enum LeadSyncStatus {
	NO_NETWORK, NOTHING_TO_SYNC, SYNCING
}

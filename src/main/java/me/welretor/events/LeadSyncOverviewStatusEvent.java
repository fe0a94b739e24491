/*
 * An event object that wraps the current lead sync state.
 */
package me.welretor.events;

/**
 * Posted by CacheBoundService as the lead sync moves on; NO_NETWORK is posted sticky.
 */
public class LeadSyncOverviewStatusEvent {
	public final LeadSyncStatus leadSyncStatus;

	public LeadSyncOverviewStatusEvent(LeadSyncStatus leadSyncStatus) {
		this.leadSyncStatus = leadSyncStatus;
	}
}

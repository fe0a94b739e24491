/*
 * Makes one synchronous createLead call and sends its outcome to TaskCallback, so it must not run
 * on the main thread.
 */
package me.welretor.util.offline;

import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.Lead;

/**
 * Sends one queued lead to the server on the calling thread and reports to the callback before
 * execute returns: the response is the server's list of leads, the task the queued lead.
 */
public class LeadTask {

	private final Lead mLead;

	public LeadTask(Lead lead) {
		mLead = lead;
	}

	public void execute(TaskCallback callback) {
		try {
			callback.onSuccess(ServerApi.createLead(mLead), mLead);
		} catch (Exception e) {
			callback.onTaskFailed(e, mLead);
		}
	}
}

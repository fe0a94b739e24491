/*
 * Both arguments are untyped, so implementers must cast them; LeadTask passes its Lead as the
 * task.
 */
package me.welretor.util.offline;

/**
 * Outcome of an offline task: the server's response, or the failure, with the task's subject.
 */
public interface TaskCallback {

	void onSuccess(Object response, Object task);

	void onTaskFailed(Exception e, Object task);
}

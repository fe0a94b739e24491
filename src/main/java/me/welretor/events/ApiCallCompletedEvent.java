/*
 * An event object that carries the name of an API action and whether its call has finished.
 */
package me.welretor.events;

/**
 * Posted sticky by ApiCaller: completed is false when a call starts and true when it ends.
 */
public class ApiCallCompletedEvent {
	public final boolean completed;
	public final String actionName;

	public ApiCallCompletedEvent(boolean completed, String actionName) {
		this.completed = completed;
		this.actionName = actionName;
	}
}

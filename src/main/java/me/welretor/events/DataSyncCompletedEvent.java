/*
 * An event object that carries the name of the sync method whose call ended.
 */
package me.welretor.events;

/**
 * Posted on the EventBus by DDService when a sync call has ended, successfully or not.
 */
public class DataSyncCompletedEvent {

	public final String methodName;

	public DataSyncCompletedEvent(String methodName) {
		this.methodName = methodName;
	}
}

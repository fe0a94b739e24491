/*
 * Lists the reply formats ServiceFactory.create accepts; only JSON exists.
 */
package me.welretor.api;

/**
 * Formats a ServiceProvider can talk to the server in.
 */
public enum ServiceFormat {
	JSON
}

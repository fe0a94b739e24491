/*
 * RequestExecutor.sign reads the global user's credentials for GLOBAL_USER_PASSWORD_TOKEN and the
 * ServiceInfo's credentials for the others.
 */
package me.welretor.api;

/**
 * Whose credentials sign a request. DEFAULT uses the event user unless signing with the bundle is on.
 */
public enum SigningMethod {
	DEFAULT, USER_PASSWORD_TOKEN, GLOBAL_USER_PASSWORD_TOKEN
}

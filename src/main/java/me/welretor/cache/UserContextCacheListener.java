/*
 * The call carries no data, so listeners query the cache themselves.
 */
package me.welretor.cache;

/**
 * Told when the user context cache has been reloaded.
 */
public interface UserContextCacheListener {

	void userContextCacheUpdated();
}

/*
 * Lets ServiceProvider bind any service to its shared executor and ServiceInfo after construction.
 */
package me.welretor.api.impl.base;

import me.welretor.api.RequestExecutor;

/**
 * A service that sends its requests through the given executor to the server the info describes.
 */
public interface IBaseService {
	void init(RequestExecutor requestExecutor, ServiceInfo serviceInfo);
}

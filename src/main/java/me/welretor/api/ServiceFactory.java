/*
 * Builds JSON service providers aimed at the configured base url and app key. Each new provider's
 * ServiceInfo is seeded with the credentials the current ServerApi provider holds, so a rebuilt
 * provider keeps the same sign-in.
 */
package me.welretor.api;

import java.util.Properties;

import me.welretor.api.impl.ServiceProvider;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.impl.json.JsonServiceProvider;

/**
 * Makes ServiceProviders for the server named by the Properties key "baseUrl". A new provider
 * takes over the credentials of the provider ServerApi holds at that moment.
 */
public class ServiceFactory {

	private static final String BASE_URL = "baseUrl";

	private final String mBaseUrl;
	private String mAppKey;

	public ServiceFactory(Properties properties, String appKey, boolean isSSO) {
		String baseUrl = properties.getProperty(BASE_URL, "");
		mBaseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
		mAppKey = appKey;
	}

	public ServiceProvider create() {
		return create(ServiceFormat.JSON);
	}

	public ServiceProvider create(String appKey) {
		// The key is kept, so later create() calls use it too.
		mAppKey = appKey;
		return create(ServiceFormat.JSON);
	}

	public ServiceProvider create(ServiceFormat format) {
		ServiceInfo serviceInfo = new ServiceInfo(mBaseUrl, mAppKey);
		ServiceProvider current = ServerApi.getProvider();
		if (current != null) {
			serviceInfo.copyCredentials(current.getServiceInfo());
		}
		return new JsonServiceProvider(new RequestExecutor(), serviceInfo);
	}
}

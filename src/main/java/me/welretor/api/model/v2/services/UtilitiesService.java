/*
 * Posts usage metrics and an interest declaration under the v2 API. Both calls return the server's
 * Boolean reply.
 */
package me.welretor.api.model.v2.services;

import java.util.List;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.base.Response;
import me.welretor.api.model.v2.Metric;
import me.welretor.api.services.ResponseException;

/**
 * Usage metrics and the declaration of interest.
 */
public class UtilitiesService extends BaseService {

	private static final String METRICS_URL = "metrics/";
	private static final String DECLARE_INTEREST_URL = "utilities/declareinterest";

	/**
	 * All metrics go in a single POST as one JSON array. An empty list still sends [].
	 */
	public Boolean syncMetric(List<Metric> metrics) throws ResponseException {
		String data = getV2JsonSerializer().toJson(metrics);
		Response<Boolean> response = doPost(createBooleanParser(), createApiV2Url(METRICS_URL), data, "Application/JSON");
		return response.getValue();
	}

	public Boolean declareInterest() throws ResponseException {
		// Posts an empty JSON object because the call needs no data.
		Response<Boolean> response = doPost(createBooleanParser(), createApiV2Url(DECLARE_INTEREST_URL), "{}", "Application/JSON");
		return response.getValue();
	}
}

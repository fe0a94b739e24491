/*
 * Collects the fields of one analytics event through setters and is Serializable; only the two id
 * getters read anything back. metricType is a plain int and created a String, so their meaning and
 * format come from the callers. The four data parts are independent fields, and the caller fills
 * the one its metric type calls for.
 */
package me.welretor.api.model.v2;

import java.io.Serializable;

import me.welretor.api.model.v2.requests.CheckPointData;
import me.welretor.api.model.v2.requests.SessionData;
import me.welretor.api.model.v2.requests.UserActionData;

/**
 * One analytics event. The metric type says which of the data parts is filled.
 */
public class Metric implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * No constant or check here ties this int to the data parts; callers choose the value.
	 */
	private int metricType;
	/**
	 * Kept as a String, so the caller decides how the time is formatted.
	 */
	private String created;
	private String applicationId;
	/**
	 * globalUserId and anonymousId are the only fields with getters, so they are the only ones
	 * other code can read back from a Metric.
	 */
	private String globalUserId;
	private String anonymousId;
	private String metadata;
	private String contextData;
	private SessionData sessionData;
	private ViewData viewData;
	private UserActionData userActionData;
	private CheckPointData checkPointData;

	public void setMetricType(int metricType) {
		this.metricType = metricType;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getGlobalUserId() {
		return globalUserId;
	}

	public void setGlobalUserId(String globalUserId) {
		this.globalUserId = globalUserId;
	}

	public String getAnonymousId() {
		return anonymousId;
	}

	public void setAnonymousId(String anonymousId) {
		this.anonymousId = anonymousId;
	}

	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}

	public void setContextData(String contextData) {
		this.contextData = contextData;
	}

	public void setSessionData(SessionData sessionData) {
		this.sessionData = sessionData;
	}

	public void setViewData(ViewData viewData) {
		this.viewData = viewData;
	}

	public void setUserActionData(UserActionData userActionData) {
		this.userActionData = userActionData;
	}

	public void setCheckPointData(CheckPointData checkPointData) {
		this.checkPointData = checkPointData;
	}
}

/*
 * Event model read from replies, plus a helper that orders events by start date. The comparator
 * puts events without a start date after the dated ones. Configuration carries the event's
 * post-screen buttons as UpdateObjects, and getSettings returns the settings map as it is held.
 */
package me.welretor.api.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import me.welretor.api.model.v2.BaseModel;

/**
 * An event (application) the user can open, with its cloud settings.
 */
public class Admin extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String name;
	private String description;
	private String icon;
	private Date startDate;
	private Date endDate;
	private String timeZone;
	private Configuration configuration;
	private Map<String, String> settings;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getIcon() {
		return icon;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	/**
	 * Olson id of the event's time zone, such as "Europe/Berlin".
	 */
	public String getTimeZone() {
		return timeZone;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public Map<String, String> getSettings() {
		return settings;
	}

	/**
	 * Earliest start first; events without a start date go last.
	 */
	public static void sortEventsByStartDate(List<Admin> events) {
		Collections.sort(events, new Comparator<Admin>() {
			@Override
			public int compare(Admin lhs, Admin rhs) {
				// When only lhs is null the result is 1-0=1, so lhs goes after. When only rhs is
				// null it is 0-1=-1, and when both are null it is 0. Collections.sort is stable,
				// so undated events keep their input order.
				if (lhs.startDate == null || rhs.startDate == null) {
					return (lhs.startDate == null ? 1 : 0) - (rhs.startDate == null ? 1 : 0);
				}
				return lhs.startDate.compareTo(rhs.startDate);
			}
		});
	}

	/**
	 * Nested and Serializable, so an Admin, which is Serializable through BaseModel, can be
	 * serialized whole.
	 */
	public static class Configuration implements Serializable {
		private static final long serialVersionUID = 1L;

		private List<UpdateObjects> updateObjects;

		public List<UpdateObjects> getUpdateObjects() {
			return updateObjects;
		}
	}
}

/*
 * Parsed deep link that holds the screen to open and the ids the link names. The type can be set
 * directly or from a link segment, which setType(String) matches against the RouteType names.
 */
package me.welretor.api.model;

import java.util.Locale;

/**
 * A deep link ("dd://type/id[/id]", "tt://...", "http(s)://...") taken apart by RouteHelper.
 */
public class Route {

	/**
	 * Screens a link can open. The names match the link's type segment ignoring case and '_',
	 * like the MicroApps names ("activityfeed", "universalFeed", ...).
	 */
	public enum RouteType {
		WEB, SURVEY, POLL, TOPICINFO, UPDATE, AGENDA, PROFILE, ITEM, CHECKIN, SHOWUP, LEADERBOARD, MAP,
		ACTIVITY_FEED, HASHTAG, ACTIVITY, FRIENDS, ABOUT, ERROR, USERS, QRCODESCANNER, LEADS, TOPIC,
		PHOTOFEED, FAVORITES, UNIVERSAL_FEED, BADGES, AGENDA_GROUP, SUBJECTS, SETTINGS, UNKNOWN
	}

	private RouteType type;
	private String itemId;
	private String surveyId;

	public RouteType getType() {
		return type;
	}

	public void setType(RouteType type) {
		this.type = type;
	}

	/**
	 * Sets the type named by a link segment; an unknown name throws IllegalArgumentException.
	 */
	public void setType(String name) {
		// Both sides drop '_' and are compared in upper case. For example, "activity_feed" and
		// "activityFeed" both become ACTIVITYFEED and pick ACTIVITY_FEED. Locale.US keeps
		// upper-casing independent of the device language, for example Turkish dotted i. A null
		// name throws NullPointerException here.
		String key = name.replace("_", "").toUpperCase(Locale.US);
		for (RouteType routeType : RouteType.values()) {
			if (routeType.name().replace("_", "").equals(key)) {
				type = routeType;
				return;
			}
		}
		throw new IllegalArgumentException("Unknown route type " + name);
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getSurveyId() {
		return surveyId;
	}

	public void setSurveyId(String surveyId) {
		this.surveyId = surveyId;
	}
}

/*
 * Names micro-app kinds; name() returns each constant exactly as spelled, e.g. universalFeed.
 */
package me.welretor.api;

public enum MicroApps {
	topic, agenda, favorites, profile, leaderboard, topicinfo, web, users, universalFeed, item, update, friends, badges, agendagroup, subjects, survey, settings, map, photofeed, about, activityfeed, error, leads, qrcodescanner, poll, unknown
}

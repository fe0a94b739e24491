/*
 * Names three OAuth partners as plain constants, with no extra data.
 */
package me.welretor.api.model.v2;

public enum OAuthPartner {
	FACEBOOK, TWITTER, LINKEDIN
}

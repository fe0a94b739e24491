/*
 * Single-field body that UserV2Service.createOauthToken serializes and posts to the partner's
 * oauth URL.
 */
package me.welretor.api.model.v2.requests;

/**
 * The token a social network handed out, for the server to post on the user's behalf.
 */
public class OAuthTokenRequest {
	private String token;

	public void setToken(String token) {
		this.token = token;
	}
}

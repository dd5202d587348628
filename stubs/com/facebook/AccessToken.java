/*
 * Stand-in for the Facebook SDK (see CallbackManager): the token the login screen gave.
 */
package com.facebook;

public final class AccessToken {
	private final String mToken;
	private final String mUserId;

	public AccessToken(String token, String userId) {
		mToken = token;
		mUserId = userId;
	}

	public String getToken() {
		return mToken;
	}

	public String getUserId() {
		return mUserId;
	}
}

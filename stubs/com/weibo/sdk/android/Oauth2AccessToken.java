// Stands in for the old Weibo SDK's Oauth2AccessToken.
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private final String token;
	private long expiresTime;

	/** expiresIn is in seconds from now. */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		try {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		} catch (NumberFormatException e) {
			expiresTime = 0;
		}
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}
}

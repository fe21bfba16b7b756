// Stands in for the old Weibo SDK's AccessTokenKeeper: keeps the token in the app's preferences.
package com.weibo.sdk.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

public class AccessTokenKeeper {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("weibo_sdk_token", Context.MODE_PRIVATE);
	}

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		prefs(context).edit().putString("token", token.getToken())
				.putLong("expiresTime", token.getExpiresTime()).commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences p = prefs(context);
		return new Oauth2AccessToken(p.getString("token", ""),
				String.valueOf((p.getLong("expiresTime", 0) - System.currentTimeMillis()) / 1000));
	}

	public static void clear(Context context) {
		prefs(context).edit().clear().commit();
	}
}

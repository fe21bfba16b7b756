// Stands in for the old Weibo SDK's Weibo (OAuth sign-in).
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

/**
 * It signs in on this machine, with no web page. The setting weibo.auth picks the user's answer: "cancel",
 * "error", or else sign-in succeeds with a new token valid for a day.
 */
public class Weibo {
	private static Weibo instance;
	private String redirectUrl;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl, String scope) {
		if (instance == null)
			instance = new Weibo();
		instance.redirectUrl = redirectUrl;
		return instance;
	}

	public void anthorize(Context context, WeiboAuthListener listener) {
		deliver(answer(), listener);
	}

	/** The sign-in result as the service returns it; null when the user cancels. */
	public Bundle answer() {
		String outcome = System.getProperty("weibo.auth", "");
		if ("cancel".equals(outcome))
			return null;
		Bundle values = new Bundle();
		if ("error".equals(outcome)) {
			values.putString("error", "access_denied");
		} else {
			values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
			values.putString("expires_in", "86400");
		}
		return values;
	}

	public void deliver(Bundle values, WeiboAuthListener listener) {
		if (values == null)
			listener.onCancel();
		else if (values.containsKey("error"))
			listener.onError(new WeiboDialogError(values.getString("error"), -1, redirectUrl));
		else
			listener.onComplete(values);
	}
}

// Stands in for the QQ Connect SDK's Tencent entry.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A share to QQ is recorded in SHARES and answered on this machine. The setting qq.share picks the user's
 * answer: "cancel", or else the share completes when the image exists and fails when it does not.
 */
public class Tencent {
	public static final List<Bundle> SHARES = new CopyOnWriteArrayList<Bundle>();

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return appId == null || appId.length() == 0 ? null : new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		if ("cancel".equals(System.getProperty("qq.share"))) {
			listener.onCancel();
			return;
		}
		String image = params.getString("imageLocalUrl");
		if (image == null || !new File(image).isFile()) {
			listener.onError(new UiError(-6, "image not found: " + image));
			return;
		}
		Bundle shared = new Bundle(params);
		shared.putString("appId", appId);
		SHARES.add(shared);
		try {
			listener.onComplete(new JSONObject().put("ret", 0));
		} catch (JSONException e) {
			listener.onError(new UiError(-4, e.toString()));
		}
	}
}

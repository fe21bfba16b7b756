// Stands in for the old Weibo SDK's SsoHandler (sign-in through the Weibo app).
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

/**
 * The stand-in answers at once with the result the Weibo app would hand back, and takes it as
 * authorizeCallBack does.
 */
public class SsoHandler {
	private static final int REQUEST_CODE = 0x5350;

	private final Weibo weibo;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.weibo = weibo;
	}

	public void authorize(WeiboAuthListener listener, String packageName) {
		this.listener = listener;
		Bundle values = weibo.answer();
		authorizeCallBack(REQUEST_CODE, values == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				values == null ? null : new Intent().putExtras(values));
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || listener == null)
			return;
		WeiboAuthListener l = listener;
		listener = null;
		weibo.deliver(resultCode == Activity.RESULT_OK && data != null ? data.getExtras() : null, l);
	}
}

/*
 * Shares a local image file to the mobile QQ client through the Tencent open SDK. sendToQQReq
 * checks that QQ is installed and is at least version 4.5.0. shareToQQ then checks that the file
 * exists, builds the share Bundle and passes it to doShareToQQ, which calls the SDK on a new
 * thread. A failed check stores its reason in strError for getError, while SDK results go to the
 * stored OnShareQQListener.
 */
package com.tencent.qqpicshow.model;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.open.Util;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

import org.json.JSONObject;

public class QQShare {
	private Activity context;

	private OnShareQQListener listener;

	/**
	 * Each failing check overwrites this text, and a success does not reset it, so getError
	 * returns the text of the last failure.
	 */
	private String strError = "分享QQ失败";

	public QQShare(Activity context) {
		this.context = context;
	}

	/**
	 * Returns true only when the share request was sent off, not when the share finished; the
	 * outcome arrives later through the listener. The listener is stored only after the version
	 * check passes.
	 */
	public boolean sendToQQReq(String path, OnShareQQListener listener) {
		String mqq = Util.getAppVersionName(context,"com.tencent.mobileqq");
		boolean result = false;

		if (mqq == null) {
			strError = context.getResources().getString(
					R.string.mobile_qq_not_installed);
		} else {
			// A result of zero or more means the installed QQ is 4.5.0 or newer.
			int ret = Util.compareQQVersion(context, "4.5.0");
			if (ret >= 0) {
				this.listener = listener;
				result = shareToQQ(path);
			} else {
				strError = context.getResources().getString(
						R.string.mobile_qq_version_too_low);				
			}
		}
		return result;
	}

	private boolean shareToQQ(String path) {
		boolean result = false;
		File file = new File(path);
		if (!file.exists()) {
			strError = "找不到图片，分享失败";
		} else {
			final String site = context.getResources().getString(R.string.app_name);
			final String app_id = "YOUR_QQ_APP_ID";
			final String targetUrl = "http://app.example/";

			final Tencent api = Tencent.createInstance(app_id, Configuration.getApplicationContext());
			if(api==null){
				TSLog.e("err: api is null.");
			}else{
			    
			    final Bundle params = new Bundle();
				params.putString("targetUrl", targetUrl);
				params.putString("imageLocalUrl", file.getPath());
				params.putString("appName", site);
				params.putString("site", site);
				params.putInt("req_type", 5);
				doShareToQQ(api, params);
			
				// True here only means the background thread was started; SDK errors come later
				// through onError.
				result = true;
			}

		}
		return result;
	}

	private void doShareToQQ(final Tencent api, final Bundle params) {
		// The SDK call runs off the calling thread. The callbacks read the listener field when
		// they fire, so a later sendToQQReq that replaces it also receives the results of earlier
		// shares.
		new Thread(new Runnable() {
	
			@Override
			public void run() {
				api.shareToQQ(context, params, new IUiListener() {
		
					@Override
					public void onCancel() {
						TSLog.d("shareToQQ cancel");
					}
		
					@Override
					public void onComplete(JSONObject response) {
						TSLog.d("shareToQQ complete");
						if (listener != null) {
							listener.onSuccess();
						}
					}
		
					@Override
					public void onError(UiError e) {
						TSLog.e("shareToQQ error:" + e);
						if (listener != null) {
							listener.onFail(e.errorCode, e.errorMessage);
						}
					}
				});
			}
		}).start();

	}

	public interface OnShareQQListener {
		public void onSuccess();

		public void onFail(int errCode, String errMsg);
	}

	public String getError() {
		return strError;
	}
}

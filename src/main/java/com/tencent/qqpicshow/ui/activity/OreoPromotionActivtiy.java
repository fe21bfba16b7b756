/*
 * Shows a web page whose URL comes from the starting intent, and leaves it when the page's script
 * sends the close message, compared without regard to case.
 */
package com.tencent.qqpicshow.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.snslib.statistics.TSLog;

public class OreoPromotionActivtiy extends SimpleWebviewActivity {
	public static final String INTENT_KEY_OREO_PROMOTION_WEB_URL = "intent_key_oreo_prmotion_web_url";
	
	private static final String CLOSE_CALLBACK_CONTENT = "OreoScheme://closePage=true";
	private String mUrl = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so mUrl is already set if the base class calls getLoadedUrl
		// while it is being created.
		mUrl = getIntent().getStringExtra(INTENT_KEY_OREO_PROMOTION_WEB_URL);
		TSLog.d("url:" + mUrl);
		super.onCreate(savedInstanceState);
		setTitleName("创意相机活动介绍");
	}

	@Override
	protected void onJsCallback(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			if (CLOSE_CALLBACK_CONTENT.toLowerCase().equals(msg.toLowerCase())) {
				onBackPressed();
			}
		}
	}

	@Override
	protected String getLoadedUrl() {
		return mUrl;
	}
}

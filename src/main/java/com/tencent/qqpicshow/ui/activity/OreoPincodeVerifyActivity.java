/*
 * Shows a web page for unlocking an emoji item and reacts to messages posted back from its script.
 * onJsCallback reads the integer after the first '=' in the message. A value of 2 disables clicks
 * while verification runs and 0 enables them again. A value of 1 also enables clicks, records the
 * unlock in a preference store when an item id was passed, reports a statistics event and leaves
 * the page.
 */
package com.tencent.qqpicshow.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.qqpicshow.mgr.PreferenceManager;
import com.tencent.qqpicshow.model.PreferenceStore;
import com.tencent.snslib.statistics.AnalysisAdapter;
import com.tencent.snslib.statistics.TSLog;

import java.util.HashMap;

public class OreoPincodeVerifyActivity extends SimpleWebviewActivity {
	// intent key
	public static final String INTENT_KEY_ITEM_ID = "intent_key_item_id";

	/** 解锁结果：失败 */
	private static final int RESULT_VERIFY_FAILURE = 0;
	/** 解锁结果：成功 */
	private static final int RESULT_VERIFY_SUCCESS = 1;
	/** 解锁结果：解锁开始 */
	private static final int RESULT_VERIFY_START = 2;
	// url
	private static final String PINCODE_VERIFY_URL = "http://promo.example/camera/pincode.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleName("解锁亲子表情");
	}

	@Override
	protected void onJsCallback(String msg) {
		TSLog.d("msg:" + msg);
		if (!TextUtils.isEmpty(msg)) {
			int index = msg.indexOf('=');
			if (-1 != index) {
				// The text after '=' must be a plain integer; for example "result=1" yields 1, and
				// a non-numeric tail makes parseInt throw NumberFormatException.
				int result = Integer.parseInt(msg.substring(index + 1));
				TSLog.d("result:" + result);
				switch (result) {
				case RESULT_VERIFY_SUCCESS:
					mIsClickable = true;
					onSuccess();
					break;
				case RESULT_VERIFY_FAILURE:
					mIsClickable = true;
					break;
				case RESULT_VERIFY_START:
					mIsClickable = false;
					break;
				default:
					break;
				}
			}
		}
	}

	private void onSuccess() {
		// -100 marks a missing extra; in that case no preference is written, but the event is
		// still reported with itemId "-100".
		int itemId = getIntent().getIntExtra(INTENT_KEY_ITEM_ID, -100);
		TSLog.d("item id:" + itemId);
		if (-100 != itemId) {
			// 更新本地缓存信息
			PreferenceStore pThisType = PreferenceManager.getPreferenceStoreByName("qq_xiangji_inter_demotion");
			pThisType.putBoolean("unlock_oreo", true);
		}
		// 关闭webview
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("itemId", itemId + "");
		AnalysisAdapter.getInstance().reportEvent(this, "stat_interemoji_oreo_pincode_unlock_success", dataMap);
		onBackPressed();
	}

	@Override
	protected String getLoadedUrl() {
		return PINCODE_VERIFY_URL;
	}

}

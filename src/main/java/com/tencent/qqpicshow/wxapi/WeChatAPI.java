/*
 * Supplies the app id for the WX SDK, assigning its fixed value on first use.
 */
package com.tencent.qqpicshow.wxapi;

public class WeChatAPI {

	private static String APPID = null;

	public static String getAPPID() {
		if (APPID == null)
			APPID = "YOUR_WECHAT_APP_ID";
		return APPID;
	}
}

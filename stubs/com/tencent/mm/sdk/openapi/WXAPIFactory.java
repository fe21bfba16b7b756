// Stands in for the WeChat Open SDK's WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Nothing leaves the machine. Registrations and sent messages are recorded in REGISTERED and SENT; whether
 * WeChat is installed and the API level it supports come from the settings wx.installed (default true) and
 * wx.api (default 0x21020001).
 */
public class WXAPIFactory {
	public static final List<String> REGISTERED = new CopyOnWriteArrayList<String>();
	/** Each SendMessageToWX.Req and GetMessageFromWX.Resp that WeChat accepted. */
	public static final List<Object> SENT = new CopyOnWriteArrayList<Object>();

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				if (!isWXAppInstalled())
					return false;
				REGISTERED.add(id);
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return Boolean.parseBoolean(System.getProperty("wx.installed", "true"));
			}

			@Override
			public int getWXAppSupportAPI() {
				return isWXAppInstalled() ? Integer.decode(System.getProperty("wx.api", "0x21020001")) : 0;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				return send(req, req.message);
			}

			@Override
			public boolean sendResp(GetMessageFromWX.Resp resp) {
				return send(resp, resp.message);
			}

			// WeChat takes a message only from a registered app, with a valid media object and a
			// thumbnail of at most 32 KB.
			private boolean send(Object item, WXMediaMessage msg) {
				if (!isWXAppInstalled() || !REGISTERED.contains(appId) || msg == null
						|| msg.mediaObject == null || !msg.mediaObject.checkArgs()
						|| (msg.thumbData != null && msg.thumbData.length > 32 * 1024))
					return false;
				SENT.add(item);
				return true;
			}
		};
	}
}

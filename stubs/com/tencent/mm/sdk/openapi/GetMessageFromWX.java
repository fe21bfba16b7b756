// Stands in for the WeChat Open SDK's GetMessageFromWX answer (a message WeChat asked the app for).
package com.tencent.mm.sdk.openapi;

public class GetMessageFromWX {
	public static class Resp {
		public String transaction;
		public WXMediaMessage message;
	}
}

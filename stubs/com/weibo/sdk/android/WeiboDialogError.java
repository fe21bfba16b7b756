// Stands in for the old Weibo SDK's WeiboDialogError (a failed sign-in).
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
	public WeiboDialogError(String message, int errorCode, String failingUrl) {
		super(message + " (" + errorCode + ", " + failingUrl + ")");
	}
}

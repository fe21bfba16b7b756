// Stands in for the new Weibo SDK's IWeiboAPI (checks on the Weibo app of this device).
package com.sina.weibo.sdk.api;

public interface IWeiboAPI {
	boolean isWeiboAppInstalled();

	boolean isWeiboAppSupportAPI();
}

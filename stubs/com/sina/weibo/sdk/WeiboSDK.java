// Stands in for the new Weibo SDK's WeiboSDK.
package com.sina.weibo.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.IWeiboAPI;

/**
 * Answers from the packages installed on this device; any installed Weibo app takes the stand-in's sign-in.
 */
public class WeiboSDK {
	public static IWeiboAPI createWeiboAPI(final Context context, String appKey) {
		return new IWeiboAPI() {
			@Override
			public boolean isWeiboAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean isWeiboAppSupportAPI() {
				return isWeiboAppInstalled();
			}
		};
	}
}

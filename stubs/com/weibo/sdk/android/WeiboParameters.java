// Stands in for the old Weibo SDK's WeiboParameters (the parameters of an API request).
package com.weibo.sdk.android;

import java.util.LinkedHashMap;

public class WeiboParameters extends LinkedHashMap<String, String> {
	public void add(String key, String value) {
		put(key, value);
	}
}

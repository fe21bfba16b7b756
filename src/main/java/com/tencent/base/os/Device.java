/*
 * Builds one query-string-like text naming the device maker, model, Android release and API level.
 */
package com.tencent.base.os;

import android.os.Build;

public final class Device {

	private Device() {
	}

	/**
	 * Describes the device, e.g. "manu=Google&model=Pixel&os=Android 15&api=35".
	 */
	public static String getInfo() {
		return "manu=" + Build.MANUFACTURER + "&model=" + Build.MODEL + "&os=Android " + Build.VERSION.RELEASE
				+ "&api=" + Build.VERSION.SDK_INT;
	}
}

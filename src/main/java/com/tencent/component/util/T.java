package com.tencent.component.util;

import android.util.Log;

/** Logging for the component library. */
public final class T {

	private T() {
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}

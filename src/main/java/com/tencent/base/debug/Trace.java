/*
 * Forwards an error message and its throwable to Android's Log.e.
 */
package com.tencent.base.debug;

import android.util.Log;

public final class Trace {

	private Trace() {
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}

/*
 * Gives static access to the app-wide Context held by Global and to NetworkUtil's network check;
 * both methods only forward.
 */
package com.tencent.app;

import android.content.Context;

import com.tencent.base.Global;
import com.tencent.snslib.util.NetworkUtil;

public final class GlobalContext {

	private GlobalContext() {
	}

	public static Context getContext() {
		return Global.getContext();
	}

	public static boolean isNetworkAvailable() {
		return NetworkUtil.isNetworkAvailable();
	}
}

/*
 * Reads the active network from the ConnectivityManager of the application context held by
 * Configuration.
 */
package com.tencent.snslib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.snslib.Configuration;

/** The state of the active network connection. */
public class NetworkUtil {
	private static NetworkInfo getActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) Configuration.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when no network is active, which both checks below treat as not connected.
		return cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}

	public static boolean isWifi() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}

package com.tencent.component.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The device's network state, read from the system services of the context given to setContext.
 */
public final class NetworkState {

	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_MOBILE = 2;

	private static final NetworkState instance = new NetworkState();

	private Context context;

	private NetworkState() {
	}

	public static NetworkState g() {
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean isNetworkConnected() {
		return getNetworkType() != NETWORK_NONE;
	}

	/** NETWORK_WIFI, NETWORK_MOBILE, or NETWORK_NONE when not connected. */
	public int getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return NETWORK_NONE;
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
	}

	/** The name of the mobile operator, empty when unknown. */
	public String getProviderName() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm == null ? null : tm.getNetworkOperatorName();
		return name == null ? "" : name;
	}
}

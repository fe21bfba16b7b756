package com.tencent.snslib.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tencent.snslib.statistics.TSLog;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class DeviceUtil {
	/** The phone's IMEI; empty when there is none or the app may not read it. */
	public static String getIMEICode(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = null;
		try {
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
			TSLog.w("no permission to read the IMEI");
		}
		return imei == null ? "" : imei;
	}

	/** The first IPv4 address of an interface other than loopback, or null. */
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}

// Stands in for the QQ Connect SDK's open.Util: version look-ups on this device.
package com.tencent.open;

import android.content.Context;
import android.content.pm.PackageManager;

public class Util {
	/** The installed version name of the package, or null when it is not installed. */
	public static String getAppVersionName(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** Compares the installed mobile QQ with the version; -1 when QQ is not installed. */
	public static int compareQQVersion(Context context, String version) {
		String qq = getAppVersionName(context, "com.tencent.mobileqq");
		return qq == null ? -1 : compareVersion(qq, version);
	}

	/** Compares dotted versions part by part as numbers: 1, 0 or -1; null is the lowest. */
	public static int compareVersion(String a, String b) {
		if (a == null || b == null)
			return a == b ? 0 : a == null ? -1 : 1;
		String[] pa = a.split("\\."), pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int x = i < pa.length ? number(pa[i]) : 0, y = i < pb.length ? number(pb[i]) : 0;
			if (x != y)
				return x > y ? 1 : -1;
		}
		return 0;
	}

	private static int number(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}

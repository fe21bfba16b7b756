package com.tencent.qqpicshow.mgr;

import android.content.Context;

import com.tencent.snslib.statistics.TSLog;

/**
 * App version facts: the installed version name, and whether this run is the first of a new
 * version (flagged once the new version's introduction is shown).
 */
public class PkgManager {
	private static volatile boolean sNewVersion = false;

	/**
	 * The versionName of the installed package, or "" when it has none.
	 */
	public static String getCurrentVersionName(Context context) {
		String name = null;
		try {
			name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			TSLog.e("get version name fail", e);
		}
		return name == null ? "" : name;
	}

	public static void setNewVersionFlag() {
		sNewVersion = true;
	}

	public static boolean isAppNewVersion() {
		return sNewVersion;
	}
}

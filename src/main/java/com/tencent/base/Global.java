package com.tencent.base;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

/**
 * App-wide state set up by BaseApplication.
 */
public final class Global {

	static Context context;

	private Global() {
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * True when the calling process is the one named after the package (not a ":remote" one).
	 */
	public static boolean isMainProcess() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int pid = Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			if (info.pid == pid)
				return context.getPackageName().equals(info.processName);
		}
		return false;
	}
}

/*
 * Runs as a started service that acts on the intent action. The poll action asks the package
 * updater singleton for the latest package and leaves the service running. The done action, any
 * other action, a missing action or a null intent stops it at once, and binding is not supported.
 */
package com.tencent.qqpicshow.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.qqpicshow.mgr.PackageUpdater;
import com.tencent.snslib.statistics.TSLog;

/**
 * 补丁更新
 *
 */
public class PollService extends Service {
	/**
	 * 拉取补丁
	 */
	public static final String ACTION_POLL = "poll";
	/**
	 * 接收到RSCPUSH_DONE之后停止本service
	 */
	public static final String ACTION_POLL_RSCPUSH_DONE = "poll_rscpush_done";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			TSLog.w("err: intent is null.");
			stopService();
		} else {
			super.onStartCommand(intent, flags, startId);
			String action = intent.getAction();
			if (action != null) {
				TSLog.d("action=" + action);
				if (action.equals(ACTION_POLL)) {
					PackageUpdater.getInstance().getLatestPackage();
				} else if (action.equals(ACTION_POLL_RSCPUSH_DONE)) {
					stopService();
				} else {
					stopService();
				}
			} else {
				stopService();
			}
		}
		// Not sticky, so the system does not recreate the service after killing it unless start
		// intents are still pending.
		return START_NOT_STICKY;
	}

	/**
	 * 停止本service
	 */
	private void stopService() {
		TSLog.d("stop service");
		stopSelf();
	}

}

/*
 * Sets up the application in two phases. onCreate runs on the main thread and prepares
 * configuration, the database, the camera, the emoji loader, logging and the WNS client. It also
 * registers EnvInitEventReceiver. When the local "intent_wns_init" broadcast arrives, that
 * receiver marks the app initialized, sets the crash-report user id and starts InitThread.
 * InitThread then handles crash reporting, analytics, the upload service, SDK registration, the
 * first-launch cleanup, alarms and resource loading into the database. Separately, leftover temp
 * files are deleted one at a time on staggered delays.
 */
package com.tencent.qqpicshow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.JsonObject;
import com.tencent.base.BaseApplication;
import com.tencent.base.Global;
import com.tencent.feedback.eup.ExceptionUpload;
import com.tencent.feedback.upload.UploadHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.qqpicshow.camera.CameraManager;
import com.tencent.qqpicshow.emoji.EmojiConfig;
import com.tencent.qqpicshow.emoji.EmojiHelper;
import com.tencent.qqpicshow.emoji.EmojiLoader;
import com.tencent.qqpicshow.http.ScheduledExecutor;
import com.tencent.qqpicshow.listener.CommJceTaskListener;
import com.tencent.qqpicshow.mgr.DEmojiManager;
import com.tencent.qqpicshow.mgr.FlagFaceManager;
import com.tencent.qqpicshow.mgr.InterDEmojiManager;
import com.tencent.qqpicshow.mgr.LbsWeatherManager;
import com.tencent.qqpicshow.mgr.PreferenceManager;
import com.tencent.qqpicshow.mgr.ResourceManager;
import com.tencent.qqpicshow.model.PreferenceStore;
import com.tencent.qqpicshow.server.upgrade.VersionCtroller;
import com.tencent.qqpicshow.task.WnsCommonTask;
import com.tencent.qqpicshow.upload.UploadConfig;
import com.tencent.qqpicshow.upload.UploadLog;
import com.tencent.qqpicshow.upload.UploadReport;
import com.tencent.qqpicshow.util.DbHelper;
import com.tencent.qqpicshow.util.Util;
import com.tencent.qqpicshow.wxapi.WeChatAPI;
import com.tencent.snslib.cache.mem.BitmapCache;
import com.tencent.snslib.cache.storage.StorageCacheManageThread;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.statistics.AnalysisAdapter;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.statistics.loguploader.WnsLogUploader;
import com.tencent.snslib.util.ArrayUtil;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.NetworkUtil;
import com.tencent.upload.biz.UploadConsoleReport;
import com.tencent.upload.biz.UploadServiceImpl;
import com.tencent.wns.client.WnsClientLog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class BaseApp extends BaseApplication {

	private static final String preferenceName = "global";
	public Bitmap bitmap;
	private PreferenceStore preferenceStore;
	private VersionCtroller versionCtroller;
	private LbsWeatherManager lbsManager;
	private Configuration mConf;
	private ExceptionUpload exceptionUpload;
	private boolean mInitialized;

	public boolean isInitizliaed() {
		return mInitialized;
	}

	@Override
	public void onCreate() {
		TSLog.d("onCreate begins.");
		super.onCreate();
		// mConf is read again below to obtain the WNS client in the main process.
		mConf = (Configuration) Configuration.init(this);
		// The database is registered before any screen can use it.
		DbHelper.checkDbStatus();
		// This raises the priority of the calling main thread, and the thread keeps it after
		// onCreate returns.
		Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);

		versionCtroller = new VersionCtroller(this);
		lbsManager = new LbsWeatherManager(this);
		CameraManager.init(this);

		EmojiConfig emojiConfig = new EmojiConfig();

		EmojiLoader.getInstance().init(emojiConfig);

		EmojiHelper.getInstance().cleanTempFile();

		if (Configuration.isTestBuild())
			TSLog.setLogLevel(Log.VERBOSE);
		else
			TSLog.setLogLevel(Log.DEBUG);

		TSLog.v("time stamp 2");
		// Registers itself and starts the init thread once WNS is ready
		new EnvInitEventReceiver();

		StorageCacheManageThread.init();

		// Only the main process initializes WNS and sends the login report; other processes skip
		// both.
		if (Global.isMainProcess()) {
			WnsDelegate.init(mConf.getWnsClient());
			if (Configuration.isTestBuild())
				WnsDelegate.setDebugIp("203.0.113.10:80");
			if (WnsDelegate.hasLoggedIn()) {
				AnalysisAdapter.getInstance().reportQQ(this,
						WnsDelegate.getUin());
			}
		}
		// With an 80 ms step, three matching files are deleted at 80, 160 and 240 ms.
		scheduleDeleteTempFile(80);
		TSLog.d("onCreate ends.");
	}

	/**
	 * load runs at background priority. Any exception is caught and printed, so the steps after
	 * the failing one are skipped, but the app keeps running.
	 */
	private class InitThread extends Thread {
		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			TSLog.v("time stamp 50");
			try {
				load();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void load() {
			// Crash reporting, including its uncaught-exception handler, is installed before any
			// later step runs.
			initCrashLogRDQ();
			AnalysisAdapter.getInstance().setInstallChannel(
					Configuration.getInstance().getChannelName());
			AnalysisAdapter.getInstance().onResume(getApplicationContext());
			doInitWork();
			TSLog.v("time stamp 51");
			Util.setRepeatingAlarm(BaseApp.this);
			// The four managers copy their resources into the database one after another on this
			// thread.
			ResourceManager.getInstance().tryInitRscToDb();
			DEmojiManager.getInstance().tryInitRscToDb();
			InterDEmojiManager.getInstance().tryInitRscToDb();
			FlagFaceManager.getInstance().tryInitRscToDb();
		}
	}

	private void doInitWork() {
		TSLog.d("init work begins");
		WnsClientLog.getInstance().setLogcatTracerEnabled(false);
		TSLog.setLogUploader(new WnsLogUploader());
		// Test builds send upload reports to the console reporter; all other builds use
		// UploadReport.
		UploadServiceImpl.getInstance().init(getApplicationContext(),
				UploadConfig.getInstance(), new UploadLog(),
				Configuration.isTestBuild() ? new UploadConsoleReport()
						: new UploadReport());

		registerWeixin();
		// This runs on InitThread, so history faces are deleted off the main thread.
		deleHistoryFaces();
		TSLog.d("init work done");
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		EmojiLoader.getInstance().unInit();
	}

	@Override
	public void onLowMemory() {
		TSLog.w("Warning,  LowMemory    !!!!");
		// The bitmap cache is emptied and a collection is requested before the framework is
		// notified.
		BitmapCache.evictAll();
		System.gc();
		super.onLowMemory();
	}

	/**
	 * @param sepInMil
	 *            delay step between two deletions, in milliseconds (at least 50)
	 **/
	public void scheduleDeleteTempFile(int sepInMil) {
		// Steps below 50 are raised to 50; for example, 20 becomes 50.
		sepInMil = sepInMil < 50 ? 50 : sepInMil;
		File dir = getFilesDir();
		if (dir != null) {
			File[] files = dir.listFiles();
			// Only files whose names contain "temp_to_delete_" are kept for deletion.
			List<File> deleList = ArrayUtil.filter(Arrays.asList(files),
					new ArrayUtil.EqualeOP<File>() {
						@Override
						public boolean test(File src) {
							if (src.getName().contains("temp_to_delete_"))
								return true;
							else
								return false;
						}
					});
			if (!Checker.isEmpty(deleList)) {
				int count = 0;
				for (int i = 0; i < deleList.size(); i++) {
					// The count accumulates, so the file at index i runs after (i + 1) * sepInMil
					// ms. This spreads the deletions out instead of running them together.
					count += sepInMil;
					ScheduledExecutor.getInstance().schedule(
							new DelFileRunnable(deleList.get(i)), count);
				}
			}
		}
	}

	/**
	 * Deletes one file when run. The log line is written whatever File.delete returns, and
	 * exceptions are logged rather than rethrown.
	 */
	public class DelFileRunnable implements Runnable {
		private File f;

		public DelFileRunnable(File f) {
			this.f = f;
		}

		@Override
		public void run() {
			try {
				f.delete();
				TSLog.d("delete file tempfile:" + f.getAbsolutePath());
			} catch (Exception e) {
				TSLog.e("delete file error:" + e.getMessage());
			}
		}

	}

	private void initUinForRDQ() {
		TSLog.v("initUinForRDQ");
		String uin = WnsDelegate.getUin();
		// A null or empty uin falls back to "10000".
		if (uin == null || "".equals(uin)) {
			uin = "10000";
		}
		ExceptionUpload.setUserID(uin);
	}

	private void initCrashLogRDQ() {
		TSLog.v("initCrashRDQ");
		com.tencent.feedback.common.Constants.Is_AutoCheckOpen = true;

		boolean isStartAfterQuery = true;

		UploadHandler uploadHdl = ExceptionUpload.getDefaultUpload(this);
		exceptionUpload = ExceptionUpload.getInstance(this, "10000",
				isStartAfterQuery, uploadHdl);

		ExceptionUpload.setDefaultEUP(true);
		// On an uncaught throwable from any thread except "Camera Handler Thread", the camera
		// driver is closed; errors while closing are swallowed.
		ExceptionUpload
				.setYourUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
					@Override
					public void uncaughtException(Thread thread, Throwable ex) {
						TSLog.d("uncaughtException");
						if (ex != null) {
							try {
								if (!thread.getName().equals(
										"Camera Handler Thread")) {
									CameraManager.get().closeDriver();
								}
							} catch (Exception e) {
							}
						}
					}
				});
		exceptionUpload.setIsUseEup(true);
	}

	public VersionCtroller getVersionCtroller() {
		return versionCtroller;
	}

	public PreferenceStore getPreferenceStore() {
		// The "global" store is looked up on the first call and then reused.
		if (preferenceStore == null) {
			preferenceStore = PreferenceManager
					.getPreferenceStoreByName(preferenceName);
		}
		return preferenceStore;
	}

	public LbsWeatherManager getLbsWeatherManager() {
		return lbsManager;
	}

	private void registerWeixin() {
		// A failure here is printed, and doInitWork carries on with deleHistoryFaces.
		try {
			IWXAPI api = WXAPIFactory.createWXAPI(this, WeChatAPI.getAPPID());
			api.registerApp(WeChatAPI.getAPPID());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void identityUploadLog() {
		// The identity request is sent only when a network is available and a user is logged in.
		if (NetworkUtil.isNetworkAvailable() && WnsDelegate.hasLoggedIn()) {
			WnsCommonTask task = new WnsCommonTask("picshow.identity", "");
			task.addTaskListener(new CommJceTaskListener() {

				@Override
				public void onSuccess(JsonObject jsonObj) {
					int whitelist = jsonObj.get("whitelist").getAsInt();
					int cmd = jsonObj.get("level").getAsInt();
					if (whitelist > 0) {

						switch (cmd) {
						default:
							break;
						}
					}
				}

				@Override
				public void onError(int retCode, String message) {
					// Errors are logged with their code, and nothing is retried.
					TSLog.d("code:" + retCode, message);
				}
			});
			task.execute();
		}
	}

	/**
	 * One-shot receiver: it registers itself on construction and unregisters after its first
	 * event.
	 */
	public class EnvInitEventReceiver extends BroadcastReceiver {

		public EnvInitEventReceiver() {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("intent_wns_init");
			LocalBroadcastManager.getInstance(getApplicationContext())
					.registerReceiver(this, intentFilter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			TSLog.v("Receive %s event", intent.getAction());
			// The flag is set before InitThread starts, so isInitizliaed can return true while
			// loading is still running.
			mInitialized = true;
			initUinForRDQ();
			new InitThread().start();
			// Unregistering after the first event stops a repeated broadcast from starting a
			// second InitThread.
			LocalBroadcastManager.getInstance(getApplicationContext())
					.unregisterReceiver(this);
		}
	}

	/**
	 * Deletes the stored history faces on the first app launch only.
	 **/
	private void deleHistoryFaces() {
		TSLog.d("deleHistoryFaces...");
		// The flag defaults to true when the key is absent. After deleting, it is stored as false,
		// so later launches return early here.
		if (!PreferenceManager.getPreferenceStoreByName("qq_xiangji_inter_demotion")
				.getBoolean("is_first_load_app", true)) {
			TSLog.d("no need to delete.");
			return;
		} else {
			EmojiHelper.getInstance().deleteHistoryFaces();
			PreferenceManager.getPreferenceStoreByName("qq_xiangji_inter_demotion")
					.putBoolean("is_first_load_app", false);
		}

	}

}

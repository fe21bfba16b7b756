/*
 * Keeps one kind of resource index in step across a bundled asset, the local database and an
 * in-memory cache, with its version and flags kept in preferences. On a new app version,
 * tryInitRscToDb loads the asset into the database and cache. Later, tryGetUpdateIndex schedules
 * getUpdate, which lets only one request run at a time and calls the subclass's getUpdateImpl.
 * That request retries with growing delays on error and passes a reply to processUpdateData only
 * when the reply's version is newer than the stored one. Subclasses supply the keys, file names,
 * parsing and cache loading.
 */
package com.tencent.qqpicshow.mgr;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.http.ScheduledExecutor;
import com.tencent.qqpicshow.listener.CommJceTaskListener;
import com.tencent.qqpicshow.model.PreferenceStore;
import com.tencent.qqpicshow.task.WnsCommonTask;
import com.tencent.qqpicshow.util.DbHelper;
import com.tencent.snslib.statistics.AnalysisAdapter;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;

/*
 * 资源管理类基类
 */
public abstract class BaseResourceManager {
	/**
	 * Per-kind default index versions; the value returned by getDefaultLocalVersion is saved as
	 * the local version whenever the asset is loaded into the database.
	 */
	protected static final int RESOURCE_VERSION_CODE_DEFAULT = 22; // 材料的版本号
	protected static final int INTERDEMOJI_VERSION_CODE_DEFAULT = 6; // 特殊功能动态表情包的版本号
	protected static final int DEMOJI_VERSION_CODE_DEFAULT = 5; // 动态表情包的版本号
	protected static final int HOTSTAR_VERSION_CODE_DEFAULT = 1; // 热门明星版本
	protected static final int FLAGFACE_VERSION_CODE_DEFAULT = 1; // 旗面表情版本


	public static final String TEST_IP = "203.0.113.10/appimg";
	private static final String _VERSION = "_version";
	/**
	 * 30 minutes in milliseconds (1,800,000); tryGetUpdateIndex skips a request if the stored last
	 * update time is more recent than this.
	 */
	private static final int RE_ENTER_INTERVAL = 1000 * 60 * 30; // 发起update的最小时间间隔
	public static final int UPDATE_INTERVAL = 1000 * 60 * 60 * 4; // 更新间隔
	/**
	 * Static, so one value is shared by every subclass rather than held by each manager.
	 */
	protected static boolean isInitDataDone = false;
	/**
	 * Holds the pending retry of a failed request, so a new retry or a fresh getUpdate can cancel
	 * it first.
	 */
	protected ScheduledFuture mScheduledFuture;

	/*
	 * Whether updated data in the db still has to be loaded into the cache.
	 */
	public boolean haveUpdateInLocal() {
		// The preference key includes the identity, so each subclass has its own flag.
		return PreferenceUtil.getBoolean(getIdentity() + "_db_have_update_need2cache", false);
	}

	public void updateMaterials() {
		// Reloads the cache only when the flag is set, then clears the flag so later calls do
		// nothing until it is set again; expiry runs after the reload.
		if (haveUpdateInLocal()) {
			TSLog.d("have new data.");
			readResourceFromDbToCache();
			PreferenceUtil.putBoolean(getIdentity() + "_db_have_update_need2cache", false);
			expireDownloadables();
		}
	}

	protected abstract String getIdentity();

	protected abstract String getResUpdateBroadCastName();

	/*
	 * Expire downloaded files which are out of date.
	 */
	protected abstract void expireDownloadables();

	/*
	 * Read the resource data from the database into the cache.
	 */
	protected abstract void readResourceFromDbToCache();

	/*
	 * Get configuration file from assets.
	 */
	protected abstract String getResourceFile();

	/*
	 * 从流中解析数据.
	 */
	protected abstract boolean updateDataFromStream(InputStream inputStream);

	/*
	 * 各个资源管理器内部的统计分析的key值.
	 */
	protected abstract String getStatSuccessKey();

	/*
	 * 各个资源管理器内部的统计分析的key值.
	 */
	protected abstract String getStatGetFailKey();

	/*
	 * 各个资源管理器内部的统计分析的key值.
	 */
	protected abstract String getStatSaveFailKey();

	/*
	 * Get configuration file's version code for different usage.
	 */
	protected abstract int getDefaultLocalVersion();

	public boolean tryGetUpdateIndex() {
		boolean started = false;
		PreferenceStore store = PreferenceUtil.getCommonStore();
		long lastTime = store.getLong(getIdentity() + "_last_update_time", 0);
		long nowTime = System.currentTimeMillis();
		// Example: a last update 10 minutes ago gives a delta of 600,000 ms, below 1,800,000, so
		// nothing is scheduled and false is returned. The stored 0 written by tryInitRscToDb
		// passes.
		if (nowTime - lastTime < RE_ENTER_INTERVAL) {
			TSLog.d("don't need update:delta:" + (nowTime - lastTime));
		} else {
			TSLog.d("start update, thread id:" + (Thread.currentThread().getId()));
			// The request starts 5 seconds later on the executor. The return value only means a
			// run was scheduled; canStartUpdate may still make getUpdate refuse it.
			ScheduledExecutor.getInstance().schedule(new Runnable() {
				@Override
				public void run() {
					getUpdate();
				}
			}, 5000);
			started = true;
		}
		return started;
	}

	public void tryInitRscToDb() {
		PreferenceStore store = PreferenceUtil.getCommonStore();
		String loadedVersionCode = store.get(getIdentity() + "_loaded", null);
		String thisVersionCode = PkgManager.getCurrentVersionName(Configuration.getApplication());
		// Keyed on the app's version name, so the asset is loaded once per installed app version;
		// a null stored value on first run never equals it.
		if (!thisVersionCode.equals(loadedVersionCode)) {
			TSLog.v("try to read Resource from assets to db.");
			// Resetting the last update time lets the next tryGetUpdateIndex ask the server at
			// once. Saving the default version makes any server index newer than the bundled one
			// count as an update.
			PreferenceUtil.putLong(getIdentity() + "_last_update_time", 0);
			saveLocalVersion(getDefaultLocalVersion());
			boolean newInit = readInitRscToDb();
			if (newInit) {
				TSLog.d("finish reading rsc to db");
				// Marked as loaded only on success, so a failed load is tried again on the next
				// call.
				store.put(getIdentity() + "_loaded", thisVersionCode);
			}
		} else {
			TSLog.w("you have already update resource from asset to db.");
		}
	}

	public static boolean isInitDataDone() {
		return isInitDataDone;
	}

	public void sendResUpdateBroadCast() {
		Intent intent = new Intent(getResUpdateBroadCastName());
		LocalBroadcastManager.getInstance(Configuration.getApplication()).sendBroadcast(intent);
	}

	protected File getServerUpdateTempFile() {
		Context ctx = Configuration.getApplication();
		// A random UUID in the name gives a new file on every call.
		return new File(ctx.getFilesDir() + File.separator + "temp_to_delete_" + UUID.randomUUID().toString() + ".tmp");
	}

	protected File getServerUpdateIndexFile() {
		Context ctx = Configuration.getApplication();
		// Unlike the temp file, this name is fixed per identity, so each call returns the same
		// path.
		return new File(ctx.getFilesDir() + "/" + getIdentity() + "_TempUpdateData.tmp");
	}

	protected abstract boolean processUpdateData(String str);

	/*
	 * 将所有索引表的数据读进内存中。 call this always after update the Database.
	 */
	protected void initDataToCache() {
		DbHelper.checkDbStatus();
		readResourceFromDbToCache();
	}

	protected int getLocalVersion() {
		PreferenceStore preferenceStore = ((BaseApp) Configuration.getApplication()).getPreferenceStore();
		String local_version_code = preferenceStore.get(getIdentity() + _VERSION, null);
		int local_ver;
		try {
			// A missing or non-numeric stored value falls back to the default version.
			local_ver = local_version_code == null ? getDefaultLocalVersion() : Integer.valueOf(local_version_code).intValue();
		} catch (Exception e) {
			local_ver = getDefaultLocalVersion();
		}
		return local_ver;
	}

	protected void saveLocalVersion(int local_ver) {
		PreferenceStore preferenceStore = ((BaseApp) Configuration.getApplication()).getPreferenceStore();
		// Without a store, the version is simply not saved.
		if (preferenceStore != null) {
			preferenceStore.put(getIdentity() + _VERSION, Integer.toString(local_ver));
		}
	}

	/**
	 * False while a request and its retries are outstanding. It is set back to true on success or
	 * after the last retry fails, and getUpdate refuses to start while it is false.
	 */
	protected boolean canStartUpdate = true;
	private int tryCount = 0;
	private final int MAX_RETRY_COUNT = 6;

	private synchronized void cancelScheculeFutre() {
		if (mScheduledFuture != null && !mScheduledFuture.isCancelled()) {
			mScheduledFuture.cancel(false);
		}
		mScheduledFuture = null;
	}

	private synchronized void getUpdate() {
		TSLog.d("getResourceIndexUpdate, thread id:" + Thread.currentThread().getId());
		if (canStartUpdate) {
			TSLog.d("actully start update");
			// Resets the retry count and cancels any pending retry, so the new run starts a fresh
			// retry sequence.
			tryCount = 0;
			canStartUpdate = false;
			cancelScheculeFutre();
			getUpdateImpl();
		} else {
			TSLog.w("cannot start update");
		}
	}

	protected abstract void getUpdateImpl();

	private boolean canRetry() {
		synchronized (this) {
			tryCount++;
			// Counts the failure first. Failures one to six allow a retry and the seventh returns
			// false, so one run sends at most seven requests.
			return tryCount <= MAX_RETRY_COUNT;
		}
	}

	private long getRetryDelay() {
		// The delay grows linearly with the failure count: 10 s after the first failure, 60 s
		// after the sixth.
		return tryCount * 10000;
	}

	protected Integer[] getIdFromJsonArray(JsonArray jarray) {
		Integer[] ids = null;
		// An array that Checker.isEmpty judges empty yields null rather than a zero-length array.
		// An element that is not a number makes getAsInt throw.
		if (Checker.isEmpty(jarray)) {
			return ids;
		}
		ids = new Integer[jarray.size()];
		for (int i = 0; i < jarray.size(); i++) {
			ids[i] = jarray.get(i).getAsInt();
		}
		return ids;
	}

	protected boolean readInitRscToDb() {
		boolean initsResult = false;
		Application mcontext = Configuration.getApplication();
		AssetManager asm = mcontext.getAssets();
		InputStream is = null;
		try {
			is = asm.open("rsc/" + getResourceFile());
			initsResult = updateDataFromStream(is);
		} catch (Exception e) {
			initsResult = false;
			e.printStackTrace();
		}
		// The stream is closed outside the try, so it is closed whether parsing returned or threw.
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Runs even when loading failed, so the cache always reflects whatever the database now
		// holds.
		initDataToCache();
		return initsResult;
	}

	protected void getUpdateImpl(final String cmd, final String params) {
		// Read here for logging only. onSuccess reads the local version again, so a version saved
		// in the meantime is the one compared.
		final int version = getLocalVersion();
		TSLog.d("local version:" + version);
		WnsCommonTask getIndexTask = new WnsCommonTask(cmd, params).anonymous(); // 匿名请求
		final long startTime = System.currentTimeMillis();
		getIndexTask.addTaskListener(new CommJceTaskListener() {
			@Override
			public void onError(int code, String data) {
				TSLog.d("on get Index Error: code: " + code, data);
				if (canRetry()) {
					TSLog.d("get index error and retry");
					cancelScheculeFutre();
					// The retry calls this method again with the same command and params, building
					// a new task and listener each time. tryCount is not reset here, because only
					// getUpdate resets it.
					mScheduledFuture = ScheduledExecutor.getInstance().schedule(new Runnable() {
						@Override
						public void run() {
							getUpdateImpl(cmd, params);
						}
					}, getRetryDelay());
				} else {
					// Out of retries: reopens the gate so a later tryGetUpdateIndex can start
					// over.
					canStartUpdate = true;
					reportEventGetRscIndexFailed();
				}
			}

			@Override
			public void onSuccess(JsonObject obj) {
				// The gate is reopened before any check, so even a null or unreadable reply ends
				// this run.
				canStartUpdate = true;
				if (obj == null) {
					TSLog.e("although success, obj is null!!!!");
					return;
				}
				try {
					String data = obj.toString();
					int objsize = data.length();
					long resultTime = System.currentTimeMillis();
					// Elapsed time in whole seconds, truncated: 4.9 s is reported as 4.
					int costTime = (int) ((resultTime - startTime) / 1000);
					reportEventGetRscIndexSucceeded(objsize, costTime);
					// The reply must carry a numeric version. A missing field throws and is
					// reported as a save failure.
					int ver = obj.get("version").getAsInt();
					TSLog.v("ver:" + ver);
					// Only strictly newer versions are processed; equal or older replies stop
					// after the success report.
					if (ver > getLocalVersion()) {
						processUpdateData(data);
					}
				} catch (OutOfMemoryError e) {
					reportEventGetRscIndexSaveFailed();
					e.printStackTrace();
				} catch (Exception e) {
					reportEventGetRscIndexSaveFailed();
					e.printStackTrace();
				}
			}
		});
		getIndexTask.execute();
	}

	/*
	 * Report event because it has been finished downloading resource index successfully
	 */
	protected void reportEventGetRscIndexSucceeded(int size, int time) {
		// Size is the reply's JSON text length in characters and time is in seconds, each bucketed
		// and joined as "size_time". For example, 150 characters in 35 s gives "100_30".
		int valueInScope = getValueInScope(size, new int[] { 0, 100, 1000, 10000, 100000, 200000, 300000, 400000, 500000, 600000, 700000, 800000, 900000, 1000000, 1000000 * 2 });
		int valueInScope1 = getValueInScope(time, new int[] { 0, 5, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 120 * 1 + 60, 120 * 2 });
		HashMap<String, String> data_map = new HashMap<String, String>();
		data_map.put("size_time", valueInScope + "_" + valueInScope1);
		AnalysisAdapter.getInstance().reportEvent(Configuration.getApplicationContext(), getStatSuccessKey(), data_map);
	}

	/*
	 * Report event because downloading the resource index failed
	 */
	protected void reportEventGetRscIndexFailed() {
		AnalysisAdapter.getInstance().reportEvent(Configuration.getApplicationContext(), getStatGetFailKey());
	}

	/*
	 * Report event because handling the downloaded resource index failed
	 */
	protected void reportEventGetRscIndexSaveFailed() {
		AnalysisAdapter.getInstance().reportEvent(Configuration.getApplicationContext(), getStatSaveFailKey());
	}

	private int getValueInScope(int value, int[] list) {
		// Returns the lower bound of the first bucket whose upper bound is at least the value: 150
		// against 0, 100, 1000 stops at 1000 and returns 100. Values at or below the second entry
		// return the first entry, and values beyond the last entry return the last.
		for (int i = 1; i < list.length; i++) {
			if (value <= list[i]) {
				return list[i - 1];
			}
		}
		return list[list.length - 1];
	}

}

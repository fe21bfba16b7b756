/*
 * Polls the server for a suite-package push message and shows it as a notification.
 * getLatestPackage cancels any pending retry, resets the retry count and calls
 * getLatestPackageImpl. That method uses isProcessing to allow one request at a time and sends the
 * saved package id, active id and last active time read from PreferenceUtil. A valid reply either
 * downloads its rich picture first through getSuitPackImage or goes straight to
 * getDefaultSuiteResource, which posts the notification and saves the id. Failures retry every 10
 * seconds until canRetry refuses, and a finished or abandoned poll starts PollService with
 * poll_rscpush_done.
 */
package com.tencent.qqpicshow.mgr;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.http.FileDownloadResult;
import com.tencent.qqpicshow.http.ReqHelper;
import com.tencent.qqpicshow.http.ScheduledExecutor;
import com.tencent.qqpicshow.listener.CommJceTaskListener;
import com.tencent.qqpicshow.model.SuitPackagePushObject;
import com.tencent.qqpicshow.resource.Listener;
import com.tencent.qqpicshow.service.PollService;
import com.tencent.qqpicshow.task.WnsCommonTask;
import com.tencent.qqpicshow.ui.activity.NotificationActivity;
import com.tencent.snslib.cache.storage.HashCacheStorage;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.BitmapUtil;
import com.tencent.snslib.util.JsonUtil;

import java.io.File;
import java.util.concurrent.ScheduledFuture;

/**
 * 套装包更新的管理类
 *
 */
public class PackageUpdater {
	/**
	 * Package retries and image retries share one tryCount, so together they get six retries
	 * between resets.
	 */
	public static final int MAX_RETRY_COUNT = 6;
	private static PackageUpdater _instance = null;
	private int tryCount = 0;
	/**
	 * A fixed id, so each new notification replaces the previous one.
	 */
	private int NOTIFY_ID = 3;
	public static final String LAST_ACTIVE_TIME = "last_active_time";
	public static final String ACTIVE_ID = "active_id";
	public static final String LATEST_SUITE_PACKAGE_ID = "latest_suite_package_id";
	/**
	 * Pending package retry; getLatestPackage cancels it so that an old scheduled call does not
	 * run beside a new poll.
	 */
	@SuppressWarnings("rawtypes")
	private volatile ScheduledFuture mScaduleFutre;

	/**
	 * Set by getLatestPackageImpl and cleared by processStoped on success or error, so only one
	 * request is in flight.
	 */
	private boolean isProcessing = false;
	
	private PackageUpdater() {
		init();
	}

	private void init() {

	}

	public synchronized static PackageUpdater getInstance() {
		if (_instance == null) {
			_instance = new PackageUpdater();
		}
		return _instance;
	}

	private Context getContext() {
		return Configuration.getApplication();
	}

	private void addToNotificationBar(SuitPackagePushObject pushObject, PendingIntent pIntent) {
		TSLog.d("add notification");
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext())
				.setContentTitle(pushObject.title)
				.setContentText(pushObject.content)
				.setSmallIcon(R.drawable.login_small_logo)
				.setContentIntent(pIntent);

		Notification noti = null;
		// A richPicURL longer than four characters counts as present; the picture is read from the
		// HashCacheStorage file for that URL and scaled to fit 800x800.
		if(pushObject.richPicURL != null && pushObject.richPicURL.length() > 4){
			File bmFile = new HashCacheStorage(pushObject.richPicURL).getFile();
			Bitmap bm = BitmapUtil.loadBitmapFromFile(bmFile, 800, 800, BitmapUtil.ResizeMode.Fit);
			NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(builder);
			bigPictureStyle.bigPicture(bm);
			noti = bigPictureStyle.build();
		}else{
			noti = builder.build();
		}
		
		if (noti != null) {
			// Auto-cancel removes the notification when it is tapped, and the default sound plays
			// when it is posted.
			noti.flags |= Notification.FLAG_AUTO_CANCEL;
			noti.defaults |= Notification.DEFAULT_SOUND;
			// 获取系统的NotificationManager服务
			NotificationManager mNotificationManager = (NotificationManager) getContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(NOTIFY_ID, noti);
		}
	}

	public void getSuitPackImage(final SuitPackagePushObject obj) {
		ReqHelper.getInstance().requestResource(obj.richPicURL, new Listener<FileDownloadResult>() {
			@Override
			public void onUpdate(final FileDownloadResult d) {
				// On failure the download is retried after 10 s while canRetry allows; after that
				// the push is dropped with no notification.
				if (d.success) {
					TSLog.d("get default suite");
					getDefaultSuiteResource(obj);
				} else {
					TSLog.d("download file fail and retry");
					if (canRetry()) {
						ScheduledExecutor.getInstance().schedule(new Runnable() {

							@Override
							public void run() {
								getSuitPackImage(obj);
							}
						}, 10 * 1000);
					}
				}

			}

		});
	}

	public void getDefaultSuiteResource(SuitPackagePushObject obj) {

		Application app = Configuration.getApplication();
		Intent intent = new Intent();
		intent.setClass(app, NotificationActivity.class);
		intent.setAction("push_msg");
		// Tapping the notification opens NotificationActivity with the action push_msg.
		PendingIntent pIntent = PendingIntent.getActivity(app, 0, intent, 0);

		addToNotificationBar(obj, pIntent);
		saveLatestPackageInfo(obj);
	}

	public boolean canRetry() {
		synchronized (this) {
			// Example: the counts 1 to 6 return true and the seventh call returns false; only
			// getLatestPackage resets the count.
			tryCount++;
			if (tryCount > MAX_RETRY_COUNT) {
				return false;
			}
			return true;
		}
	}

	public void getLatestPackage() {

		synchronized (this) {
			if (mScaduleFutre != null && !mScaduleFutre.isCancelled()) {
				// cancel(false) lets a retry that is already running finish.
				mScaduleFutre.cancel(false);
			}
			mScaduleFutre = null;
			tryCount = 0;
		}

		getLatestPackageImpl();
	}
	
	public void processStoped(){
		synchronized (this) {
			synchronized (this) {
				isProcessing = false;
			}
		}
	}
	
	private void getLatestPackageImpl() {
		synchronized (this) {
			// A call made while a request is still active returns at once without sending
			// anything.
			if (isProcessing) {
				return;
			}
			isProcessing = true;
		}
		
		TSLog.d("get latest package");
		String uin = WnsDelegate.getUin();
		WnsCommonTask task = new WnsCommonTask("picshow.getmessage").anonymous();

		if (!TextUtils.isEmpty(uin)) {
			task.addParams("uin", uin);
		}
		// The getters supply "0" when nothing has been saved yet.
		task.addParams("id", getLatestPackageId());
		task.addParams(ACTIVE_ID, getActiveId());
		task.addParams(LAST_ACTIVE_TIME, getLastActiveTime());
		TSLog.d("sending params:"+task.getSendParamString());
		task.addTaskListener(new CommJceTaskListener() {

			public void retryTask() {
				TSLog.d("retry task");
				if (canRetry()) {
					// Stored so that getLatestPackage can cancel it; onError has already cleared
					// isProcessing, so the retried call is not blocked.
					mScaduleFutre = ScheduledExecutor.getInstance().schedule(new Runnable() {

						@Override
						public void run() {
							getLatestPackageImpl();
						}

					}, 10 * 1000);
				} else {
					tryGetPackagePushDone();
				}
			}

			@Override
			public void onSuccess(JsonObject jsonObject) {
				processStoped();
				if (jsonObject != null) {
					TSLog.d("success:" + jsonObject.toString());
					// Saved in seconds: the milliseconds are divided by 1000, so 5999 ms is stored
					// as 5.
					PreferenceUtil.put(LAST_ACTIVE_TIME, String.valueOf(System.currentTimeMillis() / 1000));
					final SuitPackagePushObject obj = JsonUtil.fromJson(jsonObject,
							SuitPackagePushObject.class);
					TSLog.d("after deserilize:" + obj.toString());
					// A push needs a positive id and a non-empty title and content; anything else
					// is only logged.
					if (obj.id > 0 && !TextUtils.isEmpty(obj.title) && !TextUtils.isEmpty(obj.content)) {

						if (obj.richPicURL != null && obj.richPicURL.length() > 4) {
							getSuitPackImage(obj);
						} else {
							getDefaultSuiteResource(obj);
						}
					} else {
						TSLog.e("push is invalid");
					}

				} else {
					TSLog.d("no update ");
				}

				// Runs on every success, including an empty or invalid reply, even while the
				// picture download may still be in progress.
				tryGetPackagePushDone();
			}

			@Override
			public void onError(int retCode, String msg) {
				processStoped();
				TSLog.d("on error and retry task");
				retryTask();
			}

		});

		task.execute();
	}

	public String getLatestPackageId() {
		return PreferenceUtil.get(LATEST_SUITE_PACKAGE_ID, "0");
	}

	public String getActiveId() {
		return PreferenceUtil.get(ACTIVE_ID, "0");
	}

	public String getLastActiveTime() {
		return PreferenceUtil.get(LAST_ACTIVE_TIME, "0");
	}
	
	/**
	 * Set when a new suite package is saved; the resource center clears it once shown.
	 */
	private boolean mNeedUpdate = false;

	public boolean getNeedUpdateFlag() {
		return mNeedUpdate;
	}

	public void setNeedUpdateFlag(boolean needUpdate) {
		mNeedUpdate = needUpdate;
	}

	public void saveLatestPackageInfo(SuitPackagePushObject obj) {
        // Messages of type active update only ACTIVE_ID; all other types update the package id and
        // raise mNeedUpdate.
        if ("active".equals(obj.msg_type)) { 
            PreferenceUtil.put(ACTIVE_ID, String.valueOf(obj.id));
        } else {
            PreferenceUtil.put(LATEST_SUITE_PACKAGE_ID, String.valueOf(obj.id));
            mNeedUpdate = true;
        }
    }


	private void tryGetPackagePushDone() {
		TSLog.d("poll service...");
		Context c = Configuration.getApplicationContext();
		Intent i = new Intent(c, PollService.class);
		i.setAction("poll_rscpush_done");
		c.startService(i);
	}
}

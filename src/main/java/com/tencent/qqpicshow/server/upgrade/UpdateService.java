/*
 * Downloads an APK in the background, shows its progress in a status-bar notification, and then
 * launches the system installer. onStartCommand reads the URL and notification text from the start
 * intent, builds and posts the notification, and starts downFile on a worker thread unless a
 * download is already running. The worker never touches the UI itself. It posts what codes to
 * MyHandler, which runs on the looper captured in onCreate. MyHandler updates the notification,
 * forwards progress through VersionUpdator to the one bound listener, or installs the file. The
 * worker, the handler and binder calls share cancelUpdate, download_precent, tempFile and
 * bIsDownloading.
 */
package com.tencent.qqpicshow.server.upgrade;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.server.upgrade.aidl.IUpdateListener;
import com.tencent.qqpicshow.server.upgrade.aidl.IUpdator;
import com.tencent.qqpicshow.ui.activity.ShowUpdateActivity;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.ViewUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 运用通知栏显示下载进度的服务
 */
public class UpdateService extends Service {

    /**
     * 通知栏标题
     */
    public static final String INTENT_NOTIFICATION_TITLE = "notification_title";
    /**
     * 通知栏提示文字
     */
    public static final String INTENT_TICKER = "ticker";
    /**
     * 通知栏Logo资源Id
     */
    public static final String INTENT_ICONRSCID = "icon_resource_id";

    /**
     * 通知类型
     */
    public static final String INTENT_TYPE = "type";

    // notification type definition
    private static final int TYPE_UPDATE = 0;
    /**
     * Intent value for INTENT_TYPE that selects the notification built from the caller's ticker,
     * icon and title; any other value, including the default TYPE_UPDATE, gets a ticker built from
     * fixed string resources.
     */
    public static final int TYPE_DOWNLAOD = 1;

    /**
     * 下载地址
     */
    public static final String INTENT_URL = "url";
    /***
     * 下载失败显示的message
     */
    public static final String INTENT_DOWNLOAD_FAILED_TEXT = "failed_message";
    /***
     * 用于下载文件的本地临时文件路径
     */
    private File tempFile = null;
    /***
     * 通知栏管理
     */
    private NotificationManager nm;
    /***
     * 去除下载动作标识，默认为false
     */
    private boolean cancelUpdate = false;
    /***
     * 当前下载进度
     */
    private int download_precent = 0;
    /***
     * 用于通知栏下载提示的Id
     */
    private int notificationId = 1234;
    /***
     * 当前Notification
     */
    private Notification currentNotification;
    /***
     * 通知栏视图组件
     */
    private RemoteViews views;
    /***
     * 是否正在下载
     */
    private boolean bIsDownloading = false;

    /**
     * 主线程Handler Message.what
     */
    private final int HANDLER_NORMAL = 0;
    /**
     * Message codes posted to MyHandler, each selecting one branch of handleMessage; the worker
     * and cancelUpdate post only SUCCESS, FAILED and UPDATE.
     */
    private final int HANDLER_SUCCESS = 1;
    private final int HANDLER_FAILED = 2;
    private final int HANDLER_UPDATE = 3;
    /**
     * Created in onCreate on the service's looper, so every notification, toast and listener call
     * runs on that thread rather than on the download thread.
     */
    private MyHandler myHandler;

    /**
     * Failure text for toasts; it is replaced by each start intent (null when the extra is absent)
     * and filled from update_download_failed just before a failure is posted if still null.
     */
    private String sDownLoadFailed = null;

    /**
     * 创建时调用
     */
    @Override
    public void onCreate() {
        super.onCreate();
        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Looper.myLooper() here is the looper of the thread running onCreate, which for a service
        // is the main thread.
        myHandler = new MyHandler(Looper.myLooper(), this);
        // Must exist before any client binds, since onBind returns it; MyHandler also forwards
        // progress through it.
        mVersionUpdator = new VersionUpdator();
    }

    /**
     * 根据类型构建通知栏通知
     */
    private Notification buildNotificationByType(int iType, String sTicker,
                                                 int iIconRscId, String sTitle) {
        // Both branches inflate the same layout into the views field, which HANDLER_UPDATE later
        // edits. They differ only in the ticker, the logo and title text, and the request code of
        // the PendingIntent that opens ShowUpdateActivity.
        Notification notification = null;

        if (iType == TYPE_DOWNLAOD) {
            notification = new Notification();
            notification.icon = android.R.drawable.stat_sys_download;
            notification.tickerText = sTicker;
            notification.when = System.currentTimeMillis();
            notification.defaults = Notification.DEFAULT_LIGHTS;

            views = new RemoteViews(getPackageName(), R.layout.notification_update);
            views.setImageViewResource(R.update_id.ivLogo, iIconRscId);
            views.setTextViewText(R.update_id.tvTitle, sTitle);
            notification.contentView = views;
            Intent intent = new Intent(this, ShowUpdateActivity.class);
            intent.putExtra("com.tencent.qqcalendar.show_update_title", sTicker);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 10001,
                    intent, 0);
            // Attaches contentIntent so tapping the notification opens ShowUpdateActivity;
            // HANDLER_UPDATE reassigns contentView to views before every notify.
            notification.setLatestEventInfo(this, "", "", contentIntent);
        } else {
            notification = new Notification();
            notification.icon = android.R.drawable.stat_sys_download;
            notification.tickerText = getString(R.string.app_name) + getString(R.string.update_software);
            notification.when = System.currentTimeMillis();
            notification.defaults = Notification.DEFAULT_LIGHTS;

            views = new RemoteViews(getPackageName(), R.layout.notification_update);
            notification.contentView = views;

            Intent intent = new Intent(this, ShowUpdateActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 1000, intent, 0);
            notification.setLatestEventInfo(this, "", "", contentIntent);
        }
        return notification;
    }

    /**
     * Binder object handed to clients; it holds at most one IUpdateListener and, by implementing
     * IUpdateListener itself, lets MyHandler push progress and cancellation through to that
     * listener.
     */
    public class VersionUpdator extends IUpdator.Stub implements IUpdateListener {

        // 更新提示UI组件
        private IUpdateListener mUpdateListener = null;

        /**
         * Only the first listener is kept: returns true when the slot was empty, and false,
         * leaving the existing one, otherwise; a new client can register only after
         * unregisterListener.
         */
        @Override
        public synchronized boolean registerListener(IUpdateListener updateListener)
                throws RemoteException {
            if (mUpdateListener == null) {
                mUpdateListener = updateListener;
                return true;
            } else {
                return false;
            }
        }

        @Override
        public synchronized void unregisterListener() throws RemoteException {
            TSLog.d("before:unregisterListener");
            mUpdateListener = null;
        }

        /**
         * Sets the flag that the download loop checks after each read, posts a failure so the
         * notification is removed and the listener gets progressCanceled, then stops the service;
         * the worker notices the flag on its next read.
         */
        @Override
        public void cancelUpdate() throws RemoteException {
            cancelUpdate = true;
            if (sDownLoadFailed == null) {
                sDownLoadFailed = getResources().getString(R.string.update_download_failed);
            }
            Message msg = myHandler.obtainMessage(HANDLER_FAILED, sDownLoadFailed);
            myHandler.sendMessage(msg);
            stopSelf();
        }

        /**
         * Called by MyHandler with the current percentage; dropped when no listener is registered.
         */
        @Override
        public synchronized void progressUpdate(int progress) throws RemoteException {
            if (mUpdateListener != null) {
                mUpdateListener.progressUpdate(progress);
            }
        }

        @Override
        public synchronized void progressCanceled() throws RemoteException {
            if (mUpdateListener != null) {
                mUpdateListener.progressCanceled();
            }
        }

        /**
         * Reads the shared percentage without locking; the worker and handler reset it to 0 after
         * success, failure or cancel.
         */
        @Override
        public int getCurrentProgress() throws RemoteException {
            return download_precent;
        }

    }

    private VersionUpdator mVersionUpdator = null;


    /**
     * 绑定服务,返回远程代理
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same VersionUpdator, so all bound clients share its single
        // listener slot.
        return mVersionUpdator;
    }

    /**
     * 调用unbindService解除所有客户端绑定 时调用
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * 重新绑定服务时调用
     */
    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * onCreate之后要调用的方法
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * 每次startService都会调用该方法
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent can arrive when the system restarts the service; START_NOT_STICKY asks it
        // not to recreate the service for this start.
        if (intent == null) {
            return START_NOT_STICKY;
        }

        // Missing extras fall back to TYPE_UPDATE, icon 0 and null texts;
        // VersionCtroller.processUpdate sends only the URL, so it gets the TYPE_UPDATE
        // notification.
        int iNotificationType = intent.getIntExtra(INTENT_TYPE, TYPE_UPDATE);
        String sTicker = intent.getStringExtra(INTENT_TICKER);
        int iIconRscId = intent.getIntExtra(INTENT_ICONRSCID, 0);
        String sTitle = intent.getStringExtra(INTENT_NOTIFICATION_TITLE);
        sDownLoadFailed = intent.getStringExtra(INTENT_DOWNLOAD_FAILED_TEXT);

        currentNotification = buildNotificationByType(iNotificationType, sTicker, iIconRscId, sTitle);

        // Each start re-posts under the same id, replacing the earlier notification, and queues an
        // UPDATE so the bar is drawn at once; the handler draws download_precent, not the 0 in
        // msg.obj.
        nm.notify(notificationId, currentNotification);
        Message msg = myHandler.obtainMessage(HANDLER_UPDATE, 0);
        myHandler.sendMessage(msg);

        // 开始下载
        if (!bIsDownloading) {
            // Set on the main thread before the worker starts, so a second start during a download
            // only shows the update_downloading toast.
            bIsDownloading = true;
            cancelUpdate = false;
            String sUrl = intent.getStringExtra(INTENT_URL);
            downFile(sUrl, new FilePathProvider(UpdateService.this));
            Toast.makeText(this, R.string.update_start_download, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.update_downloading, Toast.LENGTH_SHORT).show();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 服务销毁时调用
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /***
     * @param apkUrl apk下载地址
     */
    private void downFile(final String apkUrl, final FilePathProvider fp) {
        Thread thread = new Thread() {

            /**
             * @see java.lang.Thread#run()
             */
            public void run() {

                InputStream is = null;
                FileOutputStream fos = null;
                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;
                try {
                    HttpClient client = new DefaultHttpClient();
                    // The finally block clears this flag on every outcome, which lets a later
                    // start begin a new download.
                    bIsDownloading = true;
                    HttpGet get = new HttpGet(apkUrl);
                    HttpResponse response = client.execute(get);
                    // Any status other than 200 becomes an IOException so it follows the same
                    // failure path as a network error.
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        throw new IOException("HTTP status " + response.getStatusLine().getStatusCode());
                    }
                    HttpEntity entity = response.getEntity();
                    // Total size from the response, used as the divisor for the percentage.
                    long length = entity.getContentLength();

                    is = entity.getContent();
                    if (is != null) {
                        /**
                         * 创建本地保存文件。
                         */
                        String sDir = fp.getUpdateFileDirPath();

                        TSLog.d("dir:" + sDir);

                        fp.clearFilesInDir(sDir);

                        // The file name is the URL's last path segment: a URL ending in
                        // /dir/app.apk is saved as app.apk inside sDir.
                        tempFile = new File(sDir, "/"
                                + apkUrl.substring(apkUrl.lastIndexOf("/") + 1));

                        // Leftover file of the same name is removed so writing starts from an
                        // empty file.
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                        tempFile.createNewFile();
                        fp.makeFileExcutable(tempFile.getAbsolutePath());
                        bis = new BufferedInputStream(is);
                        fos = new FileOutputStream(tempFile);
                        bos = new BufferedOutputStream(fos);

                        // Reads in 1 KB chunks; cancellation is checked after each read, so it
                        // takes effect within one chunk and the chunk just read is not written.
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        long count = 0;
                        while ((ch = bis.read(buf)) != -1) {

                            if (cancelUpdate) {
                                break;
                            }

                            bos.write(buf, 0, ch);
                            count += ch;
                            // Example: 512000 of 1024000 bytes gives 50. A message is posted only
                            // when the value rises at least one point above the last reported one,
                            // which keeps progress messages to about one per percent.
                            int iPrecent = (int) ((double) count / (double) length * 100);
                            if (iPrecent - download_precent >= 1) {
                                download_precent = iPrecent;
                                Message msg = myHandler.obtainMessage(HANDLER_UPDATE,
                                        iPrecent);
                                myHandler.sendMessage(msg);
                            }
                        }
                        bos.flush();
                        fos.flush();
                    }
                    // 通知安装
                    if (!cancelUpdate) {
                        // Without a cancel, the finished file is handed to HANDLER_SUCCESS for
                        // installation.
                        Message message = myHandler.obtainMessage(HANDLER_SUCCESS,
                                tempFile);
                        myHandler.sendMessage(message);
                    } else {
                        // On cancel the partial file is deleted and progress reset; cancelUpdate
                        // already posted the failure message.
                        download_precent = 0;
                        tempFile.delete();
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    // Any exception, including the non-200 IOException, resets progress, deletes
                    // the partial file and posts HANDLER_FAILED with the configured or default
                    // text.
                    if (sDownLoadFailed == null) {
                        sDownLoadFailed = getResources().getString(R.string.update_download_failed);
                    }
                    // Wrapped separately so an error while deleting cannot stop the failure
                    // message from being posted.
                    try {
                        download_precent = 0;
                        tempFile.delete();
                    } catch (Exception e2) {
                    }
                    Message message = myHandler.obtainMessage(HANDLER_FAILED, sDownLoadFailed);
                    myHandler.sendMessage(message);
                } finally {
                    // Runs on every path; an IOException while closing posts HANDLER_FAILED as
                    // well, independent of any message posted before.
                    bIsDownloading = false;
                    try {
                        if (bos != null) {
                            bos.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                        if (bis != null) {
                            bis.close();
                        }
                    } catch (IOException e) {
                        if (sDownLoadFailed == null) {
                            sDownLoadFailed = getResources().getString(R.string.update_download_failed);
                        }
                        download_precent = 0;
                        Message message = myHandler.obtainMessage(HANDLER_FAILED, sDownLoadFailed);
                        myHandler.sendMessage(message);
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Dispatches worker and binder messages on the service's looper; context is the service passed
     * in onCreate.
     */
    class MyHandler extends Handler {
        private Context context;

        public MyHandler(Looper looper, Context c) {
            super(looper);
            context = c;

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg != null) {

                switch (msg.what) {
                    // Success: resets progress, removes the notification, starts the installer for
                    // the downloaded file and stops the service.
                    case HANDLER_SUCCESS:
                        // 运行安装
                        download_precent = 0;
                        nm.cancel(notificationId);
                        Instanll((File) msg.obj, context);
                        stopSelf();
                        break;
                    case HANDLER_NORMAL:
                        ViewUtil.showToast((Activity) context, msg.obj.toString());
                        break;
                    // Failure or cancel: signals progressCanceled to the listener, shows msg.obj
                    // as a toast and removes the progress notification.
                    case HANDLER_FAILED:
                        try {
                            if (mVersionUpdator != null) {
                                mVersionUpdator.progressCanceled();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(UpdateService.this, msg.obj.toString(),
                                Toast.LENGTH_SHORT).show();
                        nm.cancel(notificationId); // 下载失败时清空在notification进度条
                        break;
                    // Progress: uses the download_precent field rather than msg.obj, forwards it
                    // to the listener, then redraws the text and bar and re-posts the
                    // notification.
                    case HANDLER_UPDATE:
                        try {
                            if (mVersionUpdator != null) {
                                mVersionUpdator.progressUpdate(download_precent);
                            }
                        } catch (RemoteException e) {
                            // If the remote call fails, for example because the client process
                            // died, the listener is dropped so later updates skip it.
                            e.printStackTrace();
                            try {
                                mVersionUpdator.unregisterListener();
                            } catch (RemoteException e2) {
                            }
                        }
                        // Shows the update_had_download string followed by the number and a
                        // percent sign, e.g. 50 gives that string plus 50%.
                        views.setTextViewText(R.update_id.tvProcess, getResources()
                                .getString(R.string.update_had_download) + download_precent + "%");
                        // Maximum fixed at 100 to match the 0 to 100 percentage; false keeps the
                        // bar determinate.
                        views.setProgressBar(R.update_id.pbDownload, 100, download_precent, false);
                        currentNotification.contentView = views;
                        nm.notify(notificationId, currentNotification);
                        break;
                }
            }

        }
    }

    /**
     * 安装apk文件
     */
    private void Instanll(File file, Context context) {
        // 通过Intent安装APK文件
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required because the activity is started from a service context, not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        // The APK MIME type makes the system route the file URI to the package installer.
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

}

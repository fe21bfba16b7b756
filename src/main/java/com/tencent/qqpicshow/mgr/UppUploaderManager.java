/*
 * Sets up a shared upload service once and queues picture uploads for the logged-in account,
 * reporting progress and a single final outcome to the caller's listener. The singleton's
 * constructor configures the upload service's context, host, ports and report callback, so
 * getInstance has to run before any upload is queued. uploadImage reads the account number and
 * signature data from the login delegate, fills an adapter, wraps the caller's FileUploadListener
 * in an upload callback, arms a timeout and queues the adapter. The wrapper and the timeout share
 * the listener's calledOnce flag, so only the first of success, error or timeout reaches the
 * subclass through them. upStatistics separately records one upload result, bucketed by file size,
 * with the statistics collector.
 */
package com.tencent.qqpicshow.mgr;

import android.app.Application;
import android.graphics.Bitmap;

import com.tencent.component.common.NetworkState;
import com.tencent.component.upload.UploadAbstractTaskAdapter;
import com.tencent.component.upload.UploadException;
import com.tencent.component.upload.UploadService;
import com.tencent.component.upload.adapter.UploadQQSHOWPicTaskAdapter;
import com.tencent.component.upload.report.DefaultConsoleReport;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.http.ScheduledExecutor;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.connectivity.wns.WnsLoginType;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.wns.Statistic.WnsCollector;
import com.tencent.wns.Statistic.WnsKeys;
import com.tencent.wns.Statistic.concept.Statistic;

import java.io.File;
import java.util.HashMap;

public class UppUploaderManager {

    /**
     * Created lazily by getInstance, which holds the class lock.
     */
    private static UppUploaderManager _instance = null;

    /**
     * Referer handed to every adapter through setRefer.
     */
    private static String CLIENT_REFERER = "qqpicshow";

    /**
     * Receives the current state and percent whenever UploadState changes either value.
     */
    public static interface UploadListener {
        public void onUploadStateChange(int state, int progress);
    }

    private UppUploaderManager() {
        init();
    }

    /**
     * Hands the application context to the process-wide NetworkState and UploadService before
     * anything is queued, logs the current network status, then fixes the upload host, ports and
     * report callback.
     */
    private void init() {
        Application app = Configuration.getInstance().getAppContext();
        NetworkState.g().setContext(app);
        TSLog.i("UppUploaderManager", "connect = " + NetworkState.g().isNetworkConnected() + " provider = "
                + NetworkState.g().getProviderName() + " type = " + NetworkState.g().getNetworkType());
        UploadService.g().setContext(app);
        UploadService.g().setHost("up.upqzfile.com");
        UploadService.g().setPort(80, 8080, 443, 14000);
        UploadService.g().registerReportCallback(new DefaultConsoleReport());
    }

    /**
     * The class lock keeps two threads from each building an instance and configuring the upload
     * service twice.
     */
    public synchronized static UppUploaderManager getInstance() {
        if (_instance == null) {
            _instance = new UppUploaderManager();
        }
        return _instance;
    }

    /**
     * Setters notify only on a real change: calling setPercent(40) twice produces one callback,
     * and that callback carries the current state alongside the new percent.
     */
    public static class UploadState {

        public static final int INIT = 0;
        public static final int UPLOADING = 1;
        public static final int UPLOADFINISH = 2;
        public static final int UPLOADFAIL = 3;

        public int percent = 0;
        public int state = INIT;

        private UploadListener listener = null;

        public void setPercent(int p) {
            if (percent != p) {
                percent = p;
                if (listener != null)
                    listener.onUploadStateChange(state, percent);
            }
        }

        public void setState(int s) {
            if (state != s) {
                state = s;
                if (listener != null)
                    listener.onUploadStateChange(state, percent);
            }
        }

    }

    /**
     * Base for callers' upload callbacks; subclasses supply onError and onSuccess and may override
     * onProgress. Because calledOnce is never reset, one listener instance delivers at most one
     * final result through wrapOnError, wrapOnSuccess and the timeout.
     */
    static public abstract class FileUploadListener {

        public static int ERROR_UIN_NOT_VALID = 1;
        public static int ERROR_SIG_NOT_VALID = 2;
        public static int ERROR_TIME_OUT = 3;

        /**
         * Delay used by startFakeTimeOut; 30 * 1000 gives 30,000 ms.
         */
        int timeOutInMilliseconds = 30 * 1000;

        /**
         * Shared by wrapOnError, wrapOnSuccess and the timeout task, and always set while holding
         * this listener's lock.
         */
        public boolean calledOnce = false;

        /**
         * 根据上传返回码获取错误提示
         *
         * @param uploadCode
         *            错误码，{@code -103} 表示账号密码最近有所改动
         */
        public String getErrorMsg(int uploadCode) {
            TSLog.d("uploadCOde:" + uploadCode);
            HashMap<Integer, String> mapErrorMsg = new HashMap<Integer, String>();
            mapErrorMsg.put(-103, "您的帐号密码最近有所改动，请重新登录");
            String[] errorsMsg = new String[] { "网络不给力", "用户未登录，请登录之后再试!", "请稍后再试或尝试重新登录再试!", "上传图片超时，请检查网络设置！" };
            if (mapErrorMsg.containsKey(uploadCode)) {
                return mapErrorMsg.get(uploadCode);
            }
            // Codes 1 to 3 line up with ERROR_UIN_NOT_VALID, ERROR_SIG_NOT_VALID and
            // ERROR_TIME_OUT. Zero, negative codes other than -103, and anything above 3 fall back
            // to entry 0, so 7 gives the network message.
            return errorsMsg[uploadCode <= 0 || uploadCode > errorsMsg.length - 1 ? 0 : uploadCode];
        }

        public abstract void onError(int retCode);

        /**
         * 上传成功
         *
         * @param <T> The result type.
         * @param adapter The adapter where response is from.
         * @param respResult The result of uploading.
         */
        public abstract <T> void onSuccess(UploadAbstractTaskAdapter adapter, T respResult);

        /**
         * 上传进度
         *
         * @param percent The upload percent.
         */
        public void onProgress(int percent) {
        }

        /**
         * The flag is claimed inside the lock, but onError runs outside it so subclass code never
         * runs while the lock is held; if success or the timeout came first, this error is
         * dropped.
         */
        public void wrapOnError(int retCode) {
            boolean needCallBack = false;
            synchronized (this) {
                if (!calledOnce) {
                    TSLog.d("before fake time out called");
                    calledOnce = true;
                    needCallBack = true;
                }
            }
            if (needCallBack) {
                onError(retCode);
            }
        }

        /**
         * Same claim-then-call pattern as wrapOnError, so a success that arrives after the timeout
         * has fired is ignored.
         */
        public <T> void wrapOnSuccess(UploadAbstractTaskAdapter adapter, T respResult) {
            boolean needCallBack = false;
            synchronized (this) {
                if (!calledOnce) {
                    TSLog.d("before fake time out called");
                    calledOnce = true;
                    needCallBack = true;
                }
            }
            if (needCallBack) {
                onSuccess(adapter, respResult);
            }
        }

        /**
         * One-shot task: if neither wrap method has fired within timeOutInMilliseconds, it claims
         * the flag and reports ERROR_TIME_OUT, so a later real result is discarded. Unlike the
         * wrap methods, it calls onError while holding the lock. It is never cancelled; after a
         * success it simply finds calledOnce set.
         */
        public void startFakeTimeOut() {
            ScheduledExecutor.getInstance().schedule(new Runnable() {

                @Override
                public void run() {
                    synchronized (FileUploadListener.this) {
                        if (!calledOnce) {
                            calledOnce = true;
                            TSLog.d("fake time out called");
                            onError(ERROR_TIME_OUT);
                        }
                    }
                }
            }, timeOutInMilliseconds);
        }
    }

    private UploadAbstractTaskAdapter.OnUploadCallback wrapListener(final FileUploadListener listener) {
        return new UploadAbstractTaskAdapter.OnUploadCallback() {
            @Override
            public void onUploadProgress(UploadAbstractTaskAdapter adapter, long filesize, long send) {
                if (listener != null) {
                    // Rounds the percent up, so 1 byte sent of 3 gives ceil(33.3) = 34.
                    int percent = (int) Math.ceil((double) send * 100 / filesize);
                    listener.onProgress(percent);
                }
            }

            @Override
            public <T> void onUploadSucceed(UploadAbstractTaskAdapter adapter, T object) {
                if (listener != null)
                    listener.wrapOnSuccess(adapter, object);
            }

            @Override
            public void onUploadError(UploadAbstractTaskAdapter adapter, UploadException exception) {
                // The service's return code competes with the timeout through wrapOnError.
                if (listener != null)
                    listener.wrapOnError(exception.getRetCode());
            }
        };
    }

    /**
     * 上传图片 (默认为Jpeg)
     *
     * @param filesize 文件
     * @param listener 回调接口
     */
    public void uploadImage(File filesize, FileUploadListener listener) {
        uploadImage(filesize, listener, false);
    }

    /**
     * 上传文件
     *
     * @param filesize 文件
     * @param listener 回调接口
     * @param isPng 是否上传为PNG格式，false为JPEG
     */
    public void uploadImage(File filesize, FileUploadListener listener, boolean isPng) {
        Bitmap.CompressFormat format;
        if (isPng)
            format = Bitmap.CompressFormat.PNG;
        else
            format = Bitmap.CompressFormat.JPEG;
        UploadQQSHOWPicTaskAdapter adapter = new UploadQQSHOWPicTaskAdapter(format);
        // A zero account number means nobody is logged in. The error goes straight to onError,
        // bypassing calledOnce, and nothing is queued or timed.
        long nUin = WnsDelegate.getUinAsLong();
        if (nUin == 0) {
            if (listener != null)
                listener.onError(FileUploadListener.ERROR_UIN_NOT_VALID);
            return;
        }
        adapter.setUin(nUin);
        adapter.setRefer(CLIENT_REFERER);
        adapter.setSyncUpload(0);
        WnsLoginType.UserSigInfo sigInfo = WnsDelegate.getUserSigInfo();
        // Without both signature blobs the upload cannot authenticate. An auto-login with the last
        // account is started so a later attempt may succeed, but this call still fails with
        // ERROR_SIG_NOT_VALID.
        if (sigInfo == null || sigInfo.mB2 == null || sigInfo.mA2 == null) {
            TSLog.e("can't get user info");
            String lastAccount = WnsDelegate.getLastAccount();
            if (lastAccount != null) {
                WnsDelegate.autoLogin(lastAccount);
            }
            if (listener != null)
                listener.onError(FileUploadListener.ERROR_SIG_NOT_VALID);
            return;
        }
        adapter.setLoginKeyWithB2(sigInfo.mB2);
        adapter.setLoginDataWithA2(sigInfo.mA2);
        if (sigInfo.mA2 != null) {
            TSLog.d("A2 length:" + sigInfo.mA2.length);
        }
        if (sigInfo.mB2 != null) {
            TSLog.d("B2 length:" + sigInfo.mB2.length);
        }
        adapter.setUploadFile(filesize);
        // The callback is attached and the timeout armed before queueing, so the 30 seconds also
        // count time spent waiting in the upload queue.
        adapter.setOnUploadCallback(wrapListener(listener));
        if (listener != null)
            listener.startFakeTimeOut();
        UploadService.g().addQueue(adapter);
    }

    /**
     * 上传统计
     *
     * @param errorCode 错误码
     * @param sTime 开始时间
     * @param fileSize 上传文件的大小
     */
    public void upStatistics(int errorCode, long sTime, long fileSize) {
        try {
            Statistic sta;
            sta = WnsCollector.Instance().createWnsStatistic();
            // 记录请求命令码，按文件大小分段
            long file_size = fileSize / 1000;
            if (file_size < 50) {
                sta.setValue(WnsKeys.CommandId, "picshow.upload_0_50");
            } else if (file_size < 100) {
                sta.setValue(WnsKeys.CommandId, "picshow.upload_50_100");
            } else if (file_size < 200) {
                sta.setValue(WnsKeys.CommandId, "picshow.upload_100_200");
            } else if (file_size < 300) {
                sta.setValue(WnsKeys.CommandId, "picshow.upload_200_300");
            } else if (file_size < 400) {
                sta.setValue(WnsKeys.CommandId, "picshow.upload_300_400");
            } else if (file_size < 500) {
                sta.setValue(WnsKeys.CommandId, "picshow.upload_400_500");
            } else if (file_size < 600) {
                sta.setValue(WnsKeys.CommandId, "picshow.upload_500_600");
            } else if (file_size < 700) {
                sta.setValue(WnsKeys.CommandId, "picshow.upload_600_700");
            } else if (file_size < 800) {
                sta.setValue(WnsKeys.CommandId, "picshow.upload_700_800");
            } else {
                sta.setValue(WnsKeys.CommandId, "picshow.upload_800up");
            }
            // 记录本次请求的结果
            sta.setValue(WnsKeys.ResultCode_i, errorCode);
            // 记录本次请求发包大小
            sta.setValue(WnsKeys.RequestSize, fileSize);
            // 记录本次请求收包大小
            sta.setValue(WnsKeys.ResponseSize, 1);
            // 记录本次请求的耗时
            sta.setValue(WnsKeys.TimeCost, System.currentTimeMillis() - sTime);
            WnsCollector.Instance().collect(sta);
        } catch (Exception e) {
        }
    }
}

/*
 * Queues upload adapters on one daemon thread, so their start calls run one at a time in the order
 * addQueue receives them. An adapter with no file after start finishes at once with ERROR_NO_FILE.
 * Otherwise it is wrapped in an SdkTask and handed to the upload SDK, whose callbacks lead to
 * finish. finish sends a ReportObject to every report callback and then tells the adapter's own
 * callback. It also counts down mPending and calls batchComplate when that count reaches zero.
 */
package com.tencent.component.upload;

import android.content.Context;

import com.tencent.component.upload.report.ReportObject;
import com.tencent.upload.biz.UploadServiceImpl;
import com.tencent.upload.common.Const;
import com.tencent.upload.network.action.IUploadAction;
import com.tencent.upload.uinterface.IUploadService;
import com.tencent.upload.uinterface.IUploadTaskCallback;
import com.tencent.upload.uinterface.action.BaseUploadAction;
import com.tencent.upload.uinterface.data.AbstractUploadResult;
import com.tencent.upload.uinterface.data.AbstractUploadTask;
import com.tencent.upload.uinterface.protocol.Utility;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs upload adapters in the order queued: each is prepared (start) on the service's thread, then its file
 * is sent through the upload SDK; its callback and the report callbacks are told the outcome.
 */
public class UploadService
{
    public interface OnReportCallback
    {
        void onUploadReport(ReportObject report);

        /** All queued uploads have finished. */
        void batchComplate();
    }

    /** Code of an upload whose adapter prepared no file. */
    public static final int ERROR_NO_FILE = -1;

    private static UploadService sInstance;

    /**
     * One worker thread runs the adapters' start calls in turn; as a daemon it does not keep the
     * process alive.
     */
    private final ExecutorService mQueue = Executors.newSingleThreadExecutor(new ThreadFactory()
    {
        @Override
        public Thread newThread(Runnable r)
        {
            Thread t = new Thread(r, "UploadService");
            t.setDaemon(true);
            return t;
        }
    });
    /**
     * Uploads queued and not yet finished; addQueue raises it and finish lowers it once per
     * upload.
     */
    private final AtomicInteger mPending = new AtomicInteger();
    /**
     * Copy-on-write, so a callback may be registered while finish is iterating on another thread.
     */
    private final List<OnReportCallback> mReportCallbacks = new CopyOnWriteArrayList<OnReportCallback>();
    private Context mContext;
    /** The server asked for; the SDK beneath sends to the one of its own setting (upload.server). */
    private String mHost;
    private int[] mPorts;

    /**
     * Lazily created singleton; synchronized so two first callers get the same instance.
     */
    public static synchronized UploadService g()
    {
        if (sInstance == null)
        {
            sInstance = new UploadService();
        }
        return sInstance;
    }

    public void setContext(Context context)
    {
        mContext = context;
    }

    public Context getContext()
    {
        return mContext;
    }

    public void setHost(String host)
    {
        mHost = host;
    }

    public void setPort(int... ports)
    {
        mPorts = ports;
    }

    public void registerReportCallback(OnReportCallback callback)
    {
        mReportCallbacks.add(callback);
    }

    public void addQueue(final UploadBaseTaskAdapter adapter)
    {
        // Counted before queuing, so an upload that finishes early cannot drop the count to zero
        // while this one still waits.
        mPending.incrementAndGet();
        mQueue.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Timing starts before start(), so the reported duration covers preparation plus
                // sending.
                long start = System.currentTimeMillis();
                adapter.start();
                if (adapter.getUploadFile() == null)
                {
                    finish(adapter, start, null, new UploadException(ERROR_NO_FILE, "no file to upload"));
                } else
                {
                    // The outcome of this upload comes back through SdkTask's callbacks, which
                    // call finish.
                    UploadServiceImpl.getInstance().upload(new SdkTask(adapter, start));
                }
            }
        });
    }

    private void finish(UploadBaseTaskAdapter adapter, long start, Object result, UploadException error)
    {
        File file = adapter.getUploadFile();
        // Return code 0 and a null message mean success; the path is null when no file was
        // prepared. Duration example: started at 1000 ms and finished at 3500 ms gives 2500.
        ReportObject report = new ReportObject(adapter.mUin, file == null ? null : file.getPath(),
                error == null ? 0 : error.getRetCode(), error == null ? null : error.getMessage(),
                System.currentTimeMillis() - start);
        for (OnReportCallback callback : mReportCallbacks)
        {
            callback.onUploadReport(report);
        }
        if (adapter.mCallback != null)
        {
            if (error == null)
            {
                // result is whatever getSucceedResult returned for the reply body.
                adapter.mCallback.onUploadSucceed(adapter, result);
            } else
            {
                adapter.mCallback.onUploadError(adapter, error);
            }
        }
        // Example: three queued uploads raise the count to 3, and the third finish brings it to 0,
        // so batchComplate fires once; a later addQueue starts a new batch.
        if (mPending.decrementAndGet() == 0)
        {
            for (OnReportCallback callback : mReportCallbacks)
            {
                callback.batchComplate();
            }
        }
    }

    /** Carries the adapter's reply through the SDK. */
    private static class Result extends AbstractUploadResult
    {
        /**
         * Set from getSucceedResult in resolveUploadResult and read back in onUploadSucceed.
         */
        Object value;
    }

    /** The SDK task that sends an adapter's prepared file with its request. */
    private class SdkTask extends AbstractUploadTask implements IUploadTaskCallback
    {
        private final UploadBaseTaskAdapter mAdapter;
        private final long mStart;

        SdkTask(UploadBaseTaskAdapter adapter, long start)
        {
            mAdapter = adapter;
            mStart = start;
            // Copies the adapter's settings into the SDK task's fields. The file path is read
            // here, so the adapter's file must not be null, which addQueue checks first.
            iUin = adapter.mUin;
            refer = sRefer = adapter.mRefer;
            iSync = adapter.mSyncUpload;
            vLoginData = adapter.mLoginData;
            vLoginKey = adapter.mLoginKey;
            uploadFilePath = adapter.getUploadFile().getAbsolutePath();
            // The task is its own callback, so progress and outcome reach the methods below.
            uploadTaskCallback = this;
        }

        @Override
        public Utility.UploadTaskType getUploadTaskType()
        {
            return Utility.UploadTaskType.PICSHOW;
        }

        @Override
        public void onProcessUploadTask(IUploadService.IUploadServiceContext context)
        {
            Const.uploadTask(context, this, false, null);
        }

        @Override
        public IUploadAction onCreateUploadAction(boolean deleteFileAfterUpload)
        {
            // The action takes its request data and its reply parsing from the adapter rather than
            // building them itself.
            return new BaseUploadAction(this)
            {
                @Override
                protected byte[] packData(AbstractUploadTask task)
                {
                    return mAdapter.getPackDescData();
                }

                @Override
                protected AbstractUploadResult resolveUploadResult(byte[] data)
                {
                    Result result = new Result();
                    // The adapter's parsed result travels inside Result so that onUploadSucceed
                    // can unwrap it.
                    result.value = mAdapter.getSucceedResult(data);
                    return result;
                }
            };
        }

        @Override
        public boolean onVerifyUploadFile()
        {
            return Const.verifyUploadFileDirectly(this);
        }

        @Override
        public void onUploadProgress(AbstractUploadTask task, long totalSize, long sentSize)
        {
            if (mAdapter.mCallback != null)
            {
                mAdapter.mCallback.onUploadProgress(mAdapter, totalSize, sentSize);
            }
        }

        @Override
        public void onUploadSucceed(AbstractUploadTask task, Object result)
        {
            // The cast relies on result being the Result built in resolveUploadResult above.
            finish(mAdapter, mStart, ((Result) result).value, null);
        }

        @Override
        public void onUploadError(AbstractUploadTask task, int errorCode, String errorMsg,
                Utility.UploadTaskType type)
        {
            // The SDK's error code becomes the UploadException's retCode, which finish puts in the
            // report.
            finish(mAdapter, mStart, null, new UploadException(errorCode, errorMsg));
        }

        @Override
        public void onUploadStateChange(AbstractUploadTask task, int state)
        {
            // the outcome alone is passed on
        }

        @Override
        public void onUploadServerTimeReceive(AbstractUploadTask task, long serverTime)
        {
            // the outcome alone is passed on
        }
    }
}

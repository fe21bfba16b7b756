/*
 * Base class for build callbacks that may be triggered from worker threads. sendSuccessMessage and
 * sendFailureMessage pack their arguments into an Object[] message for a handler bound to the
 * looper of the constructing thread, and handleMessage there unpacks it into onSuccess or
 * onFailure. A callback built on a thread without a looper has no handler and drops every result
 * with a warning.
 */
package com.tencent.qqpicshow.emoji;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.snslib.statistics.TSLog;

import java.lang.ref.WeakReference;

/**
 * 表情生成回调
 */
public abstract class IEmojiCallback implements NotifyResultInterface {
    /**
     * What code for success messages, whose payload is themeId, itemId, path and vflag.
     */
    protected static final int SUCCESS_MESSAGE = 0;

    /**
     * What code for failure messages, whose payload is code, themeId, itemId and vflag.
     */
    protected static final int FAILURE_MESSAGE = 1;

    private NotifyHandler mHandler = null;

    /**
     * To receive results on a given thread, construct the callback on that thread; it needs a
     * looper there, for example the main thread.
     */
    public IEmojiCallback() {
        if (Looper.myLooper() != null) {
            mHandler = new NotifyHandler(this);
        }
    }

    @Override
    public void sendSuccessMessage(int themeId, int itemId, String path, int vflag) {
        if (mHandler == null) {
            TSLog.w("fail to send message, handler is null.");
            return;
        }
        
        // The ints are boxed into the array in the order that handleMessage casts them back out.
        Message msg = mHandler.obtainMessage(SUCCESS_MESSAGE, 
                                    new Object[] { themeId, itemId, path, vflag});
        msg.sendToTarget();
    }
    
    @Override
    public void sendFailureMessage(int code, int themeId, int itemId, int vflag) {
        if (mHandler == null) {
            TSLog.w("fail to send message, handler is null.");
            return;
        }

        Message msg = mHandler.obtainMessage(FAILURE_MESSAGE, 
                                    new Object[] { code, themeId, itemId, vflag});
        msg.sendToTarget();
    }

    /**
     * A payload shorter than four entries is ignored without a call. Any other what code is
     * ignored too.
     */
    protected void handleMessage(Message msg) {
        Object[] response;
        switch (msg.what) {
            case SUCCESS_MESSAGE:
                response = (Object[]) msg.obj;
                if (response != null && response.length >= 4) {
                    onSuccess((Integer) response[0], (Integer) response[1], (String)response[2], (Integer) response[3]);
                }
                break;

            case FAILURE_MESSAGE:
                response = (Object[]) msg.obj;
                if (response != null && response.length >= 4) {
                    onFailure((Integer) response[0], 
                                (Integer) response[1], (Integer) response[2], (Integer) response[3]);
                }
                break;
            default:
                break;
        }
    }

    public abstract void onFailure(int code, int themeId, int itemId, int vflag);

    public abstract void onSuccess(int themeId, int itemId, String path, int vflag);

    /**
     * Holds the callback weakly, so if the caller keeps no strong reference, pending results are
     * dropped once it is collected.
     */
    static class NotifyHandler extends Handler {
        private final WeakReference<IEmojiCallback> mCallback;

        NotifyHandler(IEmojiCallback service) {
            mCallback = new WeakReference<IEmojiCallback>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            IEmojiCallback service = mCallback.get();
            if (service != null) {
                service.handleMessage(msg);
            }
        }
    }
}

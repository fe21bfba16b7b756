package com.tencent.component.upload;

/**
 * An upload that UploadService runs: the account it is made for, and the callback told of its progress and
 * outcome.
 */
public abstract class UploadAbstractTaskAdapter
{
    public interface OnUploadCallback
    {
        void onUploadProgress(UploadAbstractTaskAdapter adapter, long totalSize, long sentSize);

        <T> void onUploadSucceed(UploadAbstractTaskAdapter adapter, T result);

        void onUploadError(UploadAbstractTaskAdapter adapter, UploadException exception);
    }

    protected long mUin;
    protected String mRefer;
    protected int mSyncUpload;
    protected byte[] mLoginData;
    protected byte[] mLoginKey;
    protected OnUploadCallback mCallback;

    public void setUin(long uin)
    {
        mUin = uin;
    }

    public void setRefer(String refer)
    {
        mRefer = refer;
    }

    public void setSyncUpload(int sync)
    {
        mSyncUpload = sync;
    }

    public void setLoginDataWithA2(byte[] a2)
    {
        mLoginData = a2;
    }

    public void setLoginKeyWithB2(byte[] b2)
    {
        mLoginKey = b2;
    }

    public void setOnUploadCallback(OnUploadCallback callback)
    {
        mCallback = callback;
    }

    /**
     * Prepares the upload; UploadService calls it on its own thread before sending.
     */
    public abstract void start();

    public abstract void stop();
}

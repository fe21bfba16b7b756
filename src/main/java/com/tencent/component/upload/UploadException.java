package com.tencent.component.upload;

/**
 * A failed upload, with the code the upload service gave.
 */
public class UploadException extends Exception
{
    private final int mRetCode;

    public UploadException(int retCode, String message)
    {
        super(message);
        mRetCode = retCode;
    }

    public int getRetCode()
    {
        return mRetCode;
    }
}

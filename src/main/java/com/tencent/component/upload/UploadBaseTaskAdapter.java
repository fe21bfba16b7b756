/*
 * Adds the file to send and the hooks that build and read the protocol data of one upload.
 * UploadService reads getUploadFile after start and fails the upload when the file is still null.
 * It calls getPackDescData for the request and getSucceedResult on the reply body. getMd5 and pack
 * help subclasses build that data.
 */
package com.tencent.component.upload;

import com.qq.taf.jce.JceStruct;
import com.tencent.upload.protocol.utils.ProtocolUtil;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * An upload of one file: the subclass gives the request sent with it (getPackDescData) and reads the
 * server's reply (getSucceedResult).
 */
public abstract class UploadBaseTaskAdapter extends UploadAbstractTaskAdapter
{
    private File mUploadFile;

    public void setUploadFile(File file)
    {
        mUploadFile = file;
    }

    public File getUploadFile()
    {
        return mUploadFile;
    }

    protected abstract byte[] getControlData();

    protected abstract int getFileType();

    protected abstract byte[] getPackDescData();

    protected abstract int getUploadType();

    protected abstract <T> T getSucceedResult(byte[] body);

    /**
     * Lower-case hex MD5 of the data.
     */
    protected String getMd5(byte[] data)
    {
        try
        {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data))
            {
                // %02x keeps the leading zero, so byte 0x0a gives "0a" and the result is 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    protected byte[] pack(String name, JceStruct body)
    {
        return ProtocolUtil.pack(name, body);
    }
}

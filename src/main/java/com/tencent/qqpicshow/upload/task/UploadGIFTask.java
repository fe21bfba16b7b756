/*
 * Upload task for GIF files. buildUploadTask makes an UploadPictureTask with file type 2 and the
 * use type given through setUseType, and processUppResponse casts the success result to
 * UploadPictureResult.
 */
package com.tencent.qqpicshow.upload.task;

import com.tencent.qqpicshow.upload.impl.UploadPictureResult;
import com.tencent.qqpicshow.upload.impl.UploadPictureTask;
import com.tencent.upload.uinterface.data.AbstractUploadTask;

import java.io.File;

public class UploadGIFTask extends UploadTask<UploadPictureResult>
{
    private int eUseType;

    public UploadGIFTask(File uploadFile)
    {
        super(uploadFile);
    }

    protected AbstractUploadTask buildUploadTask()
    {
        UploadPictureTask task = new UploadPictureTask();
        // buildUploadTask runs inside UploadTask.run, so setUseType must be called before the task
        // runs, or 0 is sent.
        task.eUseType = this.eUseType;
        task.eFileType = 2;
        return task;
    }

    public void setUseType(int type) {
        this.eUseType = type;
    }

    public int getUseType() {
        return this.eUseType;
    }

    protected <E> UploadPictureResult processUppResponse(File file, E uppResponse)
    {
        return (UploadPictureResult)uppResponse;
    }
}

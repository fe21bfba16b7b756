/*
 * Upload task for JPG files. The inner UploadPictureTask gets file type 1 and use type 0, and the
 * success result is cast to UploadPictureResult, throwing ClassCastException for any other type.
 */
package com.tencent.qqpicshow.upload.task;

import com.tencent.qqpicshow.upload.impl.UploadPictureResult;
import com.tencent.qqpicshow.upload.impl.UploadPictureTask;
import com.tencent.upload.uinterface.data.AbstractUploadTask;

import java.io.File;

public class UploadJPGTask extends UploadTask<UploadPictureResult> {

	public UploadJPGTask(File uploadFile) {
		super(uploadFile);
	}

	protected AbstractUploadTask buildUploadTask() {
		UploadPictureTask task = new UploadPictureTask();
		task.eUseType = 0;
		task.eFileType = 1;
		return task;
	}

	protected <E> UploadPictureResult processUppResponse(File file,
			E uppResponse) {
		return (UploadPictureResult) uppResponse;
	}

}

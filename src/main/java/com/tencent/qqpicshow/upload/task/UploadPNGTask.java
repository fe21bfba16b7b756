/*
 * Upload task for PNG files. It builds an UploadPictureTask with file type 0 and use type 0, and
 * casts the success result to UploadPictureResult, throwing ClassCastException for any other
 * object.
 */
package com.tencent.qqpicshow.upload.task;

import com.tencent.qqpicshow.upload.impl.UploadPictureResult;
import com.tencent.qqpicshow.upload.impl.UploadPictureTask;
import com.tencent.upload.uinterface.data.AbstractUploadTask;

import java.io.File;

public class UploadPNGTask extends UploadTask<UploadPictureResult> {

	public UploadPNGTask(File uploadFile) {
		super(uploadFile);
	}

	protected AbstractUploadTask buildUploadTask() {
		UploadPictureTask task = new UploadPictureTask();
		task.eUseType = 0;
		task.eFileType = 0;
		return task;
	}

	protected <E> UploadPictureResult processUppResponse(File file,
			E uppResponse) {
		return (UploadPictureResult) uppResponse;
	}

}

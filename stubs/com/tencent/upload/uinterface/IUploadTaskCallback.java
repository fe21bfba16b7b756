// Stands in for the upload SDK's IUploadTaskCallback: progress and outcome of one task.
package com.tencent.upload.uinterface;

import com.tencent.upload.uinterface.data.AbstractUploadTask;
import com.tencent.upload.uinterface.protocol.Utility;

public interface IUploadTaskCallback {
	void onUploadProgress(AbstractUploadTask task, long totalSize, long sentSize);
	void onUploadSucceed(AbstractUploadTask task, Object result);
	void onUploadError(AbstractUploadTask task, int errorCode, String errorMsg, Utility.UploadTaskType type);
	void onUploadStateChange(AbstractUploadTask task, int state);
	void onUploadServerTimeReceive(AbstractUploadTask task, long serverTime);
}

// Stands in for the upload SDK's AbstractUploadTask: the base of the app's upload tasks.
package com.tencent.upload.uinterface.data;

import com.tencent.upload.network.action.IUploadAction;
import com.tencent.upload.uinterface.IUploadService;
import com.tencent.upload.uinterface.IUploadTaskCallback;
import com.tencent.upload.uinterface.protocol.Utility;

public abstract class AbstractUploadTask {
	public int flowId;
	public long iUin;
	public int iLoginType;
	public int iSync;
	public byte[] b2Gt;
	public byte[] vLoginData;
	public byte[] vLoginKey;
	public String uploadFilePath;
	public String refer;
	public String sRefer;
	public IUploadTaskCallback uploadTaskCallback;

	public abstract Utility.UploadTaskType getUploadTaskType();

	/** Runs the task, normally through Const.uploadTask. */
	public abstract void onProcessUploadTask(IUploadService.IUploadServiceContext context);

	public abstract IUploadAction onCreateUploadAction(boolean deleteFileAfterUpload) throws Exception;

	public abstract boolean onVerifyUploadFile();
}

// Stands in for the upload SDK's BaseUploadAction: the base of the app's actions.
package com.tencent.upload.uinterface.action;

import com.tencent.upload.network.action.IUploadAction;
import com.tencent.upload.uinterface.data.AbstractUploadResult;
import com.tencent.upload.uinterface.data.AbstractUploadTask;

public abstract class BaseUploadAction implements IUploadAction {
	protected AbstractUploadTask mAbstractUploadTask;

	public BaseUploadAction(AbstractUploadTask task) {
		mAbstractUploadTask = task;
	}

	protected abstract byte[] packData(AbstractUploadTask task) throws Exception;

	protected abstract AbstractUploadResult resolveUploadResult(byte[] data);

	@Override
	public byte[] getRequestData() throws Exception {
		return packData(mAbstractUploadTask);
	}

	@Override
	public AbstractUploadResult getResult(byte[] reply) {
		return resolveUploadResult(reply);
	}
}

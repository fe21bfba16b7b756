/*
 * Picture-upload task type whose eUseType, eFileType and sClientip fields are read by
 * UploadPictureAction.packData. The AbstractUploadTask overrides hand processing to
 * Const.uploadTask and file checks to Const.verifyUploadFileDirectly. Encoding goes to a new
 * UploadPictureAction for each onCreateUploadAction call.
 */
package com.tencent.qqpicshow.upload.impl;

import com.tencent.upload.common.Const;
import com.tencent.upload.network.action.IUploadAction;
import com.tencent.upload.uinterface.IUploadService;
import com.tencent.upload.uinterface.data.AbstractUploadTask;
import com.tencent.upload.uinterface.protocol.Utility;

public class UploadPictureTask extends AbstractUploadTask {
	
	public int eUseType = 0;
	public int eFileType = 0;
	public String sClientip = "";

	@Override
	public Utility.UploadTaskType getUploadTaskType() {
		return Utility.UploadTaskType.PICSHOW;
	}

	@Override
	public void onProcessUploadTask(IUploadService.IUploadServiceContext serviceContext) {
		Const.uploadTask(
				serviceContext, 								// IUploadServiceContext
				this, 											// 当前实现的UploadTask的子类的上下文
				false, 										// 是否删除源文件
				null); 											// 可以为null，均使用Const.XXX常量设置值
	}

	@Override
	public IUploadAction onCreateUploadAction(boolean deleteFileAfterUpload)
			throws Exception {
		// The deleteFileAfterUpload flag is not used here; the action is built from this task
		// alone.
		return new UploadPictureAction(this);
	}

	/**
	 * 获用户自动检验文件的合法性, 比如文件存在,文件大小,文件类型(根据文件头判断)等，
	 * Const.verifyUploadFileDirectly(this)是一些简单的文件检验操作，可以自动检验文件格式和图片大小的规格等等
	 */
	@Override
	public boolean onVerifyUploadFile() {
		return Const.verifyUploadFileDirectly(this);	
	}
}

/*
 * Runs one picture upload as an AbstractTask whose subclasses supply the request through
 * buildUploadTask and convert the reply through processUppResponse. run checks login and tickets,
 * fills the built task with login data, the file path and itself as callback, and hands it to the
 * UploadServiceImpl instance. The outcome comes later through the IUploadTaskCallback methods:
 * success posts the converted result, an error posts null after setting error details, and
 * progress goes to postProgress.
 */
package com.tencent.qqpicshow.upload.task;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.upload.UploadConfig;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.connectivity.wns.WnsTaskException;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.task.AbstractTask;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.NetworkUtil;
import com.tencent.upload.biz.UploadServiceImpl;
import com.tencent.upload.uinterface.IUploadTaskCallback;
import com.tencent.upload.uinterface.data.AbstractUploadTask;
import com.tencent.upload.uinterface.protocol.Utility;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.B2Ticket;

import java.io.File;

/**
 * 图片上传通用任务，封装了一些通用步骤
 * 
 * @param <T> 任务返回结果
 */
public abstract class UploadTask<T> extends AbstractTask<T> implements
		IUploadTaskCallback {
	
	private static final String			CLIENT_REFERER = "qqpicshow";

	/**
	 * 上传文件
	 */
	private File mUploadFile;

	public UploadTask(File uploadFile) {
		this.mUploadFile = uploadFile;
		// An empty file, as Checker.isEmpty judges it, is refused at construction, before any
		// upload is built.
		if (Checker.isEmpty(this.mUploadFile)) {
			throw new IllegalArgumentException("Upload file cannot be empty");
		}
	}

	@Override
	public T run() {
		this.postStart();

		// 检测是否已登录
		if (!WnsDelegate.hasLoggedIn()) {
			TSLog.e("not login yet, exit upload");
			int errorCode = 533;
			// Login failures go to onTaskFailed with code 533 and return at once, so no upload
			// starts and postResult is not called.
			this.onTaskFailed(null, new WnsTaskException(errorCode,
					com.tencent.wns.data.Error.getErrorMessage(errorCode)));
			return null;
		}

		// 获取用户登录态，以备后面发送请求
		A2Ticket a2Ticket = WnsDelegate.getA2Ticket();
		B2Ticket b2Ticket = WnsDelegate.getB2Ticket();
		if (a2Ticket == null || b2Ticket == null) {
			TSLog.e("can't get user sigInfo, exit upload");
			int errorCode = 533;
			this.onTaskFailed(null, new WnsTaskException(errorCode,
					com.tencent.wns.data.Error.getErrorMessage(errorCode)));
			return null;
		}

		// 发送上传请求
		AbstractUploadTask uploadTask = this.buildUploadTask();
		uploadTask.flowId = UploadConfig.getFlowId();
		uploadTask.iUin = WnsDelegate.getUinAsLong();
		uploadTask.sRefer = CLIENT_REFERER;
		uploadTask.iSync = 0;
		uploadTask.iLoginType = 1;
		uploadTask.b2Gt = b2Ticket.getB2Gt();
		uploadTask.vLoginData = a2Ticket.getA2();
		uploadTask.vLoginKey = b2Ticket.getB2();
		uploadTask.uploadFilePath = this.mUploadFile.getAbsolutePath();
		uploadTask.refer = CLIENT_REFERER;

		uploadTask.uploadTaskCallback = this;
		UploadServiceImpl.getInstance().upload(uploadTask);

		// Returning null here is not a failure; the outcome is posted later from onUploadSucceed
		// or onUploadError.
		return null;
	}

	/**
	 * 构建上传任务
	 */
	protected abstract AbstractUploadTask buildUploadTask();

	/**
	 * 处理上传结果
	 */
	protected abstract <E> T processUppResponse(File originalFile,
			E uppResponse);

	@Override
	public void onUploadProgress(AbstractUploadTask uploadTask, long totalSize,
			long recvDataSize) {
		this.postProgress((int) totalSize, (int) recvDataSize);
	}

	/**
	 * 上传成功
	 */
	@Override
	public void onUploadSucceed(AbstractUploadTask uploadTask, Object result) {
		TSLog.d("Upload file succeed. Processing response :: %s", result.toString());

		this.postResult(this.processUppResponse(this.mUploadFile, result));
	}

	/**
	 * 上传失败
	 */
	@Override
	public void onUploadError(AbstractUploadTask uploadTask, int errorCode,
			String errorMsg, Utility.UploadTaskType uploadTaskType) {
		TSLog.d("Upload file failed. " + errorCode + ":" + errorMsg + "," + uploadTaskType);
		// With no network the server message is replaced by the localized not-available string;
		// postResult(null) then ends the task.
		this.setErrorDetails(new TaskException(errorCode,
				NetworkUtil.isNetworkAvailable() ? errorMsg : Configuration
						.getString(R.string.msg_http_err_network_not_available)));
		this.postResult(null);
	}

	/**
	 * 上传状态改变
	 */
	@Override
	public void onUploadStateChange(AbstractUploadTask uploadTask, int arg1) {
		// do nothing
	}

	@Override
	public void onUploadServerTimeReceive(AbstractUploadTask task, long serverTime) {
		// do nothing
	}

}

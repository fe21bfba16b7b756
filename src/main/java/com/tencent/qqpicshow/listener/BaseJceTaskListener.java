/*
 * Base TaskListener that turns cancellation and failure into one onError(code, message) call and
 * leaves success handling to subclasses. Cancellation reports ERROR_CANCEL with an empty message.
 * A failure with code 529, 533 or 1901 to 1912 first logs out through LoginManager, then reports
 * the task error's code and message.
 */
package com.tencent.qqpicshow.listener;

import com.tencent.qqpicshow.wns.LoginManager;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;

public abstract class BaseJceTaskListener<T> implements TaskListener<T> {

	/** 取消 */
	public static final int ERROR_CANCEL = Integer.MAX_VALUE - 1;
	/** 解析JSON数据失败 */
	public static final int ERROR_PARSE_JSON_ERROR = Integer.MAX_VALUE - 2;

	/**
	 * These codes sit just below Integer.MAX_VALUE, which CommJceTaskListener reports for a null
	 * response.
	 */
	public static final int JSON_EMPTY_ERROR = Integer.MAX_VALUE - 3;
	
	public static final int ERROR_532_COUNT = 1;
    protected int error532RetryCount = 0;

	@Override
	public void onTaskStart() {
		TSLog.d("task start...");
	}

	@Override
	public void onTaskProgressUpdated(int totalSize, int currentSize) {
	}

	@Override
	public void onTaskCancelled(T obj) {
		onError(ERROR_CANCEL, "");
	}

	@Override
	public void onTaskFailed(T object, TaskException e) {

		TSLog.d("onTaskFailed...,code:" + e.getErrorCode());

		if (e.getErrorCode() == 533
				|| e.getErrorCode() == 529
				|| (e.getErrorCode() >= 1901 && e
						.getErrorCode() <= 1912)) {
			TSLog.v("onLoginExpired,result=" + e.getErrorCode());
			LoginManager.getInstance().logout();
		} 
		onError(e.getErrorCode(), e.getMessage());
	}

	public abstract void onError(int result, String message);
	
}

package com.tencent.qqpicshow.listener;

import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;

import java.io.File;

/**
 * Listener of a file download: the stored file on success, the error code otherwise.
 * A cancelled download is reported as an error with ERROR_CANCEL.
 */
public abstract class DownloadFileListener implements TaskListener<File> {

	public static final int ERROR_CANCEL = BaseJceTaskListener.ERROR_CANCEL;

	@Override
	public void onTaskStart() {
	}

	@Override
	public void onTaskProgressUpdated(int totalSize, int currentSize) {
	}

	@Override
	public void onTaskCancelled(File f) {
		onError(ERROR_CANCEL, "");
	}

	@Override
	public void onTaskFailed(File f, TaskException e) {
		onError(e.getErrorCode(), e.getMessage());
	}

	@Override
	public void onTaskFinished(File f) {
		onSuccess(f);
	}

	public abstract void onSuccess(File f);

	public abstract void onError(int code, String errorMsg);
}

/*
 * Collapses every task outcome into one onReturn call: finish passes the result, while cancel and
 * failure pass null, so null means no result.
 */
package com.tencent.qqpicshow.listener;

import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;

public abstract class DelayTaskListener<Result> implements TaskListener<Result> {

	@Override
	public void onTaskStart() {
		TSLog.d("task start...");
	}
	@Override
	public void onTaskProgressUpdated(int totalSize, int currentSize) {
	}
	@Override
	public void onTaskCancelled(Result obj) {
		onReturn(null);
	}
	@Override
	public void onTaskFailed(Result object, TaskException e) {
		// The TaskException is dropped, so callers cannot tell failure from cancellation.
		onReturn(null);
	}

	@Override
	public void onTaskFinished(Result object) {
		onReturn(object);
	}

	public abstract void onReturn(final Result result);

}

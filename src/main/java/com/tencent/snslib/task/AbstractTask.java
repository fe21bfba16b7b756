package com.tencent.snslib.task;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A task that reports its start, progress and result itself; every event reaches the listeners on
 * the main thread, in the order posted.
 */
public abstract class AbstractTask<T> {

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final List<TaskListener<T>> listeners = new CopyOnWriteArrayList<TaskListener<T>>();

	private volatile boolean cancelled;

	private volatile TaskException errorDetails;

	protected abstract T run();

	public void addTaskListener(TaskListener<T> listener) {
		if (listener != null)
			listeners.add(listener);
	}

	public void removeAllTaskListeners() {
		listeners.clear();
	}

	/** Marks the task cancelled: its result then reaches listeners as onTaskCancelled. */
	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/** A set error turns the next postResult into onTaskFailed. */
	protected void setErrorDetails(TaskException e) {
		errorDetails = e;
	}

	protected void postStart() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (TaskListener<T> l : listeners)
					l.onTaskStart();
			}
		});
	}

	protected void postProgress(final int totalSize, final int currentSize) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (TaskListener<T> l : listeners)
					l.onTaskProgressUpdated(totalSize, currentSize);
			}
		});
	}

	/** Reports the result: failed if error details are set, else cancelled or finished. */
	protected void postResult(final T result) {
		final TaskException e = errorDetails;
		if (e != null) {
			onTaskFailed(result, e);
			return;
		}
		final boolean wasCancelled = cancelled;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (TaskListener<T> l : listeners) {
					if (wasCancelled)
						l.onTaskCancelled(result);
					else
						l.onTaskFinished(result);
				}
			}
		});
	}

	/** Reports a failure to the listeners. */
	protected void onTaskFailed(final T result, final TaskException e) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (TaskListener<T> l : listeners)
					l.onTaskFailed(result, e);
			}
		});
	}
}

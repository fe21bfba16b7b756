package com.tencent.snslib.task;

/**
 * Receives a task's events on the main thread.
 */
public interface TaskListener<T> {

	void onTaskStart();

	void onTaskProgressUpdated(int totalSize, int currentSize);

	void onTaskFinished(T result);

	void onTaskCancelled(T result);

	void onTaskFailed(T result, TaskException e);
}

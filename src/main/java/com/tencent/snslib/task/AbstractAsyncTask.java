package com.tencent.snslib.task;

/**
 * A task run by TaskManager on a worker thread: start is posted, then the value run() returns is
 * posted as the result.
 */
public abstract class AbstractAsyncTask<Result> extends AbstractTask<Result> {

	void perform() {
		postStart();
		postResult(run());
	}
}

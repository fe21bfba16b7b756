/*
 * Base for async tasks that may show a waiting view while they run. execute starts the view and
 * queues the task, and listeners added through addTaskListener stop the view before the caller's
 * listener sees the result. Subclasses implement preTask and runTask, which run in that order
 * inside run.
 */
package com.tencent.qqpicshow.task;

import com.tencent.qqpicshow.listener.DelayTaskListener;
import com.tencent.qqpicshow.listener.DelayViewListener;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.task.AbstractAsyncTask;
import com.tencent.snslib.task.TaskManager;
import com.tencent.snslib.util.UnHandledException;

public abstract class DelayTask<Result> extends
		AbstractAsyncTask<Result> {

	private DelayViewListener delayViewListener;

	protected abstract void preTask();

	protected abstract Result runTask();

	@Override
	protected Result run() {
		Result result = null;

		try {
			preTask();
			result = runTask();
		} catch (Exception e) {
			TSLog.w("error:" + e.getMessage());
			e.printStackTrace();
			// A failure becomes the task's result through onErrorOrCancel.
			result = onErrorOrCancel(e);
		}
		return result;
	}
	
	protected Result onErrorOrCancel(Exception e){
		// An UnHandledException is rethrown only while the task is not cancelled; every other
		// failure, or any failure after cancellation, yields null.
		if(! isCancelled() && e!=null && e instanceof UnHandledException){
			throw (UnHandledException)e;
		}
		return null;
	}
	
	public void setDelayView(DelayViewListener delayViewListener){
		this.delayViewListener=delayViewListener;
	}
	
	public void addTaskListener(final DelayTaskListener<Result> listener){
		 super.addTaskListener(new DelayTaskListener<Result>(){
				@Override
				public void onReturn(Result result) {
					if(delayViewListener!=null){
						delayViewListener.stop();
					}
					 if(listener!=null){
						 listener.onReturn(result);
					 }
					
				}
		 });
	}
	
	/**
	 * setDelayView must be called before this for the view to be started.
	 */
	public void execute(){
		if(delayViewListener!=null){
			delayViewListener.start();
		}
		TaskManager.push(this);
	}
	
}

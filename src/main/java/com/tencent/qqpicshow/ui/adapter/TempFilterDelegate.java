/*
 * Runs queued filter tasks one at a time on the GL thread of a FilterGLSurfaceView. runTask takes
 * the head of mTaskQueue only when the surface is available and sets isTaskRunning. It then queues
 * a GL event that filters the task's bitmap into a new bitmap, passes it to the callback and calls
 * runTask again, so tasks chain until the queue is empty. A task whose filter is named
 * SketchMyFilter_gd first gets a Filter4 pass.
 */
package com.tencent.qqpicshow.ui.adapter;

import android.graphics.Bitmap;

import com.valtetor.filter.BaseFilterTool;
import com.valtetor.filter.FilterManager;
import com.valtetor.filter.photo.FilterGLSurfaceView;
import com.valtetor.filter.photo.MicroFilter;
import com.valtetor.filter.photo.Photo;
import com.valtetor.filter.photo.StaticFilterDelegate;
import com.tencent.snslib.statistics.TSLog;

public class TempFilterDelegate extends StaticFilterDelegate {
	public TempFilterDelegate(FilterGLSurfaceView surfaceView) {
		super(surfaceView);
	}
	
	/**
	 * 相当于一个消费者，不断去执行存在的任务，执行完毕回调
	 */
	@Override
	synchronized protected void runTask() {
		// With an empty queue or no surface nothing is scheduled, and isTaskRunning keeps its
		// current value.
		if (!mTaskQueue.isEmpty() && surfaceAvailable) {
			isTaskRunning = true;
			// The task is removed while this method's lock is held, so two calls cannot take the
			// same task.
			final FilterTask task = mTaskQueue.remove(0);
			TSLog.v("run filter task: " + task.filter.getName());
			mSurfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					// A task without a callback is discarded without filtering, and the chain
					// moves on to the next task.
					if (task.callback == null) {
						isTaskRunning = false;
						runTask();	//继续执行任务队列的其它任务
					} else {
						Bitmap mDstBitmap = null;
						boolean tricky = false;
						BaseFilterTool newFilter = null;
						if(task.filter.getName().equals("SketchMyFilter_gd")){
							tricky = true;
							newFilter = FilterManager.getFilter("Filter4");
						}
						// Locking the bitmap keeps code that synchronizes on the same bitmap from
						// recycling it during filtering.
						synchronized (task.bitmap) {
							if (!task.bitmap.isRecycled()) {
								Photo src = null;
								Photo dst = null;
								try {
									src = Photo.create(task.bitmap);
									dst = Photo.create(task.bitmap.getWidth(), task.bitmap.getHeight());
									// In the extra pass, Filter4 writes into dst and swap is
									// called on src with dst. Only then does the task's own filter
									// process src into dst.
									if(tricky){
										MicroFilter filter = new MicroFilter(newFilter);
										filter.process(src, dst);
										src.swap(dst);
									}
									MicroFilter filter = new MicroFilter(task.filter);
									filter.process(src, dst);
									mDstBitmap = dst.save();
									
								} catch (java.lang.OutOfMemoryError e) {
									TSLog.e("OutOfMemoryError");
								} catch (Exception e) {
									TSLog.e(e.getMessage());
								} finally {
									// Both Photo objects are cleared after save, whether filtering
									// succeeded or threw.
									if (src != null) {
										src.clear();
									}
									if (dst != null) {
										dst.clear();
									}
								}
							}else {
								TSLog.w("the bitmap to be filtered is recycled.");
							}
						}
						//把滤好的位图给回调
						// The callback always runs. It gets null when the bitmap was recycled or
						// filtering failed.
						task.callback.onComplete(mDstBitmap);
						TSLog.v("filter task complete: " + task.filter.getName());
						// The flag is reset before recursing so the next queued task can start.
						isTaskRunning = false;
						runTask();	//继续执行任务队列的其它任务
					}
				}
			});
			
			
		}
	}

}

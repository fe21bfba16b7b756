/*
 * Background worker that loads bitmaps into ImageViews for queued requests and reports each result
 * through the request's CallBack. produce queues a request and wakes the thread, and run takes
 * requests one at a time and passes them to process. When ResourceHelpManager knows a local copy,
 * process uses BitmapCache or decodes the file at w by h, rounds the corners if type asks, caches
 * the bitmap and posts it to the UI thread. Otherwise it passes the request to
 * BitmapUtil.setBitmapWithURL, wrapping the handler so its calls run on the UI thread. finish
 * empties the queue, stops the loop and drops the Activity, after which no results are posted.
 */
package com.tencent.qqpicshow.model.thread;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.tencent.qqpicshow.mgr.ResourceHelpManager;
import com.tencent.qqpicshow.ui.view.SafeBitmapDrawable;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.cache.mem.BitmapCache;
import com.tencent.snslib.cache.storage.HashCacheStorage;
import com.tencent.snslib.statistics.TSLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ResLoadPicThread extends Thread {
	private BlockingQueue<LoadPicData> queue = new LinkedBlockingQueue<LoadPicData>();
	boolean isCanRun = true;
	/**
	 * Used only to post results to the UI thread. finish sets it to null.
	 */
	private Activity mActivity;

	public ResLoadPicThread(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void run() {
		this.setName(this.getClass().getSimpleName());
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		while (isCanRun) {
			try {
				if (queue == null) {
					finish();
					break;
				}
				LoadPicData data = null;
				// While the queue is empty the thread waits on it, releasing the monitor until
				// produce or finish calls notifyAll.
				synchronized (queue) {
					if (queue.isEmpty()) {
						queue.wait();
					}
					data = queue.take();
				}
				if (data == null) {
					finish();
					continue;
				}
				process(data);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void produce(LoadPicData data) {
		// Requests arriving after finish has cleared isCanRun are ignored.
		if (data != null && isCanRun) {
			synchronized (queue) {
				try {
					queue.put(data);
					queue.notifyAll();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

	}

	private void process(final LoadPicData data) {
		// Requests with no url or view, or with a width or height of zero or less, are dropped
		// without any callback.
		if (data.url == null || data.view == null || data.w <= 0
				|| data.h <= 0) {
			return;
		}
		if (ResourceHelpManager.getInstance().existLocalUrl(data.url)) {
			TSLog.v("yes,exist local url");
			Bitmap bm = BitmapCache.get(data.url);
			// A recycled cached bitmap counts as a miss and is decoded again.
			if (bm == null || bm.isRecycled()) { 
				bm = BitmapUtil.getBitmapFromLocalWithUrl(data.url, data.w,
						data.h, true);
				// bit 2 of type requests rounded corners
				boolean round = ((data.type & 2) > 0) ? true : false;
				if (round) {
					if (bm != null) {
						TSLog.v("ROUND!!!!");
						// The rounded copy uses radius 10. The square original is recycled, so
						// only the rounded bitmap is cached. For example, type 3 gives 3 & 2 = 2,
						// so it is rounded, while type 1 gives 0.
						Bitmap rbm = BitmapUtil.toRoundCorner(bm, 10);
						bm.recycle();
						bm = rbm;
					}
				}
				TSLog.v("NOT found in cache!");
				if (bm != null) {
					BitmapCache.put(data.url, bm);
				}
			}else{
				TSLog.v("FOUND in cache!");
			}
			final Bitmap bitmap1 = bm;
			// If finish has already cleared the Activity, the result is dropped and the handler is
			// never called.
			if(mActivity != null) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The drawable is set only when a handler exists, and a null bitmap leads
						// to onFail.
						if (data.handler != null && bitmap1 != null) {
							data.view.setImageDrawable(new SafeBitmapDrawable(bitmap1));
							data.handler.onSuccess(data.view, bitmap1, data.url);
						} else if (data.handler != null) {
							data.handler.onFail(data.view);
						}
					}
	
					});
			}
			

		} else { // not exist local res
			TSLog.v("No local resource");

			BitmapUtil.SetBitmapFromNetListener _listener = null;
			if (data.handler != null) {
				_listener = new BitmapUtil.SetBitmapFromNetListener() {

					@Override
					public void onSuccess(final View v, final Bitmap bitmap,
							final String url) {
						if(mActivity != null) {
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									data.handler.onSuccess(v, bitmap, url);
								}
				
							});
						}
						
	
					}

					@Override
					public void onFail(final View v) {
						if(mActivity != null) {
							// After a failed network load, the cached file for a URL that
							// ResourceHelpManager reports as local is deleted, so it is not used
							// again.
							if(ResourceHelpManager.getInstance().existLocalUrl(data.url)){
								HashCacheStorage cs = new HashCacheStorage(data.url);
								if(cs.getFile().exists()){
									cs.getFile().delete();
								}
							}
			
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									data.handler.onFail(v);
									TSLog.w("onFail!");
								}
							});
						
						}
						
					}
					
				};
			}else{
				TSLog.w("handler is nullllllllllllll.");
			}
			// The network load runs inside BitmapUtil and calls _listener when done. A null
			// _listener means nobody is notified.
			BitmapUtil.setBitmapWithURL(data.view, data.url, data.w,
					data.h, data.type, 0, _listener);

		}
	}

	public void finish() {
		BlockingQueue<LoadPicData> q = queue;
		if (q != null) {
			synchronized (q) {
				q.clear();
				queue = null;
				isCanRun = false;
				q.notifyAll();
			}
		}
		queue = null;
		isCanRun = false;
		// The Activity reference is also released so this thread no longer holds it.
		mActivity = null;
	}

	public static class LoadPicData {

		public int type;
		public String url;
		public int h;
		public int w;
		public CallBack handler;
		public ImageView view;
		public interface CallBack {
			/**
			 * In this class cachePath always receives the request url.
			 */
			public void onSuccess(View v, Bitmap bitmap, String cachePath);

			public void onFail(View v);
		}
	}
}

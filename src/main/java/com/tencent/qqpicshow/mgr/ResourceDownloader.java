/*
 * Keeps one cached downloadable object per resource id or url and runs their downloads through a
 * scheduler thread that holds a single permit. Callers get a downloadable from a getOrCreate
 * method, so repeated requests for the same key share one object and its state. They then pass it
 * to executeDownload, which queues it. The scheduler takes queued entries in order, runs a
 * DownloadFileTask for each and drives the downloadable's state from the task's callbacks. It
 * hands .zip results to the unzip thread, and the outcome is recorded through ResourceHelpManager.
 * The expire methods drop cached downloadables so that later lookups build fresh ones.
 */
package com.tencent.qqpicshow.mgr;

import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.qqpicshow.listener.DownloadFileListener;
import com.tencent.qqpicshow.model.DecoPackageDownloadable;
import com.tencent.qqpicshow.model.Item;
import com.tencent.qqpicshow.model.downloadable.BatchItemDownloadable;
import com.tencent.qqpicshow.model.downloadable.DEmojiItemDownloadAble;
import com.tencent.qqpicshow.model.downloadable.DEmojiThemeDownloadable;
import com.tencent.qqpicshow.model.downloadable.FlagFaceItemDownloadAble;
import com.tencent.qqpicshow.model.downloadable.FrameDownloadable;
import com.tencent.qqpicshow.model.downloadable.HotStarImgDownloadable;
import com.tencent.qqpicshow.model.downloadable.InterDemojiItemDownloadable;
import com.tencent.qqpicshow.model.downloadable.ItemDownloadAble;
import com.tencent.qqpicshow.model.downloadable.ItemStyleDownloadable;
import com.tencent.qqpicshow.model.downloadable.PackDownloadable;
import com.tencent.qqpicshow.model.downloadable.ResourceDownloadable;
import com.tencent.qqpicshow.model.downloadable.SuiteDownloadable;
import com.tencent.qqpicshow.model.thread.DEmotionUnzipThread;
import com.tencent.qqpicshow.task.DownloadFileTask;
import com.tencent.qqpicshow.util.FakeProcessUpdater;
import com.tencent.snslib.cache.storage.HashCacheStorage;
import com.tencent.snslib.statistics.TSLog;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class ResourceDownloader
{

	/**
	 * Created lazily by the synchronized getInstance.
	 */
	private static ResourceDownloader _instance = null;
	/**
	 * Each id-keyed map holds the single downloadable reused for that id until an expire method
	 * replaces the map.
	 */
	SparseArray<ItemDownloadAble> mItemDownloadAbles = new SparseArray<ItemDownloadAble>();
	SparseArray<PackDownloadable> mPackDownloadAbles = new SparseArray<PackDownloadable>();
	SparseArray<FrameDownloadable> mFrameDownloadAbles = new SparseArray<FrameDownloadable>();
	SparseArray<DEmojiItemDownloadAble> mDEmojiItemDownloadAbles = new SparseArray<DEmojiItemDownloadAble>();
	SparseArray<DEmojiThemeDownloadable> mThemeDownloadAbles = new SparseArray<DEmojiThemeDownloadable>();
	SparseArray<InterDemojiItemDownloadable> mInterDEmojiItemDownloadAbles = new SparseArray<InterDemojiItemDownloadable>();

	SparseArray<BatchItemDownloadable> mItemThemeDownloadables = new SparseArray<BatchItemDownloadable>();
	SparseArray<FlagFaceItemDownloadAble> mFlagFaceItemDownloadAbles = new SparseArray<FlagFaceItemDownloadAble>();
	SparseArray<HotStarImgDownloadable> mHotStarDownloadables = new SparseArray<HotStarImgDownloadable>();

	/**
	 * Url-keyed caches, one for common resources and one for emoji resources, so that each group
	 * can be expired on its own.
	 */
	HashMap<String, ResourceDownloadable> mCommResourceDownloadabs = new HashMap<String, ResourceDownloadable>();
	HashMap<String, ResourceDownloadable> mDEmojiResourceDownloadabs = new HashMap<String, ResourceDownloadable>();
	
	SparseArray<ItemStyleDownloadable> mItemStyleDownloadler = new SparseArray<ItemStyleDownloadable>();
	SparseArray<SuiteDownloadable> mSuiteDownloadAbles = new SparseArray<SuiteDownloadable>();
	SparseArray<DecoPackageDownloadable> mDecoPackageDownloadAbles = new SparseArray<DecoPackageDownloadable>();

	private DEmotionUnzipThread unzipThread;

	/**
	 * Runs on its own thread, started by init when the singleton is built.
	 */
	DownloadScheduler scheduler = new DownloadScheduler();

	private ResourceDownloader()
	{
		init();
	}

	/**
	 * Building the singleton starts two background threads: the download scheduler and the unzip
	 * thread that excuteUnzip and successful .zip downloads feed.
	 */
	private void init()
	{
		startScheduler();
		unzipThread = new DEmotionUnzipThread();
		unzipThread.start();
	}

	/**
	 * Synchronized so that racing first calls still create only one instance, and with it only one
	 * pair of threads.
	 */
	public synchronized static ResourceDownloader getInstance()
	{
		if (_instance == null)
		{
			_instance = new ResourceDownloader();
		}

		return _instance;
	}

	/**
	 * Swaps in empty caches. Callers still holding old downloadables keep them, but later lookups
	 * create new objects with fresh state. The emoji, inter-emoji, suite and deco package caches
	 * are left as they are.
	 */
	public synchronized void expireAllCommDownloadAbles()
	{
		mCommResourceDownloadabs = new HashMap<String, ResourceDownloadable>();
		mItemStyleDownloadler = new SparseArray<ItemStyleDownloadable>();
		mItemDownloadAbles.clear();
		mPackDownloadAbles.clear();
		mFrameDownloadAbles.clear();
		mItemThemeDownloadables.clear();
		mFlagFaceItemDownloadAbles.clear();
		mHotStarDownloadables.clear();

		mItemDownloadAbles = new SparseArray<ItemDownloadAble>();
		mPackDownloadAbles = new SparseArray<PackDownloadable>();
		mFrameDownloadAbles = new SparseArray<FrameDownloadable>();
		mItemThemeDownloadables = new SparseArray<BatchItemDownloadable>();
		mFlagFaceItemDownloadAbles = new SparseArray<FlagFaceItemDownloadAble>();
		mHotStarDownloadables = new SparseArray<HotStarImgDownloadable>();
	}
	
	public synchronized void expireHotStarDownloadables()
	{
		mHotStarDownloadables.clear();
		mHotStarDownloadables = new SparseArray<HotStarImgDownloadable>();
	}

	public synchronized void expireAllDEmojiDownloadAbles()
	{
		mDEmojiResourceDownloadabs = new HashMap<String, ResourceDownloadable>();
		// clear all resource downloader
		mDEmojiItemDownloadAbles.clear();
		mThemeDownloadAbles.clear();

		// make new downloadable

		mDEmojiItemDownloadAbles = new SparseArray<DEmojiItemDownloadAble>();
		mThemeDownloadAbles = new SparseArray<DEmojiThemeDownloadable>();
	}
	

	/**
	 * Same pattern as the other getOrCreate methods: look up the key and, on a miss, create and
	 * store the object. Synchronization makes two threads asking for the same id receive the same
	 * object.
	 */
	public synchronized FrameDownloadable getOrCreateFrameDownloadable(int id)
	{
		FrameDownloadable downloader = mFrameDownloadAbles.get(id);
		if (downloader == null)
		{
			downloader = new FrameDownloadable(id);
			mFrameDownloadAbles.put(id, downloader);
		}
		return downloader;
	}

	public synchronized PackDownloadable getOrCreatePackDownloadable(int packId)
	{
		PackDownloadable downloader = mPackDownloadAbles.get(packId);
		if (downloader == null)
		{
			TSLog.d("creat pack downloadable:" + packId);
			downloader = new PackDownloadable(packId);
			mPackDownloadAbles.put(packId, downloader);
		}
		return downloader;

	}

	/**
	 * Downloadables of the older suite and package screens, by suite and package id.
	 */
	public synchronized SuiteDownloadable getOrCreateSuiteDownloadAble(int suiteId)
	{
		SuiteDownloadable downloader = mSuiteDownloadAbles.get(suiteId);
		if (downloader == null)
		{
			// The downloadable is built with null, so suiteId serves only as the map key.
			downloader = new SuiteDownloadable(null);
			mSuiteDownloadAbles.put(suiteId, downloader);
		}
		return downloader;
	}

	public synchronized DecoPackageDownloadable getOrCreateDecoPackageDownloadable(int packageId)
	{
		DecoPackageDownloadable downloader = mDecoPackageDownloadAbles.get(packageId);
		if (downloader == null)
		{
			downloader = new DecoPackageDownloadable(packageId);
			mDecoPackageDownloadAbles.put(packageId, downloader);
		}
		return downloader;
	}

	/**
	 * Detaches the views listening on those suite and package downloadables.
	 */
	public synchronized void removeViewListener()
	{
		// SparseArray is walked by index with valueAt, since it has no iterator.
		for (int i = 0; i < mSuiteDownloadAbles.size(); i++)
			mSuiteDownloadAbles.valueAt(i).removeViewListener();
		for (int i = 0; i < mDecoPackageDownloadAbles.size(); i++)
			mDecoPackageDownloadAbles.valueAt(i).removeViewListener();
	}

	public synchronized ItemDownloadAble getOrCreateItemDownloadable(int itemId)
	{
		ItemDownloadAble downloader = mItemDownloadAbles.get(itemId);
		if (downloader == null)
		{
			TSLog.d("creat item downloadable:" + itemId);
			downloader = new ItemDownloadAble(itemId);
			mItemDownloadAbles.put(itemId, downloader);
		}
		return downloader;

	}

	public synchronized DEmojiItemDownloadAble getOrCreateDEmojiItemDownloadable(int itemId)
	{
		DEmojiItemDownloadAble downloader = mDEmojiItemDownloadAbles.get(itemId);
		if (downloader == null)
		{
			TSLog.d("creat item downloadable:" + itemId);
			downloader = new DEmojiItemDownloadAble(itemId);
			mDEmojiItemDownloadAbles.put(itemId, downloader);
		}
		return downloader;
	}

	public synchronized InterDemojiItemDownloadable getOrCreateInterDEmojiItemDownloadable(int itemId)
	{
		InterDemojiItemDownloadable downloader = mInterDEmojiItemDownloadAbles.get(itemId);
		if (downloader == null)
		{
			TSLog.d("creat item downloadable:" + itemId);
			downloader = new InterDemojiItemDownloadable(itemId);
			mInterDEmojiItemDownloadAbles.put(itemId, downloader);
		}
		return downloader;
	}

	public synchronized BatchItemDownloadable getOrCreateBatchItemDownloadable(int themeId, List<Item> items)
	{
		// Only themeId is the key. Items are read only when the theme is first seen, so later
		// calls return the cached object even if they pass a different list.
		BatchItemDownloadable downloader = mItemThemeDownloadables.get(themeId);
		if (downloader == null)
		{
			TSLog.d("creat theme downloadable:" + themeId);
			// BatchItemDownloadable takes the items' ids.
			List<Integer> ids = items == null ? null : new LinkedList<Integer>();
			for (int i = 0; ids != null && i < items.size(); i++)
				ids.add(items.get(i).id);
			downloader = new BatchItemDownloadable(ids);
			mItemThemeDownloadables.put(themeId, downloader);
		}
		return downloader;
	}
	
	public synchronized HotStarImgDownloadable getOrCreateHotStarDownloadable(int packId)
	{
		HotStarImgDownloadable downloader = mHotStarDownloadables.get(packId);
		if (downloader == null)
		{
			downloader = new HotStarImgDownloadable(packId);
			mHotStarDownloadables.put(packId, downloader);
		}
		return downloader;
	}

	public synchronized ResourceDownloadable getOrCreateCommResourceDownloadable(String url)
	{
		// A null or empty url returns null and caches nothing.
		if (TextUtils.isEmpty(url))
			return null;
		ResourceDownloadable downloader = mCommResourceDownloadabs.get(url);
		if (downloader == null)
		{
			downloader = new ResourceDownloadable(url);
			mCommResourceDownloadabs.put(downloader.url, downloader);
		}
		return downloader;
	}

	public synchronized ResourceDownloadable getOrCreateDEmojiResourceDownloadable(String url)
	{
		if (TextUtils.isEmpty(url))
			return null;
		ResourceDownloadable downloader = mDEmojiResourceDownloadabs.get(url);
		if (downloader == null)
		{
			downloader = new ResourceDownloadable(url);
			mDEmojiResourceDownloadabs.put(downloader.url, downloader);
		}
		return downloader;
	}

	public synchronized ItemStyleDownloadable getOrCreateItemStyleDownloadable(int styleId, int itemType)
	{
		// Packs both values into one int key, e.g. styleId 5 and itemType 2 give 5 | 131072 =
		// 131077. Keys stay distinct only while styleId fits in 16 bits (0 to 65535) and is not
		// negative.
		int combineKey = styleId | (itemType << 16);
		TSLog.d("combineKey:" + combineKey);
		ItemStyleDownloadable downloader = mItemStyleDownloadler.get(combineKey);
		if (downloader == null)
		{
			// The item style is fetched from ResourceManager only when the object is first
			// created.
			downloader = new ItemStyleDownloadable(ResourceManager.getInstance().getItemStyle(styleId), itemType);
			mItemStyleDownloadler.put(combineKey, downloader);
		}
		return downloader;
	}

	public synchronized FlagFaceItemDownloadAble getOrCreateFlagFaceItemDownloadable(int itemId)
	{
		FlagFaceItemDownloadAble downloader = mFlagFaceItemDownloadAbles.get(itemId);
		if (downloader == null)
		{
			downloader = new FlagFaceItemDownloadAble(itemId);
			mFlagFaceItemDownloadAbles.put(itemId, downloader);
		}
		return downloader;
	}

	/**
	 * Only queues the data on the unzip thread; it returns without waiting for the unzip.
	 */
	public void excuteUnzip(DEmotionUnzipThread.UnZipData data)
	{
		unzipThread.produce(data);
	}

	/**
	 * Queues the downloadable for the scheduler thread. An empty url or an entry that is already
	 * queued changes nothing.
	 */
	public void executeDownload(ResourceDownloadable downloadable)
	{
		TSLog.d("DOWNLOADCHAIN");
		scheduler.addDownloadRunnable(downloadable);
	}

	/**
	 * Removes the entry only while it is still waiting. The running entry has already been taken
	 * off the queue, so this call does not affect it.
	 */
	public void cancelDownload(ResourceDownloadable downloadable)
	{
		scheduler.removeDownlaodable(downloadable);
	}

	public boolean isInQueue(ResourceDownloadable downloadable)
	{
		return scheduler.isInQueue(downloadable);
	}

	public void stopDownload()
	{
		scheduler.stopDownload();
	}

	private void startScheduler()
	{
		Thread t = new Thread(scheduler);
		t.setName("DownloadScheduler");
		t.start();
	}

	/**
	 * Single worker loop. It sleeps on mThreadLock while the queue is empty and takes entries
	 * first in, first out.
	 */
	public class DownloadScheduler implements Runnable
	{
		public static final int UPDATE_STATE_MILSECONDS = 100;

		/**
		 * The running task and its downloadable, kept so that stopDownload can detach them. Both
		 * are cleared when the task reports success or error.
		 */
		private DownloadFileTask mDownloadingTask;
		private ResourceDownloadable mDownloadingable;
		List<ResourceDownloadable> mDownloadingList = new LinkedList<ResourceDownloadable>();
		int MAX_DOWNLOADING_COUNT = 1;
		/**
		 * One permit. It is acquired before each task starts and released by onError, onSuccess or
		 * stopDownload, so the next task waits for the current one to end.
		 */
		Semaphore mDownloadingCount = new Semaphore(MAX_DOWNLOADING_COUNT);
		private boolean ERROR_QUITE = false;
		/**
		 * Monitor used only for sleeping and waking. It is separate from the list lock, so adding
		 * to the queue never waits on the sleeping thread.
		 */
		private Object mThreadLock = new Object();

		public void stopDownload()
		{
			// With no running task there is nothing to detach and no permit to give back.
			if (mDownloadingTask != null)
			{
				// Removing the listeners first means the abandoned task's completion cannot
				// release the permit a second time or change the downloadable.
				mDownloadingTask.removeAllTaskListeners();
				mDownloadingCount.release();
				try
				{
					synchronized (mDownloadingList)
					{
						mDownloadingList.remove(mDownloadingable);
					}
				}
				catch (Exception e)
				{
				}
				mDownloadingTask = null;
				mDownloadingable = null;
			}
		}

		private void addDownloadRunnable(ResourceDownloadable downloadable)
		{
			TSLog.d("add download able:" + downloadable.url);
			if (!TextUtils.isEmpty(downloadable.url))
			{
				boolean addIt = false;
				TSLog.d("syncronized in add downloadable");
				synchronized (mDownloadingList)
				{
					// The contains check keeps the same (equal) downloadable from being queued
					// twice while it waits.
					if (!mDownloadingList.contains(downloadable))
					{
						mDownloadingList.add(downloadable);
						downloadable.setDownloadState(ResourceDownloadable.ADD_TO_DOWNLOAD_STATE);
						addIt = true;
					}
				}
				// notify must be called while holding mThreadLock. It happens after the list add,
				// which the scheduler's re-check relies on.
				if (addIt)
					synchronized (mThreadLock)
					{
						mThreadLock.notify();
						TSLog.d("notify thread to wake up");
					}

			}
		}

		public boolean isInQueue(ResourceDownloadable downloadable)
		{
			synchronized (mDownloadingList)
			{
				return mDownloadingList.contains(downloadable);
			}
		}

		private void removeDownlaodable(ResourceDownloadable d)
		{
			synchronized (mDownloadingList)
			{
				mDownloadingList.remove(d);
			}
		}

		/**
		 * Becomes true once run has left its loop because of an interrupt.
		 */
		public boolean isThreadDead()
		{
			return ERROR_QUITE;
		}

		@Override
		public void run()
		{
			TSLog.d("Start Run");
			try
			{
				while (true)
				{
					// The size is checked again inside mThreadLock because an entry added between
					// the two checks has its notify sent under that lock. The re-check sees that
					// entry, so the thread does not wait with work pending.
					if (mDownloadingList.size() == 0)
					{
						synchronized (mThreadLock)
						{
							TSLog.d("DOWNLOADCHAIN:sleep");
							if (mDownloadingList.size() == 0)
								mThreadLock.wait();
							TSLog.d("DOWNLOADCHAIN:awake");
						}
					}
					if (mDownloadingList.size() > 0)
					{
						ResourceDownloadable downloadable = null;
						synchronized (mDownloadingList)
						{
							// Checked again under the list lock because cancelDownload may have
							// emptied the queue since the outer check.
							if (mDownloadingList.size() > 0)
								downloadable = mDownloadingList.remove(0);
						}

						if (downloadable != null)
						{
							final ResourceDownloadable download = downloadable;

							// Blocks here until the previous task releases the permit.
							mDownloadingCount.acquire();
							TSLog.d("accquire downloading count");
							// The updater is started in onTaskStart and stopped in onSuccess or
							// onError.
							final FakeProcessUpdater updater = new FakeProcessUpdater(download);
							final DownloadFileTask task = new DownloadFileTask(download.url);
							mDownloadingTask = task;
							mDownloadingable = download;
							task.addTaskListener(new DownloadFileListener()
							{
								// Each task gets its own listener, so this 100 ms throttle
								// restarts for every download.
								private long lastProgressUdpateTime = 0;

								@Override
								public void onError(int code, String errorMsg)
								{
									TSLog.w("tag download error:" + task.url + ",code:" + code + ", errorMsg:" + errorMsg);
									// The state updates are wrapped so that an exception still
									// lets the permit be released below; otherwise the scheduler
									// would block forever at acquire.
									try
									{
										updater.stopUpdate();
										download.setDownloadError(code);
										download.recoverDownloadState();
									}
									catch (Exception e)
									{
										TSLog.e("update download state fail");
									}
									mDownloadingTask = null;
									mDownloadingable = null;
									mDownloadingCount.release();
									TSLog.d("release downloading count");
								}

								@Override
								public void onTaskStart()
								{
									download.setDownloadState(ResourceDownloadable.START_DOWNLOAD_STATE);
									updater.startUpdate();
								}

								@Override
								public void onTaskProgressUpdated(int totalSize, int currentSize)
								{
									long now = System.currentTimeMillis();
									// A completed transfer sets state 99 at once, skipping the
									// throttle.
									if (totalSize == currentSize)
									{
										download.setDownloadState(99);
									}
									else
									{
										if (now - lastProgressUdpateTime >= UPDATE_STATE_MILSECONDS)
										{
											TSLog.d("download finished");
											lastProgressUdpateTime = now;
											// Worked example: 10 of 100 bytes gives ceil(10.0) =
											// 10, then (int)(10 * 0.7) + 70 = 77. A raw 43 gives
											// 30 + 70 = 100, which the next step lowers to 99.
											int percent = (int) Math.ceil(currentSize * 100.0 / totalSize);
											percent = (int) (percent * 0.7) + 70;
											// 100 is reserved for a completed download
											if (percent == 100)
												percent--;
											if (percent == 0)
												download.setDownloadState(percent);

										}
									}
								}

								@Override
								public void onSuccess(File f)
								{
									TSLog.d("download finished:" + task.url);
									try
									{
										updater.stopUpdate();
										// Zip files go to the unzip thread, and their downloaded
										// flag is set only from its callback. Other files are
										// marked downloaded straight away.
										if (task.url.endsWith(".zip"))
										{
											DEmotionUnzipThread.UnZipData data = new DEmotionUnzipThread.UnZipData();
											data.url = task.url;
											data.handler = new DEmotionUnzipThread.UnZipData.CallBack()
											{
												@Override
												public void onSuccess()
												{
													ResourceHelpManager.getInstance().setSDCardResourceDownloaded(task.url, true);
													download.setDownloadState(ResourceDownloadable.DOWNLOAD_FINISHED);
												}

												@Override
												public void onFail()
												{
													ResourceHelpManager.getInstance().setSDCardResourceDownloaded(task.url, false);
													download.setDownloadState(ResourceDownloadable.UNDOWNLOAD_STATE);
													HashCacheStorage storage = new HashCacheStorage(task.url);
													File file = storage.getFile();
													// Deleting the cached file makes existLocalUrl
													// report the url as missing after a failed unzip.
													if (file.exists())
													{
														file.delete();
													}
												}
											};
											unzipThread.produce(data);
										}
										else
										{
											ResourceHelpManager.getInstance().setSDCardResourceDownloaded(task.url, true);
											download.setDownloadState(ResourceDownloadable.DOWNLOAD_FINISHED);
										}
									}
									catch (Exception e)
									{
										TSLog.e("update download state fial:" + task.url);
									}
									// The permit is released as soon as a zip is handed off, so
									// the next download can run while the unzip proceeds.
									mDownloadingTask = null;
									mDownloadingable = null;
									mDownloadingCount.release();
									TSLog.d("tag download success:" + task.url);
								}
							});

							TSLog.d("tag download start:" + task.url);
							task.execute();
						}

					}
				}
			}
			catch (InterruptedException e)
			{
				TSLog.d("exception when run the downloader");
				// An interrupt during wait or acquire ends the loop for good. Entries still queued
				// stay in the list, and isThreadDead reports the stop.
				ERROR_QUITE = true;
				return;
			}
		}

	}

}

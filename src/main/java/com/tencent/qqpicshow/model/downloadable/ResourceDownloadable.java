/*
 * Describes the download of a single URL. On construction it checks whether the URL still needs
 * fetching. startDownload then either passes it to ResourceDownloader or, when the file already
 * exists locally, marks it downloaded and drives progress through FakeProcessUpdater. Errors go to
 * listeners as error messages.
 */
package com.tencent.qqpicshow.model.downloadable;

import android.text.TextUtils;

import com.tencent.qqpicshow.http.ScheduledExecutor;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.mgr.ResourceHelpManager;
import com.tencent.qqpicshow.util.FakeProcessUpdater;
import com.tencent.qqpicshow.util.URLAssetsMapper;
import com.tencent.snslib.cache.storage.HashCacheStorage;
import com.tencent.snslib.statistics.TSLog;

public class ResourceDownloadable extends Downloadable {

	public String url;

	public void setDownloadError(int errNo) {
		TSLog.v("setDownloadError");
		notifyDownloadMsg(DownloadMsg.getErrorMsg(errNo));
	}

	/**
	 * False for an empty URL or one that ResourceHelpManager already records as downloaded.
	 */
	public boolean needDownload() {
		return !TextUtils.isEmpty(url)
				&& !ResourceHelpManager.getInstance().urlDownloaded(url);
	}

	/**
	 * A URL that needs no download starts out at DOWNLOAD_FINISHED. The notification this sends
	 * reaches no one, because no listener can be registered inside the constructor.
	 */
	public ResourceDownloadable(String url) {
		this.url = url;
		if (!needDownload()) {
			setDownloadState(DOWNLOAD_FINISHED);
		}
	}

	@Override
	public void startDownload() {
		TSLog.d("DOWNLOADCHAIN:" + url);
		// An empty URL makes this call do nothing.
		if (!TextUtils.isEmpty(url)) {
			HashCacheStorage storage = new HashCacheStorage(url);
			// A real download starts only when neither the hashed cache file nor an asset mapping
			// exists for the URL.
			if (!storage.getFile().exists() && !URLAssetsMapper.exists(url)
					) {
                TSLog.d("nead downLoad:" + url);
				ResourceDownloader.getInstance().executeDownload(this);
			} else {
				// The downloaded flag is recorded on the scheduler with zero delay, so the storage
				// write does not run on the caller's thread.
				ScheduledExecutor.getInstance().schedule(new Runnable() {

					@Override
					public void run() {
						// 标为已下载
						ResourceHelpManager.getInstance()
								.setSDCardResourceDownloaded(url, true);
					}
				}, 0L);
				// The state is set to 10 before FakeProcessUpdater is given this downloadable.
				setDownloadState(10);
				FakeProcessUpdater updater = new FakeProcessUpdater(this);
				updater.noNeedDownloadUpdate();
                TSLog.d("no nead downLoad:" + url);
			}
		}
	}

	@Override
	public void stopDownload() {
		ResourceDownloader.getInstance().cancelDownload(this);
	}

	@Override
	public String toString() {
		return url;
	}

}

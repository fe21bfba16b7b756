/*
 * Tracks the download of one URL. An empty URL or one ResourceManager already knows starts in
 * state 100. startDownload skips the network when the file is already in the hash cache or the
 * asset mapping, and simulated progress is reported through FakeProcessUpdater instead. Otherwise
 * it hands itself to ResourceDownloader, and stopDownload cancels the download there.
 */
package com.tencent.qqpicshow.model;

import android.text.TextUtils;

import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.mgr.ResourceManager;
import com.tencent.qqpicshow.util.FakeProcessUpdater;
import com.tencent.qqpicshow.util.URLAssetsMapper;
import com.tencent.snslib.cache.storage.HashCacheStorage;
import com.tencent.snslib.statistics.TSLog;

public class ResourceDownloadable extends Downloadable {

	public void setDownloadError(int errNo) {
		TSLog.v("setDownloadError");
		// Reports the failure to listeners as an error message built from the error number.
		notifyDownloadMsg(DownloadMsg.getErrorMsg(errNo));
	}

	public String url;

	public boolean needDownload() {
		// False for an empty URL and for a URL that ResourceManager reports as present.
		return !(TextUtils.isEmpty(url) || ResourceManager.getInstance()
				.existURL(url));
	}

	public ResourceDownloadable(String url) {
		super();
		this.url = url;
		if (!needDownload()) {
			this.setDownloadState((int) 100);
		}
	}

	@Override
	public void startDownload() {
		TSLog.d("DOWNLOADCHAIN:" + url);

		// An empty URL does nothing, leaving the state unchanged.
		if (!TextUtils.isEmpty(url)) {
			HashCacheStorage cacheStorage = new HashCacheStorage(url);
			if (cacheStorage.getFile().exists()
					|| URLAssetsMapper.exists(url)) {
				ResourceManager.getInstance().setSDCardResourceDownloaded(url,
						true);
				// Starts the progress at 10 before the simulated updater reports the remaining
				// progress, since no real transfer happens.
				setDownloadState(10);
				FakeProcessUpdater fakeUpdater = new FakeProcessUpdater(this);
				fakeUpdater.noNeedDownloadUpdate();
				TSLog.d("no nead downLoad:" + url);

			} else {
				TSLog.d("nead downLoad:" + url);
				ResourceDownloader.getInstance().executeDownload(this);
			}
		}
	}

	@Override
	public void stopDownload() {
		ResourceDownloader.getInstance()
				.cancelDownload(this);

	}

	@Override
	public String toString() {
		return url;
	}

}

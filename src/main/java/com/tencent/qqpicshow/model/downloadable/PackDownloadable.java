/*
 * Describes the download of one pack from PackManager by its id. The pack's resource URLs become
 * shared ResourceDownloadable objects, and progress is sent in messages tagged with the pack id.
 */
package com.tencent.qqpicshow.model.downloadable;

import android.text.TextUtils;

import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.model.Pack;
import com.tencent.qqpicshow.model.PackManager;
import com.tencent.snslib.statistics.TSLog;

import java.util.LinkedList;
import java.util.List;

public class PackDownloadable extends BatchDownloadable {

	private int mPackId;

	public int getItemId() {
		return mPackId;
	}

	public PackDownloadable(int id) {
		this.mPackId = id;
	}

	@Override
	protected void updateProgress() {
		TSLog.v("updateProgress");
		notifyDownloadMsg(new DownloadMsg(mPackId, ADD_TO_DOWNLOAD_STATE,
				mState));
	}

	@Override
	public List<ResourceDownloadable> getDownloadableListImpl() {
		List<ResourceDownloadable> mDownloadables = null;
		Pack pack = PackManager.getInstance().getPackage(mPackId);
		if (pack != null) {
			List<String> urls = pack.getDownloadRsc();
			if (null == urls) {
				TSLog.e("null == urls");
			} else {
				mDownloadables = new LinkedList<ResourceDownloadable>();
				ResourceDownloader downloader = ResourceDownloader
						.getInstance();
				for (String url : urls) {
					if (!TextUtils.isEmpty(url)) {
						ResourceDownloadable d = downloader
								.getOrCreateCommResourceDownloadable(url);
						if (!mDownloadables.contains(d)) {
							mDownloadables.add(d);
						}
					}
				}
			}
		}
		return mDownloadables;
	}

	@Override
	public String toString() {
		return "PackDownloadAble{" + "mPack=" + mPackId + '}';
	}

}

/*
 * Describes the download of one frame by its id. The download is built from a single URL that the
 * frame supplies.
 */
package com.tencent.qqpicshow.model.downloadable;

import android.text.TextUtils;

import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.model.Frame;
import com.tencent.qqpicshow.model.FrameManager;
import com.tencent.snslib.statistics.TSLog;

import java.util.LinkedList;
import java.util.List;

/**
 * 相框下载中心
 */
public class FrameDownloadable extends BatchDownloadable {
	private int mId;

	public int getId() {
		return mId;
	}

	public FrameDownloadable(int id) {
		this.mId = id;
	}

	/**
	 * Returns null if FrameManager knows no frame with this id. Otherwise it asks the frame for
	 * getUrl(1) and returns a list holding at most that one downloadable. An empty URL gives an
	 * empty list rather than null.
	 */
	@Override
	public List<ResourceDownloadable> getDownloadableListImpl() {
		List<ResourceDownloadable> mDownloadables = null;
		Frame frame = FrameManager.getInstance().getFrame(mId);
		if (frame == null) {
			mDownloadables = null;
		} else {
			mDownloadables = new LinkedList<ResourceDownloadable>();
			ResourceDownloader downloader = ResourceDownloader.getInstance();
					
			String url = frame.getUrl(1);		
			TSLog.v("url:"+url);
			if (!TextUtils.isEmpty(url)) {
				ResourceDownloadable d = downloader
						.getOrCreateCommResourceDownloadable(url);
				mDownloadables.add(d);
			}
			
		}

		return mDownloadables;
	}

	@Override
	public String toString() {
		return "ItemDownloadAble{" + "mItemId=" + mId + '}';
	}

}

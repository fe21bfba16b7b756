/*
 * Describes the download of one flag-face item by its id. getDownloadableListImpl turns the item's
 * resource URLs into shared ResourceDownloadable objects. Progress updates are sent as messages
 * tagged with the item id.
 */
package com.tencent.qqpicshow.model.downloadable;

import android.text.TextUtils;

import com.tencent.qqpicshow.mgr.FlagFaceManager;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.model.FlagFaceItem;
import com.tencent.snslib.statistics.TSLog;

import java.util.LinkedList;
import java.util.List;

public class FlagFaceItemDownloadAble extends BatchDownloadable {

	private int mItemId;

	public int getItemId() {
		return mItemId;
	}

	public FlagFaceItemDownloadAble(int id) {
		this.mItemId = id;
	}

	/**
	 * Replaces the base progress message with one carrying mItemId, the ADD_TO_DOWNLOAD_STATE type
	 * and the current mState, so listeners can tell which item moved.
	 */
	@Override
	protected void updateProgress() {
		TSLog.v("updateProgress");
		notifyDownloadMsg(new DownloadMsg(mItemId, ADD_TO_DOWNLOAD_STATE,
				mState));
	}

	/**
	 * Returns null when FlagFaceManager has no item for the id or the item reports null URLs.
	 * Otherwise empty URLs are skipped and equal downloadables are kept once; for example, URLs
	 * "a", "" and "a" give a one-element list.
	 */
	@Override
	public List<ResourceDownloadable> getDownloadableListImpl() {
		List<ResourceDownloadable> mDownloadables = null;
		FlagFaceItem item = FlagFaceManager.getInstance().getItemById(mItemId);
		if (item != null) {
			List<String> urls = item.getDownloadRsc();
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
		return "ItemDownloadAble{" + "mItemId=" + mItemId + '}';
	}

}

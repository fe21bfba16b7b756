/*
 * Describes the download of one item from ItemManager by its id. It collects the item's resource
 * URLs as shared ResourceDownloadable objects and reports progress in messages tagged with the
 * item id.
 */
package com.tencent.qqpicshow.model.downloadable;

import android.text.TextUtils;

import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.model.Item;
import com.tencent.qqpicshow.model.ItemManager;
import com.tencent.snslib.statistics.TSLog;

import java.util.LinkedList;
import java.util.List;

public class ItemDownloadAble extends BatchDownloadable {

	private int mItemId;

	public int getItemId() {
		return mItemId;
	}

	public ItemDownloadAble(int id) {
		this.mItemId = id;
	}

	@Override
	protected void updateProgress() {
		TSLog.v("updateProgress");
		notifyDownloadMsg(new DownloadMsg(mItemId, ADD_TO_DOWNLOAD_STATE, mState)); 
	}

	@Override
	public List<ResourceDownloadable> getDownloadableListImpl() {
		List<ResourceDownloadable> mDownloadables = null;
		Item item = ItemManager.getInstance().getItem(mItemId);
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

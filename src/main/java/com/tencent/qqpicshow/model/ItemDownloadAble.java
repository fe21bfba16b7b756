/*
 * Wraps an item id as a batch download. getDownloadableListImpl looks the item up in ItemManager
 * and turns each non-empty URL from its getDownloadRsc into the shared ResourceDownloadable that
 * ResourceDownloader returns for that URL.
 */
package com.tencent.qqpicshow.model;

import android.text.TextUtils;

import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.snslib.statistics.TSLog;

import java.util.LinkedList;
import java.util.List;

public class ItemDownloadAble extends BatchDownloadable {

	public int getItemId() {
		return mItemId;
	}

	private int mItemId;

	public ItemDownloadAble(int mItemId) {
		super();
		this.mItemId = mItemId;
	}

	@Override
	public List<ResourceDownloadable> getDownloadableListImpl() {
		// Stays null when the item is unknown or has no URL list. The list is empty when every URL
		// is empty.
		List<ResourceDownloadable> mDownloadables = null;

		Item item = ItemManager.getInstance().getItem(mItemId);
		if (item != null) {
			List<String> urls = item.getDownloadRsc();

			if (null == urls) {
				TSLog.e("null == urls");
			} else {
				mDownloadables = new LinkedList<ResourceDownloadable>();
				ResourceDownloader d = ResourceDownloader.getInstance();
				for (String url : urls) {
					if (TextUtils.isEmpty(url)) {
						continue;
					}
					ResourceDownloadable drsc = d
							.getOrCreateResourceDownloadable(url);
					mDownloadables.add(drsc);
				}

			}
		}
		return mDownloadables;
	}

	@Override
	public String toString() {
		return "ItemDownloadAble{" + "mItemId=" + mItemId + "}";
	}

}

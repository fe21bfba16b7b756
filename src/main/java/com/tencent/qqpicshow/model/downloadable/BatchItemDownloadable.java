/*
 * Turns a list of item ids into the resource downloads those items need. Each id is looked up
 * through ItemManager. Every non-empty resource url the item reports is mapped by
 * ResourceDownloader to a downloadable, and duplicates are dropped, so a resource shared by
 * several items appears once. The id list is kept by reference, not copied.
 */
package com.tencent.qqpicshow.model.downloadable;

import android.text.TextUtils;

import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.model.Item;
import com.tencent.qqpicshow.model.ItemManager;
import com.tencent.qqpicshow.model.downloadable.BatchDownloadable;
import com.tencent.qqpicshow.model.downloadable.ResourceDownloadable;
import com.tencent.snslib.statistics.TSLog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BatchItemDownloadable extends BatchDownloadable {

	private List<Integer> mItemIds = null;
	private ResourceDownloader mDownloader = null;

	public BatchItemDownloadable(List<Integer> itemsId) {
		mDownloader = ResourceDownloader.getInstance();
		if (itemsId == null) {
			TSLog.w("Items' id are null.");
		} else {
			if (mItemIds != null) {
				mItemIds.clear();
				mItemIds = null;
			}
			mItemIds = itemsId;
			TSLog.d("items num:" + mItemIds.size());
		}
	}

	/**
	 * Returns null rather than an empty list when there are no ids or no downloader; unknown ids
	 * are skipped. contains() relies on equals, so deduplication works when the downloader returns
	 * the same object for the same url.
	 */
	@Override
	public List<ResourceDownloadable> getDownloadableListImpl() {
		List<ResourceDownloadable> list = null;
		if (mItemIds == null || mItemIds.size() == 0 || mDownloader == null) {
			TSLog.w("CANNOT get downloadables, items are null or mDownloader is null. mDownloader:" + mDownloader);
			list = null;
		} else {
			list = new LinkedList<ResourceDownloadable>();
			Iterator<Integer> ite = mItemIds.iterator();
			List<String> rsc = null;
			ResourceDownloadable downloadable = null;
			
			while (ite.hasNext()) {
				Item item = ItemManager.getInstance().getItem(ite.next());
				if (item != null) {
					rsc = item.getDownloadRsc();
					// getDownloadRsc must not return null, since the list is iterated directly.
					for (String rs : rsc) {
						if (TextUtils.isEmpty(rs)) {
							continue;
						}
						downloadable = mDownloader.getOrCreateCommResourceDownloadable(rs);
						if (!list.contains(downloadable)) {
							list.add(downloadable);
						}
					}
				}
			}
			
			TSLog.d("downloadables num:" + list.size());
		}
		return list;

	}
}

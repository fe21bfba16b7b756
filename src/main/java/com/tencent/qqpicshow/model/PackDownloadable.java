/*
 * Wraps a pack id as a batch download. getDownloadableListImpl looks the pack up in PackManager
 * and turns each non-empty URL from its getDownloadRsc into the shared ResourceDownloadable that
 * ResourceDownloader returns for that URL.
 */
package com.tencent.qqpicshow.model;

import android.text.TextUtils;

import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.snslib.statistics.TSLog;

import java.util.LinkedList;
import java.util.List;

public class PackDownloadable extends BatchDownloadable {

	/**
	 * Returns the pack id, despite the method name.
	 */
	public int getItemId() {
		return mPackId;
	}

	private int mPackId;

	public PackDownloadable(int mItemId) {
		super();
		this.mPackId = mItemId;
	}

	@Override
	public List<ResourceDownloadable> getDownloadableListImpl() {
		// Stays null when the pack is unknown or has no URL list. The list is empty when every URL
		// is empty.
		List<ResourceDownloadable> mDownloadables = null;
		
		Pack pack = PackManager.getInstance().getPackage(mPackId);
		if (pack != null) {
			List<String> urls = pack.getDownloadRsc();

			if (null == urls) {
				TSLog.e("null == urls");
			} else {
				mDownloadables = new LinkedList<ResourceDownloadable>();
				ResourceDownloader d = ResourceDownloader.getInstance();
				for (String url : urls) {
					if(TextUtils.isEmpty(url)){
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
		return "PackDownloadAble{" + "mPack=" + mPackId + "}";
	}

}

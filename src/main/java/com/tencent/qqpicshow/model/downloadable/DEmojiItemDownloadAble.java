/*
 * Batch download for one DEmoji item. getDownloadableListImpl builds the resource downloads from
 * the item's URL list. onUpdate passes each message to the base class, then parses the item again
 * once the state reads finished. Progress and errors carry the item id, so listeners can tell
 * which item they concern.
 */
package com.tencent.qqpicshow.model.downloadable;

import android.text.TextUtils;

import com.tencent.qqpicshow.mgr.DEmojiManager;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.model.DEmojiItem;
import com.tencent.qqpicshow.ui.viewholder.ResCenterSuitePageGridThemeHolder;

import java.util.LinkedList;
import java.util.List;

/**
 * Downloads the resources of one DEmoji item; once all are done the item is parsed again.
 */
public class DEmojiItemDownloadAble extends BatchDownloadable {

	private int mItemId;
	private ResCenterSuitePageGridThemeHolder holder;

	public DEmojiItemDownloadAble(int id) {
		this.mItemId = id;
	}

	public int getItemId() {
		return mItemId;
	}

	public ResCenterSuitePageGridThemeHolder getHolder() {
		return holder;
	}

	public void setHolder(ResCenterSuitePageGridThemeHolder holder) {
		this.holder = holder;
	}

	@Override
	public List<ResourceDownloadable> getDownloadableListImpl() {
		// Stays null when the item is unknown or has no URL list.
		List<ResourceDownloadable> downloadables = null;
		DEmojiItem item = DEmojiManager.getInstance().getItemById(mItemId);
		if (item != null) {
			List<String> urls = item.getDownloadRsc();
			if (urls != null) {
				downloadables = new LinkedList<ResourceDownloadable>();
				for (String url : urls) {
					if (!TextUtils.isEmpty(url)) {
						ResourceDownloadable d = ResourceDownloader.getInstance()
								.getOrCreateDEmojiResourceDownloadable(url);
						// Skips a downloadable already in the list, as judged by its equals.
						if (!downloadables.contains(d)) {
							downloadables.add(d);
						}
					}
				}
			}
		}
		return downloadables;
	}

	@Override
	public void updateProgress() {
		notifyDownloadMsg(new DownloadMsg(mItemId, ADD_TO_DOWNLOAD_STATE, mState));
	}

	@Override
	public void onUpdate(DownloadMsg msg) {
		if (msg.isError()) {
			// An error from one resource is relabelled with this item's id before the base class
			// passes it on.
			msg.fromId = mItemId;
		}
		super.onUpdate(msg);
		if (mState == Downloadable.DOWNLOAD_FINISHED) {
			DEmojiItem item = DEmojiManager.getInstance().getItemById(mItemId);
			if (item != null) {
				item.parse();
			}
		}
	}

	@Override
	public String toString() {
		return "DEmojiItemDownloadAble{" + "mItemId=" + mItemId + '}';
	}
}

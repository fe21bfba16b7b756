/*
 * Describes the download of one interactive DEmoji item. Its resources come from
 * InterDEmojiManager and use the DEmoji-specific downloadable factory. Progress and error messages
 * are tagged with the item id. Once the state reaches DOWNLOAD_FINISHED the item is parsed again
 * so its data reflects the downloaded files.
 */
package com.tencent.qqpicshow.model.downloadable;

import android.text.TextUtils;

import com.tencent.qqpicshow.mgr.InterDEmojiManager;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.model.DEmojiItem;
import com.tencent.qqpicshow.ui.viewholder.ResCenterSuitePageGridThemeHolder;
import com.tencent.snslib.statistics.TSLog;

import java.util.LinkedList;
import java.util.List;

public class InterDemojiItemDownloadable extends BatchDownloadable {

	private int mItemId;
	/**
	 * Kept only for callers; nothing in this class reads it.
	 */
	private ResCenterSuitePageGridThemeHolder holder;

	public ResCenterSuitePageGridThemeHolder getHolder() {
		return holder;
	}

	public void setHolder(ResCenterSuitePageGridThemeHolder holder) {
		this.holder = holder;
	}

	public int getItemId() {
		return mItemId;
	}

	public InterDemojiItemDownloadable(int id) {
		this.mItemId = id;
	}

	/**
	 * Same shape as the other item downloadables, except that it uses
	 * getOrCreateDEmojiResourceDownloadable. It returns null when the item is unknown or its URL
	 * list is null, and skips empty and duplicate URLs.
	 */
	@Override
	public List<ResourceDownloadable> getDownloadableListImpl() {
		List<ResourceDownloadable> mDownloadables = null;
		DEmojiItem item = InterDEmojiManager.getInstance().getItemById(mItemId);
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
								.getOrCreateDEmojiResourceDownloadable(url);
						if (!mDownloadables.contains(d)) {
							mDownloadables.add(d);
						}
					}
				}
			}
		}

		return mDownloadables;
	}

	/**
	 * 更新进度
	 */
	@Override
	public void updateProgress() {
		TSLog.v("updateProgress");
		notifyDownloadMsg(new DownloadMsg(mItemId, ADD_TO_DOWNLOAD_STATE,
				mState));
	}

	/**
	 * 下载完成的接口回调
	 */
	@Override
	public void onUpdate(DownloadMsg msg) {
		if(msg.isError()) {
			msg.fromId = mItemId;
		}
		super.onUpdate(msg);
		//如果下载完成，则更新数据
		if (mState == Downloadable.DOWNLOAD_FINISHED) {
			DEmojiItem inter = InterDEmojiManager.getInstance().getItemById(
					mItemId);
			inter.parse();
		}
		
		
	}

	@Override
	public String toString() {
		return "InterDemojiItemDownloadable{" + "mItemId=" + mItemId + '}';
	}
}

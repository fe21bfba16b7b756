/*
 * Describes the image download for one hot star by its id. The star's resource URLs come from
 * StarInfoUpdater and are turned into shared ResourceDownloadable objects.
 */
package com.tencent.qqpicshow.model.downloadable;

import android.text.TextUtils;

import com.tencent.qqpicshow.hotstars.StarInfoUpdater;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.model.HotStarDetails;

import java.util.LinkedList;
import java.util.List;

public class HotStarImgDownloadable extends BatchDownloadable {

	private int mStarId;

	public HotStarImgDownloadable(int starId) {
		mStarId = starId;
	}

	/**
	 * Builds a fresh list on each call. Empty URLs are skipped, and a downloadable equal to one
	 * already in the list is added only once.
	 */
	@Override
	public List<ResourceDownloadable> getDownloadableListImpl() {
		final HotStarDetails hotStarDetails = StarInfoUpdater.getInstance()
				.getStarDetailsById(mStarId);
		final List<String> rscList = hotStarDetails.getDownloadRsc();

		List<ResourceDownloadable> mDownloadables = new LinkedList<ResourceDownloadable>();
		ResourceDownloader downloader = ResourceDownloader.getInstance();
		for (String url : rscList) {
			if (!TextUtils.isEmpty(url)) {
				ResourceDownloadable d = downloader
						.getOrCreateCommResourceDownloadable(url);
				if (!mDownloadables.contains(d)) {
					mDownloadables.add(d);
				}
			}
		}
		return mDownloadables;
	}

}

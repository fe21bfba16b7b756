/*
 * Describes the download of a whole suite, wrapping a Pack. It currently yields no resources.
 */
package com.tencent.qqpicshow.model.downloadable;

import com.tencent.qqpicshow.model.Pack;

import java.util.LinkedList;
import java.util.List;

/**
 * 整体资源的下载－－－套装下载
 */
public class SuiteDownloadable extends BatchDownloadable {
	public Pack mDecoSuit;

	public SuiteDownloadable(Pack data) {
		this.mDecoSuit = data;
	}

	/**
	 * Returns a new empty list, so there are no resources to fetch.
	 */
	@Override
	public List<ResourceDownloadable> getDownloadableListImpl() {
		List<ResourceDownloadable> rscDownloadAbles = new LinkedList<ResourceDownloadable>();
		return rscDownloadAbles;
	}

	/**
	 * Only forwards to the base implementation.
	 */
	@Override
	public void setDownloadState(int state) {
		super.setDownloadState(state);
	}

}

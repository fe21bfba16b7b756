/*
 * Keeps a Pack reference but reports an empty list of resources, so the batch download has nothing
 * to fetch. setDownloadState simply passes the state on to the base class.
 */
package com.tencent.qqpicshow.model;

import java.util.LinkedList;
import java.util.List;

public class SuiteDownloadable extends BatchDownloadable {
	public Pack mDecoSuit;

	public SuiteDownloadable(Pack suit) {
		mDecoSuit = suit;
	}


	@Override
	public List<ResourceDownloadable> getDownloadableListImpl() {

		List<ResourceDownloadable> rscDownloadAbles = new LinkedList<ResourceDownloadable>();

		return rscDownloadAbles;
	}

	@Override
	public void setDownloadState(int state) {
		super.setDownloadState(state);

	}
}

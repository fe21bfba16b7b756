/*
 * Collects the resource downloads needed by one decoration item, identified by the id given at
 * construction. It looks the item up through LbsItemManager, skips empty urls and reuses the
 * downloadable that ResourceDownloader keeps for each url.
 */
package com.tencent.qqpicshow.model;

import android.text.TextUtils;

import com.tencent.qqpicshow.mgr.LbsItemManager;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.model.downloadable.BatchDownloadable;
import com.tencent.qqpicshow.model.downloadable.ResourceDownloadable;

import java.util.LinkedList;
import java.util.List;

public class LbsItemDownloadAble extends BatchDownloadable {
	private int sId;
	public int getSid(){
		return sId;
	}
	
	public LbsItemDownloadAble(int sid){
		this.sId = sid;
	}
	
	@Override
	public List<ResourceDownloadable> getDownloadableListImpl() {
		DecoItem decoItem = LbsItemManager.getInstance().getDecoItemById(sId);
		if(decoItem == null){
			// An unknown id yields null rather than an empty list.
			return null;
		}
		List<String> urls = decoItem.getDownloadRsc();
		List<ResourceDownloadable> list = new LinkedList<ResourceDownloadable>();
		ResourceDownloader downloader = ResourceDownloader.getInstance();
		for(String url : urls){
			if(TextUtils.isEmpty(url)){
				continue;
			}
			ResourceDownloadable d = downloader.getOrCreateCommResourceDownloadable(url);
			list.add(d);
		}
		
		return list;
	}

	@Override
	public String toString() {
		return
				"LbsItemDownloadAble{" +
						"sId=" + sId +
						'}';
	}
}

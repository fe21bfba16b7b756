/*
 * Manages the interactive emoji items and themes of type 2 on top of DEmojiManager. getInstance
 * builds one shared instance and fills its cache through initDataToCache before handing it out.
 * readResourceFromDbToCache loads the themes (newest mt first) and the items of type 2 into
 * mThemes and mItems, and the query methods read from that cache. Whether an item is downloaded is
 * decided by asking ResourceDownloader for the item's InterDemojiItemDownloadable and checking
 * needDownload. The remaining overrides give the base class its resource file, identity, default
 * version, update request, broadcast action and statistic keys.
 */
package com.tencent.qqpicshow.mgr;

import com.activeandroid.query.Select;
import com.tencent.qqpicshow.model.DEmojiItem;
import com.tencent.qqpicshow.model.DEmojiTheme;
import com.tencent.qqpicshow.model.ResourceList;
import com.tencent.qqpicshow.model.downloadable.InterDemojiItemDownloadable;
import com.tencent.snslib.statistics.TSLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 交互表情的管理类
 *
 */
public class InterDEmojiManager extends DEmojiManager {

	/**
	 * Volatile so that a thread reading it outside the lock in getInstance sees a fully
	 * initialised manager.
	 */
	private static volatile InterDEmojiManager _instance = null;

	protected InterDEmojiManager() {
		// Type 2 matches the type=2 filter used by readResourceFromDbToCache.
		mThemeType = 2;
	}

	public static InterDEmojiManager getInstance() {
		if (_instance == null) {
			synchronized (InterDEmojiManager.class) {
				if (_instance == null) {
					InterDEmojiManager instance = new InterDEmojiManager();
					// The cache is filled on a local variable before it is assigned to _instance,
					// so no thread can get an instance whose cache is still empty.
					instance.initDataToCache();
					_instance = instance;
				}
			}
		}
		return _instance;
	}

	@Override
	public List<DEmojiItem> getItems() {
		// Returns null rather than an empty list while no cache is loaded, so callers must check
		// for null.
		return mItems == null ? null : mItems.getList();
	}

	@Override
	public DEmojiItem getItemById(int id) {
		// Looks the item up by its id through ResourceList, and gives null when no cache is
		// loaded.
		return mItems == null ? null : mItems.get(id);
	}

	/**
	 * Collects the downloadables of cached items that still need downloading; the result is a new
	 * list and is empty, not null, when there are no items.
	 */
	public List<InterDemojiItemDownloadable> getDownloadables() {
		List<DEmojiItem> allItems = getItems();

		ResourceDownloader downloader = ResourceDownloader.getInstance();
		List<InterDemojiItemDownloadable> downloadAbles = new ArrayList<InterDemojiItemDownloadable>();

		if (allItems != null && allItems.size() > 0) {
			for (DEmojiItem item : allItems) {
				InterDemojiItemDownloadable downloadAble = downloader
						.getOrCreateInterDEmojiItemDownloadable(item.id);
				if (downloadAble != null && downloadAble.needDownload()) {
					downloadAbles.add(downloadAble);
				}
			}
		}

		return downloadAbles;
	}

	public List<DEmojiItem> getDownloadedItems() {
		List<DEmojiItem> allItems = getItems();
		List<DEmojiItem> downloadedItems = new ArrayList<DEmojiItem>();
		ResourceDownloader downloader = ResourceDownloader.getInstance();
		if (allItems != null) {
			for (DEmojiItem item : allItems) {
				// Item 10001 is left out of the downloaded list, although getDownloadables still
				// includes it.
				if (item.id == 10001) {
					continue;
				}
				InterDemojiItemDownloadable downloadAble = downloader.getOrCreateInterDEmojiItemDownloadable(item.id);
				if (downloadAble != null && !downloadAble.needDownload()) {
					// Skips an item that is already in the result (by equals), so a repeated cache
					// entry is returned only once.
					if (!downloadedItems.contains(item)) {
						downloadedItems.add(item);
					}
				}
			}
		}
		return downloadedItems;
	}

	@Override
	public List<DEmojiItem> getDownloadedItemByTheme(int themeId){
		List<DEmojiItem> items = getItemsByTheme(themeId);
		List<DEmojiItem> downloadedItems = null;
		// Unlike getDownloadedItems, this returns null, not an empty list, when the theme has no
		// items, and it neither skips 10001 nor removes duplicates.
		if(items != null && items.size() != 0){
		    downloadedItems = new ArrayList<DEmojiItem>();
			ResourceDownloader downloader = ResourceDownloader.getInstance();
			for(DEmojiItem item : items){	
			    if(item == null){
			        continue;
			    }
				InterDemojiItemDownloadable downloadAble = downloader.getOrCreateInterDEmojiItemDownloadable(item.id);
				if(downloadAble != null && !downloadAble.needDownload()){
				    downloadedItems.add(item);
				}				
			}	
			TSLog.d("downloadedItems count:"+downloadedItems.size());
		}
		return  downloadedItems;
	}

	@Override
	protected boolean areAllItemsDownloaded(int themeId) {
		List<DEmojiItem> items = getItemsByTheme(themeId);
		// A theme with no items counts as not downloaded.
		if(items == null || items.size() == 0){
		    TSLog.w("ahhoooooo");
		    return false;
		}
		ResourceDownloader downloader = ResourceDownloader.getInstance();
		for(int i = 0 ; i < items.size() ; i++){
		    DEmojiItem item = items.get(i);
			// A single null entry makes the whole theme count as not downloaded.
			if(item == null){
			    return false;
			}
			InterDemojiItemDownloadable downloadAble = downloader.getOrCreateInterDEmojiItemDownloadable(item.id);
			
			// A null downloadable counts as present; only an explicit needDownload ends the check
			// with false.
			if(downloadAble != null && downloadAble.needDownload()){
				return false;
			}
	    }
		return true;
	}
	
	@Override
	public void readResourceFromDbToCache() {
		// Themes are sorted by mt descending, and both lists are replaced before
		// buildDownloadedIndex runs on them.
		mThemes = new Select().from(DEmojiTheme.class).where("type=2").orderBy("mt desc ").execute();
		List<DEmojiItem> allItems = new Select().from(DEmojiItem.class).where("type=2").execute();
		mItems = new ResourceList<DEmojiItem>(allItems);
		buildDownloadedIndex();
	}
	
	@Override
	protected String getResourceFile() {
		return "interdemoj.js";
	}	

	@Override
	protected String getIdentity() {
		return "interdemoji";
	}

	@Override
	protected int getDefaultLocalVersion() {
		return INTERDEMOJI_VERSION_CODE_DEFAULT;
	}
	
	@Override
	protected void getUpdateImpl(){
		int version = getLocalVersion();
		TSLog.d("local version:"+version);
		// For example, local version 3 gives "type=12&version=3", which is sent with the
		// interactive resource command.
		String param = "type=12&version="+version;
		getUpdateImpl("picshow.getinteractiveresource", param);
	}
	
	@Override
    protected String getResUpdateBroadCastName() {
		return "intent_interdemoji_res_update";
	}

	@Override
	protected  String getStatSuccessKey(){
		return "stat_get_interdemoji_rscindex_succeed";
	}
	
	@Override
	protected String getStatGetFailKey(){
		return "stat_get_interdemoji_rscindex_fail";
	}
	
	@Override
	protected String getStatSaveFailKey(){
		return "stat_get_interdemoji_rscindex_savefail";
	}

	@Override
	protected boolean needParseTheme() {
		
		return true;
	}
}

/*
 * Tracks theme IDs as strings in two in-memory lists, one for downloaded themes and one for themes
 * still downloading, shared through one lazily created instance. Add methods skip IDs already
 * present, and remove methods drop entries by ID.
 */
package com.tencent.qqpicshow.mgr;

import java.util.ArrayList;
import java.util.List;

public class ResourceDmotionDownloadManager {
	
	private static ResourceDmotionDownloadManager _instance = null;
	
	List<String> mDownloadedList;
	List<String> mDownloadingList;
	
	private ResourceDmotionDownloadManager()
	{
		init();
	}
	
	/**
	 * Public, so calling it again replaces both lists with empty ones.
	 */
	public void init()
	{
		mDownloadedList = new ArrayList<String>();
		mDownloadingList = new ArrayList<String>();
	}
	
	public synchronized static ResourceDmotionDownloadManager getInstance()
	{
		if(_instance == null)
			_instance = new ResourceDmotionDownloadManager();
		return _instance;
	}
	
	/**
	 * Returns the live list, not a copy, so callers' changes affect the manager's state.
	 */
	public List<String> getDownloadedList()
	{
		return mDownloadedList == null ? new ArrayList<String>() : mDownloadedList;
	}
	
	public List<String> getDownloadingList()
	{
		return mDownloadingList == null ? new ArrayList<String>() : mDownloadingList;
	}
	
	/**
	 * Compares each entry with equals and removes the matching one by index.
	 */
	public void removeDownloadingList(String themeID)
	{
		String item;
		for(int i = 0; i < mDownloadingList.size(); i++)
		{
			item = mDownloadingList.get(i);
			if(item.equals(themeID))
				mDownloadingList.remove(i);
		}
	}
	
	/**
	 * Each integer is converted to its decimal string before removal; remove(Object) drops only
	 * the first match, which suffices because the add methods keep IDs unique.
	 */
	public void removeDownloadingList(List<Integer> themeList)
	{
		for(int theme : themeList)
		{
			mDownloadingList.remove(String.valueOf(theme));
		}
	}
	
	public void removeDownloadedList(String themeID)
	{
		mDownloadedList.remove(themeID);
	}
	
	public void addDownloadedList(String themeID)
	{
		if(!mDownloadedList.contains(themeID))
			mDownloadedList.add(themeID);
	}
	public void addDownloadingList(String themeID)
	{
		if(!mDownloadingList.contains(themeID))
			mDownloadingList.add(themeID);
	}
}

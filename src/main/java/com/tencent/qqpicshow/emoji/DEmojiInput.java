/*
 * Supplies dynamic emoji build arguments grouped by theme, built from the themes and items
 * DEmojiManager reports as downloaded. init locates the current theme in the theme list and
 * rebuilds the map when its theme count no longer matches the downloaded themes. getInputByTheme
 * then hands one theme's list to the builder, and getNextTheme always ends iteration.
 */
package com.tencent.qqpicshow.emoji;

import com.tencent.qqpicshow.mgr.DEmojiManager;
import com.tencent.qqpicshow.model.DEmojiItem;
import com.tencent.qqpicshow.model.DEmojiTheme;
import com.tencent.qqpicshow.model.DEmotionArgs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 送表情输入参数
 */

public class DEmojiInput extends AbstractEmojiInput {

	//按主题存储输入动图参数
	private Map<Integer,List<DEmotionArgs>> mSingleInputArgMap = Collections.synchronizedMap(new HashMap<Integer,List<DEmotionArgs>>());

	private List<Integer> mThemeList = new ArrayList<Integer>();
	/**
	 * Stays -1 when mCurTheme is not among the prepared themes, which includes the first init,
	 * since the lookup runs before prepareData fills the list.
	 */
	private int mCurThemeIndex = -1;
	private int mThemeLoadedNum = 0;
	

	@Override
	public int getNextTheme() {
		return INVALIDE_ID;
	}
	@Override
	public void init() {
		mCurThemeIndex  = getThemeIndex();
		if(! isDataPrepared()){
			prepareData();
		}
	}
	private int getThemeIndex(){
		int index = -1;
		for(int i = 0;i<mThemeList.size();++i){
			int themeId = mThemeList.get(i);
			if(themeId == mCurTheme){
				index = i;
				break;
			}
		}
		return index;
	}
	
	@Override
	public Object getInputByTheme(int theme) {
		return mSingleInputArgMap.containsKey(theme) ? mSingleInputArgMap.get(theme) : null;
	}
	
	@Override
	protected boolean isDataPrepared(){
		// An empty map counts as not prepared, so the first init always loads data.
		if(mSingleInputArgMap == null || mSingleInputArgMap.size() == 0){
			return false;
		}else{
			List<DEmojiTheme> iList = DEmojiManager.getInstance().getAllDownloadedThemes();
			if(iList!= null && iList.size() != mSingleInputArgMap.size()){//已准备主题和已下载主题数量必须一致
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Clears both collections first. A theme with no downloaded items never enters the map, so the
	 * counts then differ and isDataPrepared reports false, which makes each later init reload.
	 */
	public void prepareData() {
		DEmojiManager gm = DEmojiManager.getInstance();
		mSingleInputArgMap.clear();
		mThemeList.clear();
		List<DEmojiTheme> themeList = gm.getAllDownloadedThemes();
		if(themeList != null){
			for(DEmojiTheme curTheme:themeList){
				if(curTheme == null){
					continue;
				}
				List<DEmojiItem>  itemList = gm.getDownloadedItemByTheme(curTheme.id);
				if(itemList == null || itemList.size() == 0){
					continue;
				}
				List<DEmotionArgs>  argList = new ArrayList<DEmotionArgs>();
				mSingleInputArgMap.put(curTheme.id, argList);
				mThemeList.add(curTheme.id);
				
				for(DEmojiItem curItem:itemList){
					if(curItem == null){
						continue;
					}
					DEmotionArgs arg = new DEmotionArgs();
					arg.setData(curItem);
					argList.add(arg);
				}
			}
		}
	}
	
}

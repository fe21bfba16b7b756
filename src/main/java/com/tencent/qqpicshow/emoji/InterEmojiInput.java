/*
 * Turns the themes that InterDEmojiManager reports as downloaded into lists of animation
 * arguments, one DEmotionArgs per downloaded item, keyed by theme id. prepareData rebuilds the map
 * and the theme-id list together. init finds where mCurTheme sits in that list and rebuilds only
 * when isDataPrepared says the cache is stale. getInputByTheme then serves the cached list for one
 * theme.
 */
package com.tencent.qqpicshow.emoji;

import com.tencent.qqpicshow.mgr.InterDEmojiManager;
import com.tencent.qqpicshow.model.DEmojiItem;
import com.tencent.qqpicshow.model.DEmojiTheme;
import com.tencent.qqpicshow.model.DEmotionArgs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: InterEmojiInput
 * @Description: 负责提供组合人脸动画工作会用的配置信息
 */
public class InterEmojiInput extends AbstractEmojiInput {

	/**
	 * Filled only by prepareData. It holds only themes that had at least one downloaded item.
	 */
	private Map<Integer, List<DEmotionArgs>> mSingleInputArgMap = Collections
			.synchronizedMap(new HashMap<Integer, List<DEmotionArgs>>());
	//当前能提供给用户选择的主题id集合
	private List<Integer> mThemeList = new ArrayList<Integer>();

	private int mCurThemeIndex = -1;
	
	private int mThemeLoadedNum = 0;

	/**
	 * @Description:外部接口可直接实例化该对象，来完成联表情工作
	 */
	public InterEmojiInput() {

	}

	@Override
	public int getNextTheme() {
		// Always returns INVALIDE_ID, so this input never moves on to another theme by itself.
		return INVALIDE_ID;
	}

	@Override
	public void init() {
		// The index is taken before any rebuild, so it reflects mThemeList as it stood before this
		// call.
		mCurThemeIndex = getThemeIndex();
		// 动画配置信息未准备好时重新准备
		if (!isDataPrepared()) {
			prepareData();
		}
	}

	private int getThemeIndex() {
		int i = -1;
		for (i = 0; i < mThemeList.size(); i++) {
			if (mThemeList.get(i) == mCurTheme) {
				return i;
			}
		}
		// Also reached when mThemeList is empty.
		return -1;
	}

	@Override
	public Object getInputByTheme(int themeID) {
		if (mSingleInputArgMap.containsKey(themeID)) {
			return mSingleInputArgMap.get(themeID);
		}
		return null;
	}

	@Override
	protected boolean isDataPrepared() {
		boolean bReserved = false;
		if (mSingleInputArgMap == null || mSingleInputArgMap.size() == 0) {
			bReserved = false;
		} else {
			List<DEmojiTheme> themes = InterDEmojiManager.getInstance().getAllDownloadedThemes();
			// The map counts only themes that have items. For example, 3 downloaded themes with
			// one empty give a map size of 2, so the check fails and every init rebuilds. A null
			// theme list with a non-empty map counts as prepared.
			if (themes == null || themes.size() == mSingleInputArgMap.size()) {
				bReserved = true;
			}

		}
		return bReserved;
	}

	public void prepareData() {

		InterDEmojiManager mgr = InterDEmojiManager.getInstance();

		// 动画参数
		List<DEmotionArgs> args;
		// 动画配置对象
		DEmotionArgs arg;

		// Both collections are cleared together so the theme list and the map keys stay in step.
		mSingleInputArgMap.clear();
		mThemeList.clear();
		// 当前主题的所有动画信息
		List<DEmojiItem> curThemeItems;
		// 动画主题
		List<DEmojiTheme> themes = mgr.getAllDownloadedThemes();

		if (themes != null) {
			for (DEmojiTheme theme : themes) {
				if (theme == null) {
					continue;
				}
				curThemeItems = mgr.getDownloadedItemByTheme(theme.id);
				if (curThemeItems == null || curThemeItems.size() == 0) {
					continue;
				}
				args = new ArrayList<DEmotionArgs>();
				// The entry goes in before its items are added, so a theme whose items are all
				// null still maps to an empty list.
				mSingleInputArgMap.put(theme.id, args);
				mThemeList.add(theme.id);

				for (DEmojiItem item : curThemeItems) {
					if (item == null) {
						continue;
					}
					arg = new DEmotionArgs();
					arg.setData(item);
					args.add(arg);
				}
			}
		}
	}

}

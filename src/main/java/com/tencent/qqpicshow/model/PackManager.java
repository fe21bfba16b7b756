/*
 * A lazily created singleton holds the current pack list. It also caches that list grouped by
 * display style and the list of downloaded packs. refreshPacks replaces the list, clears the
 * grouped cache and rebuilds the downloaded-resource index. getPackList regroups on demand.
 * getDownloadedList flattens the groups into downloaded packs plus a parallel style list, which
 * getDownloadedStyleList then returns. mLock guards packStylePairs, and the synchronized methods
 * guard downloadedStyleList.
 */
package com.tencent.qqpicshow.model;

import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.tencent.qqpicshow.mgr.PkgManager;
import com.tencent.qqpicshow.mgr.ResourceManager;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PackManager {

	private static volatile PackManager _instance;
	
	public static PackManager getInstance() {
		if (null == _instance) {
			synchronized (PackManager.class) {
				if (null == _instance) {
					_instance = new PackManager();
				}
			}
		}

		return _instance;
	}
	
	private ResourceList<Pack> packages;
	private List<Pair<ItemStyle, List<Pack>>> packStylePairs; // 套餐按海堡类型分布
	private List<ItemStyle> downloadedStyleList; // 套餐按海堡类型分布
	
	private Object mLock = new Object();
	/**
	 * 刷新列表
	 */
	synchronized public void refreshPacks(List<Pack> packList){
		synchronized (mLock) {
			packages = new ResourceList<Pack>(packList);
			packStylePairs = null;
		}
		downloadedStyleList = null;
		buildDownloadedIndex();
	}
	/**
	 * Passes each pack's resource URLs to ResourceManager only when PkgManager.isAppNewVersion()
	 * is true; otherwise it does nothing.
	 */
	public void buildDownloadedIndex(){
		if (packages != null) {
			List<Pack> list = packages.getList();
			if (list == null || 0 == list.size()) {
				return;
			}
			for (Pack pack : list) {
				if (null != pack) {
					if (PkgManager.isAppNewVersion()) {
						ResourceManager.getInstance().buildDownloadedIndex(
								pack.getDownloadRsc());
					}
				}
			}
		}
	}
	
	public Pack getPackage(int index){
		if(packages != null && index >= 0){
			return packages.get(index);
		}
		return null;
	}
	public int size(){
		if(packages != null){
			return packages.size();
		}
		return 0;
	}
	public List<Pack> getList() {
		if (packages != null) {
			return packages.getList();
		}
		return null;
	}

	/**
	 * The packs list and downloadedStyleList are parallel: style i belongs to pack i. A pack in
	 * several styles appears once for each style. It returns null when no groups exist, and
	 * downloadedStyleList is then left empty.
	 */
	synchronized public List<Pack> getDownloadedList(){
		List<Pack> downloadedPacks = null;
		downloadedStyleList = null;
		
		if (packages != null) {
			downloadedPacks = new ArrayList<Pack>();
			downloadedStyleList = new ArrayList<ItemStyle>();
			List<Pair<ItemStyle, List<Pack>>> list = getPackList();
			if (list == null || 0 == list.size()) {
				return null;
			}
			for (Pair<ItemStyle, List<Pack>> pair : list) {
				if(pair == null){
					continue;
				}
				for (Pack pack : pair.second) {
					if (pack.isDownloaded()) {
						downloadedPacks.add(pack);
						downloadedStyleList.add(pair.first);
					}
				}
			}
		} 
		return downloadedPacks;

	}
	/**
	 * Returns what the last getDownloadedList call built; it is null before any call and after
	 * refreshPacks.
	 */
	public List<ItemStyle> getDownloadedStyleList(){
		return downloadedStyleList;
	}
	
	/**
	 * Regroups whenever the cache is null or empty, so an empty result is recomputed on every
	 * call.
	 */
	public List<Pair<ItemStyle, List<Pack>>> getPackList() {
		synchronized (mLock) {
			if (null == packStylePairs || 0 == packStylePairs.size()) {
				refreshPackListByStyle();
			}
		}
		return packStylePairs;
	}

	/**
	 * If ResourceManager gives no show styles, packStylePairs is left as it was and getPackList
	 * returns it unchanged. A pack matching several styles is added to each group.
	 */
	private void refreshPackListByStyle() {
		List<ItemStyle> showInStyle = ResourceManager.getInstance()
				.getSuiteShowStyles();
		if (Checker.isEmpty(showInStyle)) {
			TSLog.w("showInStyle is empty. no data obtained.");
			return;
		}
		List<Pack> allPkgList = getList();
		if (allPkgList != null) {
			int[] styleId = new int[showInStyle.size()];
			for (int i = 0; i < showInStyle.size(); ++i) {
				styleId[i] = showInStyle.get(i).id;
			}

			SparseArray<List<Pack>> data = new SparseArray<List<Pack>>();
			for (int i = 0; i < allPkgList.size(); ++i) {
				Pack pkg = allPkgList.get(i);
				for (int m = 0; m < styleId.length; ++m) {
					if (pkg.isStyle(styleId[m])) {
						List<Pack> sameTagPackList = data.get(styleId[m]);
						if (null == sameTagPackList) {
							sameTagPackList = new ArrayList<Pack>();
							data.put(styleId[m], sameTagPackList);
						}
						sameTagPackList.add(pkg);
					}
				}
			}

			List<Pair<ItemStyle, List<Pack>>> packListPairs = new ArrayList<Pair<ItemStyle, List<Pack>>>();
			for (int i = 0; i < showInStyle.size(); i++) {
				List<Pack> packListByStyle = data.get(showInStyle.get(i).id);
				if (null != packListByStyle) {
					Collections.sort(packListByStyle, new Comparator() {
						@Override
						public int compare(Object lhs, Object rhs) {
							Pack d0 = (Pack) lhs;
							Pack d1 = (Pack) rhs;
							// Descending by modifytime: packs with mt 5 and 9 sort as 9, then 5.
							return d1.modifytime - d0.modifytime;
						}
					});
					packListPairs.add(new Pair<ItemStyle, List<Pack>>(
							showInStyle.get(i), packListByStyle));
				}
			}

			// 去除nullNamePair
			if (null != packListPairs && 0 != packListPairs.size()) {
				for (int j = 0; j < packListPairs.size(); ++j) {
					Pair<ItemStyle, List<Pack>> curPair = packListPairs.get(j);
					if (curPair != null
							&& TextUtils.isEmpty(curPair.first.name)) {
						packListPairs.remove(j);
						// Setting j to -1 makes the ++j restart the scan at index 0 after each
						// removal.
						j = -1;
					}
				}
			}
			
			// mLock is re-entrant here, since getPackList already holds it when it calls this
			// method.
			synchronized (mLock) {
				packStylePairs = packListPairs;
				orderPackPairsBySeq();
			} 
		}
	}
	
	private void orderPackPairsBySeq() {
		if (null != packStylePairs) {
			Collections.sort(packStylePairs, new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					Pair<ItemStyle, List<Pack>> d0 = (Pair<ItemStyle, List<Pack>>) lhs;
					Pair<ItemStyle, List<Pack>> d1 = (Pair<ItemStyle, List<Pack>>) rhs;
					// Descending by seq: a style with seq 3 is placed before one with seq 1.
					return d1.first.seq - d0.first.seq;
				}
			});
		}
	}
}

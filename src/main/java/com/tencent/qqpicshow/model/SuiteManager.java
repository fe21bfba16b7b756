/*
 * Keeps the app-wide list of decoration suites and answers queries over it. updateSuit replaces
 * the list and resolves each suite's items. Most queries then filter the list by download state,
 * asking ResourceDownloader for each suite's downloadable. The style-grouped lists are cached:
 * their getters return null until the matching refresh method has run, and they don't follow a
 * later updateSuit.
 */
package com.tencent.qqpicshow.model;

import android.util.Pair;
import android.util.SparseArray;

import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.mgr.ResourceManager;
import com.tencent.qqpicshow.mgr.SuiteHistoryManager;
import com.tencent.qqpicshow.model.downloadable.SuiteDownloadable;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.ArrayUtil;
import com.tencent.snslib.util.Checker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class SuiteManager {

	private ItemManager itemManager = null;
	private static SuiteManager instance = null;

	/**
	 * Lazily creates the shared instance; synchronized so that concurrent first calls get one
	 * object.
	 */
	public static synchronized SuiteManager getInstance() {
		if (null == instance) {
			instance = new SuiteManager();
		}
		return instance;
	}

	private List<DecoSuite> decoSuites;
	private List<Pair<ItemStyle, List<DecoSuite>>> suiteStylePairs;
	private List<Pair<ItemStyle, List<DecoSuite>>> suiteStylePairsDownloaded;

	public SuiteManager() {
		decoSuites = new LinkedList<DecoSuite>();
		itemManager = ItemManager.getInstance();
	}

	public void updateSuit(List<DecoSuite> suites) {
		// The given list is kept by reference and may be null, in which case size reports 0.
		this.decoSuites = suites;
		TSLog.d("update suit list");
		if (!Checker.isEmpty(this.decoSuites)) {
			for (int i = 0; i < this.decoSuites.size(); ++i) {
				this.decoSuites.get(i).resolveItems();
				TSLog.d("suit call resolve");
			}
		}
	}

	public DecoSuite getSuiteById(final int id) {
		return ArrayUtil.findFirst(decoSuites,
				new ArrayUtil.EqualeOP<DecoSuite>() {
					@Override
					public boolean test(DecoSuite src) {
						return src.id == id;
					}
				});
	}

	public DecoSuite getSuite(int index) {
		return decoSuites.get(index);
	}

	public List<DecoSuite> getAllSuits() {
		return decoSuites;
	}

	/**
	 * 获取服装页面显示的suites：最新主题中前置显示的在前，其余已下载的按下载时间排在后面
	 */
	public List<DecoSuite> getSuiteInDressActivity() {
		List<DecoSuite> resultSuite = null;
		if (ArrayUtil.len(decoSuites) == 0)
			return null;
		
		DecoSuite maxThemeSuite = ArrayUtil.findMaxItem(decoSuites,
				new ArrayUtil.ValueOP<DecoSuite>() {

					@Override
					public long getValue(DecoSuite src) {
						return src.theme;
					}
				});

		// 最大版本号在前。
		resultSuite = new LinkedList<DecoSuite>();

		List<DecoSuite> downloadSuite = new LinkedList<DecoSuite>();
		ResourceDownloader downloader = ResourceDownloader.getInstance();
		for (DecoSuite suite : decoSuites) {
			// 最大版本号的无需检测是否已经下载都放到前面展示
			if (suite.theme == maxThemeSuite.theme && suite.showInFront > 0) {
				resultSuite.add(suite);
				TSLog.d("suiteid:" + suite.id);
				continue;
			}
			SuiteDownloadable downloadAble = downloader
					.getOrCreateSuiteDownloadAble(suite.id);
			// Only suites that need no download join the trailing part; the rest are left out.
			if (!downloadAble.needDownload()) {
				downloadSuite.add(suite);
			}
		}
		// 按下载时间排序
		Collections.sort(downloadSuite, new Comparator<DecoSuite>() {

			@Override
			public int compare(DecoSuite object1, DecoSuite object2) {
				// Newest download first: times 300, 100 and 200 sort to 300, 200, 100. The long
				// difference is reduced to its sign because casting it to int could flip the
				// result.
				long di = object2.downloadTime - object1.downloadTime;
				return di == 0 ? 0 : (di > 0 ? 1 : -1);
			}

		});
		TSLog.d("downloadSuite:" + downloadSuite.toString());
		// 放到最后展示
		for (int index = 0; index < downloadSuite.size(); ++index) {
			resultSuite.add(downloadSuite.get(index));
			TSLog.d("suiteid:" + downloadSuite.get(index).id);
		}
		return resultSuite;
	}

	public List<DecoSuite> getDownloadedSuits() {
		List<DecoSuite> list = ArrayUtil.filter(decoSuites,
				new ArrayUtil.EqualeOP<DecoSuite>() {
					@Override
					public boolean test(DecoSuite src) {
						ResourceDownloader downloader = ResourceDownloader
								.getInstance();
						SuiteDownloadable downloadAble = downloader
								.getOrCreateSuiteDownloadAble(src.id);
						return !downloadAble.needDownload();
					}
				});
		// 把固定的套装放到第一个的位置
		final int fixedFirstId = 62;
		if (!Checker.isEmpty(list)) {
			DecoSuite firstSuite = getSuiteById(fixedFirstId);
			if (null != firstSuite && list.remove(firstSuite)) {
				list.add(0, firstSuite);
			}
		}
		return list;
	}

	public List<Pair<ItemStyle, List<DecoSuite>>> getDownloadedSuiteListByItemStyle() {
		return suiteStylePairsDownloaded;
	}

	/**
	 * 刷新下载过的套装缓存
	 */
	public void refreshDownloadedSuiteListByItemStyle() {
		// Rebuilds the downloaded-only grouping; the getter returns this cached value as of the
		// last refresh.
		suiteStylePairsDownloaded = getSuiteListByItemStyle(true);
	}

	/**
	 * 更新内存中按风格分组的suit信息
	 */
	public void refreshSuiteListByItemStyle() {
		suiteStylePairs = getSuiteListByItemStyle(false);
	}

	public List<Pair<ItemStyle, List<DecoSuite>>> getSuiteListByItemStyle() {
		return suiteStylePairs;
	}

	private List<Pair<ItemStyle, List<DecoSuite>>> getSuiteListByItemStyle(
			boolean exclude_No_Downloaded) {
		List<Pair<ItemStyle, List<DecoSuite>>> result = null;
		// Returns null, not an empty list, when there are no suites or no styles to show.
		if (Checker.isEmpty(decoSuites)) {
			return null;
		}

		TSLog.e("suitesize:" + decoSuites.size());
		final List<ItemStyle> stylelist = ResourceManager.getInstance()
				.getSuiteShowStyles();
		if (Checker.isEmpty(stylelist)) {
			return null;
		}

		TSLog.e("stylesize:" + stylelist.size());
		final int[] styleId = new int[stylelist.size()];
		SparseArray<List<DecoSuite>> data = new SparseArray<List<DecoSuite>>();
		for (int i = 0; i < stylelist.size(); ++i) {
			styleId[i] = stylelist.get(i).id;
		}

		ResourceDownloader downloader = ResourceDownloader.getInstance();
		for (int index = 0; index < decoSuites.size(); ++index) {
			DecoSuite suite = decoSuites.get(index);
			SuiteDownloadable suiteDownloadable = downloader
					.getOrCreateSuiteDownloadAble(suite.id);
			// In downloaded-only mode, suites that still need a download are skipped before
			// grouping.
			if (exclude_No_Downloaded && suiteDownloadable.needDownload()) {
				continue;
			}
			// A suite that matches several styles is added to the group of each one.
			for (int j = 0; j < styleId.length; ++j) {
				if (suite.isStyle(styleId[j])) {
					List<DecoSuite> listSuit = data.get(styleId[j]);
					if (null == listSuit) {
						listSuit = new ArrayList<DecoSuite>();
						data.put(styleId[j], listSuit);
					}
					listSuit.add(suite);
				}
			}
		}

		result = new ArrayList<Pair<ItemStyle, List<DecoSuite>>>();
		// 最近使用
		if (exclude_No_Downloaded) {
			List<Integer> idlist = SuiteHistoryManager.getInstance()
					.getAllIds();
			List<DecoSuite> suiteForStyle = new ArrayList<DecoSuite>();
			ItemStyle style = SuiteHistoryManager.getRecentItemStyle();
			if (null != idlist && idlist.size() > 0) {
				for (Integer id : idlist) {
					DecoSuite suite = getSuiteById(id);
					if (null != suite) {
						suiteForStyle.add(suite);
					}
				}
			} else {
				List<Integer> defaultList = SuiteHistoryManager
						.getDefaultSuiteIds();
				if (null != defaultList && defaultList.size() > 0) {
					for (Integer id : defaultList) {
						DecoSuite suite = getSuiteById(id);
						if (null != suite) {
							suiteForStyle.add(suite);
						}
					}
				}
			}
			result.add(new Pair<ItemStyle, List<DecoSuite>>(style,
					suiteForStyle));
		}

		// Groups follow the order of the style list, and styles without suites are omitted; each
		// group is sorted newest download first.
		for (int i = 0; i < stylelist.size(); ++i) {
			List<DecoSuite> suiteForStyle = data.get(stylelist.get(i).id);
			if (null != suiteForStyle) {
				// 倒序
				Collections.sort(suiteForStyle, new Comparator() {
					@Override
					public int compare(Object arg0, Object arg1) {
						DecoSuite d0 = (DecoSuite) arg0;
						DecoSuite d1 = (DecoSuite) arg1;
						long di = d1.downloadTime - d0.downloadTime;
						return di == 0 ? 0 : (di > 0 ? 1 : -1);
					}
				});
				result.add(new Pair<ItemStyle, List<DecoSuite>>(stylelist
						.get(i), suiteForStyle));
			}
		}
		return result;
	}

	/**
	 * 获取下载过的デコSuite;
	 */
	public List<DecoSuite> getDownloadedDecoSuitesByStyle(final int styleId) {
		final ResourceDownloader downloader = ResourceDownloader.getInstance();
		List<DecoSuite> filterDecoSuites = ArrayUtil.filter(decoSuites,
				new ArrayUtil.EqualeOP<DecoSuite>() {

					@Override
					public boolean test(DecoSuite src) {
						if (src.isStyle(styleId)) {
							SuiteDownloadable suiteDownloadable = downloader
									.getOrCreateSuiteDownloadAble(src.id);
							return !suiteDownloadable.needDownload();
						}
						return false;
					}
				});
		return filterDecoSuites;
	}

	
	/**
	 * 按主题包获取套装
	 */
	public List<DecoSuite> getDecoSuitesByDecoPackage(final int decoPackageId) {
		List<DecoSuite> filterDecoSuites = ArrayUtil.filter(decoSuites,
				new ArrayUtil.EqualeOP<DecoSuite>() {
					@Override
					public boolean test(DecoSuite src) {
						// A suite belongs to a package when its theme equals the package id.
						return ((src.theme == decoPackageId) );
					}
				});
		return filterDecoSuites;
	}

	/**
	 * 获得suit的个数
	 */
	public int size() {
		return decoSuites == null ? 0 : decoSuites.size();
	}

	/**
	 * 按id取出项目并添加到套装
	 */
	public DecoItem addItem(DecoSuite ds, int itemId) {
		// An unknown id returns null and leaves the suite unchanged.
		DecoItem item = itemManager.getItemById(itemId);
		if (null != item) {
			ds.addItem(item);
		}
		return item;
	}

}

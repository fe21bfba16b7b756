/*
 * Keeps three kinds of charm PK state behind a lazily created shared instance: history points and
 * a first-use flag in a named preference store, the current QQ friend charm ranking list, and the
 * tip text shown for a score. The ranking list is kept as passed and may gain one null divider
 * before the user's own entry. Tip text comes first from a TipsTextElement that initPointSpec
 * finds in a material pack. When that gives nothing, it falls back to a random phrase from ten
 * score bands loaded from string resources on first use. initPointSpec must run before getTextTips
 * for pack text to be used.
 */
package com.tencent.qqpicshow.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.PreferenceManager;
import com.tencent.qqpicshow.model.CharmRank;
import com.tencent.qqpicshow.model.Item;
import com.tencent.qqpicshow.model.ItemInPkg;
import com.tencent.qqpicshow.model.Pack;
import com.tencent.qqpicshow.model.PackManager;
import com.tencent.qqpicshow.model.PreferenceStore;
import com.tencent.qqpicshow.model.element.Element;
import com.tencent.qqpicshow.model.element.TipsTextElement;
import com.tencent.qqpicshow.ui.view.DetectionView;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.statistics.TSLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CharmPkHelper {

	public static final String KEY_HISTORY_POINT = "key_history_point";
	public static final String KEY_IS_FIRST_USE_PK = "key_is_first_use_pk";

	private static final String PREF_NAME = "qq_xiangji_charm_value";

	/**
	 * Created when the instance is built; every history-point and usage-flag accessor reads and
	 * writes this one store.
	 */
	private PreferenceStore preferenceStore = PreferenceManager
			.getPreferenceStoreByName(PREF_NAME);

	/**
	 * 获得历史比分信息点
	 * 
	 * @param key
	 * @return histroyPoint
	 */
	public Float getHistoryPoint(String key) {
		// An unset key yields Float.MAX_VALUE, which lets callers tell that no history point was
		// ever saved.
		return preferenceStore.getFloat(key, Float.MAX_VALUE);
	}

	/**
	 * 设置历史比分信息点
	 * 
	 * @param key
	 * @param histroyPoint
	 */
	public void setHistoryPoint(String key, float histroyPoint) {
		preferenceStore.putFloat(key, histroyPoint);
	}

	/**
	 * 获得PK的使用标记
	 * 
	 * @param key
	 */
	public boolean getPKUsageFlag(String key) {
		// Defaults to true when unset, so the key reads as first use until setPKUsageFlag stores
		// false.
		return preferenceStore.getBoolean(key, true);
	}

	/**
	 * 设置PK的使用标记
	 * 
	 * @param key
	 * @param flag
	 */
	public void setPKUsageFlag(String key, boolean flag) {
		preferenceStore.putBoolean(key, flag);
	}

	/**
	 * Static and set only at the end of initData, so the phrase lists load once; if a getString
	 * call throws partway, the flag stays false and the next call retries.
	 */
	private static boolean IS_INIT = false;// 是否初始化了
	private static CharmPkHelper mInstance = null;// CharmPkHelper对象

	protected CharmPkHelper() {
	}

	public static synchronized CharmPkHelper getInstance() {
		if (mInstance == null) {
			mInstance = new CharmPkHelper();
		}
		return mInstance;
	}

	private List<CharmRank> mFriendCharmRanks;

	/**
	 * 设置当前QQ好友魅力排行榜
	 * 
	 * @param myRank
	 *            自己的排行
	 * @param friendCharmRanks
	 */
	public void setCurQQRankList(int myRank,
			List<CharmRank> friendCharmRanks) {
		// Keeps a reference to the caller's list, not a copy, so the divider inserted next and a
		// later clear() change that same list.
		mFriendCharmRanks = friendCharmRanks;
		addDivider(myRank);
	}

	/**
	 * 插入分割符：排行大于11时，在自己的条目前插入一个null
	 * 
	 * @param myRank
	 */
	private void addDivider(int myRank) {
		if (mFriendCharmRanks == null) {
			TSLog.w("data is null.");
			return;
		}
		// Example: rank 15 with the user's entry at index 4 puts null at 4 and moves the entry to
		// 5; ranks up to 11 insert nothing.
		if (myRank <= 11) {
			return;
		} else {
			int myIndex = getMyIndex();
			TSLog.d("myIndex:" + myIndex);
			// Nothing is inserted when the user's uin is empty or no entry matches it.
			if (-1 != myIndex) {
				mFriendCharmRanks.add(myIndex, null);
			}
		}

	}

	/**
	 * 获取自己的排行索引
	 * 
	 * @return 未找到时为-1
	 */
	private int getMyIndex() {
		int myIndex = -1;
		String myUin = WnsDelegate.getUin();
		if (!TextUtils.isEmpty(myUin)) {
			for (int i = 0; i < mFriendCharmRanks.size(); i++) {
				CharmRank item = mFriendCharmRanks.get(i);
				// Null entries are skipped, so a divider already in the list is not compared.
				if (item != null && item.uin.equals(myUin)) {
					myIndex = i;
					break;
				}
			}
		}
		return myIndex;
	}

	/**
	 * 清除当前数据
	 */
	public void clear() {
		if (mFriendCharmRanks != null) {
			// Empties the list the caller passed in as well, before dropping the reference.
			mFriendCharmRanks.clear();
			mFriendCharmRanks = null;
		}
	}

	/**
	 * 获取当前qq好友魅力排行榜
	 * 
	 * @return
	 */
	public List<CharmRank> getCurQQRankList() {
		return mFriendCharmRanks;
	}

	private String mZeroPointSpec = null;// 0分播报词
	/**
	 * Keys 0 to 9 each hold the phrases for one ten-point band; the key is the score divided by
	 * 10.
	 */
	private SparseArray<List<String>> mPointSpecCollection = null;// 各个分段的播报语集合
	private Random mRandom = new Random();

	/**
	 * 初始化数据
	 */
	private synchronized void initData(Context ctx) {
		TSLog.d("initData begins.");
		// Checked again inside the synchronized method because getPointSpec tests IS_INIT without
		// a lock, so two threads could both reach this point.
		if (IS_INIT) {
			return;
		}
		mZeroPointSpec = ctx.getString(R.string.charm_point_0);
		mPointSpecCollection = new SparseArray<List<String>>();

		List<String> tempList = new ArrayList<String>();// 0-10
		tempList.add(ctx.getString(R.string.charm_point_0_10_a));
		tempList.add(ctx.getString(R.string.charm_point_0_10_b));
		tempList.add(ctx.getString(R.string.charm_point_0_10_c));
		tempList.add(ctx.getString(R.string.charm_point_0_10_d));
		tempList.add(ctx.getString(R.string.charm_point_0_10_e));
		tempList.add(ctx.getString(R.string.charm_point_0_10_f));
		tempList.add(ctx.getString(R.string.charm_point_0_10_g));
		mPointSpecCollection.append(0, tempList);

		tempList = new ArrayList<String>();// 10-20
		tempList.add(ctx.getString(R.string.charm_point_10_20_a));
		tempList.add(ctx.getString(R.string.charm_point_10_20_b));
		tempList.add(ctx.getString(R.string.charm_point_10_20_c));
		tempList.add(ctx.getString(R.string.charm_point_10_20_d));
		tempList.add(ctx.getString(R.string.charm_point_10_20_e));
		tempList.add(ctx.getString(R.string.charm_point_10_20_f));
		tempList.add(ctx.getString(R.string.charm_point_10_20_g));
		mPointSpecCollection.append(1, tempList);

		tempList = new ArrayList<String>();
		tempList.add(ctx.getString(R.string.charm_point_20_30_a));// 20-30
		tempList.add(ctx.getString(R.string.charm_point_20_30_b));
		tempList.add(ctx.getString(R.string.charm_point_20_30_c));
		tempList.add(ctx.getString(R.string.charm_point_20_30_d));
		tempList.add(ctx.getString(R.string.charm_point_20_30_e));
		mPointSpecCollection.append(2, tempList);

		tempList = new ArrayList<String>();
		tempList.add(ctx.getString(R.string.charm_point_30_40_a));// 30-40
		tempList.add(ctx.getString(R.string.charm_point_30_40_b));
		tempList.add(ctx.getString(R.string.charm_point_30_40_c));
		tempList.add(ctx.getString(R.string.charm_point_30_40_d));
		mPointSpecCollection.append(3, tempList);

		tempList = new ArrayList<String>();
		tempList.add(ctx.getString(R.string.charm_point_40_50_a));// 40-50
		tempList.add(ctx.getString(R.string.charm_point_40_50_b));
		tempList.add(ctx.getString(R.string.charm_point_40_50_c));
		tempList.add(ctx.getString(R.string.charm_point_40_50_d));
		tempList.add(ctx.getString(R.string.charm_point_40_50_e));
		mPointSpecCollection.append(4, tempList);

		tempList = new ArrayList<String>();
		tempList.add(ctx.getString(R.string.charm_point_50_60_a));// 50-60
		tempList.add(ctx.getString(R.string.charm_point_50_60_b));
		tempList.add(ctx.getString(R.string.charm_point_50_60_c));
		tempList.add(ctx.getString(R.string.charm_point_50_60_d));
		tempList.add(ctx.getString(R.string.charm_point_50_60_e));
		mPointSpecCollection.append(5, tempList);

		tempList = new ArrayList<String>();
		tempList.add(ctx.getString(R.string.charm_point_60_70_a));// 60-70
		tempList.add(ctx.getString(R.string.charm_point_60_70_b));
		tempList.add(ctx.getString(R.string.charm_point_60_70_c));
		tempList.add(ctx.getString(R.string.charm_point_60_70_d));
		tempList.add(ctx.getString(R.string.charm_point_60_70_e));
		mPointSpecCollection.append(6, tempList);

		tempList = new ArrayList<String>();
		tempList.add(ctx.getString(R.string.charm_point_70_80_a));// 70-80
		tempList.add(ctx.getString(R.string.charm_point_70_80_b));
		tempList.add(ctx.getString(R.string.charm_point_70_80_c));
		mPointSpecCollection.append(7, tempList);

		tempList = new ArrayList<String>();
		tempList.add(ctx.getString(R.string.charm_point_80_90_a));// 80-90
		tempList.add(ctx.getString(R.string.charm_point_80_90_b));
		tempList.add(ctx.getString(R.string.charm_point_80_90_c));
		tempList.add(ctx.getString(R.string.charm_point_80_90_d));
		tempList.add(ctx.getString(R.string.charm_point_80_90_e));
		mPointSpecCollection.append(8, tempList);

		tempList = new ArrayList<String>();
		tempList.add(ctx.getString(R.string.charm_point_90_100_a));// 90-100
		tempList.add(ctx.getString(R.string.charm_point_90_100_b));
		tempList.add(ctx.getString(R.string.charm_point_90_100_c));
		tempList.add(ctx.getString(R.string.charm_point_90_100_d));
		tempList.add(ctx.getString(R.string.charm_point_90_100_e));
		mPointSpecCollection.append(9, tempList);

		IS_INIT = true;
		TSLog.d("initData ends.");
	}

	/**
	 * 从指定素材包中取出提示文字元素
	 * 
	 * @param id
	 */
	public void initPointSpec(int id) {
		TSLog.d("initPointSpec, id:" + id);
		// Walks pack, then its first item, then that item's elements, stopping quietly at any null
		// or empty step.
		Pack pack = PackManager.getInstance().getPackage(id);
		if (pack != null) {
			List<ItemInPkg> items = pack.getAllItem();
			if (items != null && items.size() > 0) {
				ItemInPkg itemInPkg = items.get(0);
				if (itemInPkg != null) {
					Item item = itemInPkg.getItem();
					if (item != null) {
						List<Element> elements = item
								.getAllElement(1);
						for (int i = 0; i < elements.size(); i++) {
							// When several TipsTextElements are present, the last one in the list
							// wins; if none is found, mElement keeps whatever it held before.
							if (elements.get(i) instanceof TipsTextElement) {
								mElement = elements.get(i);
							}
						}
					}
				}
			}
		}
		TSLog.d("initPointSpec, mElement:" + mElement);
	}

	private Element mElement;

	public String getTextTips(float point, Context ctx) {
		String textTips = null;
		if (mElement != null) {
			// The score is truncated to an int before being handed to the element, so 57.9 becomes
			// 57.
			mElement.setData((int) point, false);
			textTips = (String) mElement.getData();
		}
		TSLog.d("textTips from Svr:" + textTips);
		// Falls back to the local phrase bands when there is no element or it returned null or
		// empty text.
		if (textTips == null || "".equals(textTips)) {
			textTips = getPointSpec(point, ctx);
		}
		return textTips;
	}

	/**
	 * 获取指定point的分数获取提示
	 * 
	 * @param point
	 * @return
	 */
	private String getPointSpec(float point, Context ctx) {
		TSLog.d("point:" + point);

		if (!IS_INIT) {
			initData(ctx);
		}
		String pointSpec = null;
		// A score equal to DetectionView.defaultScore, as judged by Util.isFloatEqual, means no
		// result, and the zero-point phrase is used.
		if (Util.isFloatEqual(point, DetectionView.defaultScore)) {
			TSLog.d("no points.");
			pointSpec = this.mZeroPointSpec;
		} else {
			// For example, 57.3 / 10 gives 5, which picks from the 50-60 list. A score of 100
			// is held at 9, so it picks from the 90-100 list.
			int range = Math.min((int) (point / 10), 9);
			pointSpec = getRandomSpce(range);
		}
		TSLog.d("pointSpec:" + pointSpec);
		return pointSpec;
	}

	/**
	 * 获取指定范围的分数提示
	 * 
	 * @param range
	 * @return
	 */
	private String getRandomSpce(int range) {
		String randomSpec = "";
		// A band with no list gives the empty string; for example, a point of -15 yields range -1,
		// which has no entry.
		List<String> curPointSpecList = mPointSpecCollection.get(range);
		TSLog.d("getRandomSpce, range:" + range + ",curPointSpecList:"
				+ curPointSpecList);
		if (curPointSpecList != null && curPointSpecList.size() > 0) {
			if (1 == curPointSpecList.size()) {
				randomSpec = curPointSpecList.get(0);
			} else {
				// The index is the absolute value of a random int modulo the list size; for
				// example, -17 with five phrases gives 17 % 5 = 2.
				int curNum = mRandom.nextInt();
				if (curNum < 0) {
					curNum = curNum * (-1);
				}
				int randomIndex = curNum % curPointSpecList.size();
				TSLog.d("getRandomSpce, randomIndex:" + randomIndex);
				randomSpec = curPointSpecList.get(randomIndex);
			}
		}
		return randomSpec;
	}
}

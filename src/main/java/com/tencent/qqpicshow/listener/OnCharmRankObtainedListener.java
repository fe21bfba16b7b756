/*
 * Delivers a list of CharmRank items together with an index, a start offset, a count and a total.
 */
package com.tencent.qqpicshow.listener;

import com.tencent.qqpicshow.model.CharmRank;

import java.util.List;

public interface OnCharmRankObtainedListener {
	public void onCharmRankObtained(int index , List<CharmRank> dataList , int nStart ,int nNum , int nTotal);
}

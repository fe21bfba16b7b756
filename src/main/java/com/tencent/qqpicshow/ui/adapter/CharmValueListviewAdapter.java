/*
 * Binds a list of charm rank entries to list rows, each row being a CharmValueListItemView that
 * loads its picture through a shared worker thread. A recycled row is given the worker, then its
 * new data, then asked to load its picture.
 */
package com.tencent.qqpicshow.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.qqpicshow.model.CharmRank;
import com.tencent.qqpicshow.model.thread.ResLoadPicThread;
import com.tencent.qqpicshow.ui.view.CharmValueListItemView;

import java.util.List;

/** 
 * @description 与QQ好友PK的列表页。
 */
public class CharmValueListviewAdapter extends BaseAdapter {
	private ResLoadPicThread mWorker;

	// 数据集，（图片与魅力值的组合）
	private List<CharmRank> mCharmValues;

	public CharmValueListviewAdapter(List<CharmRank> data, ResLoadPicThread worker) {
		mCharmValues = data;
		// 图片请求线程的引用
		mWorker = worker;

	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return mCharmValues != null ? mCharmValues.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows cannot be fetched through getItem or getItemId; this one returns null and getItemId
		// returns 0.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled views are assumed to be CharmValueListItemView, since this adapter creates
			// all of them.
			convertView = new CharmValueListItemView(parent.getContext(), null);
		}

		CharmValueListItemView v = (CharmValueListItemView) convertView;
		// The worker is set on every bind, before setData and loadPic, since a recycled row may
		// now show a different entry.
		v.setWorker(mWorker);
		v.setData(mCharmValues.get(position));
		v.loadPic();
		return convertView;
	}

}

/*
 * Drives a ViewPager whose pages are grids of DEmojiTheme cards, one page per inner list of mData.
 * instantiateItem only inflates an empty page and stores a grid holder in its tag. The grid
 * adapter is attached later: when setPrimaryItem sees that page become current, it waits 150 ms
 * and then builds a ResCenterDMotionGridAdapter from that page's themes. destroyItem detaches the
 * page and releases the holders stored in its grid cells and in the page itself.
 */
package com.tencent.qqpicshow.ui.adapter;

import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.DEmojiTheme;
import com.tencent.qqpicshow.ui.activity.BaseGridLoadPicActivity;
import com.tencent.qqpicshow.ui.viewholder.ResCenterSuitPageGridHolder;
import com.tencent.qqpicshow.ui.viewholder.ResCenterSuitePageGridItemHolder;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.ArrayUtil;

import java.util.List;

public class ResCenterDMotionPageAdapter extends PagerAdapter {
	private BaseGridLoadPicActivity mContext;

	private List<List<DEmojiTheme>> mData;

	/**
	 * The constructor of ResCenterDMotionPageAdapter
	 * 
	 * @param context
	 * @param data
	 */
	public ResCenterDMotionPageAdapter(BaseGridLoadPicActivity context, List<List<DEmojiTheme>> data) {
		TSLog.d("ResCenterDMotionAdapter constructor");
		this.mContext = context;
		this.mData = data;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
			TSLog.d("instantiateItem,position:"+position);
			// The returned view itself is the page key, which is why isViewFromObject compares by
			// identity.
			View v = getListViewAt(position);
			container.addView(v);
			return v;
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, final int position, Object object) {
		TSLog.d("Dmotion setPrimaryItem, pos:"+position);
		View curPage = (View)object;
		if(curPage != null && curPage.getTag() != null)
		{
			final ResCenterSuitPageGridHolder viewHolder = (ResCenterSuitPageGridHolder)curPage.getTag();
			if(viewHolder.getGridViewAdapter() != null)  // already has content
			{
				TSLog.d("has content");
			}
			else {  // has no content
				// A Handler built with no arguments binds to the calling thread's looper, so the
				// delayed runnable runs on the same thread that ViewPager calls setPrimaryItem on.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Both conditions are checked again because, during the delay, clearData
						// may have nulled the data or the page may already have an adapter.
						// Without the adapter check, repeated setPrimaryItem calls for the same
						// page would each build a grid adapter and start another loader thread.
						if(mData != null && mData.size() > 0 && viewHolder.getGridViewAdapter() == null)
						{
							ResCenterDMotionGridAdapter adapter = new ResCenterDMotionGridAdapter(mContext, mData.get(position));
							viewHolder.setGridViewAdapter(adapter);
						}
					}
				}, 150);
			}
		}
	}

	/**
	 * get the page view
	 * 
	 * @param idx
	 * @return the page view
	 */
	public View getListViewAt(int idx) {
		TSLog.d("get item tab:"+idx);
		
		View layout = LayoutInflater.from(mContext).inflate(R.layout.dmotioncardlist, null);
	
		ResCenterSuitPageGridHolder	viewHolder = new ResCenterSuitPageGridHolder(layout);
		layout.setTag(viewHolder);
		
		return layout;
	}

	@Override
	public int getCount() {
		return ArrayUtil.len(mData);
	}

	/**
	 * 删除摧毁所有数据
	 * */
	public void clearData() {
		mData = null;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		TSLog.d("destroyItem:"+position);
		if(object instanceof View)
		{
			View v = (View)object;
			container.removeView(v);
			GridView gridView = (GridView)v.findViewById(R.id.id_grid_view);
			// Only cell views still attached to the grid are visited. Each tag of type
			// ResCenterSuitePageGridItemHolder is released, and tags of any other type are only
			// cleared.
			for(int i=0; i<gridView.getChildCount(); i++)
			{
				View gridItem = gridView.getChildAt(i);
				if(gridItem != null && gridItem.getTag() != null)
				{
					if(gridItem.getTag() instanceof ResCenterSuitePageGridItemHolder)
					{
						ResCenterSuitePageGridItemHolder itemViewHolder = (ResCenterSuitePageGridItemHolder)gridItem.getTag();
						itemViewHolder.release();
					}
					gridItem.setTag(null);
				}
			}
			if(v.getTag() != null)
			{
				if(v.getTag() instanceof ResCenterSuitPageGridHolder)
				{
					ResCenterSuitPageGridHolder holder = (ResCenterSuitPageGridHolder)v.getTag();
					holder.release();
				}
				v.setTag(null);
			}
			else{
				TSLog.w("holder is nullll");
			}
		}
	}
}

/*
 * Drives a ViewPager of frame grids, one page per (ItemStyle, frames) pair in mData. Each page is
 * inflated empty, with a grid holder in its tag. When a page becomes current, setPrimaryItem waits
 * 150 ms and then attaches a ResCenterFrameGridAdapter built from the pair's frames and the style
 * id. When a page leaves, destroyItem releases its cell and page holders.
 */
package com.tencent.qqpicshow.ui.adapter;

import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.Frame;
import com.tencent.qqpicshow.model.ItemStyle;
import com.tencent.qqpicshow.ui.activity.BaseGridLoadPicActivity;
import com.tencent.qqpicshow.ui.viewholder.ResCenterSuitPageGridHolder;
import com.tencent.qqpicshow.ui.viewholder.ResCenterSuitePageGridItemHolder;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.ArrayUtil;

import java.util.List;

public class ResCenterFramePageAdapter extends PagerAdapter {
	private BaseGridLoadPicActivity mContext;

	/**
	 * In each pair, first is the style whose id is handed to the grid adapter and second is that
	 * style's frames.
	 */
	private List<Pair<ItemStyle,List<Frame> >> mData;

	/**
	 * The constructor of ResCenterFramePageAdapter
	 * 
	 * @param context
	 * @param data
	 */
	public ResCenterFramePageAdapter(BaseGridLoadPicActivity context, List<Pair<ItemStyle,List<Frame> >> data) {
		this.mContext = context;
		this.mData = data;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TSLog.d("instantiate item:"+position);
		View v = getListViewAt(position);
		container.addView(v);
		TSLog.d("child count:"+container.getChildCount());
		return v;
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, final int position, Object object) {
		TSLog.d("setPrimaryItem, pos:"+ position);
		
		View curPage = (View)object;
		if(curPage != null && curPage.getTag() != null)
		{
			final ResCenterSuitPageGridHolder viewHolder = (ResCenterSuitPageGridHolder)curPage.getTag();
			if(viewHolder.getGridViewAdapter() != null)  // already has content
			{
				TSLog.d("has content");
			}
			else {  // has no content
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						// The adapter check is repeated after the delay because several
						// setPrimaryItem calls for one page can be posted before the first
						// runnable runs; this way only one adapter is set. mData is checked
						// because clearData may have nulled it in the meantime.
						if(viewHolder.getGridViewAdapter() != null) { // already has content
							TSLog.d("has content");
						}else if(mData != null && mData.size() > 0)
						{
							// For example, with two styles, position 1 becoming current builds a
							// grid from mData.get(1).second with style id mData.get(1).first.id.
							ResCenterFrameGridAdapter adapter = new ResCenterFrameGridAdapter(mContext, mData.get(position).second, mData.get(position).first.id);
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
	private View getListViewAt(int idx) {
		TSLog.d("get view at"+idx);
		
		View layout = LayoutInflater.from(mContext).inflate(R.layout.resource_center_grid, null);
		
		ResCenterSuitPageGridHolder viewHolder = new ResCenterSuitPageGridHolder(layout);
		layout.setTag(viewHolder);
		return layout;
	}

	@Override
	public int getItemPosition(Object object){
		// Tells ViewPager that every existing page is stale, so after notifyDataSetChanged it
		// destroys and reinstantiates all pages. The new pages start empty, and the current one
		// gets a fresh grid adapter through setPrimaryItem.
		return POSITION_NONE;
	}
	
	/**
	 * 删除摧毁所有数据
	 * */
	public void clearData() {
		mData = null;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		TSLog.d("destroyItem:"+position);
		if(object instanceof View)
		{
			View v = (View)object;
			// After the page is detached, each cell still attached to the grid is visited. Every
			// ResCenterSuitePageGridItemHolder found is released, and every non-null cell tag is
			// cleared.
			container.removeView(v);
			GridView gridView = (GridView)v.findViewById(R.id.id_grid_view);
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

	@Override
	public int getCount() {
		return ArrayUtil.len(mData);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}
}

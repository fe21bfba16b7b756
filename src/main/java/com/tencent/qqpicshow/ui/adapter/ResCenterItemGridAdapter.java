/*
 * Adapts a list of Item entries into download cells for a GridViewExt and listens to that grid's
 * scroll state. getView reuses or inflates a cell holding a ResCenterSuitePageGridItemHolder.
 * setItemHoler then binds the item's label, downloadable, id and key, and chooses how to load the
 * thumbnail from the last moving state reported through onMovingStateChanged. When scrolling
 * stops, notifyDataSetChanged rebinds the visible cells so their thumbnails load through the
 * activity's shared ResLoadPicThread.
 */
package com.tencent.qqpicshow.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.mgr.ResourceHelpManager;
import com.tencent.qqpicshow.model.Item;
import com.tencent.qqpicshow.model.downloadable.BatchDownloadable;
import com.tencent.qqpicshow.model.thread.ResLoadPicThread;
import com.tencent.qqpicshow.ui.activity.BaseGridLoadPicActivity;
import com.tencent.qqpicshow.ui.view.GridViewExt;
import com.tencent.qqpicshow.ui.viewholder.ResCenterSuitePageGridItemHolder;
import com.tencent.snslib.statistics.TSLog;

import java.util.List;

public class ResCenterItemGridAdapter extends BaseAdapter implements GridViewExt.OnMovingStateChangedListener{
	private static final int SUITE_HEIGHT_IN_DP = 53;

	private List<Item> mItems = null;
	private BaseGridLoadPicActivity mContext;

	private ResLoadPicThread mThread;
	
	/**
	 * Subcategory given by the creator; getSubcategory returns it unchanged.
	 */
	private int mSubcategory;
	
	/**
	 * Starts as STOP_MOVING, so cells bound before any state report load through the loader
	 * thread.
	 */
	private GridViewExt.MovingState movingState = GridViewExt.MovingState.STOP_MOVING;
	
	/**
	 * 删除控件所有数据
	 * */
	public void cleanUpData() {
		mItems = null;
	}
	
	/**
	 * The Constructor of ResCenterItemGridAdapter
	 * @param c
	 * @param items
	 * @param subCategory
	 */
	public ResCenterItemGridAdapter(BaseGridLoadPicActivity c, List<Item> items, int subCategory) {
		mContext = c;
		
		mSubcategory = subCategory;
		
		mItems = items;
		mThread = mContext.getLoadPicThread();
	}
	
	@Override
	public int getCount() {
		return mItems != null ? mItems.size() : 0;
	}
	
	/**
	 * 获取子类别
	 * **/
	public int getSubcategory()
	{
		return mSubcategory;
	}
	
	@Override
	public Object getItem(int position) {
		// An out-of-range position returns a plain Object, which setItemHoler logs as an unknown
		// type and leaves unbound.
		if (position >= 0 && position < mItems.size()) {
			return mItems.get(position);
		} else {
			return new Object();
		}
	}
	
	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Object decoObj = getItem(position);
        if (convertView == null) {
        	convertView = LayoutInflater.from(mContext).inflate(
        			R.layout.resource_center_griditem, null);

    		convertView.setTag(new ResCenterSuitePageGridItemHolder(mContext, convertView, 1));
        }
        
        ResCenterSuitePageGridItemHolder holder = (ResCenterSuitePageGridItemHolder) convertView.getTag();
        setItemHoler(decoObj, holder);
        TSLog.i("func getView ends");
        
		return convertView;
	}

	/**
	 * Binds an item to the grid cell holder; uses the cached thumbnail while the grid is moving fast.
	 * @param decoObj
	 * @param holder
	 */
	private void setItemHoler(final Object decoObj,	ResCenterSuitePageGridItemHolder holder) {
		final ResourceDownloader downloader = ResourceDownloader.getInstance();
		if (decoObj instanceof Item) {		

			final Item item = (Item) decoObj;
			if(item!=null){
				holder.initView(ResourceHelpManager.getInstance().getResourceLabel(item.label, item.modifytime));
				BatchDownloadable batchDownloadable = downloader.getOrCreateItemDownloadable(item.id);
				holder.bindToDownloadAble(batchDownloadable);
				holder.setItemId(item.id);
				holder.setType("download_key_item");
				
				// Only FAST_MOVING takes the cache path; any other state loads through mThread.
				if(movingState == GridViewExt.MovingState.FAST_MOVING)
				{
					holder.setBitmapWithCacheUrl(item.thumb);
				}
				else{
					holder.setBitmapWithLocalUrl(item.thumb, mThread);
				}
			}
        } 
		else
		{
			TSLog.w("decoObj type unknown");
		}
	}

	@Override
	public void onMovingStateChanged(GridViewExt.MovingState state) {
		movingState = state;
		// Only a change to STOP_MOVING forces a rebind; changes to other states do not refresh the
		// grid. For example, during a fling that reported FAST_MOVING, the visible cells get
		// cached thumbnails. The later STOP_MOVING makes getView run again for those cells, this
		// time with the local-url load.
		if(state == GridViewExt.MovingState.STOP_MOVING)
		{
			notifyDataSetChanged();
		}
	}
}

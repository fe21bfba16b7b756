/*
 * Supplies one ViewPager page per ItemStyle, each holding a grid of that style's items and a
 * toggle that starts or stops the style's download. instantiateItem builds a fresh page through
 * getListViewAt and returns the view as its key, which isViewFromObject matches by identity.
 * Because getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager rebuild
 * every page. destroyItem removes the page and clears its grid adapter's list.
 */
package com.tencent.qqpicshow.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.model.ItemStyle;
import com.tencent.qqpicshow.model.downloadable.ItemStyleDownloadable;
import com.tencent.qqpicshow.ui.viewholder.DownloadItemPagerViewHolder;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.ArrayUtil;

import java.util.List;

/**
 * 用于ViewPager的Adapter, 每一个Item就是一个风格
 * 以及该风格下的所有Item的列表
 * 
 */
public class DownloadItemPageAdapter extends PagerAdapter {
	private Context mContext;
	private List<ItemStyle> mData = null;
	
	/**
	 * Passed to each grid adapter and used together with the style id to look up the style
	 * downloadable.
	 */
	private  int mItemType;
	
	/**
	 * 获得一个风格列表 
	 * @param idx 风格的下标
	 */
	private View getListViewAt(final int idx) {
		// idx must index mData; the page wraps a new DownloadItemGridAdapter for that style.
		final ItemStyle itemStyle = mData.get(idx);
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mContext).
				inflate(R.layout.download_item_grid_view, null);
		
		DownloadItemGridAdapter gridViewAdapter = new DownloadItemGridAdapter(mContext, itemStyle, mItemType);
		
		DownloadItemPagerViewHolder viewHolder = new DownloadItemPagerViewHolder(linearLayout);
		
		viewHolder.setGridViewAdapter(gridViewAdapter);
		viewHolder.setTitleText(itemStyle.name);
		
		ResourceDownloader downloader = ResourceDownloader.getInstance();
		// The holder is bound to the style's downloadable from the shared downloader.
		ItemStyleDownloadable downloadAble = downloader.getOrCreateItemStyleDownloadable(itemStyle.id, mItemType);
		TSLog.d("create itemStyle downloadable="+itemStyle.id+"typeid:" + mItemType);
		viewHolder.bindDownloadable(downloadAble);
		// The toggle's checked state after the click decides the action: checked starts the style
		// download and unchecked stops it.
		viewHolder.setToggleButtonOnClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToggleButton t = (ToggleButton)v;
				TSLog.d("t.checked:"+t.isChecked());
				boolean downloading = t.isChecked();
				onCheckedChanged(downloading);
			}
			
			@SuppressWarnings("unchecked")
			public void onCheckedChanged(boolean downlaoding) {
				// The downloadable is fetched again at click time with the same style id and type
				// key.
				ResourceDownloader downloader = ResourceDownloader.getInstance();
				ItemStyleDownloadable downloadAble = downloader.getOrCreateItemStyleDownloadable(itemStyle.id, mItemType);
				if (downlaoding) {
					TSLog.d("start download");
					TSLog.d("DOWNLOADCHAIN");
					downloadAble.startDownload();
				} else {
					TSLog.d("stop download");
					downloadAble.stopDownload();
				}
			}
		});
		
		return linearLayout;
	}
	
	@Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager drop and re-instantiate every page on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }
	
	public DownloadItemPageAdapter(List<ItemStyle> data, Context context, int itemType) {
		mItemType = itemType;
		mData = data;
		mContext = context;
	}
	
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TSLog.d("instantiate item:" + position);
		View v = getListViewAt(position);
		container.addView(v);
		TSLog.d("child count:" + container.getChildCount());
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page layout must contain a GridView with id_grid_view, because the view found there
		// is cast without a check.
		container.removeView((View) object);
		if (object instanceof View)  {
			GridView view = (GridView)((View) object).findViewById(R.id.id_grid_view);
			DownloadItemGridAdapter gridViewAdapter = (DownloadItemGridAdapter) view.getAdapter();
			if (gridViewAdapter != null)
				gridViewAdapter.cleanUpData();
		} else {
			TSLog.e("object is not grid View");
		}
	}
	
	
	@Override
	public int getCount() {
		return ArrayUtil.len(mData);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	
	
}

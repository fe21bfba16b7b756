/*
 * Fills a grid with the decoration items of one style and item type, which the constructor reads
 * from ItemManager. Each cell shows the item's icon, from a local file when one exists and from
 * its URL otherwise, and reflects the state of the item's downloadable from the shared
 * ResourceDownloader. A click starts the download when one is needed and the network is up, or
 * else calls setResultWithItemId for an item that is already downloaded. DownloadItemPageAdapter
 * calls cleanUpData when it destroys the page that holds this grid, and getCount then reports
 * zero.
 */
package com.tencent.qqpicshow.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.model.DecoItem;
import com.tencent.qqpicshow.model.downloadable.ItemDownloadAble;
import com.tencent.qqpicshow.model.ItemManager;
import com.tencent.qqpicshow.model.ItemStyle;
import com.tencent.qqpicshow.ui.viewholder.DownloadDecoItemGridViewHolder;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.NetworkUtil;

import java.util.List;

public class DownloadItemGridAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Null after cleanUpData, and getCount treats null the same as an empty list.
	 */
	public List<DecoItem> mData = null;
	private ItemStyle mStyle;
	private int mType;
	
	/**
	 * View and time of the last full bind of position 0, which the throttle check in getView reads
	 * and writes.
	 */
	private View lastZeroConvertView;
	private long lastZeroUpdateTime = 0;
	
	
	
	private  static final int ICON_HEIGHT_IN_DP = 40;
	
	/**
	 * Drops the list so getCount returns 0 from now on and the grid requests no further cells.
	 */
	public void cleanUpData() {
		mData = null;
	}

	public DownloadItemGridAdapter(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Loads the items by style.id and type, so style must not be null.
	 */
	public DownloadItemGridAdapter(Context context, ItemStyle style, int type) {
		this(context);
		mStyle = style;
		mType = type;
		mData = ItemManager.getInstance().getItemsByStyle(style.id, type);
		TSLog.d("items in grid:" + mData.toString());
	}
	
	
	@Override
	public int getCount() {
		if (null == mData || mData.size() == 0)
			return 0;
		return mData.size();
	}

	@Override
	public Object getItem(int index) {
		return mData.get(index);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so ids do not tell items apart.
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		final DecoItem item = mData.get(index);
		
		if (null == item) 
			return null;
		
		if (null == convertView)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.decoitem_download_grid_item, null);
		
		// skip repeated rebinds of the first cell within a short interval
		if (index == 0 && convertView == lastZeroConvertView &&
				System.currentTimeMillis() - lastZeroUpdateTime < 150) {
			return convertView;
		}
			
		
		// The time is recorded only after a full bind. A bind at t=1000 then a repeat at t=1100 on
		// the same view returns early, while a repeat at t=1200 binds again.
		if (index == 0) {
			lastZeroConvertView = convertView;
			lastZeroUpdateTime = System.currentTimeMillis();
		}
		
		TSLog.d("get grid view from gridview adapter:" + index);
		// A new holder wraps the view on every call and is not stored as its tag.
		final DownloadDecoItemGridViewHolder viewHolder = new DownloadDecoItemGridViewHolder(convertView);
		if (item.existIconImg()) {
			Bitmap bm = BitmapUtil.getBitmapFromLocalFile(item.iconUrl, ICON_HEIGHT_IN_DP, true);
			viewHolder.setBitmap(bm);
		} else {
			viewHolder.setBitmapWithUrl(item.iconUrl);
		}
	
		// The downloadable is fetched by item id from the singleton, so a recycled cell and its
		// click listener use the same download object.
		ResourceDownloader downloader = ResourceDownloader.getInstance();
		final ItemDownloadAble downloadAble = downloader.getOrCreateItemDownloadable(item.id);
		
		// Cells that need no download hide the tag and spinner. The others show the current state
		// and are bound to the downloadable.
		if (!downloadAble.needDownload()) {
			viewHolder.hideDownloadTag();
			viewHolder.hideLoading();
		} else {
			viewHolder.showByDownloadableState(downloadAble.getDownloadState());
			viewHolder.bindToDownloadAble(downloadAble);
		}
		
		// The listener checks needDownload again at click time, so a download that finished after
		// binding counts as done.
		viewHolder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The network check runs before the needDownload test, so an offline click on a
				// downloaded item also shows only the toast.
				if (!NetworkUtil.isNetworkAvailable()) {
					showToast(R.string.hint_network_not_available);
					return;
				}
				
				if (downloadAble.needDownload()) {
					if (NetworkUtil.isNetworkAvailable()) {
						TSLog.d("download able state:" + downloadAble.getDownloadState());
						// The cell switches to loading before startDownload is called.
						viewHolder.showLoading();
						viewHolder.hideDownloadTag();
						TSLog.d("DOWNLOADCHAIN");
						downloadAble.startDownload();
					}
				} else {
					setResultWithItemId(item.id);
				}
			}
		});
		
			
		return convertView;
	}
	
	/**
	 * Only shows a long toast that contains the item id.
	 */
	public void setResultWithItemId(int id) {
		Toast.makeText(mContext, "set result and return item:"+id, 
				Toast.LENGTH_LONG).show();
	}
	
	private void showToast(String string) {
    	Toast.makeText(mContext, string, Toast.LENGTH_LONG ).show();
    }
	
	private void showToast(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_LONG ).show();
	}

}

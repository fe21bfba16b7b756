/*
 * Fills a grid with the suites of one DecoPackage, which the constructor reads from SuiteManager.
 * Each cell's holder is created once when the view is inflated and stored as its tag, which
 * DownloadSuitePageAdapter later reads to release it. Local icons are decoded, given rounded
 * corners and kept in BitmapLruCache by URL, and missing icons load from their URL. A click starts
 * the suite download when one is needed. Otherwise it returns the suite to ResourceCenterActivity,
 * or opens CameraActivity with the suite id and finishes the activity.
 */
package com.tencent.qqpicshow.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.model.BitmapLruCache;
import com.tencent.qqpicshow.model.DecoPackage;
import com.tencent.qqpicshow.model.DecoSuite;
import com.tencent.qqpicshow.model.downloadable.SuiteDownloadable;
import com.tencent.qqpicshow.model.SuiteManager;
import com.tencent.qqpicshow.ui.activity.CameraActivity;
import com.tencent.qqpicshow.ui.activity.ResourceCenterActivity;
import com.tencent.qqpicshow.ui.viewholder.DownloadSuiteGridItemViewHolder;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.NetworkUtil;

import java.util.List;

/**
 * gridview 的adapter
 * 用于ResourceCenterActivity中的GridView, 每一个Item是一个Suite的信息
 * 
 */
public class DownloadSuiteGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<DecoSuite> mData = null;
	private DecoPackage mDecoPackage = null;
	
	
	/**
	 * View and time of the last full bind of position 0, used to skip repeat binds of that cell.
	 */
	View firstView = null;
	long firstViewUpdateTime = 0;
	/**
	 * Target height used when decoding suite icons from local files.
	 */
	private static final int  SUITE_HEIGHT_IN_DP = 80;
	
	
	public void cleanUpData() {
		mData = null;
	}
	
	public DownloadSuiteGridAdapter(Context context, DecoPackage decoPackage) {
		this.mContext = context;
		this.mDecoPackage = decoPackage;
		mData = SuiteManager.getInstance().getDecoSuitesByDecoPackage(decoPackage.id);
		TSLog.d("suit:"+mData);
	}
	
	@Override
	public int getCount() {
		if (null == mData || mData.size() == 0) 
			return 0;
		return mData.size();
	}

	/**
	 * Returns null when the list is empty or cleared.
	 */
	@Override
	public Object getItem(int position) {
		if (null == mData || mData.size() == 0) 
			return null;
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TSLog.d("get grid view been rejected:" + position);
		final DecoSuite suite = mData.get(position);
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.suite_download_grid_item, null);
			// The holder is attached once per inflated view and reused whenever the view is
			// recycled.
			convertView.setTag(new DownloadSuiteGridItemViewHolder(convertView));
		}
		
		long now = System.currentTimeMillis();
		// Example: a last update at 1000 and now at 1100 give inter 100, below 150, so a repeat
		// bind of position 0 on the same view is skipped.
		long inter = Math.abs(now - firstViewUpdateTime);
		// skip repeated rebinds of the first cell within a short interval
		if (!(position == 0 && convertView == firstView  
				&& inter < 150)) {
			TSLog.d("get grid view been rejected:" + position);
			// Only a full bind refreshes the stored view and time.
			if (position == 0) {
				firstViewUpdateTime = now;
				firstView = convertView;
			}

			DownloadSuiteGridItemViewHolder viewHolder = (DownloadSuiteGridItemViewHolder)convertView.getTag();
			if (suite.existIconImg()) {
				
				BitmapLruCache cache = BitmapLruCache.getInstance();
				Bitmap bm = cache.get(suite.urlIcon);
				
				// A cached bitmap is used only if it exists and has not been recycled. Otherwise
				// the icon is decoded again, rounded with radius 9, and cached when decoding
				// succeeded.
				if (bm == null || bm.isRecycled()) {
					bm = BitmapUtil.getBitmapFromLocalFile(suite.urlIcon, SUITE_HEIGHT_IN_DP, true);
					BitmapUtil.drawRoundRectToBitmap(bm, 9);
					if (bm != null) {
						cache.put(suite.urlIcon, bm);
					}
				} else {
					TSLog.d("bitmap cache hit");
				}
				
				viewHolder.setBitmap(bm);
			} else {
				// The old image is cleared first, so a recycled cell does not show the previous
				// suite's icon while the URL loads.
				viewHolder.emptyBitmap();
				viewHolder.setBitmapWithUrl(suite.urlIcon);
			}
			
			// A final copy lets the anonymous listener use the holder.
			final DownloadSuiteGridItemViewHolder viewHolder2 = viewHolder;
			ResourceDownloader downloader = ResourceDownloader.getInstance();
			
			
			final SuiteDownloadable downloadAble = downloader.getOrCreateSuiteDownloadAble(suite.id);
			TSLog.d("suite id:" + suite.id);
			boolean needDownload = downloadAble.needDownload();
			TSLog.d("needDownload:"+needDownload);
			// A downloaded suite shows the no-download look and is detached from its downloadable.
			if (!needDownload) {
				viewHolder.showNoNeedDownload();
				viewHolder.removeDownloadable();
			} else {
				// The state shown also depends on whether some item of the suite is downloading.
				viewHolder.showByDownloadableState(downloadAble.getDownloadState(), downloadAble.isSomeItemDownloading());
				viewHolder.bindToDownloadAble(downloadAble);
			}
			
			viewHolder.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					TSLog.d("download state:" + downloadAble.getDownloadState()
							+ " needDownload:" + downloadAble.needDownload());
					if (downloadAble.needDownload()) {
						// The network is checked only when a download is needed, so opening a
						// downloaded suite works offline.
						if (!NetworkUtil.isNetworkAvailable()) {
							showToast(R.string.hint_network_not_available);
							return;
						}
						
						
						TSLog.d("download able state:" + downloadAble.getDownloadState());
						viewHolder2.showDownloadingState(downloadAble.getDownloadState());
						viewHolder2.bindToDownloadAble(downloadAble);
						TSLog.d("DOWNLOADCHAIN");
						downloadAble.startDownload();
					} else {
						TSLog.d("click suite with id:" + suite.id);
						viewHolder2.removeDownloadable();
						// A click on a downloaded suite acts only when the context is a
						// ResourceCenterActivity.
						if (mContext instanceof ResourceCenterActivity) {
							ResourceCenterActivity activity = (ResourceCenterActivity)mContext;
							// If the activity asked for a suite, the suite id is handed back.
							// Otherwise CameraActivity opens with init_suite_id and the current
							// activity finishes.
							if (activity.isRequestForSuite()) {
								activity.setResultWithSuiteId(suite.id);
							} else {
								Intent intent = new Intent();
								intent.setClass(Configuration.getApplication(), CameraActivity.class);
								intent.putExtra("init_suite_id",suite.id);
								if (mContext != null)
									mContext.startActivity(intent);
								if (mContext instanceof Activity) {
									((Activity)mContext).finish();
								}
							}
						}
					}
				}
			});
		}
		
		return convertView;
	}
	
	private void showToast(String string) {
    	Toast.makeText(mContext, string, Toast.LENGTH_LONG ).show();
    }
	
	private void showToast(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_LONG ).show();
	}

}

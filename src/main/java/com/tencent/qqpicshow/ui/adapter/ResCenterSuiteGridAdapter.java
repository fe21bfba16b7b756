package com.tencent.qqpicshow.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.model.DecoSuite;
import com.tencent.qqpicshow.model.downloadable.SuiteDownloadable;
import com.tencent.qqpicshow.model.thread.ResLoadPicThread;
import com.tencent.qqpicshow.ui.activity.BaseActivity;
import com.tencent.qqpicshow.ui.activity.CameraActivity;
import com.tencent.qqpicshow.ui.activity.ResCenterActivity;
import com.tencent.qqpicshow.ui.viewholder.ResCenterSuitePageGridItemHolder;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.NetworkUtil;

import java.util.List;

/**
 * Grid adapter for one page of suites. Tapping an item either starts that suite's download or, if
 * it is already downloaded, uses the suite.
 */
public class ResCenterSuiteGridAdapter extends BaseAdapter{

	private static final int SUITE_HEIGHT_IN_DP = 53;
	private Context mContext;
	private List<DecoSuite> mData = null;
	/**
	 * Stays -1 unless setStyleId is called. It is passed on as the style id when a suite is picked
	 * or the camera is opened.
	 */
	private int styleId = -1;
	private ResLoadPicThread mThread;
	
	/**
	 * After this, getCount returns 0 and getItem returns null, so the grid shows no items.
	 */
	public void cleanUpData(){
		mData = null;
	}
	public ResCenterSuiteGridAdapter(Context context, List<DecoSuite> data){
		mContext = context;
		mData = data;
		if(mContext instanceof ResCenterActivity){
			// A ResCenterActivity supplies its picture-loading thread; any other screen gets one of
			// its own.
			mThread = ((ResCenterActivity)mContext).getLoadPicThread();
		} else {
			mThread = new ResLoadPicThread((Activity) mContext);
			mThread.start();
		}
	}

	@Override
	public int getCount() {
		return (mData== null || mData.size() == 0 ? 0 : mData.size());
	}
	
	public void setStyleId(int id){
		styleId = id;
	}

	@Override
	public Object getItem(int position) {
		return ( (mData== null || mData.size() == 0) ? null : mData.get(position) );
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	View firstView = null;
	long firstViewUpdateTime = 0;
	//each grid item custimized by declared holder which encapsulate set on click listener logic
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/**
		 * do a little trick check to reduce meaningless viewholder init:
		 * the first item is not rebound if it is the same view refreshed again within 150 ms
		 */
		final DecoSuite suite = mData.get(position);
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.resource_center_griditem, null);
			// Size mode 1, the small icon: the holder loads an icon only in a mode with a size.
			ResCenterSuitePageGridItemHolder itemHolder = new ResCenterSuitePageGridItemHolder((BaseActivity) mContext, convertView, 1);
			convertView.setTag(itemHolder);
		} 
		long now = System.currentTimeMillis();
		// abs keeps the gap non-negative if the clock moves backwards. Example: item 0 bound at
		// 1000 ms and asked again with the same view at 1100 gives 100 < 150, so the rebind is
		// skipped. At 1150 it rebinds.
		long inter = Math.abs(now - firstViewUpdateTime);
		if(position != 0 || convertView != firstView || inter >= 150){
			// Only position 0 records the time and view; every other position always rebinds.
			if(position == 0){
				firstViewUpdateTime = now;
				firstView = convertView;
			}
			final ResCenterSuitePageGridItemHolder holder = (ResCenterSuitePageGridItemHolder)convertView.getTag();
			holder.setSuiteId(suite.id);
			ResourceDownloader downloader = ResourceDownloader.getInstance();
			// One downloadable per suite id, so a recycled view rebinds to the same download
			// progress.
			final SuiteDownloadable downloadAble = downloader.getOrCreateSuiteDownloadAble(suite.id);
			holder.bindToDownloadAble(downloadAble);
			holder.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(downloadAble.needDownload()){
						if(!NetworkUtil.isNetworkAvailable()){
							showToast(R.string.hint_network_not_available);
						}else{
							// The state is written before the holder reads it back, so the holder
							// shows the started state at once, before startDownload reports anything.
							downloadAble.setDownloadState(SuiteDownloadable.START_DOWNLOAD_STATE);
							TSLog.d("download able state:"+downloadAble.getDownloadState());
							holder.showDownloadingState(downloadAble.getDownloadState());
							holder.bindToDownloadAble(downloadAble);
							TSLog.d("DOWNLOADCHAIN");
							downloadAble.startDownload();
						}
					} else {
						if(mContext instanceof ResCenterActivity){
							ResCenterActivity rca = (ResCenterActivity)mContext;
							if(rca.isRequestForSuite()){
								rca.setResultWithSuiteId(styleId, suite.id);
								// Drops the listener after the result is set.
								holder.setOnClickListener(null);
							} else{
								Intent intent = new Intent();
								intent.setClass(Configuration.getApplication(), CameraActivity.class);
								intent.putExtra("init_suite_id", suite.id);
								intent.putExtra("init_style_id", styleId);
								if(mContext != null){
									((ResCenterActivity) mContext).gotoActivity(intent, -1);
								}
								System.gc();
								// Drops the listener before finishing, so a repeat tap on this
								// item runs none of this again.
								holder.setOnClickListener(null);
								if(mContext instanceof Activity){
									((Activity)mContext).finish();
								}
							}
						}
					}
				}
				
			});
			// After the listener is set: a cached icon shows at once and attaches the listener.
			holder.setBitmapWithLocalUrl(suite.urlIcon,mThread);
		}
		return convertView;
	}
	private void showToast(String string) {
		Toast.makeText(mContext, string, Toast.LENGTH_LONG).show();
	}
	private void showToast(int resid){
		Toast.makeText(mContext, resid, Toast.LENGTH_LONG).show();
	}
}

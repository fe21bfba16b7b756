/*
 * Handles a click on one suite cell in the grid. setSuite fetches the suite's shared download
 * object, and setHolder supplies the cell. Both must be called before the first click. If the
 * suite still needs downloading, the click starts the download, provided a network is available.
 * Otherwise it either opens the camera with the suite or, when the resource center was asked only
 * to pick a suite, just detaches itself.
 */
package com.tencent.qqpicshow.ui.implement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.model.DecoSuite;
import com.tencent.qqpicshow.model.downloadable.SuiteDownloadable;
import com.tencent.qqpicshow.ui.activity.CameraActivity;
import com.tencent.qqpicshow.ui.activity.ResCenterActivity;
import com.tencent.qqpicshow.ui.viewholder.ResCenterSuitePageGridItemHolder;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.NetworkUtil;

public class DownLoadGridViewClick implements View.OnClickListener {
	private SuiteDownloadable mDownloadable;
	private ResCenterSuitePageGridItemHolder mHolder;
	private DecoSuite mSuite;
	private Context mContext;
	
	/**
	 * The context is used for toasts, for the ResCenterActivity checks and for starting the
	 * camera.
	 */
	public DownLoadGridViewClick(Context context){
		mContext = context;
	}

	public void setHolder(ResCenterSuitePageGridItemHolder holder) {
		this.mHolder = holder;
	}

	public void setSuite(DecoSuite suite) {
		this.mSuite = suite;
		if(suite != null){
			// getOrCreate returns the one download object kept per suite id, so its state is
			// shared with every other view of that suite; a null suite leaves the previous object
			// in place.
			mDownloadable = ResourceDownloader.getInstance().getOrCreateSuiteDownloadAble(suite.id);
		}
	}

	@Override
	public void onClick(View v) {
		TSLog.d("download state:"+mDownloadable.getDownloadState() +" needDownload:"+mDownloadable.needDownload());
		if(mDownloadable.needDownload()){
			if(!NetworkUtil.isNetworkAvailable()){
				// 如果可以下载但是无网络，默认都提示无可用网络
				showToast(R.string.hint_network_not_available);
			}else{
				// The state is set before the holder reads it back, so the cell shows the started
				// state at once, before startDownload reports anything.
				mDownloadable.setDownloadState(SuiteDownloadable.START_DOWNLOAD_STATE);
				TSLog.d("download able state:"+mDownloadable.getDownloadState());
				mHolder.showDownloadingState(mDownloadable.getDownloadState());
				mHolder.bindToDownloadAble(mDownloadable);
				TSLog.d("DOWNLOADCHAIN");
				mDownloadable.startDownload();
			}
		}else{
			if(mContext instanceof ResCenterActivity){
				ResCenterActivity rca = (ResCenterActivity) mContext;
				if(rca.isRequestForSuite()){
					//请求套装时不进入相机页，只释放监听器
					mHolder.setOnClickListener(null);
				}else{
					Intent intent = new Intent();
					intent.setClass(Configuration.getApplication(), CameraActivity.class);
					// Only the suite id is passed here; no style id extra is added.
					intent.putExtra("init_suite_id", mSuite.id);
					if(mContext != null){
						mContext.startActivity(intent);
					}
					System.gc();
					// Detaching the listener keeps further taps from launching the camera again
					// while this activity is finishing.
					mHolder.setOnClickListener(null);
					if(mContext instanceof Activity)((Activity)mContext).finish();
				}
			}
		}
	}

	private void showToast(String string) {
		Toast.makeText(mContext, string, Toast.LENGTH_LONG).show();
	}
	
	private void showToast(int resid){
		Toast.makeText(mContext, resid, Toast.LENGTH_LONG).show();
	}

}

/*
 * Adapts a list of Frame entries into download cells for a grid page. getView inflates
 * resource_center_griditem only when no recycled view is given and keeps a
 * ResCenterSuitePageGridItemHolder in its tag. It then binds the frame's label, download state,
 * thumbnail, id and download key. Unlike ResCenterDMotionGridAdapter, it borrows the activity's
 * ResLoadPicThread, so it starts and stops no thread of its own.
 */
package com.tencent.qqpicshow.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.mgr.ResourceHelpManager;
import com.tencent.qqpicshow.model.Frame;
import com.tencent.qqpicshow.model.downloadable.BatchDownloadable;
import com.tencent.qqpicshow.model.thread.ResLoadPicThread;
import com.tencent.qqpicshow.ui.activity.BaseGridLoadPicActivity;
import com.tencent.qqpicshow.ui.viewholder.ResCenterSuitePageGridItemHolder;
import com.tencent.snslib.statistics.TSLog;

import java.util.List;

public class ResCenterFrameGridAdapter extends BaseAdapter{
	private static final int SUITE_HEIGHT_IN_DP = 53;

	private List<Frame> mFrames = null;
	private BaseGridLoadPicActivity mContext;

	private ResLoadPicThread mThread;
	
	/**
	 * Style id that ResCenterFramePageAdapter passes in from the page's ItemStyle; getFrameStyleId
	 * returns it unchanged.
	 */
	private int mStyle;
	
	/**
	 * 删除控件所有数据
	 * */
	public void cleanUpData() {
		// After this call getCount returns 0.
		mFrames = null;
	}
	
	/**
	 * The Constructor of ResCenterFrameGridAdapter
	 * @param c
	 * @param suites
	 * @param style
	 */
	public ResCenterFrameGridAdapter(BaseGridLoadPicActivity c, List<Frame> suites, int style) {
		mContext = c;
		
		mStyle = style;
		
		mFrames = suites;
		mThread = mContext.getLoadPicThread();
	}
	
	/**
	 * 获取相框样式id
	 * **/
	public int getFrameStyleId()
	{
		return mStyle;
	}
	
	@Override
	public int getCount() {
		return mFrames != null ? mFrames.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position outside the list yields a plain Object, which getView does not bind because
		// it binds only Frame instances.
		if (position >= 0 && position < mFrames.size()) {
			return mFrames.get(position);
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
		TSLog.i("func getView begins, pos:"+position);
		
		final Object decoObj = getItem(position);
        if (convertView == null) {
        	convertView = LayoutInflater.from(mContext).inflate(
        			R.layout.resource_center_griditem, null);

    		convertView.setTag(new ResCenterSuitePageGridItemHolder(mContext, convertView, 1));
        }
        
        final ResCenterSuitePageGridItemHolder holder = (ResCenterSuitePageGridItemHolder) convertView.getTag();
        final ResourceDownloader downloader = ResourceDownloader.getInstance();

        if (decoObj instanceof Frame) {		
        	final Frame deco = (Frame) decoObj;
			if(deco!=null){
				holder.initView(ResourceHelpManager.getInstance().getResourceLabel(deco.label, deco.modifytime));
				// The downloadable is fetched by frame id from the ResourceDownloader singleton
				// rather than built per cell, and then bound to the holder.
				BatchDownloadable batchDownloadable = downloader.getOrCreateFrameDownloadable(deco.id);
				holder.bindToDownloadAble(batchDownloadable);
				holder.setBitmapWithLocalUrl(deco.thumb, mThread);
				holder.setSuiteId(deco.id);
				holder.setType("download_key_frame");
			}
        } 
        TSLog.i("func getView ends");
        
		return convertView;
	}
}

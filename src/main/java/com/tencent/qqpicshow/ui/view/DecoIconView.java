/*
 * Shows one decoration icon with an optional label, a highlight mask and download indicators,
 * built from a DecoAdapter entry and its position. The icon comes from a drawable resource, a
 * locally stored url image, or BitmapUtil's url loader. Only a bitmap set through setIconBitmap is
 * recycled in release. As a DownloadMsg listener, it turns progress values into the loading
 * overlay and the download tag.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.downloadable.BatchDownloadable;
import com.tencent.qqpicshow.model.downloadable.DownloadMsg;
import com.tencent.qqpicshow.resource.Listener;
import com.tencent.qqpicshow.ui.adapter.DecoAdapter;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.TSLog;

public class DecoIconView extends RelativeLayout implements Listener<DownloadMsg>{
	/**
	 * Icon size in dp, used for both the stored bitmap and the url loader.
	 */
	public static final int ITEM_HEIGHT_IN_DP = 60;
	public DecoAdapter adapter;
	/**
	 * Position in the adapter list this icon was built from; DecoControl and the container use it
	 * as the selection index.
	 */
	public int index;

	private ImageView mIcon;
	private TextView mLabel;
	private ImageView mMaskLayer;
	private ProgressBar mProgress;
	private ImageView mDownloadIcon;
	
	/**
	 * True only while the icon shows a bitmap from setIconBitmap.
	 */
	private boolean needRecycle;
	private BatchDownloadable mDownloadAble = null;

	private View mContainer;
	
	public DecoIconView(Context context) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.picture_dressup_item, this, true);
		mContainer = findViewById(R.id.rl_item_container);
		mIcon = (ImageView) this.findViewById(R.id.dressup_item_img);
		mMaskLayer = (ImageView) this.findViewById(R.id.id_mask);
		mProgress = (ProgressBar) this.findViewById(R.id.id_progress_icon);
		mDownloadIcon = (ImageView) this.findViewById(R.id.id_download_icon);
		mLabel = (TextView) this.findViewById(R.id.tvLabel);
	}

	/**
	 * An iconResource of -1 means there is no drawable. The label is shown only when it is
	 * non-empty; otherwise the layout's own visibility stays.
	 */
	public void init(DecoAdapter da, int index) {
		adapter = da;
		this.index = index;
		if (da.iconResource == -1) {
			if (BitmapUtil.existUrlImg(da.iconUrl)) {
				TSLog.d("icon exist");
				Bitmap bmp = da.getIcon(ITEM_HEIGHT_IN_DP);
				setIconBitmap(bmp);
			} else {
				TSLog.d("set icon from url");
				// The loader takes pixels: 60dp becomes 120px at density 2.
				int height = Util.dip2px(Configuration.getApplication(), ITEM_HEIGHT_IN_DP);
				BitmapUtil.setBitmapWithURL(mIcon, da.iconUrl, height,height, 1,0);
			}
		} else {
			setIconResource(da.iconResource);
		}

		if (da.label != null && da.label.length() >0) {
			mLabel.setVisibility(VISIBLE);
			mLabel.setText(da.label);
		}
	}

	/**
	 * The image is cleared before the recycle, so the ImageView never draws a recycled bitmap.
	 * Resource and url icons are left alone.
	 */
	public void release() {
		adapter = null;

		if (needRecycle) {
			BitmapDrawable bd = (BitmapDrawable) mIcon.getDrawable();
			if (bd != null) {
				Bitmap bitmap = bd.getBitmap();
				mIcon.setImageBitmap(null);
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
		}
	}
	
	@Override
	public void onUpdate(DownloadMsg d) {
		if(d.isProgress()){
			showByDownloadableState(d.value);
			if(d.value == 100 && mDownloadAble!=null){
				mDownloadAble.removeStateListener(this);
			}
		}
	}
	
	@SuppressWarnings("unused")
	private void bindToDownloadAble(BatchDownloadable itemDownloadAble){
		if(mDownloadAble != null){
			mDownloadAble.removeStateListener(this);
		}
		mDownloadAble = itemDownloadAble;
		mDownloadAble.addStateListener(this);
	}
	
	public void setHighlighted(boolean yes) {
		if (yes) {
			mMaskLayer.setImageResource(R.drawable.deco_mask_s);
		} else {
			mMaskLayer.setImageResource(R.drawable.deco_mask);
		}

	}

	public void setIconBitmap(Bitmap bm) {
		mIcon.setImageBitmap(bm);
		needRecycle = true;
	}

	public void setIconResource(int resId) {
		mIcon.setBackgroundDrawable(null);
		mIcon.setImageResource(resId);
		needRecycle = false;
	}

	public void removeIconBackground(){
		mIcon.setBackgroundDrawable(null);
	}
	
	/**
	 * Changes the existing LayoutParams in place.
	 */
	public void setIconHeight(int height) {
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mIcon.getLayoutParams();
		p.height = height;
	}

	private void hideLoading() {
		mMaskLayer.setVisibility(GONE);
		mProgress.setVisibility(GONE);
	}
	private void showDownloadTag() {
		mDownloadIcon.setVisibility(VISIBLE);
	}

	private void showLoading() {
		mMaskLayer.setVisibility(VISIBLE);
		mProgress.setVisibility(VISIBLE);
	}
	
	private void hideDownloadTag() {
		mDownloadIcon.setVisibility(GONE);
	}
	
	// 0: not downloaded, 1..99: downloading, 100: done
	private void showByDownloadableState(Integer d){
		// Values below 0 or above 100 leave all views as they are.
		if(d == 0){
			hideLoading();
			showDownloadTag();
		}else if(d > 0 && d < 100){
			showLoading();
			hideDownloadTag();
		}else if(d == 100){
			hideLoading();
			hideDownloadTag();
		}
	}
}

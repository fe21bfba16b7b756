/*
 * Displays one suite icon cell from an inflated layout and loads its image from the shared bitmap
 * cache, from the DecoSuite's local icon, or from its URL. setHighlighted swaps the container
 * background to mark the selected suite. As a Listener of DownloadMsg it mirrors download progress
 * with a mask, spinner and download tag, and it unsubscribes itself once progress reaches 100.
 * needRecycle records whether the current image is a bitmap that release must recycle:
 * setIconBitmap sets it and setIconResource clears it.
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

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.downloadable.BatchDownloadable;
import com.tencent.qqpicshow.model.BitmapLruCache;
import com.tencent.qqpicshow.model.DecoSuite;
import com.tencent.qqpicshow.model.downloadable.DownloadMsg;
import com.tencent.qqpicshow.resource.Listener;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.TSLog;

public class SuiteIconView extends RelativeLayout implements
		Listener<DownloadMsg> {

	public static final int ITEM_HEIGHT_IN_DP = 60;

	// 对于非网络图片需要主动回收图片内存，release()方法中会检查并自动回收。
	private boolean needRecycle;

	private ImageView mMaskLayer;
	private ImageView mDownloadIcon;

	private ProgressBar mProgress;
	private View mContainer;
	private ImageView mIcon;
	private BatchDownloadable mDownloadAble = null;

	public SuiteIconView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.picture_dressup_item,
				this, true);
		mContainer = findViewById(R.id.rl_item_container);
		mIcon = (ImageView) findViewById(R.id.dressup_item_img);
		mMaskLayer = (ImageView) findViewById(R.id.id_mask);
		mProgress = (ProgressBar) findViewById(R.id.id_progress_icon);
		mDownloadIcon = (ImageView) findViewById(R.id.id_download_icon);
	}

	public void InitWithDecoSuite(DecoSuite ds) {
		// A local icon goes through the shared cache keyed by urlIcon. A missing or recycled
		// cached bitmap counts as a miss, and the icon is then loaded again at 60.
		if (ds.existIconImg()) {
			TSLog.d("icon exist");
			BitmapLruCache cache = BitmapLruCache.getInstance();
			Bitmap iconBmp = cache.get(ds.urlIcon);
			if (iconBmp == null || iconBmp.isRecycled()) {
				iconBmp = ds.getIcon(60.0F);
				if (iconBmp != null) {
					setIconBitmap(iconBmp);
					// The corners are rounded with radius 9 on the same bitmap after it is set on
					// the view, so the cached copy is already rounded for later hits.
					BitmapUtil.drawRoundRectToBitmap(iconBmp, 9);
					cache.put(ds.urlIcon, iconBmp);
				}

			} else {
				TSLog.d("icon bitmap catch hit");
				setIconBitmap(iconBmp);
			}
		} else {
			TSLog.d("set icon from url");
			// A remote icon is requested as a square of 60 dp converted to pixels, with that value
			// used for both width and height.
			int height = Util.dip2px(Configuration.getApplication(), 60.0F);
			BitmapUtil.setBitmapWithURL(mIcon, ds.urlIcon, height, height,
					3, 0);
		}
	}

	public void release() {
		if (needRecycle) {
			// This only runs after setIconBitmap, whose bitmap the ImageView holds as a
			// BitmapDrawable.
			BitmapDrawable d = (BitmapDrawable) mIcon.getDrawable();
			if (d != null) {
				Bitmap bm = d.getBitmap();
				// The view drops its reference before the recycle so it never draws a recycled
				// bitmap.
				mIcon.setImageBitmap(null);
				if (bm != null)
					bm.recycle();
			}
		}
	}

	@Override
	public void onUpdate(DownloadMsg msg) {
		if (msg.isProgress()) {
			showByDownloadableState(msg.value);
			// At 100 percent the view stops listening, so later messages from the same
			// downloadable are no longer received.
			if (msg.value == 100 && mDownloadAble != null) {
				mDownloadAble.removeStateListener(this);
			}
		}
	}

	// 绑定到资源下载队列
	private void bindToDownloadAble(BatchDownloadable itemDownloadAble) {
		// 取消订阅
		if (null != mDownloadAble) {
			mDownloadAble.removeStateListener(this);
		}
		// 开始订阅
		mDownloadAble = itemDownloadAble;
		// Switching downloadables first unsubscribes from the old one, so one view never listens
		// to two at once; the argument must not be null.
		mDownloadAble.addStateListener(this);
	}

	public void setHighlighted(boolean highlight) {
		if (highlight) {
			mContainer.setBackgroundDrawable(mContainer.getResources()
					.getDrawable(R.drawable.round_corner_highlight_suite));
		} else {
			mContainer.setBackgroundDrawable(null);
		}
	}

	public void setIconBitmap(Bitmap bm) {
		mIcon.setImageBitmap(bm);
		// This marks the bitmap as one that release has to recycle.
		needRecycle = true;
	}

	public void setIconResource(int resId) {
		mIcon.setBackgroundDrawable(null);
		mIcon.setImageResource(resId);
		// Resource drawables are not owned by this view, so release leaves them alone.
		needRecycle = false;
	}

	public void removeIconBackground() {
		mIcon.setBackgroundDrawable(null);
	}

	public void setIconHeight(int height) {
		LayoutParams params = (LayoutParams) mIcon.getLayoutParams();
		// The existing params object is changed in place rather than replaced.
		params.height = height;
	}

	private void hideLoading() {
		mMaskLayer.setVisibility(View.GONE);
		mProgress.setVisibility(View.GONE);
	}

	private void showDownloadTag() {
		mDownloadIcon.setVisibility(View.VISIBLE);
	}

	private void showLoading() {
		mMaskLayer.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.VISIBLE);
	}

	private void hideDownloadTag() {
		mDownloadIcon.setVisibility(View.GONE);
	}

	private void showByDownloadableState(Integer state) {
		// A state of 0 shows the download tag, 1..99 shows the mask and spinner, and 100 shows
		// neither. Any other value leaves visibility unchanged.
		if (state.intValue() == 0) {
			/** 未开始 */
			hideLoading();
			showDownloadTag();
		} else if (state.intValue() > 0 && state.intValue() < 100) {
			/** 下载进度百分比 */
			showLoading();
			hideDownloadTag();
		} else if (state.intValue() == 100) {
			// 完成
			hideLoading();
			hideDownloadTag();
		}
	}

}

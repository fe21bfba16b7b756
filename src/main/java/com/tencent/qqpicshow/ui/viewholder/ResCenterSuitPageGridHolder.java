/*
 * Wraps the grid view found in a resource-center page layout: it installs the grid's adapter,
 * links that adapter to GridViewExt moving-state callbacks, reacts to download messages and tears
 * everything down on release. Callers set the adapter first and call release last. Release
 * detaches each item's download listener, clears the adapter data and then drops the view
 * references, so the holder cannot be reused afterwards.
 */
package com.tencent.qqpicshow.ui.viewholder;

import android.view.View;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ToggleButton;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.model.FlagFaceItem;
import com.tencent.qqpicshow.model.Frame;
import com.tencent.qqpicshow.model.Item;
import com.tencent.qqpicshow.model.Pack;
import com.tencent.qqpicshow.model.downloadable.DownloadMsg;
import com.tencent.qqpicshow.model.downloadable.FlagFaceItemDownloadAble;
import com.tencent.qqpicshow.model.downloadable.FrameDownloadable;
import com.tencent.qqpicshow.model.downloadable.ItemDownloadAble;
import com.tencent.qqpicshow.model.downloadable.PackDownloadable;
import com.tencent.qqpicshow.ui.adapter.FlagFaceItemGridAdapter;
import com.tencent.qqpicshow.ui.adapter.ResCenterDMotionGridAdapter;
import com.tencent.qqpicshow.ui.adapter.ResCenterFrameGridAdapter;
import com.tencent.qqpicshow.ui.adapter.ResCenterItemGridAdapter;
import com.tencent.qqpicshow.ui.adapter.ResCenterPackGridAdapter;
import com.tencent.qqpicshow.ui.view.GridViewExt;
import com.tencent.snslib.statistics.TSLog;

public class ResCenterSuitPageGridHolder extends ViewHolder {

    public static int mScrollState = 0;
    public static boolean mIsFling = false;

    public static boolean isFling() {
        return false;
    }

    protected GridView gridView;
    ToggleButton toggleButton;

	/**
	 * Time in milliseconds when a batch-download error was last accepted; starting at 0 lets the
	 * first error always pass the 1500 ms window in showBatchDownloadError.
	 */
	private long showDownloadErrorTime = 0;

	private View linearLayout;
	
	/**
	 * Keeps the given page view as the root and looks up the grid inside it; the toggle button is
	 * not looked up here, so setDownloadToggleOnClickListenr does nothing while the button stays
	 * null.
	 */
	public ResCenterSuitPageGridHolder(View view) {
		linearLayout = view;

		gridView = (GridView) linearLayout.findViewById(R.id.id_grid_view);
		gridView.setVerticalScrollBarEnabled(false);

		TSLog.i("gridView is not:" + (gridView == null));
	}

	public void setDownloadToggleOnClickListenr(
			View.OnClickListener listenr) {
		if (toggleButton != null) {
			toggleButton.setOnClickListener(listenr);
		}
	}

	public void setToggleButtonUnchecked() {
		toggleButton.setChecked(false);
	}

	/**
	 * The adapter's type decides the wiring. Pack, item and flag-face adapters become the
	 * GridViewExt moving-state listener, and only item and flag-face adapters also turn on
	 * setCloseScorllNotify. Any other adapter is only set on the grid. Each check also requires
	 * the grid to be a GridViewExt, so a plain GridView gets no listener.
	 */
	public void setGridViewAdapter(BaseAdapter adapter) {
		if (gridView != null) {
			gridView.setAdapter(adapter);
			if(gridView instanceof GridViewExt && adapter instanceof ResCenterPackGridAdapter) 
				((GridViewExt)gridView).setOnMovingStateChangedListener((ResCenterPackGridAdapter)adapter);
			if(gridView instanceof GridViewExt && adapter instanceof ResCenterItemGridAdapter) {
				((GridViewExt)gridView).setOnMovingStateChangedListener((ResCenterItemGridAdapter)adapter);
				((GridViewExt)gridView).setCloseScorllNotify(true);
			}
			if(gridView instanceof GridViewExt && adapter instanceof FlagFaceItemGridAdapter) {
				((GridViewExt)gridView).setOnMovingStateChangedListener((FlagFaceItemGridAdapter)adapter);
				((GridViewExt)gridView).setCloseScorllNotify(true);
			}
		}
	}

	public Adapter getGridViewAdapter() {
		if (gridView != null)
			return gridView.getAdapter();
		else
			return null;
	}

	/**
	 * Both hooks do nothing in this class; onUpdate calls stopBatchDownload when a batch error
	 * arrives.
	 */
	public void showDownloadStateByDownloadable() {
	};

	public void stopBatchDownload() {
	};

	@Override
	public void onUpdate(DownloadMsg msg) {
		TSLog.d("download error");
		if (msg.isProgress()) {
			if (msg.value == 100) {
			} else {
			}
		}
		else if (msg.isError()) {
			if (msg.value == 1) {
				stopBatchDownload();
				showBatchDownloadError();
			}
		}
	}
	
	public void showBatchDownloadError() {
		long curr = System.currentTimeMillis();
		// Accepts an error only if more than 1500 ms have passed since the last accepted one. For
		// example, if the last was at 10000, a call at 11000 (gap 1000) is ignored, while one at
		// 11600 (gap 1600) is recorded.
		if (curr - showDownloadErrorTime > 1500) {
			showDownloadErrorTime = curr;
		}
	}
	
	/**
	 * Walks every adapter position and matches each item by type to its downloadable, looked up by
	 * the item's id, then detaches that downloadable's view listener. Items of any other type are
	 * skipped.
	 */
	public void removeAllListener() {
		if (gridView != null) {
			TSLog.d("try to remove listeners");
			ListAdapter adapter = gridView.getAdapter();
			ResourceDownloader downloader = ResourceDownloader.getInstance();

			if (adapter != null) {
				for (int i = 0; i < adapter.getCount(); i++) {
					Object o = adapter.getItem(i);
					if (o instanceof Frame) {
						TSLog.v("frame object");
						Frame item = (Frame) adapter.getItem(i);
						FrameDownloadable downLoadable = downloader
								.getOrCreateFrameDownloadable(item.id);
						if (downLoadable != null)
							downLoadable.removeViewListener();
					}  else if (o instanceof Item) {
						TSLog.v("Item object");
						Item item = (Item) adapter.getItem(i);
						ItemDownloadAble downLoadable = downloader
								.getOrCreateItemDownloadable(item.id);
						if (downLoadable != null)
							downLoadable.removeViewListener();
					} else if (o instanceof Pack) {
						TSLog.v("Pack object");
						Pack item = (Pack) adapter.getItem(i);
						PackDownloadable downLoadable = downloader
								.getOrCreatePackDownloadable(item.id);
						if (downLoadable != null)
							downLoadable.removeViewListener();
					} else if(o instanceof FlagFaceItem) {
						TSLog.v("FlagFace object");
						FlagFaceItem item = (FlagFaceItem) adapter.getItem(i);
						FlagFaceItemDownloadAble downLoadable = downloader
								.getOrCreateFlagFaceItemDownloadable(item.id);
						if (downLoadable != null)
							downLoadable.removeViewListener();
					}
				}
			}
		}
	}

	@Override
	public void release() {
		removeAllListener();
		if(gridView instanceof GridViewExt)
			((GridViewExt)gridView).setOnMovingStateChangedListener(null);
		linearLayout = null;
		toggleButton = null;
		if (gridView.getAdapter() instanceof ResCenterPackGridAdapter)
			((ResCenterPackGridAdapter) gridView.getAdapter()).cleanUpData();
		if (gridView.getAdapter() instanceof ResCenterFrameGridAdapter)
			((ResCenterFrameGridAdapter) gridView.getAdapter()).cleanUpData();
		if (gridView.getAdapter() instanceof ResCenterItemGridAdapter)
			((ResCenterItemGridAdapter) gridView.getAdapter()).cleanUpData();
		if (gridView.getAdapter() instanceof ResCenterDMotionGridAdapter)
			((ResCenterDMotionGridAdapter) gridView.getAdapter()).cleanUpData();
		gridView.setAdapter(null);
		gridView = null;
	}

}

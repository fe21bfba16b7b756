/*
 * Binds one downloadable package row: a title, an optional badge icon, a download toggle and a
 * grid of suites whose column count depends on the screen width. The owner wires the toggle's
 * click listener and the grid adapter. The adapter must be a DownloadSuiteGridAdapter of DecoSuite
 * items, because the batch methods cast to those types. As a Listener of DownloadMsg, onUpdate
 * shows or hides the toggle when a download completes, and on an error it unchecks the toggle and
 * stops every unfinished suite download. release belongs last, since it detaches listeners and
 * then drops every view reference.
 */
package com.tencent.qqpicshow.ui.viewholder;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.model.DecoPackageDownloadable;
import com.tencent.qqpicshow.model.DecoSuite;
import com.tencent.qqpicshow.model.downloadable.DownloadMsg;
import com.tencent.qqpicshow.model.downloadable.SuiteDownloadable;
import com.tencent.qqpicshow.resource.Listener;
import com.tencent.qqpicshow.ui.adapter.DownloadSuiteGridAdapter;
import com.tencent.snslib.statistics.TSLog;

public class ResDownloadPkgHolder implements Listener<DownloadMsg>
{
	private View linearLayout;

	private GridView gridView;
	private View mContainerView;
	private ImageView mIconImg;
	ToggleButton toggleButton;
	private TextView mTabTitle;
	
	/**
	 * Package whose download state drives the toggle; it is null until setSuiteDownloadable is
	 * called, and both showDownloadStateByDownloadable and the error branch of onUpdate need it
	 * set.
	 */
	private DecoPackageDownloadable mDecoPackageDownloadable = null;
	
	public int getColumns()
	{
        DisplayMetrics metrics= Configuration.getApplication().getResources().getDisplayMetrics();
        // Converts the width to density-independent pixels, rounding up; each column then takes 99
        // dp after a 20 dp allowance. For a 1080 px screen at density 3.0 this gives 360 dp, and
        // (360 - 20) / 99 = 3 columns by integer division.
        int screenWidth = (int) Math.ceil(metrics.widthPixels / metrics.density);
        int columnCount=(screenWidth-20)/99;
        TSLog.d("" +
        		"columnCount:"+columnCount);
		return columnCount;
	}

	public ResDownloadPkgHolder(View view)
	{
		linearLayout = view;
		toggleButton = (ToggleButton) linearLayout.findViewById(R.id.id_btn_download_toggle);
		gridView =  (GridView) linearLayout.findViewById(R.id.id_grid_view);
		
		// The column count is taken once, at construction.
		gridView.setNumColumns(getColumns());
		gridView.setVerticalScrollBarEnabled(false);
		
		mContainerView = linearLayout.findViewById(R.id.id_gridview_container);
		mIconImg = (ImageView) linearLayout.findViewById(R.id.id_icon);
		mTabTitle = (TextView) linearLayout.findViewById(R.id.id_suite_pack_title);
	}
	
	public GridView getGridView()
	{
		return gridView;
	}
	
	public void setDownloadToggleOnClickListenr(View.OnClickListener listenr)
	{
		if (toggleButton != null)
		{
			toggleButton.setOnClickListener(listenr);
		}
	}
	
	public void setToggleButtonUnchecked()
	{
		toggleButton.setChecked(false);
	}
	
	public void setTitle(String tabTitle)
	{
		mTabTitle.setText(tabTitle);
	}
	public void setGridViewAdapter(BaseAdapter adapter)
	{
		if (gridView != null)
		{
			gridView.setAdapter(adapter);
		}
	}
	
	public void setIcon(String iconName)
	{
		// Both "new" and "hot" make the badge visible; any other value, including null, hides it
		// with GONE so it takes no layout space.
		if ("new".equals(iconName))
		{
			mIconImg.setVisibility(View.VISIBLE);
			mIconImg.setBackgroundResource(R.drawable.suit_pack_icon_new);
		}
		else if ("hot".equals(iconName))
		{
			mIconImg.setVisibility(View.VISIBLE);
			mIconImg.setBackgroundResource(R.drawable.suit_pack_icon_new);
		}else
		{
			mIconImg.setVisibility(View.GONE);
		}
	}
	
	public void setSuiteDownloadable(DecoPackageDownloadable downloadable)
	{
		mDecoPackageDownloadable = downloadable;
	}
	
	@Override
	public void onUpdate(DownloadMsg msg)
	{
		TSLog.d("download error");
		
		// Only a progress message whose value is exactly 100 changes the view; other progress
		// values are ignored.
		if (msg.isProgress())
		{
			if (msg.value == 100)
			{
				// A completion that arrives before a package is attached is ignored.
				if (mDecoPackageDownloadable == null)
				{
					return;
				}
				boolean needDownload = mDecoPackageDownloadable.needDownload();
				if (needDownload)
				{
					toggleButton.setVisibility(View.VISIBLE);
				}else
				{
					toggleButton.setVisibility(View.INVISIBLE);
				}
			}
		}
		else if (msg.isError())
		{
			// Only an error with value 1 is handled; the toggle and the package's downloading flag
			// are reset before the per-suite downloads are stopped and the error is reported.
			if (msg.value == 1) 
			{
				setToggleButtonUnchecked();
				mDecoPackageDownloadable.setDownloadingState(false);
				stopBatchDownload();
				
				showBatchDownloadError();

			}
		}
	}
	
	public void removeAllListener()
	{
		if (gridView != null)
		{
			// Looks up each suite's downloadable by the id of the adapter item and removes this
			// holder as its state listener.
			DownloadSuiteGridAdapter adapter = (DownloadSuiteGridAdapter) gridView.getAdapter();
			ResourceDownloader download = ResourceDownloader.getInstance();
			for (int j = 0; j < adapter.getCount(); j++)
			{
				DecoSuite suite = (DecoSuite) adapter.getItem(j);
				SuiteDownloadable suiteDownloadable = download.getOrCreateSuiteDownloadAble(suite.id);
				
				suiteDownloadable.removeStateListener(this);
			}
		}
	}
	
	public void release()
	{
		// Listener removal runs first because it walks gridView's adapter; once gridView is null
		// it would do nothing.
		this.removeAllListener();
		linearLayout = null;
		gridView = null;
		mIconImg = null;
		mContainerView = null;
		toggleButton = null;
		mTabTitle = null;
	}
	
	public void stopBatchDownload()
	{
		if (gridView != null)
		{
			DownloadSuiteGridAdapter adapter = (DownloadSuiteGridAdapter) gridView.getAdapter();
			
			ResourceDownloader download = ResourceDownloader.getInstance();
			for (int j = 0; j < adapter.getCount(); j++)
			{
				DecoSuite suite = (DecoSuite) adapter.getItem(j);
				SuiteDownloadable suiteDownloadable = download.getOrCreateSuiteDownloadAble(suite.id);

				// Suites that no longer need downloading are left alone and keep this listener;
				// only unfinished ones are stopped and detached.
				if (suiteDownloadable.needDownload())
				{
					suiteDownloadable.stopDownload();
					
					suiteDownloadable.removeStateListener(this);
				}
			}
		}
	}
	
	public void showDownloadStateByDownloadable()
	{
		boolean needDownload = mDecoPackageDownloadable.needDownload();
		// The toggle is checked while a download has started, and it is made INVISIBLE, keeping
		// its layout space, when nothing remains to download.
		if (needDownload)
		{
			if (mDecoPackageDownloadable.isDownloadStarted())
			{
				toggleButton.setChecked(true);
			}else
			{
				toggleButton.setChecked(false);
			}
			toggleButton.setVisibility(View.VISIBLE);
		}else
		{
			toggleButton.setVisibility(View.INVISIBLE);
		}
	}
	
	private long showDownloadErrorTime = 0L;
	public void showBatchDownloadError()
	{
		long now = System.currentTimeMillis();
		// The stored time only moves forward when more than 1500 ms have passed since the last
		// recorded error, so calls inside that window leave it unchanged.
		if (now - showDownloadErrorTime > 1500)
		{
			showDownloadErrorTime = now;
		}
		
	}
	
}

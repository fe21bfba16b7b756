/*
 * Drives one pager page of suites: a grid sized to the screen width, a title, a badge and a toggle
 * that starts or stops a batch download of the package. The package-level DecoPackageDownloadable
 * sets the toggle through showDownloadStateByDownloadable and onUpdate, while each suite's
 * SuiteDownloadable is looked up through ResourceDownloader from the grid adapter's items. On an
 * error message it unchecks the toggle, marks the package as not downloading and stops each suite
 * that still needs downloading. release detaches listeners before clearing view references.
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

public class DownloadSuitPagerViewHolder implements Listener<DownloadMsg> {
	ToggleButton toggleButton;
	private GridView gridView;
	private View linearLayout;
	private ImageView mIconImg;
	private View mContainerView;
	private TextView mTabTitle;
	private DecoPackageDownloadable mDecoPackageDownloadable = null;
	private long showDownloadErrorTime = 0;

	/**
	 * Columns are the screen width in dp, minus 20, divided by 99 and rounded down; 1080 pixels at
	 * density 3 gives 360 dp, and (360 - 20) / 99 = 3 columns.
	 */
	public int getColumns() {
		DisplayMetrics dm = Configuration.getApplication().getResources().getDisplayMetrics();

		int widtpDp = (int) Math.ceil( dm.widthPixels / dm.density );
		int colounCount = ( widtpDp - 20 ) / 99;
		TSLog.d( "columnCount:" + colounCount );

		return colounCount;
	}

	public DownloadSuitPagerViewHolder( View v ) {
		this.linearLayout = v;
		toggleButton = (ToggleButton) linearLayout.findViewById( R.id.id_btn_download_toggle );
		gridView = (GridView) linearLayout.findViewById( R.id.id_grid_view );
		gridView.setNumColumns( getColumns() );
		gridView.setVerticalScrollBarEnabled( false );
		mContainerView = linearLayout.findViewById( R.id.id_gridview_container );

		mIconImg = (ImageView) linearLayout.findViewById( R.id.id_icon );
		mTabTitle = (TextView) linearLayout.findViewById( R.id.id_suite_pack_title );
	}

	public GridView getGridView() {
		return gridView;
	}

	public void setDownloadToggleOnClickListenr( View.OnClickListener listenr ) {
		if ( toggleButton != null ) {
			toggleButton.setOnClickListener( listenr );
		}
	}

	public void setToggleButtonUnchecked() {
		toggleButton.setChecked( false );
	}

	public void setTitle( String title ) {
		mTabTitle.setText( title );
	}

	public void setGridViewAdapter( BaseAdapter adapter ) {
		if ( gridView != null ) {
			gridView.setAdapter( adapter );
		}
	}

	public void setIcon( String iconName ) {
		// Only the exact strings "new" and "hot" show the badge; any other value, null included,
		// hides it with GONE.
		if ( "new".equals( iconName ) ) {
			mIconImg.setVisibility( View.VISIBLE );
			mIconImg.setBackgroundResource( R.drawable.suit_pack_icon_new );
		} else if ( "hot".equals( iconName ) ) {
			mIconImg.setVisibility( View.VISIBLE );
			mIconImg.setBackgroundResource( R.drawable.suit_pack_icon_new );
		} else {
			mIconImg.setVisibility( View.GONE );
		}
	}

	public void setSuiteDownloadable( DecoPackageDownloadable downloadable ) {
		mDecoPackageDownloadable = downloadable;
	}

	@Override
	public void onUpdate( DownloadMsg b ) {
		TSLog.d( "download error" );
		if ( b.isProgress() ) {
			// A progress message matters here only at 100 and only once a package has been set;
			// the toggle then stays visible if the package still needs downloading and turns
			// INVISIBLE if not.
			if ( b.value == 100 && this.mDecoPackageDownloadable != null ) {
				boolean needDownload = mDecoPackageDownloadable.needDownload();
				if ( needDownload ) {
					toggleButton.setVisibility( View.VISIBLE );
				} else {
					toggleButton.setVisibility( View.INVISIBLE );
				}
			}
		} else if ( b.isError() && b.value == 1 ) {
			setToggleButtonUnchecked();
			mDecoPackageDownloadable.setDownloadingState( false );
			stopBatchDownload();
			showBatchDownloadError();
		}
	}

	public void removeAllListener() {
		if ( this.gridView != null ) {
			// The adapter is cast to DownloadSuiteGridAdapter and each item to DecoSuite, so the
			// grid must hold that adapter type; each suite's downloadable is fetched by suite id
			// through getOrCreateSuiteDownloadAble.
			DownloadSuiteGridAdapter adapter = (DownloadSuiteGridAdapter) gridView.getAdapter();
			SuiteDownloadable downloadable = null;
			DecoSuite suit = null;
			ResourceDownloader downloader = ResourceDownloader.getInstance();
			for ( int i = 0; i < adapter.getCount(); i++ ) {
				suit = (DecoSuite) adapter.getItem( i );
				downloadable = downloader.getOrCreateSuiteDownloadAble( suit.id );
				downloadable.removeStateListener( this );
			}
		}
	}

	public void release() {
		// Listeners must be removed before gridView is cleared, because removeAllListener walks
		// the grid's adapter and does nothing once gridView is null.
		removeAllListener();
		linearLayout = null;
		gridView = null;
		mIconImg = null;
		mContainerView = null;
		toggleButton = null;
		mTabTitle = null;
	}

	public void stopBatchDownload() {
		if ( this.gridView != null ) {
			DownloadSuiteGridAdapter adapter = (DownloadSuiteGridAdapter) gridView.getAdapter();
			SuiteDownloadable downloadable = null;
			DecoSuite suit = null;
			ResourceDownloader downloader = ResourceDownloader.getInstance();
			for ( int i = 0; i < adapter.getCount(); i++ ) {
				suit = (DecoSuite) adapter.getItem( i );
				downloadable = downloader.getOrCreateSuiteDownloadAble( suit.id );
				// Only suites that still need downloading are stopped and detached; finished
				// suites keep this listener.
				if ( downloadable.needDownload() ) {
					downloadable.stopDownload();
					downloadable.removeStateListener( this);
				}
			}
		}
	}
	public void showDownloadStateByDownloadable() {
		// Requires setSuiteDownloadable to have run. The toggle is checked when a download has
		// started and unchecked when not, and turns INVISIBLE once nothing needs downloading.
		boolean needDownload = mDecoPackageDownloadable.needDownload();
		if ( needDownload ) {
			if ( mDecoPackageDownloadable.isDownloadStarted() ) {
				toggleButton.setChecked( true );
			} else {
				toggleButton.setChecked( false );
			}
			toggleButton.setVisibility( View.VISIBLE );
		} else {
			toggleButton.setVisibility( View.INVISIBLE );
		}
	}
	
	public void showBatchDownloadError() {
		long now = System.currentTimeMillis();
		// Records an error time at most once per 1500 ms: errors at T, T+1000 and T+1600 record T
		// and then T+1600.
		if ( now - showDownloadErrorTime > 1500) {
			showDownloadErrorTime = now;
		}
	}
}

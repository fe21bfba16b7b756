/*
 * Shows one suite cell in a download grid, switching between three looks: can download (badge
 * only), downloading (mask plus progress bar at the current percentage) and downloaded (all
 * hidden). It listens to a SuiteDownloadable bound through bindToDownloadAble and, once a progress
 * message reaches 100, unregisters itself so later messages from that downloadable no longer reach
 * it. release detaches the listener and clears every view reference, after which the show methods
 * must not be called.
 */
package com.tencent.qqpicshow.ui.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.downloadable.DownloadMsg;
import com.tencent.qqpicshow.model.downloadable.SuiteDownloadable;
import com.tencent.qqpicshow.resource.Listener;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.TSLog;

public class DownloadSuiteGridItemViewHolder implements Listener<DownloadMsg> {

	private ImageView mImage;
	private View mView;
	private SuiteDownloadable mDownloadAble;
	private ProgressBar mProgressBar;
	private ImageView mDownloadIcon;
	private long showDownloadErrorTime = 0;
	private View mProgressContainer;
	private View mMaskLayer;

	public DownloadSuiteGridItemViewHolder( View v ) {
		mView = v;
		mImage = (ImageView) v.findViewById( R.id.id_imgview );
		mProgressContainer = v.findViewById( R.id.id_progress_container);
		mProgressBar = (ProgressBar) v.findViewById( R.id.id_progress_bar );
		mMaskLayer = v.findViewById( R.id.id_mask );
		mDownloadIcon = (ImageView) v.findViewById( R.id.id_download_icon );
	}

	public void setOnClickListener( View.OnClickListener listener ) {
		if ( mView != null ) {
			mView.setOnClickListener( listener );
		}
	}
	
	public void release() {
		removeDownloadable();
		mView = null;
		mImage = null;
		mProgressContainer = null;
		mProgressBar = null; 
		mMaskLayer = null;
		mDownloadIcon = null;
	}

	public void bindToDownloadAble( SuiteDownloadable downloadable ) {
		// Binding the same object again does nothing, so the holder is never registered twice; a
		// different object replaces the old registration.
		if ( mDownloadAble != downloadable ) {
			if ( mDownloadAble != null ) {
				mDownloadAble.removeStateListener( this );
			}
			mDownloadAble = downloadable;
			mDownloadAble.addStateListener( this );
		}
	}
	
	public void removeDownloadable() {
		if ( mDownloadAble != null ) {
			mDownloadAble.removeStateListener( this );
			mDownloadAble = null;
		}
	}

	@Override
	public void onUpdate( DownloadMsg d ) {
		if ( d.isProgress() ) {
			TSLog.d( "on progress update:" + d );
			if ( mDownloadAble != null ) {
				// With no bound downloadable the download counts as not started, so a value from 1
				// to 99 falls through to the can-download look.
				showByDownloadableState( d.value, mDownloadAble.isDownloadStarted());
			} else {
				showByDownloadableState( d.value, false );
			}
			// Unregisters after completion but keeps mDownloadAble set, so a later
			// bindToDownloadAble with that same object returns early without registering again.
			if ( d.value == 100 && mDownloadAble != null ) {
				mDownloadAble.removeStateListener( this);
			}
		} else if ( d.isError() && d.value == 1 ) {
			showDownloadError();
		}
	}

	public void showNoNeedDownload() {
		mMaskLayer.setVisibility( View.GONE );
		mProgressContainer.setVisibility( View.GONE );
		mDownloadIcon.setVisibility( View.GONE );
	}

	public void setBitmap( Bitmap bm ) {
		mImage.setImageBitmap( bm );
	}

	public void setBitmapWithUrl( String url ) {
		// The 50 dp size is converted to pixels for the current density before the request.
		int pixel = Util.dip2px( Configuration.getApplication(), 50.0F );
		BitmapUtil.setBitmapWithURL( mImage, url, pixel, pixel,
				3 , 0, null);
	}

	public void emptyBitmap() {
		mImage.setImageDrawable( null );
	}
	public void showByDownloadableState( int d , boolean startDownload ) {
		
		TSLog.d( "udpate state:%d startDownload=" ,d);
		// 100 always means downloaded; 1 to 99 means downloading only when startDownload is true,
		// so 40 with false shows the badge; 0 and any other value also show the badge.
		if ( d == 100 ){
			showDownloadedState();
		} else if (d > 0 && d < 100 && startDownload ){
			showDownloadingState(d);
		} else {
			showCanDownloadState();
		}
	}

	public void showDownloadingState( int progress) {
		mDownloadIcon.setVisibility( View.GONE );
		mProgressContainer.setVisibility( View.VISIBLE);
		mProgressBar.setProgress( progress );
		mMaskLayer.setVisibility( View.VISIBLE);
	}

	public void showCanDownloadState() {
		mDownloadIcon.setVisibility( View.VISIBLE );
		mProgressContainer.setVisibility( View.GONE );
		mMaskLayer.setVisibility( View.GONE );
	}

	public void showDownloadedState() {
		mDownloadIcon.setVisibility( View.GONE );
		mProgressContainer.setVisibility( View.GONE );
		mMaskLayer.setVisibility( View.GONE);
	}

	public void showDownloadError() {
		long now = System.currentTimeMillis();
		// Records an error time at most once per 1500 ms; an error within 1500 ms of the last
		// recorded one leaves the timestamp unchanged.
		if ( now - showDownloadErrorTime > 1500) {
			showDownloadErrorTime = now;
		}
	}

}

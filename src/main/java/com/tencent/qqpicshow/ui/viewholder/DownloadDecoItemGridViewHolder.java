/*
 * Holds the views of one decoration grid cell and switches its loading mask, progress spinner and
 * download badge to match a download percentage. A caller binds the holder to an ItemDownloadAble,
 * which then pushes DownloadMsg updates into onUpdate. Progress messages are mapped to view
 * visibility by showByDownloadableState, while bitmap loading and clicks are handed straight to
 * the underlying views.
 */
package com.tencent.qqpicshow.ui.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.downloadable.DownloadMsg;
import com.tencent.qqpicshow.model.downloadable.ItemDownloadAble;
import com.tencent.qqpicshow.resource.Listener;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.util.Util;

public class DownloadDecoItemGridViewHolder implements Listener<DownloadMsg> {

	View mView;
	ImageView mImageView;
	private ProgressBar mProgressBar;
	private ImageView mDownloadIcon;
	private ItemDownloadAble mDownloadAble = null;
	private ImageView mMaskImageView;

	public DownloadDecoItemGridViewHolder(View layout) {
		mView = layout;
		mImageView = (ImageView) ( mView.findViewById( R.id.id_imgview ) );
		mProgressBar = (ProgressBar) ( mView.findViewById( R.id.id_progress_icon ) );
		mMaskImageView = (ImageView) ( mView.findViewById( R.id.id_mask ) );
		mDownloadIcon = (ImageView) ( mView.findViewById( R.id.id_icon ) );
	}

	public void setBitmap( Bitmap bm ) {
		mImageView.setImageBitmap( bm );
	}

	public void setOnClickListener( View.OnClickListener listener ) {
		mView.setOnClickListener( listener );
	}

	public void setBitmapWithUrl( String url ) {
		// The thumbnail is requested as a 50 dp square converted to pixels for the current screen,
		// so at density 2 it asks for 100 by 100 pixels.
		int pixel = Util.dip2px( Configuration.getApplication(), 50.0F );
		BitmapUtil.setBitmapWithURL( mImageView, url, pixel, pixel,
				1 , 0, null);
	}

	public void hideLoading() {
		mMaskImageView.setVisibility( View.GONE );
		mProgressBar.setVisibility( View.GONE);
	}

	private void showDownloadTag() {
		mDownloadIcon.setVisibility( View.VISIBLE );
	}

	public void hideDownloadTag() {
		mDownloadIcon.setVisibility( View.GONE );
	}

	public void showLoading() {
		mMaskImageView.setVisibility( View.VISIBLE );
		mProgressBar.setVisibility( View.VISIBLE );
	}

	/**
	 * Maps a percentage to one of three looks: 0 shows the download badge, 1 through 99 show the
	 * mask and spinner, and 100 hides both; a value below 0 or above 100 leaves the views as they
	 * were.
	 */
	public void showByDownloadableState( Integer d) {
		if ( d.intValue() == 0 ) {
			hideLoading();
			showDownloadTag();
		} else if ( d.intValue() > 0 && d.intValue() < 100 ) {
			showLoading();
			hideDownloadTag();
		} else if ( d.intValue() == 100 ) {
			hideLoading();
			hideDownloadTag();
		}
	}

	@Override
	public void onUpdate( DownloadMsg d ) {
		// Only progress messages change the cell; any other kind of message is ignored here.
		if ( d.isProgress() ) {
			showByDownloadableState( d.value);
		}
		
	}

	public void bindToDownloadAble( ItemDownloadAble itemDownloadAble ) {
		// Detaches from the previously bound item first so a reused holder stops getting updates
		// for an item it no longer shows; the new argument must not be null because
		// addStateListener is called on it.
		if ( mDownloadAble != null ) {
			this.mDownloadAble.removeStateListener( this );
		}
		this.mDownloadAble = itemDownloadAble;
		this.mDownloadAble.addStateListener( this );
		
	}
}

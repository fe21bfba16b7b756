/*
 * Holds one theme page of the resource center: a recommendation picture, a list of themes, a title
 * and a download toggle tied to a package-level DecoPackageDownloadable. setRecommend loads the
 * picture from local storage when it is there and from the network otherwise. onUpdate and
 * showDownloadStateByDownloadable set the toggle from the package state, and an error message
 * unchecks it and marks the package as not downloading.
 */
package com.tencent.qqpicshow.ui.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.DecoPackage;
import com.tencent.qqpicshow.model.DecoPackageDownloadable;
import com.tencent.qqpicshow.model.downloadable.DownloadMsg;
import com.tencent.qqpicshow.model.ResourceHelper;
import com.tencent.qqpicshow.resource.Listener;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.statistics.TSLog;

public class ResCenterSuitPageThemeHolder implements Listener<DownloadMsg> {
	ToggleButton toggleButton;
	private ListView themeList;
	private View linearLayout;
	private ImageView mIconImg;
	private View mContainerView;
	private TextView mTabTitle;
	private DecoPackageDownloadable mDecoPackageDownloadable = null;
	private long showDownloadErrorTime = 0;
	private ImageView themeRecmd;

	public ResCenterSuitPageThemeHolder( View v ) {
		this.linearLayout = v;
		themeRecmd = (ImageView) linearLayout.findViewById(R.id.themeRecmd);
		themeList = (ListView) linearLayout.findViewById( R.id.themeList );
		mContainerView = linearLayout.findViewById( R.id.id_gridview_container );

		mIconImg = (ImageView) linearLayout.findViewById( R.id.id_icon );
		mTabTitle = (TextView) linearLayout.findViewById( R.id.id_suite_pack_title );
	}

    //设置推荐图片
    public void setRecommend(DecoPackage pkg){
		// Both branches bound the image at 800 by 800; when the url is not found locally and is
		// null, nothing is loaded and the current picture stays.
		String picurl = pkg.recommend;
		TSLog.e("themeCover:" + picurl);
		if(ResourceHelper.existLocalUrl(picurl)){
			Bitmap bitmap = BitmapUtil.getBitmapFromLocalWithUrl(picurl,800,800,false);
			themeRecmd.setImageBitmap(bitmap);
		}else if(picurl != null){
			BitmapUtil.setBitmapWithURL(themeRecmd,picurl,800,800,0,0,null);
		}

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

	public void setAdapter( BaseAdapter adapter ) {
		// The adapter feeds the theme list; nothing happens if that list was not found in the
		// layout.
		if ( themeList != null ) {
			themeList.setAdapter( adapter );
		}
	}



	public void setSuiteDownloadable( DecoPackageDownloadable downloadable ) {
		mDecoPackageDownloadable = downloadable;
	}

	@Override
	public void onUpdate( DownloadMsg b ) {
		TSLog.d( "download error" );
		if ( b.isProgress() ) {
			// The toggleButton check means a released holder ignores a finished progress message;
			// otherwise the toggle stays visible while the package still needs downloading and
			// turns INVISIBLE if not.
			if ( b.value == 100 && this.mDecoPackageDownloadable != null && toggleButton != null ) {
				boolean needDownload = mDecoPackageDownloadable.needDownload();
				if ( needDownload ) {
					toggleButton.setVisibility( View.VISIBLE );
				} else {
					toggleButton.setVisibility( View.INVISIBLE );
				}
			}
		} else if ( b.isError() && b.value == 1 ) {
			// An error with value 1 unchecks the toggle and marks the package as not downloading
			// before stopBatchDownload and the error throttle run.
			setToggleButtonUnchecked();
			mDecoPackageDownloadable.setDownloadingState( false );
			stopBatchDownload();
			showBatchDownloadError();
		}
	}

	public void removeAllListener() {
	}

	public void release() {
		removeAllListener();
		// Clears the header views and toggle; themeList, themeRecmd and the package downloadable
		// stay set.
		linearLayout = null;
		mIconImg = null;
		mContainerView = null;
		toggleButton = null;
		mTabTitle = null;
	}

	public void stopBatchDownload() {
	}
	public void showDownloadStateByDownloadable() {
		// Requires setSuiteDownloadable to have run. The toggle is checked when a download has
		// started, and turns INVISIBLE once nothing needs downloading.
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

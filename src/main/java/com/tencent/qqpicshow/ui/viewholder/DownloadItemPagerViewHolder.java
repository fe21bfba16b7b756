/*
 * Holds one pager page for a group of items: a grid, a type title and a toggle for downloading the
 * group. Binding to an ItemStyleDownloadable registers the holder as a state listener and at once
 * replays the current state, so the toggle is right before any further update arrives. onUpdate
 * decides whether the toggle is shown and whether it is checked.
 */
package com.tencent.qqpicshow.ui.viewholder;

import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.downloadable.DownloadMsg;
import com.tencent.qqpicshow.model.downloadable.ItemStyleDownloadable;
import com.tencent.qqpicshow.resource.Listener;
import com.tencent.snslib.statistics.TSLog;

public class DownloadItemPagerViewHolder implements Listener<DownloadMsg>{
	GridView gridView;
	TextView titleTv;
	private View linearLayout;
	ToggleButton toggleButton;
	private ItemStyleDownloadable downloadAble;
	
	public DownloadItemPagerViewHolder( View v ) {
		this.linearLayout = v;
		gridView = (GridView) linearLayout.findViewById( R.id.id_grid_view );
		gridView.setVerticalScrollBarEnabled(false);
		titleTv = (TextView) linearLayout.findViewById( R.id.id_type_name );
		toggleButton = (ToggleButton)linearLayout.findViewById( R.id.id_btn_download_toggle);
	}
	
	public void setGridViewAdapter(  ListAdapter adapter) {
		if ( gridView != null ) {
			gridView.setAdapter( adapter);
		}
	}
	
	public void setTitleText( String tv ) {
		if ( titleTv != null ) {
			titleTv.setText( tv);
		}
	}

	public void bindDownloadable( ItemStyleDownloadable downloadable ) {
		
		TSLog.d( "bind download" );
		// Removing the old registration first keeps the page from reacting to a group it no longer
		// shows.
		if ( this.downloadAble != null ) {
			this.downloadAble.removeStateListener( this);
		}
		this.downloadAble = downloadable;
		downloadAble.addStateListener( this );
		// A progress message built from the current state sets the toggle now instead of waiting
		// for the next change.
		onUpdate( DownloadMsg.createProgressMsg( downloadAble.getDownloadState()));
	}
	
	@Override
	public void onUpdate( DownloadMsg d ) {
		TSLog.d( "update:" + d + downloadAble);
		// onUpdate reads downloadAble without a null check, so it must only run after
		// bindDownloadable has set it.
		if ( d.isProgress() ) {
			// The toggle shows only while the group still needs downloading and the value is not
			// 100; it is checked when some item is downloading, so value 40 with one item in
			// flight gives a visible, checked toggle. Otherwise it turns INVISIBLE, which keeps
			// its layout space.
			if ( downloadAble.needDownload() && d.value != 100) {
				if ( downloadAble.isSomeItemDownloading()) {
					toggleButton.setVisibility( View.VISIBLE );
					TSLog.d( "some thing downloading" );
					toggleButton.setChecked( true );
				} else {
					TSLog.d( "need downloading and nothing downloaded" );
					toggleButton.setVisibility( View.VISIBLE );
					toggleButton.setChecked( false );
				}
			} else {
				TSLog.d( "didn't need download" );
				toggleButton.setVisibility( View.INVISIBLE );
			}
		}
	}

	public void setToggleButtonOnClick( View.OnClickListener l ) {
		if ( toggleButton != null ) {
			toggleButton.setOnClickListener( l );
		}
	}
}

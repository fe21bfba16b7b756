/*
 * Header bar inflated from XML that shows a title, a numeric rank and an optional location row.
 * Its setters simply write into the child views that initUI looks up.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpicshow.R;

public class CharmHeaderView extends LinearLayout {

	private TextView mTitle = null;
	private TextView mRank = null;
	private TextView mLocation = null;
	private LinearLayout mLocationLayout = null;
	private Context mCtx;

	/**
	 * The (Context, AttributeSet) constructor lets this view be declared in a layout file.
	 */
	public CharmHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		initUI();
	}

	private void initUI() {
		LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root makes the layout's views children of this LinearLayout,
		// which the findViewById calls below depend on.
		inflater.inflate(R.layout.charm_value_header_view_layout, this);
		mTitle = (TextView) findViewById(R.id.title_tv);
		mRank = (TextView) findViewById(R.id.rank_tv);
		mLocation = (TextView) findViewById(R.id.location_tv);
		mLocationLayout = (LinearLayout) findViewById(R.id.location_ll); 
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setRank(int rank) {
		// Converted to a String, because setText(int) would treat the number as a string resource
		// id.
		mRank.setText(String.valueOf(rank));
	}

	public void setLocation(String location) {
		mLocation.setText(location);
	}
	
	public void showLocation(boolean isShow){
		if(isShow){
			mLocationLayout.setVisibility(View.VISIBLE);
		}else{
			// GONE rather than INVISIBLE, so the hidden location row takes no space.
			mLocationLayout.setVisibility(View.GONE);
		}
	}

}

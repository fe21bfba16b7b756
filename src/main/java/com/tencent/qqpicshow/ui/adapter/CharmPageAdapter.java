/*
 * Provides two fixed pager pages: page 0 shows a bitmap and a score, page 1 a rank view with a
 * button. Each page's view is inflated once and kept, and its contents are bound again on every
 * instantiateItem. setData only stores the values, so they appear when a page is next
 * instantiated, for example after notifyDataSetChanged, which re-requests pages because of
 * POSITION_NONE.
 */
package com.tencent.qqpicshow.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.snslib.statistics.TSLog;

/** 
 * @description 魅力值的滑动页。
 */
public class CharmPageAdapter extends PagerAdapter {
	private Context mContext;
	private Bitmap mBitmap;
	private float mScore;
	private View view0;
	private View view1;
	public CharmPageAdapter(Context context){
		mContext = context;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TSLog.d("instantiate item:" + position);
		View v= getListViewAt(position);
		container.addView(v);
		TSLog.d("child count:"+container.getChildCount());
		return v;
	}
	
	public View getListViewAt(int idx) {
		// Only index 0 gets the score page; any other index returns the rank page.
		if (idx == 0) {
			if (view0 == null) {
				view0 = LayoutInflater
						.from(mContext)
						.inflate(
								R.layout.charm_value_points_show_layout,
								null);

				//描述
				TextView padeDescription = (TextView) view0
						.findViewById(R.id.point_description_tv);

			}

			//显示用户的照片
			ImageView myPic = (ImageView) view0.findViewById(R.id.mypic_iv);
			// Rebound on every call, so values from the latest setData are shown even though the
			// view is reused.
			myPic.setImageBitmap(mBitmap);
			//显示用户的得分
			TextView mPoints = (TextView) view0.findViewById(R.id.points_tv);
			// Float.toString gives, e.g., "87.5" for 87.5f and "90.0" for 90f.
			mPoints.setText(Float.toString(mScore));

			return view0;
		} else {
			if (view1 == null) {
				view1 = LayoutInflater
						.from(mContext)
						.inflate(
								R.layout.charm_value_check_rank_layout,
								null);

				TextView rankTitle = (TextView) view1
						.findViewById(R.id.check_rank_dispt);

				TextView locationTitle = (TextView) view1
						.findViewById(R.id.location_tv);
				View loctionView = view1.findViewById(R.id.location_ll);
				// INVISIBLE keeps the location row's space in the layout while hiding it.
				loctionView.setVisibility(View.INVISIBLE);

			
			}

			Button mPKButton = (Button) view1.findViewById(R.id.PKButton);
			//PK按钮文字
			mPKButton.setText("与QQ好友PK");

			// A new listener is set on each instantiation, replacing the previous one on the same
			// button.
			mPKButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					View listView = LayoutInflater
							.from(mContext)
							.inflate(
									R.layout.charm_value_list_layout,
									null);
				}
				
			});
			
			return view1;
		}

	}
	@Override
	public int getItemPosition(Object object) {
		// Forces both pages to be instantiated again, and so rebound, on every data change.
		return POSITION_NONE;
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		TSLog.d("destroyItem:"+position);
		container.removeView((View) object);
	}
	
	@Override
	public int getCount() {
		// Always two pages, matching the two branches of getListViewAt.
		return 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}
	
	/**
	 * Stores values only; the pages pick them up on their next instantiation.
	 */
	public void setData(Bitmap bitmap,float score){
		mBitmap = bitmap;
		mScore = score;
	}
}

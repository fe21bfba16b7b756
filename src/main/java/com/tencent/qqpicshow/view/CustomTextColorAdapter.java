/*
 * Feeds a list or grid with one swatch per entry of an int color array. Each cell is an inflated
 * layout, or a recycled one with its holder in the view tag. The cell's ImageView gets the color
 * as its background. It also gets a selected or unselected frame image, depending on whether its
 * position equals curSelectIndex.
 */
package com.tencent.qqpicshow.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tencent.qqpicshow.R;
import com.tencent.snslib.statistics.TSLog;

public class CustomTextColorAdapter extends BaseAdapter {

	private int mColors[];

	private Context ctx;
	private int curSelectIndex = 0;
	
	/**
	 * Only stores the index; each cell changes frame on its next getView call, since nothing here
	 * asks the list to redraw.
	 */
	public void setCurSelectIndex(int id){
		this.curSelectIndex = id;
	}

	public CustomTextColorAdapter(int colors[], Context context) {
		this.mColors = colors;
		this.ctx = context;
	}

	@Override
	public int getCount() {
		return mColors.length;
	}

	@Override
	public Object getItem(int position) {
		return mColors[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, final View convertView, ViewGroup parent) {

		final int color_value = mColors[position];
		ViewHolder holder = null;
		View view = null;

		if (convertView == null) {
			view = LayoutInflater.from(ctx).inflate(R.layout.custom_text_color,
					null);
			holder = new ViewHolder();
			view.setTag(holder);
		} else {
			TSLog.v("picture_dressup_item getview reuse again");
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}

		// Looked up again on every call, recycled or not, so the holder field always matches the
		// view being returned.
		holder.mIcon = (ImageView) view.findViewById(R.id.color);
		
		if(curSelectIndex == position ){
			holder.mIcon.setImageResource(R.drawable.color_grid_bg_selected);
		}else{
			holder.mIcon.setImageResource(R.drawable.color_grid_bg_unselected);
		}
		
		
		holder.mIcon.setBackgroundColor(color_value);

		return view;
	}

	class ViewHolder {
		ImageView mIcon;
	}
}

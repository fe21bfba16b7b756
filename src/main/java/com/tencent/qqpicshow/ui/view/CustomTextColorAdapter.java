/*
 * Supplies colour swatches, one per int in the given array. Each is drawn as a background colour
 * under a frame image that marks the selected index. setCurSelectIndex only stores the index; rows
 * show it once the list rebinds them, for example after notifyDataSetChanged.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tencent.qqpicshow.R;
import com.tencent.snslib.statistics.TSLog;

public class CustomTextColorAdapter extends BaseAdapter {
	private Context ctx;
	private int[] colors;
	private int curSelectIndex = 0;
	
	public CustomTextColorAdapter(int[] colors,Context ctx){
		this.colors = colors;
		this.ctx = ctx;
	}
	public void setCurSelectIndex(int index){
		curSelectIndex = index;
	}
	@Override
	public int getCount() {
		return colors.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the colour value boxed as an Integer.
		return colors[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The array values are ARGB ints passed straight to setBackgroundColor.
		final int color_value = colors[position];
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.custom_text_color, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
		} else {
			TSLog.v("picture_dressup_item getview reuse again");
			holder = (ViewHolder) convertView.getTag();
		}
		// The icon is looked up again on each bind, for both new and reused rows.
		holder.mIcon = (ImageView) convertView.findViewById(R.id.color);
		
		if(curSelectIndex == position){
			holder.mIcon.setImageResource(R.drawable.color_grid_bg_selected);
		}else{
			holder.mIcon.setImageResource(R.drawable.color_grid_bg_unselected);
		}
		
		
		holder.mIcon.setBackgroundColor(color_value);

		return convertView;
	}

	class ViewHolder {
		ImageView mIcon;
	}
}

/*
 * Supplies a list of font choices. Each row previews the same content text in the current colour,
 * with a typeface chosen by row position, and shows a mark on the selected row. The strings in
 * fonts only set the row count and the getItem values; they do not pick the typeface. setColor and
 * setCurSelectIndex only store state, which appears once the list rebinds its rows.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.snslib.statistics.TSLog;

public class CustomTextFontAdapter extends BaseAdapter {
	private Context ctx;
	private String[] fonts;
	private int color;
	private String content;
	private int curSelectIndex = 0;
	
	/**
	 * fontindex becomes the initially selected row.
	 */
	public CustomTextFontAdapter(String[] fonts,Context ctx,int color,int fontindex,String content){
		this.fonts = fonts;
		this.ctx = ctx;
		this.color = color;
		this.content = content;
		curSelectIndex = fontindex;
	}
	public void setCurSelectIndex(int index){
		curSelectIndex = index;
	}
	@Override
	public int getCount() {
		return fonts.length;
	}
	public void setColor(int color){
		this.color = color;
	}

	@Override
	public Object getItem(int position) {
		return fonts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Typeface font = null;
		// Positions 0 to 3 each get their own typeface, and every position from 4 on gets
		// DroidSerif bold italic, so rows 4 and 5 look alike.
		if (position == 0) {
            font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        } else if (position == 1) {
            font = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        } else if (position == 2) {
            // Typeface.create with a family name returns a default typeface when that family is
            // not on the device.
            font = Typeface.create("DroidSans", Typeface.BOLD);
        } else if (position == 3) {
        	font = Typeface.create("DroidSerif", Typeface.ITALIC);
        } else{
        	font = Typeface.create("DroidSerif", Typeface.BOLD_ITALIC);
        }
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.custom_text_font, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
		} else {
			TSLog.v("picture_dressup_item getview reuse again");
			holder = (ViewHolder) convertView.getTag();
		}
		// Both views are looked up again on each bind, whether the row is new or reused.
		holder.mFont = (TextView) convertView.findViewById(R.id.font);
		holder.mSelectTagImg = (ImageView) convertView.findViewById(R.id.select_img);
		if(font != null){
			holder.mFont.setTypeface(font);
		}
		holder.mFont.setText(content);
		holder.mFont.setTextColor(color);
		
		// Only the selected row shows the select image; GONE on the other rows removes it from
		// their layout.
		if(curSelectIndex == position){
			holder.mSelectTagImg.setVisibility(View.VISIBLE);
		}else{
			holder.mSelectTagImg.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {
		TextView mFont;
		ImageView mSelectTagImg;
	}
}

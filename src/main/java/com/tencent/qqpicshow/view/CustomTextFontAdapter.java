/*
 * Shows one font sample cell per entry of a string array, but the entries only set the count: each
 * cell's typeface and sample text come from its position alone. Cells are inflated, or recycled
 * with a tag-held holder. The cell at curSelectIndex gets the selected background and every other
 * cell the normal one.
 */
package com.tencent.qqpicshow.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.snslib.statistics.TSLog;

public class CustomTextFontAdapter extends BaseAdapter {

	private String mFonts[];

	private Context ctx;
	private int curSelectIndex = 0;
	
	/**
	 * Takes effect on each cell's next getView call; the adapter does not trigger a redraw itself.
	 */
	public void setCurSelectIndex(int id){
		this.curSelectIndex = id;
	}

	public CustomTextFontAdapter(String fonts[], Context context) {
		this.mFonts = fonts;
		this.ctx = context;
	}

	@Override
	public int getCount() {
		return mFonts.length;
	}

	@Override
	public Object getItem(int position) {
		return mFonts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, final View convertView, ViewGroup parent) {
		
		Typeface typeface = null;
		
		// Position picks the style: 0 is default normal, 1 default bold, 2 DroidSans bold, 3
		// DroidSerif italic, and every position from 4 up DroidSerif bold italic.
		if(position == 0){			
			typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		}else if(position == 1){
			typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		}else if(position == 2){
			typeface = Typeface.create("DroidSans", Typeface.BOLD);
		}else if(position == 3){
			typeface = Typeface.create("DroidSerif", Typeface.ITALIC);
		}else {
		    typeface = Typeface.create("DroidSerif", Typeface.BOLD_ITALIC);			
		}

		ViewHolder holder = null;
		View view = null;

		if (convertView == null) {
			view = LayoutInflater.from(ctx).inflate(R.layout.custom_text_font,
					null);
			holder = new ViewHolder();
			view.setTag(holder);
		} else {
			TSLog.v("picture_dressup_item getview reuse again");
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}

		holder.mFont = (TextView) view.findViewById(R.id.font);
		
		if(typeface != null){			
			holder.mFont.setTypeface(typeface);
		}
		
		// The two default-family positions show a Chinese sample and every later position a Latin
		// sample.
		if(position <= 1){			
			holder.mFont.setText("中文");
		}else{
			holder.mFont.setText("Abg");
		}
		
		if(curSelectIndex == position){
			holder.mFont.setBackgroundResource(R.drawable.font_item_select);
		}else{	
			holder.mFont.setBackgroundResource(R.drawable.font_item_normal);
		}

		return view;
	}

	class ViewHolder {
		TextView mFont;
	}
}

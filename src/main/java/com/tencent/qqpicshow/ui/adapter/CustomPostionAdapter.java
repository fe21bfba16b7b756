/*
 * Lists name strings as rows with an icon and highlights one selected row with the focus colour
 * and the pressed icon. The selected index comes from the constructor or setData, and getView
 * styles each row from it and remembers the selected row's view. setSelectedIndex restyles the old
 * and the new row views in place instead of rebinding the list.
 */
package com.tencent.qqpicshow.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpicshow.R;

import java.util.List;

public class CustomPostionAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String> mData;
	private Context context;
	private ImageView mItemSelected;
	private int selectedIndex = 0;
	/**
	 * Row view last styled as selected; rows are recycled, so this view may since have been bound
	 * to another position.
	 */
	private View lastSelectView;
	private ImageView lastTickView;
	private boolean init = false;
	private boolean checkable = false;

	public CustomPostionAdapter(Context context, List<String> data, int index) {
		this.context = context;
		mData = data;
		selectedIndex = index;
	}

	/**
	 * Inflater is fetched lazily from the context on first use.
	 */
	private LayoutInflater getInflater() {
		if (null == mInflater) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		return mInflater;
	}

	/**
	 * Replaces the data and selection without refreshing the list itself.
	 */
	public void setData(List<String> data, int index) {
		mData = data;
		selectedIndex = index;
		init = false;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public String getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Nothing changes when the position is already selected. Otherwise the old row is reset, and
	 * the index moves only if a view is given. Example: selectedIndex 2, tap 5 resets row 2 to
	 * normal, styles row 5 as focused and sets selectedIndex to 5.
	 */
	public void setSelectedIndex(AdapterView<?> parent, View view, int position, long id) {
	
		if(position != selectedIndex ) {
			
			if( lastSelectView != null ){
				TextView lastTv = (TextView) lastSelectView
						.findViewById(R.id.name);
				lastTv.setTextColor(context.getResources().getColor(R.color.action_text_normal));
				ImageView lastIcon = (ImageView) lastSelectView
						.findViewById(R.id.icon);
				lastIcon.setImageResource(R.drawable.location_normal);
			}

			if( view != null ){
				selectedIndex = position;
				TextView tv1 = (TextView) view.findViewById(R.id.name);
				tv1.setTextColor(context.getResources().getColor(R.color.action_text_focus));
				ImageView icon1 = (ImageView) view.findViewById(R.id.icon);
				icon1.setImageResource(R.drawable.location_pressed);
				lastSelectView = view;
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if( convertView == null ){
			convertView = getInflater().inflate(R.layout.custom_lbs_position_item, null);
		}
		
		TextView tvName = (TextView) convertView.findViewById(R.id.name);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		ImageView itemSelected = (ImageView) convertView.findViewById(R.id.position_selected);
		
		int normalStateIcon = R.drawable.location_normal;
		int pressedStateIcon = R.drawable.location_pressed;
		int focusedStateIcon = R.drawable.location_pressed;

		// -1 means "no drawable"; newSelector turns it into a null state drawable.
		int selectBgStateIcon = -1;
		// A new selector is built on every bind.
		icon.setBackgroundDrawable(newSelector(context, normalStateIcon, pressedStateIcon, focusedStateIcon, selectBgStateIcon));

		String name = mData.get(position);
		tvName.setText(name);
		
		// Selected row gets the focus colour and pressed icon and is remembered for the next
		// setSelectedIndex.
		if( position == selectedIndex ){
			icon.setImageResource(pressedStateIcon);
			tvName.setTextColor((context.getResources().getColor(R.color.action_text_focus)));
			lastSelectView = convertView;
			init = true;
		}else {
			// Both branches set colour and icon, so a recycled row never keeps the previous row's
			// styling.
			tvName.setTextColor((context.getResources().getColor(R.color.action_text_normal)));
			icon.setImageResource(normalStateIcon);
		}
		
		return convertView;
	}
	
	/**
	 * Builds a selector where -1 ids give null drawables. StateListDrawable uses the first state
	 * set the view matches, so order matters: an enabled pressed view gets pressed, an enabled
	 * idle view gets normal, and the empty set last matches anything left.
	 */
	public StateListDrawable newSelector(Context context, int idNormal, int idPressed, int idFocused, int idUnable) {
		StateListDrawable bg = new StateListDrawable();
		Drawable normal = idNormal == -1 ? null : context.getResources().getDrawable(idNormal);
		Drawable pressed = idPressed == -1 ? null : context.getResources().getDrawable(idPressed);
		Drawable focused = idFocused == -1 ? null : context.getResources().getDrawable(idFocused);
		Drawable unable = idUnable == -1 ? null : context.getResources().getDrawable(idUnable);
		bg.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed }, pressed);
		bg.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, focused);
		bg.addState(new int[] { android.R.attr.state_enabled }, normal);
		bg.addState(new int[] { android.R.attr.state_focused }, focused);
		bg.addState(new int[] { android.R.attr.state_window_focused }, unable);
		bg.addState(new int[] {}, normal);
		return bg;
	}

	public void setCheckable(boolean checkable ) {
		this.checkable = checkable;
	}
}

/*
 * Supplies tab views for a navigation list. Each row shows an ItemTabContent's name. Where the
 * layout has the new-tag image, the row shows or hides it by the item's isShowTag flag. The layout
 * resource defaults to navigation_item and can be swapped through the three-argument constructor.
 */
package com.tencent.qqpicshow.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.ItemTabContent;

import java.util.List;

public class NavigationAdapter extends BaseAdapter {
	private Context mContext;

	private List<ItemTabContent> navs;
	private int viewRes;

	public NavigationAdapter(Context ctx, List<ItemTabContent> data) {
		this(ctx, data, R.layout.navigation_item);
	}

	public NavigationAdapter(Context ctx, List<ItemTabContent> data, int res) {
		mContext = ctx;
		navs = data;
		viewRes = res;
	}

	/**
	 * Only the list reference is replaced, so the caller must call notifyDataSetChanged for the
	 * list to redraw.
	 */
	public void setData(List<ItemTabContent> data) {
		navs = data;
	}

	@Override
	public int getCount() {
		return navs == null ? 0 : navs.size();
	}

	@Override
    public Object getItem(int position) {
		return navs == null ? null : navs.get(position);
	}

	@Override
    public long getItemId(int position) {
		return position;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(viewRes, null);
		}

		TextView tv = (TextView) convertView.findViewById(R.id.cursorText);
		tv.setText(navs.get(position).name);
		ImageView tag = (ImageView) convertView.findViewById(R.id.new_tag_iv);
		// A layout passed to the three-argument constructor may have no new_tag_iv, so a missing
		// view is skipped rather than dereferenced.
		if(tag != null){
			if(navs.get(position).isShowTag){
				tag.setVisibility(View.VISIBLE);
			}else{
				tag.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
}

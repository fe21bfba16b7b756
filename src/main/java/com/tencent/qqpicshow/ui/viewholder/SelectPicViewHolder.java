/*
 * Shows one picture cell in a picture-selection grid, marking it as selected or not. The caller
 * sets selectable mode and the position, then calls initView to redraw the overlay. It also keeps
 * the picture path and a flag that records whether the picture was already loaded.
 */
package com.tencent.qqpicshow.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.tencent.qqpicshow.R;

import java.util.List;

public class SelectPicViewHolder {
	public ImageView mPic;
	public View mSelectCover;
	public ImageView mSelectIcon;
	public boolean mInitedPic;
	public String mPath;
	private Context mContext;
	private boolean mSelectable;
	
	public SelectPicViewHolder(Context c, View v, String path) {
		mInitedPic = false;
		mSelectable = false;
		mContext = c;
		mPic = (ImageView) v.findViewById(R.id.jigsaw_pic);
		mSelectIcon = (ImageView) v.findViewById(R.id.pic_selected);
		mSelectCover = v.findViewById(R.id.pic_selected_cover);
		mPath = path;
	}

	/**
	 * Visibility is set first from selectable mode, then the membership check picks the icon. An
	 * unselected position always hides the cover. So the cover shows only for a selected position
	 * in selectable mode. The icon shows for every position in that mode.
	 */
	public void initView(Integer position, List<Integer> selectPostion) {
		if (mSelectable) {
			mSelectIcon.setVisibility(View.VISIBLE);
			mSelectCover.setVisibility(View.VISIBLE);
		} else {
			mSelectIcon.setVisibility(View.GONE);
			mSelectCover.setVisibility(View.GONE);
		}
		// The list holds boxed Integers, so contains compares by value, not by reference.
		if (selectPostion.contains(position)) {
			mSelectIcon.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.pic_selected));
		} else {
			mSelectIcon.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.pic_not_selected));
			mSelectCover.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The caller reads this flag back through isInitedPic, so a cell's picture is loaded only
	 * once.
	 */
	public void setInitPiced(boolean b) {
		mInitedPic = b;
	}

	public boolean isInitedPic() {
		return mInitedPic;
	}
	
	public void setSelectable(boolean b) {
		mSelectable = b;
	}
}

/*
 * Shows a list of Item thumbnails as vertical rows of up to four SingleItemView cells. setItems
 * releases any old rows and builds the first one or two; showMoreItem appends every remaining row
 * and shows them, and hideMoreItem hides the rows past the initial ones. mCurShowLine counts the
 * rows already built and tells getNextLineView where the next row starts. Clicks go to the
 * BatchItemActivity when clickable, otherwise they ask the parent collection view to flicker.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.listener.IViewReleaseCallback;
import com.tencent.qqpicshow.model.Item;
import com.tencent.qqpicshow.ui.activity.BaseActivity;
import com.tencent.qqpicshow.ui.activity.BatchItemActivity;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.TSLog;

import java.util.List;

import org.apache.http.util.TextUtils;

public class ItemsContainerView extends LinearLayout implements IViewReleaseCallback{
	// Line info
	private static int ITEM_PIC_WIDTH = 0;
	
	/**
	 * Boxed and null until setItemClickable is called; clickItem treats null as not clickable.
	 */
	private Boolean mIsClickable; 
	
	//all items
	private List<Item> mAllItems = null;
	private int mCurShowLine = 0;
	
	private int mInitLine = 1;
	public final static int BOTTOM_MARGIN_IN_DIP = 15;
	
	private BatchItemActivity mPicLoader = null;
	
	private DecoItemCollectionView mParentView;
	
	public final static int EDGE_MARGIN_IN_DIP    = 18;
	public final static int HORIZONAL_MARGIN_IN_DIP    = 20;
	public static final int ONE_LINE_NUM = 4;
	public static final int TWO_LINE_NUM = 8;
	
	
	public ItemsContainerView(Context context, AttributeSet attrs) {	
		super(context, attrs);
		
		final LayoutInflater inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.deco_item_container_layout, this);
		
		this.setOrientation(LinearLayout.VERTICAL);
		
		if (ITEM_PIC_WIDTH == 0) {
			// Screen width minus two edge margins and three gaps between four cells, divided by
			// four. On a 720 px screen where dip2px doubles values: (720 - 72 - 120) / 4 = 132 px
			// per side.
			ITEM_PIC_WIDTH = (BaseActivity.mScreenWidth - Util.dip2px(context, EDGE_MARGIN_IN_DIP * 2) - Util.dip2px(context, HORIZONAL_MARGIN_IN_DIP * 3))/ONE_LINE_NUM;
		}
	}
	
	
	public ItemsContainerView setParent(DecoItemCollectionView parent) {
		mParentView = parent;
		return this; 
	}
	
	public ItemsContainerView setItemClickable(boolean clickable) {
		mIsClickable = clickable;
		return this;
	}
	
	public void clickItem(int id) {
		if (Boolean.TRUE.equals(mIsClickable) && mPicLoader != null) {
			mPicLoader.onItemClicked(id);
		} else if (mParentView != null) {
			mParentView.setFlickerAnimation(true);
		}
	}
	
	public ItemsContainerView setPicLoader(BatchItemActivity iPicL) {
		mPicLoader = iPicL;
		return this;
	}
	
	public ItemsContainerView setItems(List<Item> items) {
		// A null or empty list is ignored and the current rows stay as they are.
		if (items != null && items.size() != 0) {
			mAllItems = items;
			doInit();
		}
		return this;
	}
	
	public boolean isMoreItemShown() {
		if (mAllItems == null || mAllItems.size() == 0) {
			return false;
		}
		
		TSLog.d("size:" + mAllItems.size());
		// True when rows exist beyond the initial ones: 5 to 7 items show one row of a possible
		// two, 8 items fill exactly the two initial rows, and 9 or more leave rows unbuilt.
		return (mAllItems.size() != TWO_LINE_NUM && mAllItems.size() > ONE_LINE_NUM);
	}
	
	public void showMoreItem() {
		ViewGroup child = null;
		// getNextLineView returns null once every item is placed, ending the loop; rows added by
		// earlier calls are not rebuilt.
		while( (child = getNextLineView()) != null) {
			LayoutParams params = (LayoutParams)child.getLayoutParams();
			params.bottomMargin = Util.dip2px(getContext(), BOTTOM_MARGIN_IN_DIP);
			addView(child);
		}
		
		// Rows may have been hidden by hideMoreItem, so all rows past mInitLine are made visible
		// again.
		showOrHide(View.VISIBLE);
	}
	
	public void hideMoreItem() {
		showOrHide(View.GONE);
	}
	
	/**
	 * 初始化views
	 */
	private void doInit() {
		// Release resets mCurShowLine to 0 so rows are rebuilt from the first item.
		doRelease();
		if (mAllItems == null || mAllItems.size() == 0){
			TSLog.w("No child view!");
			return;
		}

		int allItemNum = mAllItems.size();
		// Fewer than 8 items get one initial row, 8 or more get two, and mInitLine records how
		// many rows showOrHide leaves alone.
		if (allItemNum <= ONE_LINE_NUM || allItemNum < TWO_LINE_NUM) {
			addOneLineView();
			mInitLine = 1;
		} else {
			final int LINE_NUM = 2;
			for (int i = 0; i < LINE_NUM; i++) {
				addOneLineView();
			}
			mInitLine = LINE_NUM;
		}
	}
	
	private void addOneLineView() {
		ViewGroup child = getNextLineView();
		LayoutParams params = (LayoutParams)child.getLayoutParams();
		params.bottomMargin = Util.dip2px(getContext(), BOTTOM_MARGIN_IN_DIP);
		addView(child);
	}
	
	/**
	 * 获取下一行的view
	 */
	private ViewGroup getNextLineView() {
		if (mAllItems == null ) return null;
		
		// Example with 10 items and two rows built: yetShowNum = 8, leftNum = 2, so this row holds
		// items 8 and 9.
		int yetShowNum = mCurShowLine * ONE_LINE_NUM;
		int leftNum = mAllItems.size() - yetShowNum;
		if (leftNum <= 0) return null;
		int childNum = Math.min(leftNum, ONE_LINE_NUM);
		
		LinearLayout line = new LinearLayout(getContext(),null);
		line.setGravity(Gravity.NO_GRAVITY);
		line.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		Item item = null;
		for (int i = yetShowNum; i < childNum + yetShowNum; ++i ) {
			item = mAllItems.get(i);
			// Null items or items without a thumb are skipped but still use up their slot, so a
			// row may hold fewer than four cells.
			if (item != null && !TextUtils.isEmpty(item.thumb)) {
				SingleItemView itemView = (new SingleItemView(getContext(),null)).setParent(this)
						.setImageSize(ITEM_PIC_WIDTH, ITEM_PIC_WIDTH)
						.setPicLoader(mPicLoader)
						.setImageUrl(item.thumb)
						.setItemId(item.id);
				
				TSLog.d("CREATE view...");
				LayoutParams params = (LayoutParams)itemView.getLayoutParams();
				// Every cell except the first column gets the 20 dip gap on its left.
				if (i % ONE_LINE_NUM != 0) {
					params.leftMargin = Util.dip2px(getContext(), HORIZONAL_MARGIN_IN_DIP);
				}
				line.addView(itemView);
			}								
		}

		// Counted even if every item in the row was skipped.
		mCurShowLine++;
		
		return line;
	}
	
	/**
	 * Applies the visibility to every line after the initially shown ones.
	 * @param visibility
	 */
	private void showOrHide(int visibility) {
		View line = null;		
		for (int i = mInitLine; i < getChildCount(); i++) {
			line = getChildAt(i);
			if (line != null) {
				line.setVisibility(visibility);
			}
		}
	}
	
	public void doRelease() {
		TSLog.d("doRealse...");
		// Each SingleItemView in each row is released before the rows are removed; children that
		// are not LinearLayout rows are only removed.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != null && child instanceof LinearLayout) {
				LinearLayout line = (LinearLayout)child;
				for (int j = 0; j < line.getChildCount(); j++) {
					View item = line.getChildAt(j);
					if (item != null && item instanceof SingleItemView) {
						SingleItemView itemView = (SingleItemView)item;
						itemView.doRelease();
					}
				}
			}
		}
		removeAllViews();		
		mCurShowLine = 0;
	}
	
	/**
	 * 展示呼吸效果
	 * @param isStart
	 */
	public void setFlickerAnimation(boolean isStart) {
		if (mParentView != null) {
			mParentView.setFlickerAnimation(isStart);
		}
	}
}

/*
 * Shows a row of page-indicator images, one per page, and marks the current page by switching each
 * image drawable's level. setPageCount rebuilds the children, and generatePageControl must be
 * called after it so that a child exists for every index up to the page count.
 */
package com.tencent.qqpicshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.qqpicshow.R;

public class PageControlView extends LinearLayout {

	private LinearLayout.LayoutParams mParams;
	private int mPageCount = 0;
	private Context context;

	public PageControlView(Context context) {
		super(context);
		init(context);
	}

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		this.mParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Sets level 0 on the current page's image and level 1 on all others. An index outside
	 * 0..mPageCount-1 leaves every image at level 1.
	 */
	public void generatePageControl(int currentIndex) {
		for(int i = 0 ; i < this.mPageCount ; i++)
		{
			if(i==currentIndex)
				((ImageView)this.getChildAt(i)).getDrawable().setLevel(0);
			else
				((ImageView)this.getChildAt(i)).getDrawable().setLevel(1);
		}
	}

	public void setPageCount(int pageNo) {
		this.mPageCount = pageNo;
		this.initLayout();
	}

	/**
	 * Removes the old indicators, then adds one image per page with a 5 px left margin on all but
	 * the first. Each child gets its own LayoutParams because the view keeps the object passed to
	 * addView.
	 */
	private void initLayout() {
		this.removeAllViews();
		for (int i = 0; i < this.mPageCount; i++) {
			ImageView imageView = new ImageView(context);			
			imageView.setImageResource(R.drawable.scroll_selector);
			this.mParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			if(i==0)
				this.mParams.leftMargin = 0;
			else
				this.mParams.leftMargin = 5;
			this.addView(imageView,this.mParams);
		}
	}
}

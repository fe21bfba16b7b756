/*
 * Draws a row of page-indicator dots. setPageCount rebuilds the row with one ImageView per page,
 * each showing the scroll_selector drawable. generatePageControl then sets drawable level 0 on the
 * current page and level 1 on every other page. setPageCount has to run first, because
 * generatePageControl reads children by index up to mPageCount.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.qqpicshow.R;

public class PageControlView extends LinearLayout {
	private Context context;
	private int mPageCount = 0;
	private LinearLayout.LayoutParams mParams;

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
		mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * An index outside 0..mPageCount-1 matches no child, so every dot is set to level 1.
	 */
	public void generatePageControl(int currentIndex) {
		for (int i = 0; i < mPageCount; i++) {
			if (i == currentIndex) {
				((ImageView) getChildAt(i)).getDrawable().setLevel(0);
			} else {
				((ImageView) getChildAt(i)).getDrawable().setLevel(1);
			}
		}
	}

	public void setPageCount(int pageNo) {
		mPageCount = pageNo;
		initLayout();
	}

	private void initLayout() {
		removeAllViews();
		for (int i = 0; i < mPageCount; i++) {
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(R.drawable.scroll_selector);

			// A new params object is built for each child, copying the previous width and height,
			// so each dot keeps its own margin. The first dot gets no left margin and later dots
			// get a 5 px gap.
			mParams = new LinearLayout.LayoutParams(mParams.width, mParams.height);
			if (i == 0) {
				mParams.leftMargin = 0;
			} else {
				mParams.leftMargin = 5;
			}
			addView(imageView, mParams);
		}
	}
}

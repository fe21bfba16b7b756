package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.tencent.qqpicshow.util.Util;

/**
 * GridView that, when expanded, is as tall as all its rows (for a scrolling parent), and never
 * shorter than the screen less the minus height (dp) that the rest of the screen takes.
 */
public class ExpandableHeightGridView extends GridView {
	private boolean mExpanded;
	private int mMinusHeight;

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setExpanded(boolean expanded) {
		mExpanded = expanded;
	}

	public void setMinusHeight(int minusHeight) {
		mMinusHeight = minusHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!mExpanded) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST));
		int minHeight = getResources().getDisplayMetrics().heightPixels - Util.dip2px(getContext(), mMinusHeight);
		setMeasuredDimension(getMeasuredWidth(), Math.max(getMeasuredHeight(), minHeight));
	}
}

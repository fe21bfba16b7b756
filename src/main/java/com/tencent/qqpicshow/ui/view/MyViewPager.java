/*
 * A ViewPager that, when swiping is off, neither intercepts nor handles touches, so the events
 * reach its children and parents instead.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off; setCurrentItem still pages.
 */
public class MyViewPager extends ViewPager {
	private boolean mScrollEnabled = true;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void enableScrollPager(boolean enable) {
		mScrollEnabled = enable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The && skips super when swiping is off, so the pager never starts tracking the gesture.
		return mScrollEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mScrollEnabled && super.onTouchEvent(ev);
	}
}

/*
 * Pages a ViewPager through a fixed list of prebuilt views: each page's view is added to the
 * container when the pager needs it and removed when the pager drops it.
 */
package com.tencent.qqpicshow.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages that are the given views, in order.
 */
public class IntroduceViewPageAdapter extends PagerAdapter {
	private List<View> mViews;

	public IntroduceViewPageAdapter(Context context, List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViews.get(position));
		// The view itself is the page's key, so isViewFromObject only has to compare the two by
		// identity.
		return mViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}

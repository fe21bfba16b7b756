/*
 * Shows a list of image files as swipeable pages, each page playing its file in a GifView. The
 * constructor drops paths whose files do not exist and remaps the start index onto the filtered
 * list. Nothing appears until setViewPage hands over a ViewPager, which then gets the adapter,
 * page listener and start page. dismiss stops and releases each GifView still held in the
 * adapter's cache.
 */
package com.tencent.qqpicshow.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.ui.view.gif.GifView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BasePicShowDialog extends Dialog{
	protected ViewPager mViewPager;

	private Context mContext;
	protected List<String> mPicPath;
	private int mSelectedPostion;
	
	private LayoutInflater mInflater;
	
	/**
	 * Maps a page position, as a decimal string, to the GifView made for it; entries are added in
	 * instantiateItem and removed in destroyItem.
	 */
	private HashMap<String, Object> mCacheGifViews  = new HashMap<String, Object>();

	public BasePicShowDialog(Context context,List<String> path,int position) {
		super(context);
		mContext = context;
		mSelectedPostion = position;
		mPicPath = initPathList(path);
		mInflater = (LayoutInflater) mContext.getSystemService("layout_inflater");
	}

	/**
	 * Keeps existing files in input order and finds the selected path again in the new list.
	 * Example: paths [a, b, c], position 2, b missing gives [a, c] and index 1. An out-of-range
	 * position first falls back to 0; if the selected file is missing or none exist, indexOf gives
	 * -1 and the index becomes 0. With duplicate paths the first copy wins.
	 */
	private List<String> initPathList(List<String> path) {
		List<String> pathList = new ArrayList<String>();
		if (path.size() <= 0) {
			mSelectedPostion = 0;
		} else {
			if (mSelectedPostion < 0 || mSelectedPostion >= path.size()) {
				mSelectedPostion = 0;
			}
			String strSelect = path.get(mSelectedPostion);
			File file;
			for (String name : path) {
				file = new File(name);
				if (file.exists()) {
					pathList.add(name);
				}
			}
			mSelectedPostion = pathList.indexOf(strSelect);
			if (mSelectedPostion == -1) {
				mSelectedPostion = 0;
			}
		}
		return pathList;
	}

	/**
	 * Must be called for any page to show.
	 */
	public void setViewPage(ViewPager viewPager) {
		mViewPager = viewPager;
		setViewPagerAdapter();
	}
	/**
	 * Each page starts its animation when created and stops and releases it when destroyed. The
	 * cache keyed by position tracks which views are live for dismiss().
	 */
	private PagerAdapter mPagerAdapter  = new PagerAdapter() {
		@Override
		public int getCount() {
			return mPicPath != null ? mPicPath.size() : 0;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view ==  object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			RelativeLayout layout = (RelativeLayout)object;
			GifView gifView = (GifView)layout.findViewById(R.id.dialog_gifview_item_gifview);
			if (container != null) {
				container.removeView(layout);
			}
			gifView.stopShowGif();
			gifView.destroy();
			mCacheGifViews.remove(String.valueOf(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			RelativeLayout layout =  (RelativeLayout) mInflater.inflate(R.layout.dialog_gifview_item,
					null);
			GifView gifView = (GifView) layout.findViewById(R.id.dialog_gifview_item_gifview);
			gifView.setGifImage(mPicPath.get(position));
			container.addView(layout);
			gifView.startShowGif();
			mCacheGifViews.put(String.valueOf(position), gifView);
			return layout;
		}
	};

	private void setViewPagerAdapter() {
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		// Two pages on each side of the current one stay instantiated, so their animations keep
		// running offscreen.
		mViewPager.setOffscreenPageLimit(2);
		// Set after the adapter so the index refers to pages the adapter can create.
		mViewPager.setCurrentItem(mSelectedPostion);
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Updated before the hook runs so an override sees the new page through getSelectPath.
			mSelectedPostion = position;
			BasePicShowDialog.this.onPageSelected(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	protected void onPageSelected(int position) {

	}

	/**
	 * With an empty list this throws IndexOutOfBoundsException.
	 */
	protected String getSelectPath() {
		return mPicPath.get(mSelectedPostion);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Pages the pager still holds never reach destroyItem, so they are released here.
		destoryGifViews();
	}
	
	private void destoryGifViews() {
		GifView gifView;
		for (int i = 0; i < mPicPath.size(); i++) {
			if (mCacheGifViews.containsKey(String.valueOf(i))) {
				gifView = (GifView) mCacheGifViews.get(String.valueOf(i));
				if (gifView != null) {
					gifView.stopShowGif();
					gifView.destroy();
				}
			}
		}
		mCacheGifViews.clear();
	}
}

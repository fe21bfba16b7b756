/*
 * Manages a paged grid that is built from an activity's ScrollLayout and PageControlView. The
 * constructor looks up both views by id, links the indicator to the scroll layout and fixes layout
 * metrics once from the screen resolution. Callers then add pages with addItemView, one GridView
 * per call, and use getPageNo to size their data into pages. getView supplies item views that
 * carry a PicEffectsActivity.ViewHolder in their tag. Page moves and the handler are passed
 * straight through to the ScrollLayout.
 */
package com.tencent.qqpicshow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.tencent.qqpicshow.ui.activity.PicEffectsActivity;
import com.tencent.qqpicshow.ui.view.PageControlView;
import com.tencent.qqpicshow.ui.view.ScrollLayout;
import com.tencent.snslib.statistics.TSLog;

public class ScrollPageController {
	private Activity mActivity;

	private ScrollLayout mScrollLayout;
	private PageControlView mPageControlView;

	/**
	 * Layout metrics are set once by initSize from the screen resolution; a field that a branch
	 * does not assign keeps Java's default of 0.
	 */
	private int mItemSize;
	private int mGridPageSize;
	private int mSearchLayoutTopMargin;
	private int mScrollLayoutTopMargin;
	private int mItemPadding;
	private int mPopHeight;
	private int mGridVerticalSpacing;
	private int mPopTopMargin;
	private int mItemTextPadding;

	public ScrollPageController(Activity activity) {

		mActivity = activity;
		mScrollLayout = (ScrollLayout) mActivity
				.findViewById(R.id.ScrollLayout);
		mPageControlView = (PageControlView) mActivity
				.findViewById(R.id.pageControl);
		// Hands the indicator to the scroll layout; findViewById returns null if the activity's
		// content lacks R.id.ScrollLayout, and this call would then throw NullPointerException, so
		// the content view must be set first.
		mScrollLayout.setPageControlView(mPageControlView);
		// Runs after mActivity is assigned because it reads display metrics through it.
		initSize();
	}

	public int getCurScreen() {
		return mScrollLayout.getCurScreen();
	}

	public void setCurScreen(int scrren) {
		mScrollLayout.setCurScreen(scrren);
	}

	public int getGridPageSize() {
		return mGridPageSize;
	}

	/**
	 * Items per page are mGridPageSize * row_num / 2, and the result is rounded up: with 8 and
	 * row_num 2 that is 8 per page, so 16 items give 2 pages and 17 give 3. A size of 0 gives 0
	 * pages. A product below 2 makes the divisor 0 and throws ArithmeticException.
	 */
	public int getPageNo(int size, int row_num) {
		int tmp_grid_pagesize = mGridPageSize * row_num / 2;
		if (size % tmp_grid_pagesize == 0) {
			return size / tmp_grid_pagesize;
		} else {
			return size / tmp_grid_pagesize + 1;
		}
	}

	public void setHandler(Handler handler) {
		mScrollLayout.setHandler(handler);
	}

	public PageControlView getPageControlView() {
		return mPageControlView;
	}

	public void removeAllViews() {
		mScrollLayout.removeAllViews();
	}

	/**
	 * A null convertView gets a freshly inflated item with its ViewHolder stored as the tag. A
	 * recycled view is returned unchanged, so callers always read the holder from getTag.
	 */
	public View getView(View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.picture_dressup_item, null);

			PicEffectsActivity.ViewHolder holder = new PicEffectsActivity.ViewHolder(convertView);

			convertView.setTag(holder);

		} else {
			TSLog.v("picture_dressup_item getview reuse again");

			PicEffectsActivity.ViewHolder vh = (PicEffectsActivity.ViewHolder) convertView.getTag();
		}

		return convertView;
	}

	// Picks grid and layout metrics by screen resolution (height x width).
	private void initSize() {

		// Each branch below matches the height first, e.g. 800 x 480.
		int screenHeight = mActivity.getResources().getDisplayMetrics().heightPixels;
		int screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;

		// Resolutions must match exactly and in this orientation, so a landscape 480 x 800 screen
		// falls through to the final else.
		if (screenHeight == 320 && screenWidth == 240)
		{
			mGridPageSize = 6;
			mSearchLayoutTopMargin = 2;
			mGridVerticalSpacing = 3;
			mScrollLayoutTopMargin = 9;
			mItemSize = 65;
			mPopHeight = 160;

			mPopTopMargin = 20;

		} else if (screenHeight == 480 && screenWidth == 320)
		{
			mGridPageSize = 6;
			mSearchLayoutTopMargin = 7;
			mGridVerticalSpacing = 12;
			mScrollLayoutTopMargin = 23;
			mItemSize = 95;
			// Integer division makes this 320 / 3 = 106.
			mItemPadding = screenWidth / 3;
			mPopHeight = 160;
			mItemTextPadding = 3;

			mPopTopMargin = 25;

		} else if (screenHeight == 640 && screenWidth == 480) {
			mGridPageSize = 6;
			mSearchLayoutTopMargin = 5;
			mGridVerticalSpacing = 10;
			mScrollLayoutTopMargin = 18;
			mItemSize = 125;
			mPopHeight = 240;

		} else if (screenHeight == 800 && screenWidth == 480)
		{
			mGridPageSize = 8;
			mSearchLayoutTopMargin = 8;
			mGridVerticalSpacing = 12;
			mScrollLayoutTopMargin = 20;
			mItemSize = 140;
			mItemPadding = 15;
			mItemTextPadding = 26;
			mPopHeight = 280;
			mPopTopMargin = 46;

		} else if (screenHeight == 854 && screenWidth == 480)
		{
			mGridPageSize = 8;
			mSearchLayoutTopMargin = 8;
			mGridVerticalSpacing = 12;
			mScrollLayoutTopMargin = 20;
			mItemSize = 140;
			mItemPadding = 15;
			mItemTextPadding = 26;
			mPopHeight = 280;
			mPopTopMargin = 46;

		} else if (screenHeight == 960 && screenWidth == 640)
		{
			mGridPageSize = 10;
			mSearchLayoutTopMargin = 8;
			mGridVerticalSpacing = 12;
			mScrollLayoutTopMargin = 20;
			mItemSize = 140;
			mItemPadding = 34;
			mItemTextPadding = 26;
			mPopHeight = 300;
			mPopTopMargin = 46;

		} else if (screenHeight == 960 && screenWidth == 540)
		{
			mGridPageSize = 8;
			mSearchLayoutTopMargin = 8;
			mGridVerticalSpacing = 12;
			mScrollLayoutTopMargin = 20;
			mItemSize = 140;
			mItemPadding = 15;
			mItemTextPadding = 26;
			mPopHeight = 280;
			mPopTopMargin = 46;

		} else if (screenHeight == 1024 && screenWidth == 600)
		{
			mGridPageSize = 10;
			mSearchLayoutTopMargin = 15;
			mGridVerticalSpacing = 18;
			mScrollLayoutTopMargin = 32;
			mPopHeight = 240;
			mItemSize = 170;

		} else if (screenHeight == 1184 && screenWidth == 720)
		{
			mGridPageSize = 8;
			mSearchLayoutTopMargin = 20;
			mGridVerticalSpacing = 20;
			mScrollLayoutTopMargin = 15;
			mItemSize = 195;
			mItemPadding = 23;
			mItemTextPadding = 21;
			mPopHeight = 410;
			mPopTopMargin = 50;

		} else if (screenHeight == 1280 && screenWidth == 720)
		{
			mGridPageSize = 8;
			mSearchLayoutTopMargin = 25;
			mScrollLayoutTopMargin = 15;

			mGridVerticalSpacing = 30;
			mScrollLayoutTopMargin = 45;
			mItemSize = 210;
			mPopHeight = 430;

		} else if (screenHeight == 1280 && screenWidth == 800)
		{
			mGridPageSize = 8;
			mSearchLayoutTopMargin = 25;
			mScrollLayoutTopMargin = 15;

			mGridVerticalSpacing = 30;
			mScrollLayoutTopMargin = 45;
			mItemSize = 210;
			mPopHeight = 430;

		} else if (screenHeight == 960 && screenWidth == 540)
		{
			mGridPageSize = 10;
			mSearchLayoutTopMargin = 8;
			mGridVerticalSpacing = 15;
			mScrollLayoutTopMargin = 25;
			mItemSize = 160;
			mItemPadding = 12;
			mItemTextPadding = 11;
			mPopHeight = 450;
			mPopTopMargin = 38;

		} else {
			mGridPageSize = 10;
			mSearchLayoutTopMargin = 25;
			mGridVerticalSpacing = 30;
			mScrollLayoutTopMargin = 0;
			mItemSize = screenWidth / 5;
			mItemPadding = 0;
			mPopHeight = 300;
			mItemTextPadding = 0;
		}

	}

	/**
	 * Each call appends one page to the scroll layout until removeAllViews clears them. The page
	 * is a grid whose column count is mGridPageSize / 2, so 8 gives 4 columns and 10 gives 5, with
	 * rows filled by the adapter.
	 */
	public void addItemView(ListAdapter adapter,
			AdapterView.OnItemClickListener itemCliclListener) {
		int column_num = mGridPageSize / 2;
		GridView appPage = new GridView(mActivity);
		appPage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));

		// Equal top and bottom padding keeps the grid clear of the layout's edges by the same
		// margin.
		appPage.setPadding(0, mScrollLayoutTopMargin, 0, mScrollLayoutTopMargin);

		appPage.setBackgroundColor(Color.TRANSPARENT);

		appPage.setAdapter(adapter);

		appPage.setNumColumns(column_num);
		appPage.setScrollingCacheEnabled(true);
		appPage.setDrawingCacheEnabled(true);
		// An empty ColorDrawable draws nothing, so pressed or selected cells get no highlight.
		appPage.setSelector(new ColorDrawable());
		appPage.setOnItemClickListener(itemCliclListener);

		mScrollLayout.addView(appPage);
	}
}

/*
 * Lays out up to three HotStarsView cells side by side as one row, suited to be a list item
 * because it sets AbsListView layout params on itself. The cells are created once in the
 * constructor with ids starting at BASE_VIEW_ID. setHotStarDetails binds each entry to the cell
 * with the same index and hides the remaining cells. setImgLoader must be called before
 * setHotStarDetails, because binding is skipped without a loader. doRelease releases every cell
 * and drops the activity and loader.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.tencent.qqpicshow.listener.IViewReleaseCallback;
import com.tencent.qqpicshow.model.HotStarDetails;
import com.tencent.qqpicshow.model.thread.ResLoadPicThread;
import com.tencent.qqpicshow.ui.activity.BaseActivity;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.TSLog;

import java.util.List;

public class HotStarContainerView extends LinearLayout implements IViewReleaseCallback{
	
	private static final int COLUMN_COUNT = 3;
	private static final int BASE_VIEW_ID = 0x1111;
	private BaseActivity mActivity;
	private ResLoadPicThread mLoader = null;
	private List<HotStarDetails> mHotStarDetails;
	
	public HotStarContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be a BaseActivity, or this cast throws ClassCastException.
		mActivity = (BaseActivity)context;
		this.setOrientation(LinearLayout.HORIZONTAL);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);
		creatView();
	}
	
	private void creatView(){
		for(int i = 0; i < COLUMN_COUNT; i++){
			// Ids follow a fixed pattern so initView can find cell i by BASE_VIEW_ID + i.
			int id = BASE_VIEW_ID + i;
			HotStarsView curView = new HotStarsView(mActivity, null);
			curView.setId(id);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)curView.getLayoutParams();
			// The first cell gets a 5 dp left margin and later cells 10 dp, which makes the gaps
			// between columns.
			if (i != 0) {
				params.leftMargin = Util.dip2px(mActivity.getApplicationContext(), 10);
			} else {
				params.leftMargin = Util.dip2px(mActivity.getApplicationContext(), 5);
			}
			
			this.addView(curView);
		}
	}
	
	private void initView(){
		
		// With no data or no loader, the cells keep their previous state and only a warning is
		// logged.
		if (mHotStarDetails == null || mHotStarDetails.size() == 0 || mLoader == null) {
			TSLog.w("fail to initView, param is null.");
			return;
		}
		
		final int elemSize = mHotStarDetails.size();
		// Entry i goes to cell i, so the list is expected to hold at most COLUMN_COUNT entries,
		// the number of cells created.
		for(int i = 0; i < elemSize; i++){
			int id = BASE_VIEW_ID + i;
			HotStarsView curView = (HotStarsView)findViewById(id);
			curView.setVisibility(View.VISIBLE);
			curView.setImageUriInfo(mHotStarDetails.get(i),  mLoader);
		}
		
		// Example: with two entries, cells 0 and 1 are shown, and this loop runs once to hide cell
		// BASE_VIEW_ID + 2.
		for(int i = 0; i < COLUMN_COUNT - elemSize; i++) {
			int id = BASE_VIEW_ID + elemSize + i;
			HotStarsView curView = (HotStarsView)findViewById(id);
			curView.setVisibility(View.GONE);
		}
	}

	public HotStarContainerView setImgLoader(ResLoadPicThread loader) {
		mLoader = loader;
		return this;
	}
	
	public HotStarContainerView setHotStarDetails(List<HotStarDetails> data){
		mHotStarDetails = data;
		initView();
		return this;
	}

	@Override
	public void doRelease() {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			if (view != null && view instanceof HotStarsView) {
				HotStarsView child = (HotStarsView) view;
				child.doRelease();
			}
		}

		// After this the container holds no cells.
		removeAllViews();
		mLoader = null;
		mActivity = null;
	}
	
}

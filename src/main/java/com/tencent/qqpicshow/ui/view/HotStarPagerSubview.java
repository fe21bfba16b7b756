/*
 * Shows the hot-star page. The constructor inflates a layout holding a list, a recommendation view
 * and a loading indicator. init then asks StarInfoUpdater for star details through a callback. The
 * callback moves to the UI thread, hides the loading indicator, hands the data to a
 * HotStarListAdapter, and decides whether the recommendation appears below the list as a footer or
 * stays in the layout. Without network, init skips the update and shows a failure tip instead.
 * doRelease releases the list's row containers and clears the activity, which the callback checks
 * so late results are dropped.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.hotstars.StarInfoUpdater;
import com.tencent.qqpicshow.listener.IViewReleaseCallback;
import com.tencent.qqpicshow.model.HotStarDetails;
import com.tencent.qqpicshow.model.thread.ResLoadPicThread;
import com.tencent.qqpicshow.ui.activity.BaseActivity;
import com.tencent.qqpicshow.ui.adapter.HotStarListAdapter;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.NetworkUtil;

import java.util.List;

public class HotStarPagerSubview extends LinearLayout implements IViewReleaseCallback{
	
	private BaseActivity mActivity;
	private ListView mHotStarListView;
	private HotStarListAdapter mHotStarListAdapter;
	private LinearLayout mLoadingLayout;
	private ResLoadPicThread mLoader;
	private RecommendHeadImgView mRecommendView;
	
	public HotStarPagerSubview(Context context, AttributeSet attrs, ResLoadPicThread loader) {
		super(context, attrs);
		// The context must be a BaseActivity, or this cast throws ClassCastException.
		mActivity = (BaseActivity)context;
		mLoader = loader;
		LayoutInflater.from(context).inflate(R.layout.hot_star_pager_subview, this, true);
		initUI();
	}

	private void initUI(){
		mHotStarListView = (ListView)findViewById(R.id.hot_star_listview);
		mRecommendView = (RecommendHeadImgView)findViewById(R.id.hot_star_recommend_view);
		// Measuring with zero (UNSPECIFIED) specs gives the view a natural height now, which
		// canBeFooterView reads before any layout pass.
		mRecommendView.measure(0, 0);
		mLoadingLayout = (LinearLayout)findViewById(R.id.loading_ll);
	}
	
	private void addFooterView(){
		// A new recommendation view is created as the footer; the one from the layout is hidden in
		// that case, not moved.
		RecommendHeadImgView headView = new RecommendHeadImgView(mActivity, null);
		mHotStarListView.addFooterView(headView);
	}
	
	public void init(){
		mHotStarListAdapter = new HotStarListAdapter(mActivity, mLoader);
		mLoadingLayout.setVisibility(View.VISIBLE);
	
		StarInfoUpdater.getInstance().getHotStarDetails(new StarInfoUpdater.OnStarInfoPreparedListener() {
			
			@Override
			public void onStarInfoPrepared(final List<HotStarDetails> starInfo, final int errCode) {
				// Reads the field once so that a release between the check and the call cannot
				// leave a null reference; run checks again because it executes later.
				final BaseActivity activity = mActivity;
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (mActivity == null) {
							return;
						}
						// Any non-zero error code ends loading with a toast and leaves the list
						// without an adapter.
						if (errCode != 0) {
							mActivity.showToast(mActivity.getString(R.string.network_is_weak));
							mLoadingLayout.setVisibility(View.GONE);
							return;
						}
						// Empty or missing data only triggers the switch check; processing goes
						// on, and the adapter still receives the list.
						if(starInfo == null || starInfo.size() == 0) {
							checkFuncSwitch();
						} 
						mLoadingLayout.setVisibility(View.GONE);
						mHotStarListAdapter.setStarInfo(starInfo);
						if (canBeFooterView(mHotStarListAdapter.getCount())) {
							mRecommendView.setVisibility(View.GONE);
							addFooterView();
						} else {
							mRecommendView.setVisibility(View.VISIBLE);
						}
						mHotStarListView.setAdapter(mHotStarListAdapter);
					}
				});
			}
		});
		if (!NetworkUtil.isNetworkAvailable()) {
			mLoadingLayout.setVisibility(View.GONE);
			mActivity.getCenterTips().showNetWorkFailure();
		} else {
			StarInfoUpdater.getInstance().tryUpdateInfo();
		}
		
	}

	private void checkFuncSwitch() {
		int funcSwitch = StarInfoUpdater.getInstance().getFuncSwitch();
		// Only a switch value of 0 produces a toast.
		if (funcSwitch == 0) {
			mActivity.showToast(mActivity.getString(R.string.close_hotstar_recommend_func));
		}
	}
	
	private boolean canBeFooterView(int rowNumber){
		boolean canBeFooterView = false;
		TSLog.d("footerView height:" + mRecommendView.getMeasuredHeight());
		// Estimates whether the rows overflow the screen. Example, assuming 2 px per dp, a
		// 1080×1920 screen and a 200 px recommendation view: contentLength = 1920 − 168 − 200 =
		// 1552; itemHeight = (1080 − 20 − 40) / 3 = 340; five rows give 32 + 4·20 + 5·340 = 1812 >
		// 1552, so the footer is used. Zero rows give 12 px, so the answer is false.
		int contentLength = BaseActivity.mScreenHeight - Util.dip2px(mActivity.getApplicationContext(), 84) - mRecommendView.getMeasuredHeight();
		int itemHeightInPx = (BaseActivity.mScreenWidth - Util.dip2px(mActivity.getApplicationContext(), 10) - Util.dip2px(mActivity.getApplicationContext(), 20)) / 3;
		int listViewHeightInPx = Util.dip2px(mActivity.getApplicationContext(), 16) + (rowNumber - 1) * Util.dip2px(mActivity.getApplicationContext(), 10) + rowNumber * itemHeightInPx;
		TSLog.d("itemHeight:" + itemHeightInPx + ",contentLength:" + contentLength + ",listViewHeightInPx:" + listViewHeightInPx + ",rowNumber:" + rowNumber + ",screenH:" + BaseActivity.mScreenHeight);
		if (listViewHeightInPx > contentLength) {
			canBeFooterView = true;
		}
		return canBeFooterView;
	}
	
	@Override
	public void doRelease() {
		if (mHotStarListView != null) {
			// getChildCount covers only the rows the list currently holds as children.
			for (int i = 0; i < mHotStarListView.getChildCount(); i++) {
				View view = mHotStarListView.getChildAt(i);
				if (view != null && view instanceof HotStarContainerView) {
					HotStarContainerView child = (HotStarContainerView) view;
					child.doRelease();
				}
			}
			mActivity = null;
		}
	}
}

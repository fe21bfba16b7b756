/*
 * Shows frames grouped by style, one ViewPager page per style, with a horizontal navigation strip
 * naming each style. initData loads the grouped list, then initMenu builds the strip and restores
 * the last page index from the preference store. After that, initPage attaches the pager and moves
 * to that index. The strip and the pager drive each other, and onDestroy writes the current index
 * back under "res_center_frame_viewpager_pos".
 */
package com.tencent.qqpicshow.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Pair;

import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.model.Frame;
import com.tencent.qqpicshow.model.FrameManager;
import com.tencent.qqpicshow.model.ItemStyle;
import com.tencent.qqpicshow.model.ItemTabContent;
import com.tencent.qqpicshow.ui.adapter.NavigationAdapter;
import com.tencent.qqpicshow.ui.adapter.ResCenterFramePageAdapter;
import com.tencent.qqpicshow.ui.view.NavigationHorizontalScrollView;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.ArrayUtil;
import com.tencent.snslib.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class ResCenterFrameActivity extends BaseGridLoadPicActivity {
	/**
	 * Each pair is one style with its frames. The list order gives both the page order and the
	 * navigation order.
	 */
	private List<Pair<ItemStyle, List<Frame>>> frameList;
	/**
	 * Shared by the page listener and onDestroy. It is restored in initMenu, so initMenu must run
	 * before initPage uses it.
	 */
	private int mCurrentPos=0;
	private ResCenterFramePageAdapter mPageAdapter;

	@Override
	protected void onCreate(Bundle s){
		super.onCreate(s);
		mNavBar.setTitle("相框");
		mNavigation.setOnNavigationItemClickListener(
				new NavigationHorizontalScrollView.OnNavigationItemClickListener(){
					@Override
					public void click(int position){
						// Tapping a navigation entry scrolls the pager, and the page listener then
						// updates mCurrentPos.
						mViewPager.setCurrentItem(position, true);
						TSLog.e("positon:"+position);
					}
				});
		initData();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		if(!NetworkUtil.isNetworkAvailable()){
			mCenterTips.showNetWorkFailure();
		}
	}
	
	private void initData(){
		frameList = FrameManager.getInstance().getFrameListByStyle();
		initMenu();
		initPage();
	}
	
	private void initPage(){
		mPageAdapter = new ResCenterFramePageAdapter(this,frameList);
		mViewPager.setAdapter(mPageAdapter);
		
		// With one page or none there is nothing to sync, so any listener is cleared.
		if( ArrayUtil.len(frameList)>1){
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
				@Override
				public void onPageScrollStateChanged(int arg0) {				
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				@Override
				public void onPageSelected(int pos) {
					mNavigation.onSelectPosition(pos);
					mCurrentPos = pos;
				}
			});
		}else{
			mViewPager.setOnPageChangeListener(null);
		}
		mViewPager.setOffscreenPageLimit(ResCenterEnterActivity.PAGE_PRELOADED_LIMIT);
		mViewPager.setCurrentItem(mCurrentPos,true);
	}
	
	private void initMenu(){
		List<ItemTabContent> navs = new ArrayList<ItemTabContent>();
		if(frameList!=null){
			for(int i=0;i<frameList.size();i++){
				ItemTabContent tabContent = new ItemTabContent();
				// The strip shows the style name from each pair, in list order. A null list yields
				// an empty strip.
				tabContent.name = frameList.get(i).first.name;
				navs.add(tabContent);
			}
		}

		NavigationAdapter adapter = new NavigationAdapter(this,navs);
		mNavigation.setAdapter(adapter);
		// Stored as a long, cast back to int. It defaults to 0, the first style.
		mCurrentPos=(int)(((BaseApp)getApplication()).getPreferenceStore().getLong("res_center_frame_viewpager_pos",0));
		mNavigation.setInitPosition(mCurrentPos);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPageAdapter != null) {
			mPageAdapter.clearData();
		}
		mPageAdapter = null;
		if(mViewPager != null) {
			mViewPager.setAdapter(null);
		}
		((BaseApp)getApplication()).getPreferenceStore().putLong("res_center_frame_viewpager_pos",(long)mCurrentPos);
	}

}

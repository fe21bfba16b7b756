/*
 * Shows ornament items grouped by subcategory in a ViewPager, with a navigation strip of
 * subcategory names. initData loads the list and builds the strip. It then picks the start page,
 * from the launching Intent's SELECT_INDEX name if present, otherwise from the saved preference.
 * initPage attaches the pager. After a 150 ms delay the strip is highlighted at that page. The
 * page listener keeps mCurrentPos current, and onDestroy saves it under
 * "res_center_item_viewpager_pos".
 */
package com.tencent.qqpicshow.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.model.Item;
import com.tencent.qqpicshow.model.ItemManager;
import com.tencent.qqpicshow.model.ItemTabContent;
import com.tencent.qqpicshow.ui.adapter.NavigationAdapter;
import com.tencent.qqpicshow.ui.adapter.ResCenterItemPageAdapter;
import com.tencent.qqpicshow.ui.view.NavigationHorizontalScrollView;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.ArrayUtil;
import com.tencent.snslib.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class ResCenterItemActivity extends BaseGridLoadPicActivity {
	/**
	 * Extra key whose value is a subcategory name, not a number. getIndexByContext turns it into a
	 * page index.
	 */
	public static String SELECT_INDEX = "select_index";

	private List<Pair<ItemManager.ItemSubcategory,List<Item>>> itemList;
	private int mCurrentPos=0;
	private ResCenterItemPageAdapter mPageAdapter;

	@Override
	protected void onCreate(Bundle s){
		super.onCreate(s);
		mItemType = 0;
		mNavBar.setTitle("饰品");
		mNavigation.setOnNavigationItemClickListener(
				new NavigationHorizontalScrollView.OnNavigationItemClickListener(){
					@Override
					public void click(int position){
						// Scrolling the pager fires onPageSelected, which keeps mCurrentPos and
						// the strip in step.
						mViewPager.setCurrentItem(position, true);
					}
				});
		initData();
	}
	
	/**
	 * Linear search by subcategory name that returns the first match. An empty name, a null list
	 * or no match all give 0. For example, with subcategories A, B and C, "B" returns 1 and "Z"
	 * returns 0.
	 */
	public int getIndexByContext(String content){
		TSLog.d("content:"+content);
		if(!TextUtils.isEmpty(content) && itemList!=null){
			for(int i=0;i<itemList.size();i++){
				if(content.equals(itemList.get(i).first.name)){
					return i;
				}
			}
		}
		return 0;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		if(!NetworkUtil.isNetworkAvailable()){
			mCenterTips.showNetWorkFailure();
		}
	}
	
	private void initData(){
		itemList = ItemManager.getInstance().getCompoundItemList();
		initMenu();
		mCurrentPos=(int)(((BaseApp)getApplication()).getPreferenceStore().getLong("res_center_item_viewpager_pos",0));
		// A named subcategory overrides the saved position. An unmatched name opens the first
		// page, not the saved one.
		if(savedIntent.hasExtra(SELECT_INDEX)){
			mCurrentPos = getIndexByContext(savedIntent.getStringExtra(SELECT_INDEX));
		}
		initPage();
		// The pager is moved before its listener is attached in initPage, so the strip is synced
		// here instead, once the views have had time to lay out.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			@Override
			public void run(){
				mNavigation.onSelectPosition(mCurrentPos);
			}
		}, ResCenterEnterActivity.UI_DISPLAY_TIEM_DELAYED_IN_MILL);
	}
	
	private void initPage(){
		mPageAdapter = new ResCenterItemPageAdapter(this,itemList);
		mViewPager.setAdapter(mPageAdapter);
		// Done before the listener below is set, so this initial move does not pass through
		// onPageSelected.
		mViewPager.setCurrentItem(mCurrentPos);
		
		if( ArrayUtil.len(itemList)>1){
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
				@Override
				public void onPageScrollStateChanged(int arg0) {				
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				@Override
				public void onPageSelected(int pos) {
					mCurrentPos = pos;
					mNavigation.onSelectPosition(pos);
				}
			});
		}else{
			mViewPager.setOnPageChangeListener(null);
		}
		mViewPager.setOffscreenPageLimit(ResCenterEnterActivity.PAGE_PRELOADED_LIMIT);
	}
	
	private void initMenu(){

		List<ItemTabContent> navs = new ArrayList<ItemTabContent>();
		for(int i=0;i<itemList.size();i++){
			ItemTabContent tabContent = new ItemTabContent();
			tabContent.name = itemList.get(i).first.name;
			// Navigation entries here never show a tag.
			tabContent.isShowTag = false;
			navs.add(tabContent);
		}
		NavigationAdapter adapter = new NavigationAdapter(this,navs);
		mNavigation.setAdapter(adapter);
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
		((BaseApp)getApplication()).getPreferenceStore().putLong("res_center_item_viewpager_pos",(long)mCurrentPos);
	}
}

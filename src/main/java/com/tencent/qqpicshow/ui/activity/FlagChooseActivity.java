/*
 * Shows the face-swap materials as tabbed pages and picks the item the user will swap faces with.
 * onCreate shows the progress bar, builds the handler and registers a local receiver, and the
 * first onResume calls readDataFromDb. That method either reuses the static list or reloads it on
 * a worker thread. The worker thread then posts messages that MyHandler turns into
 * initMenu/initPage, or into updatePage/updateMenu when a resource-update broadcast triggers the
 * reload. The list, the last tab and the chosen item id are static, so they survive across
 * instances; other screens read the chosen id through getFlagFaceItemIdSelected.
 */
package com.tencent.qqpicshow.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.FlagFaceManager;
import com.tencent.qqpicshow.model.FlagFaceItem;
import com.tencent.qqpicshow.model.FlagFaceStyle;
import com.tencent.qqpicshow.model.ItemTabContent;
import com.tencent.qqpicshow.ui.adapter.FlagFaceItemPageAdapter;
import com.tencent.qqpicshow.ui.adapter.NavigationAdapter;
import com.tencent.qqpicshow.ui.view.NavigationHorizontalScrollView;
import com.tencent.snslib.util.ArrayUtil;
import com.tencent.snslib.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 变脸对象选择Activity
 * </p>
 * 
 */
public class FlagChooseActivity extends BaseGridLoadPicActivity {
	// 传入参数关键字
	public static final String EXTRA_KEY_IS_FROM_FLAGFACE_ACTIVITY = "FlagChooseActivity.is_from_flagface_activity";
	
	//------传入参数------
	//----变量----	
	private boolean mIsFromFlagFaceActivity = false; //是否由变脸界面启动
	/**
	 * Set true on the first onResume so that later resumes do not reload the list; onCreate resets
	 * it to false.
	 */
	private boolean mIsReadDataFromDb = false;
	
	//----常量----
	//Constant
	private static final int MSG_DATA_LOADED = 1;
	private static final int MSG_NO_NEED_UPDATE = 2;
	private static final int MSG_DATA_UPDATED = 3;
	private static final int MSG_DISMISS_PROGRESS_BAR = 4;

	//静态由FlagChooseActivity到首页转换
	private static int mItemIdSelected = -1;
	//静态变量记录上一次选取的标签页index
	private static int mTabIdSelected = 0;
	
	// 变脸素材仓库
	private static List<Pair<FlagFaceStyle, ArrayList<FlagFaceItem>>> mFlagList;
	

	//----广播接收器----
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){		
		@Override
		public void onReceive(Context context, Intent intent){
			String action = intent.getAction();	
			if(action != null){
				// A resource-update broadcast forces a full reload whose result arrives as
				// MSG_DATA_UPDATED, not MSG_DATA_LOADED.
				if(action.equals("intent_flagface_res_update")){
					readDataFromDb(true);
				}
			}
		}		
	};
	
	private FlagFaceItemPageAdapter mPageAdapter;
	private NavigationAdapter mNavigationAdapter;


	/**
	 * 创建Handler
	 */
	private static class MyHandler extends Handler {
		private FlagChooseActivity mActivity;
		private MyHandler(FlagChooseActivity activity) {
			mActivity = activity;
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DATA_LOADED:
				//初始化目录
				mActivity.initMenu();
				//初始化页面内容
				mActivity.initPage();
				break;
			// Sent when there is no network or no update index could be fetched, so the progress
			// bar is hidden at once instead of after the 10-second wait.
			case MSG_NO_NEED_UPDATE:
				//没有发现有更新的内容
				mActivity.mNavBar.getProgressBar().setVisibility(View.GONE);
				break;
			case MSG_DATA_UPDATED:
				//更新FaceList		
				mActivity.mNavBar.getProgressBar().setVisibility(View.GONE);
				// The page is updated before the menu, so updatePage sets the pager's current item
				// first and updateMenu then selects the matching tab.
				mActivity.updatePage();
				mActivity.updateMenu();
				break;
			case MSG_DISMISS_PROGRESS_BAR:
				mActivity.mNavBar.getProgressBar().setVisibility(View.GONE);
				break;
			default:
				break;	
			}
		}		
	};
	private MyHandler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//---导航栏----
		mNavBar.setTitle("选择变脸对象");
		//---目录设置---
		mNavigation.setOnNavigationItemClickListener(new NavigationHorizontalScrollView.OnNavigationItemClickListener() {			
			@Override
			public void click(int position) {
				if(mViewPager != null)
					mViewPager.setCurrentItem(position, true);
			}
		});
		// 将进度条显示出来
		mNavBar.getProgressBar().setVisibility(View.VISIBLE);
		// The flag must be read before any click, because onItemClicked uses it to choose between
		// returning a result and opening the camera.
		handleIntentData();
		// Must run before onResume, because readDataFromDb posts through mHandler.
		initData();
		registerBroadcastReceiver();
		//是否数据是否需要更新
		mIsReadDataFromDb = false;
		showPromotionPageDelayed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!mIsReadDataFromDb){
			mIsReadDataFromDb = true;
			readDataFromDb(false);
		}
		if(!NetworkUtil.isNetworkAvailable()){
			mCenterTips.showNetWorkFailure();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if(mPageAdapter != null)
			mPageAdapter.clearData();

		if(mViewPager != null)
			mViewPager.setAdapter(null);

		//解注册广播接收器
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}	

	/**
	 * 单击事件
	 */
	@Override
	public void onItemClicked(int id) {
		mItemIdSelected = id;
		// When started from the face-swap screen, only RESULT_OK is returned with an empty intent;
		// the caller gets the chosen item through the static getter.
		if (mIsFromFlagFaceActivity) {
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			super.onBackPressed();
		} else {
			Intent intent = new Intent();
			intent.putExtra("flagface_capture", true);
			intent.setClass(FlagChooseActivity.this, CameraActivity.class);
			// Forwards the caller's IsFromOtherApp flag, defaulting to false, so the camera screen
			// sees the same entry context.
			intent.putExtra("IsFromOtherApp", getIntent().getBooleanExtra("IsFromOtherApp", false));
			gotoActivity(intent);
			overridePendingTransition(R.anim.appear_slowly,R.anim.disappear_slowly);
		}
	}
	
	/**
	 * 获取所选取的变脸Item的Id
	 */
	public static int getFlagFaceItemIdSelected() {
		return mItemIdSelected;
	}

	
	//handle the data from last activity
	private void handleIntentData(){
		// Without an intent, mIsFromFlagFaceActivity keeps its false default.
		Intent intent = savedIntent;
		if(intent != null){
			mIsFromFlagFaceActivity = intent.getBooleanExtra(EXTRA_KEY_IS_FROM_FLAGFACE_ACTIVITY, false);
		}		
	}
	

	private void initData() {
		//----Handler----
		mHandler = new MyHandler(this);
	}

	/**
	 * 初始化页面内容
	 */
	private void initPage(){	
		// Returns without building anything while the list has not been loaded yet.
		if(mFlagList == null)
			return;
		mPageAdapter = new FlagFaceItemPageAdapter(this, mFlagList);
		mViewPager.setAdapter(mPageAdapter);		
		//若只有一页则在OnPageChangeListener中不进行操作
		if(ArrayUtil.len(mFlagList) > 1){
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {	
				@Override
				public void onPageSelected(int pos) {
					mNavigation.onSelectPosition(pos);
					mTabIdSelected = pos;
				}	
				@Override
				public void onPageScrolled(int i, float v, int i2) {				
				}	
				@Override
				public void onPageScrollStateChanged(int i) {				
				}
			});
		} else
			mViewPager.setOnPageChangeListener(null);
		//保留多页的内容
		mViewPager.setOffscreenPageLimit(10);
		mViewPager.setCurrentItem(mTabIdSelected % mFlagList.size());
	}
	
	/**
	 * 初始化目录
	 */
	private void initMenu(){
		if(mFlagList == null)
			return;
		List<ItemTabContent> navs = new ArrayList<ItemTabContent>();
		for(int i=0; i < mFlagList.size(); i++){
			ItemTabContent tabContent = new ItemTabContent();
			// Each tab name comes from the style in the pair.
			tabContent.name = mFlagList.get(i).first.name;
			tabContent.isShowTag = false;
			navs.add(tabContent);
		}
		mNavigationAdapter = new NavigationAdapter(this, navs);
		mNavigation.setAdapter(mNavigationAdapter);
		mNavigation.setInitPosition(mTabIdSelected % mFlagList.size());
		mNavigation.onSelectPosition(mTabIdSelected % mFlagList.size());
	}
	
	/**
	 * 更新页面内容
	 */
	private void updatePage(){
		// Falls back to a full build when the update arrives before any initial page was built.
		if(mPageAdapter == null)
			initPage();
		else
		{
			mPageAdapter.setPackData(mFlagList);
			mPageAdapter.notifyDataSetChanged();
			mViewPager.setCurrentItem(mTabIdSelected % mFlagList.size(), true);
		}
		
	}
	
	/**
	 * 更新目录
	 */
	private void updateMenu(){
		if(mNavigationAdapter == null)
			initMenu();
		else
		{
			List<ItemTabContent> navs = new ArrayList<ItemTabContent>();
			for(int i=0; i < mFlagList.size(); i++){
				ItemTabContent tabContent = new ItemTabContent();
				tabContent.name = mFlagList.get(i).first.name;
				tabContent.isShowTag = false;
				navs.add(tabContent);
			}
			// The navigation is reset before it receives the new tab list, then re-selects the
			// remembered tab.
			mNavigation.reset();
			mNavigationAdapter.setData(navs);
			mNavigationAdapter.notifyDataSetChanged();
			mNavigation.setInitPosition(mTabIdSelected % mFlagList.size());
			mNavigation.onSelectPosition(mTabIdSelected % mFlagList.size());
		}
	
	}
	
	private void readDataFromDb(final boolean bIsForUpdate){
		Log.i("Choose", "readDataFromDb enter");
		//若不是要更新且已有数据，本地也没有更新，则直接使用已有数据
		if(!bIsForUpdate && mFlagList != null){
			boolean bHasUpdate = FlagFaceManager.getInstance().haveUpdateInLocal();
			Log.i("Choose", "if (!bIsForUpdate && mFlagList != null)");
			if(!bHasUpdate){
				mHandler.obtainMessage(MSG_DATA_LOADED).sendToTarget();
				Log.i("Choose", "if (!bHasUpdate) {");
				//将进度条去除
				mNavBar.getProgressBar().setVisibility(View.GONE);
				return;
			}
		}
		
		new Thread(new Runnable(){
			@Override
			public void run() {	
				Log.i("Choose", "run()");
				// These run in order: resources are put into the database, materials are updated,
				// and the list is then rebuilt by style.
				FlagFaceManager.getInstance().tryInitRscToDb();
				FlagFaceManager.getInstance().updateMaterials();
				// 获取变脸仓库
				mFlagList = FlagFaceManager.getInstance().getItemsListByStyle();
				//初始化页面内容
				mHandler.obtainMessage(bIsForUpdate? MSG_DATA_UPDATED : MSG_DATA_LOADED).sendToTarget();
				if(!bIsForUpdate){			
					//先从网络上获取更新索引
					if(!NetworkUtil.isNetworkAvailable() || !FlagFaceManager.getInstance().tryGetUpdateIndex()){
						mHandler.obtainMessage(MSG_NO_NEED_UPDATE).sendToTarget();
						return;
					}
					//10秒后去除进度条
					try {
						// After a successful index fetch, the progress bar stays visible for 10
						// seconds before MSG_DISMISS_PROGRESS_BAR hides it.
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mHandler.obtainMessage(MSG_DISMISS_PROGRESS_BAR).sendToTarget();
				}
			}			
		
		}).start();		
	}
	
	private void registerBroadcastReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		// The action string must equal the one checked in mBroadcastReceiver.
		intentFilter.addAction("intent_flagface_res_update");
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mBroadcastReceiver, intentFilter);
	}
}

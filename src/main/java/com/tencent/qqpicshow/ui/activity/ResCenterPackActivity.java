/*
 * Shows the resource center's sticker packs as ViewPager pages with a matching tab strip, and
 * opens the camera or the motion-sticker screen when a pack is picked. A daemon Timer polls the
 * pack list off the main thread until it is non-empty, then drives mHandler, which builds the tabs
 * and then the pages on the UI thread. A local broadcast receiver, registered in handleIntent,
 * reloads packs on resource updates. For a capture requested by another app or by QZone, it
 * returns or shares the photo and finishes. The selected page index is saved to the preference
 * store in onDestroy and read back when the tabs are built.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.qqconnect.dataprovider.CallbackManager;
import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.http.ScheduledExecutor;
import com.tencent.qqpicshow.mgr.PkgManager;
import com.tencent.qqpicshow.mgr.ResourceManager;
import com.tencent.qqpicshow.mgr.VersionManager;
import com.tencent.qqpicshow.model.ItemStyle;
import com.tencent.qqpicshow.model.ItemTabContent;
import com.tencent.qqpicshow.model.Pack;
import com.tencent.qqpicshow.model.PackManager;
import com.tencent.qqpicshow.ui.adapter.NavigationAdapter;
import com.tencent.qqpicshow.ui.adapter.ResCenterPackPageAdapter;
import com.tencent.qqpicshow.ui.view.NavigationHorizontalScrollView;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.AnalysisAdapter;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.ArrayUtil;
import com.tencent.snslib.util.FileUtil;
import com.tencent.snslib.util.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//资源中心主Activity
public class ResCenterPackActivity extends BaseGridLoadPicActivity {
	
	private static final String RETURN_PIC_FILE = "return_pic_file";
	private static final int RESULT_CAMERA = 0;
	/**
	 * Milliseconds after which actionbarProgressRun hides the action bar spinner, even if no
	 * reload has ended it sooner.
	 */
	private static final int DEFAULT_PROGRESS_HIDE = 10000;
	
	/**
	 * Extra key read from the scroll-direction broadcast that receiver handles.
	 */
	public static final String INTENT_SCROLL_DIRECTION = "intent_scroll_direction";
	public static final int DIRECTION_DOWN = 0;
	public static final int DIRECTION_UP = 1;
	
	private LinearLayout topBarView = null;
	
	private boolean mFromOtherApp = false;
	private boolean mFromQZone = false ;

	private Uri mExtraOutput ;
    
	// 数据是否已初始化完成
	private boolean isInitDataBack = false;
	/**
	 * Cleared on the first pack click so a second tap cannot start a second activity; set back in
	 * onResume, or at once when a click is refused.
	 */
	private boolean itemClickable = true;
    
	//ViewPager
    private ResCenterPackPageAdapter mPageAdapter;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Written by the timer thread and by the reload task on the executor, then read by the
     * UI-thread callbacks they post; one entry per style tab, each holding that style's packs.
     */
    private List<Pair<ItemStyle, List<Pack>>> packList; 
    /**
     * Selected page index, restored from preferences in initMenu, updated by page changes and
     * written back in onDestroy.
     */
    private int mCurrentPos = 0;
 
    
    //动画相关
    private Animation mInFromUpAnimation, mInFromDownAnimation, mOutToUpAnimation, mOutToDownAnimation;
    /**
     * These flags are true only while the matching top-bar slide runs; the listeners in
     * initAnimation set and clear them.
     */
    private boolean outAnimationStart ;
    private boolean inAnimationStart ;
    
    /**
     * Posted by showActionbarProgress so the spinner goes away after DEFAULT_PROGRESS_HIDE ms at
     * the latest.
     */
    Runnable actionbarProgressRun=new Runnable() {
        @Override
        public void run() {
            hideActionbarProgress();
            
        }
    };
    
    /**
     * Created on the main thread, so messages sent from the timer thread are handled on the UI
     * thread.
     */
    private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ResCenterEnterActivity.DATA_INIT_BACK:
				TSLog.d("pack data init done.");
				mNaviLayout.setVisibility(View.VISIBLE);
				isInitDataBack = true;
				// initMenu must run before initPage, because it loads the saved mCurrentPos that
				// initPage then selects.
				initMenu();
                initPage();
                // Now that data exists, check for an updated resource index; onResume skipped this
                // while isInitDataBack was false.
                tryGetResourceIndex();
				break;
			case ResCenterEnterActivity.DATA_SHOW_LOADING:
				showLoadingBar();
				break;
			case ResCenterEnterActivity.DATA_HIDE_LOADING:
				dismissLoadingView();
				// When loading ends with no network, the network-failure tip replaces the loading
				// view.
				if(!NetworkUtil.isNetworkAvailable()){
					mCenterTips.showNetWorkFailure();
				}
			}
		}
	};
    private boolean mIsLoading = false;
    VersionManager mManager;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tab strip stays hidden until DATA_INIT_BACK arrives with pack data.
		mNaviLayout.setVisibility(View.GONE);
		initNavBar();
		initShotWithoutPackBtn();
		
		// savedIntent comes from the base class; onNewIntent reruns the same handling for later
		// intents.
		handleIntent(savedIntent);
		
    	mNavigation.setOnNavigationItemClickListener(new NavigationHorizontalScrollView.OnNavigationItemClickListener() {
			
			@Override
			public void click(int position) {
				// Tab clicks smooth-scroll the pager; the page listener set in initPage syncs the
				// other direction.
				mViewPager.setCurrentItem(position, true);
				
			}
		});
    	mManager = new VersionManager(this);
    	// Starts the polling timer; the rest of the setup happens later through mHandler.
    	initData();
    	
    	topBarView = (LinearLayout) findViewById(R.id.top_bar_id);
    	
    	initAnimation();
    	
    	showPromotionPageDelayed();
    	
	}
	@Override
    protected void baseGridLoadPicInit(){
    	// Gives the base class this screen's layout.
    	baseGridLoadPicInit(R.layout.resource_pack_center);
    }
	
	private void initAnimation() {

        mInFromDownAnimation = AnimationUtils.loadAnimation(this, R.anim.in_from_down);
        mOutToDownAnimation = AnimationUtils.loadAnimation(this, R.anim.out_to_down);
        
        // Both top-bar slides move by this height: the out slide ends this many pixels above the
        // start, and the in slide ends the same distance below.
        final int navBarHeight = (int) getResources().getDimension(R.dimen.share_bar_layout_height) ;
        mOutToUpAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
        		Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
        		Animation.ABSOLUTE, -navBarHeight);
        mOutToUpAnimation.setDuration(400);
        
        mOutToUpAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
				// While the bar slides away, the pager gets a 38dp top margin.
				layoutParams.topMargin = Util.dip2px(getApplicationContext(), 38) ;
				mViewPager.setLayoutParams(layoutParams);
				outAnimationStart = true ;
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				// fillAfter is off, so the bar would snap back when the slide ends; a negative top
				// margin equal to the bar height keeps it off screen instead.
				layoutParams.setMargins(0, -navBarHeight, 0, 0);
				topBarView.setLayoutParams(layoutParams);
				
				topBarView.clearAnimation();
				outAnimationStart = false ;
			}
		});
        
        // With fill disabled, the final position comes from the layout margins set in
        // onAnimationEnd, not from the animation.
        mOutToUpAnimation.setFillEnabled(false);
        mOutToUpAnimation.setFillAfter(false);
        
        mInFromUpAnimation = new TranslateAnimation( Animation.ABSOLUTE, 0.0f,
        		Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
        		Animation.ABSOLUTE, navBarHeight);
        mInFromUpAnimation.setDuration(400);
        
       
        mInFromUpAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				inAnimationStart = true ;
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				// A zero margin puts the bar back in its resting place once the downward slide
				// ends.
				layoutParams.setMargins(0, 0, 0, 0);
				topBarView.setLayoutParams(layoutParams);
				
				topBarView.clearAnimation();
				inAnimationStart = false ;
			}
		});
        
        mInFromUpAnimation.setFillEnabled(false);
        mInFromUpAnimation.setFillAfter(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
        
		// 重置item的按钮状态
		itemClickable = true;
    	// Does nothing until the first pack data has arrived.
    	tryGetResourceIndex();
	}

	private void tryGetResourceIndex() {
		// Before DATA_INIT_BACK nothing is requested; after it, the spinner shows only when the
		// manager reports that it started fetching the index.
		if(isInitDataBack) {
			boolean isGetRes=	ResourceManager.getInstance().tryGetUpdateIndex();
			if(isGetRes){
			    
				showActionbarProgress();
			}
		}
	}
	private void showActionbarProgress(){
		mNavBar.getProgressBar().setVisibility(View.VISIBLE);
        // Removing the pending hide first keeps a single timeout, so each call pushes the hide to
        // 10 s after the latest call.
        mHandler.removeCallbacks(actionbarProgressRun);
        mHandler.postDelayed(actionbarProgressRun, DEFAULT_PROGRESS_HIDE);
	}
    private void hideActionbarProgress() {
        mNavBar.getProgressBar().setVisibility(View.GONE);
    }
    
	@Override
    public void onPause() {
        super.onPause();
        if(mManager != null){
        	// Stops the version manager from offering its upgrade dialog while this screen is not
        	// in front.
        	mManager.setCanShowUpgradeDialog(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        
    }
	
	/*
	 * 处理intent
	 */
	private void handleIntent(Intent intent){
		if(intent != null){
			// Reread from every intent, then forced to true for capture and view actions.
			// mFromQZone is cleared here and set again only for view actions.
			mFromOtherApp = intent.getBooleanExtra("IsFromOtherApp", false);
			mFromQZone = false ;
			String action = intent.getAction();
			// Only intents that carry an action reach the receiver registration below.
			if(action != null){
				if(action.equalsIgnoreCase(MediaStore.ACTION_IMAGE_CAPTURE)){
					mFromOtherApp = true ;
					if(intent.getExtras() != null){
						mExtraOutput = (Uri) intent.getExtras().get(MediaStore.EXTRA_OUTPUT);
					}
					
				}else if(action.equalsIgnoreCase(Intent.ACTION_VIEW)){
					mFromOtherApp = true ;
					mFromQZone = true ;
					
				}
				
				IntentFilter intentFilter = new IntentFilter();
		        intentFilter.addAction("intent_comm_res_update");
		        intentFilter.addAction("intent_scroll_direction_change");
		        intentFilter.addAction("intent_capture_result");

				// Unregistering first means a repeat call from onNewIntent leaves one registration
				// of the same receiver, not two.
				LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
				LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, intentFilter);
			}  
			
		}
		
	}
    
    /*
     * 恢复初始状态
     */
    private void recoverAnimation() {
    	AnimationSet animationSet = new AnimationSet(true);
    	Animation reAnimation = new ScaleAnimation(1.8f, 1.0f, 1.8f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    	Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
    	animationSet.setDuration(100);
    	animationSet.setFillAfter(true);
    	animationSet.addAnimation(reAnimation);
    	animationSet.addAnimation(alphaAnimation);
    	
    	mShotWithoutPack.startAnimation(animationSet);
	}
    
    private void showLoadingBar() {
		// mIsLoading keeps repeated DATA_SHOW_LOADING messages, one per timer tick while the list
		// is empty, from stacking loading views.
		if (!mIsLoading) {
			showLoadingView(getResources().getString(R.string.resource_loading));
			mIsLoading = true;
		}
	}
	
	private void initData() {
		// Runs on the Timer's thread: refreshes materials, rereads the pack list and reports
		// through mHandler.
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				TSLog.d("times up.");
				ResourceManager.getInstance().updateMaterials();
				
				packList = PackManager.getInstance().getPackList();
 
				// A null or empty list keeps the loading bar up, and the next tick polls again.
				if (packList == null || packList.size() <= 0) {
					mHandler.obtainMessage(ResCenterEnterActivity.DATA_SHOW_LOADING)
							.sendToTarget();
				} else {
					// Cancelling stops further ticks, so the data-ready path runs once.
					mTimer.cancel();
					mHandler.obtainMessage(ResCenterEnterActivity.DATA_HIDE_LOADING).sendToTarget();
					
					// The init message is sent from a posted runnable, so it is queued behind
					// DATA_HIDE_LOADING and the loading view is dismissed first.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							mHandler.obtainMessage(ResCenterEnterActivity.DATA_INIT_BACK).sendToTarget();
						}
					});
					
				}
			}
		};
		mTimer = new Timer(true);
		// Daemon timer: first tick after 150 ms, then every 1000 ms until cancelled.
		mTimer.schedule(mTimerTask, 150, 1000);
	}
	private void initPage() {
		mPageAdapter = new ResCenterPackPageAdapter(this, packList);
        mViewPager.setAdapter(mPageAdapter);
        // A single page needs no sync with the tab strip, so the listener is removed.
        if(ArrayUtil.len(packList) > 1){
        	mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

    			@Override
    			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    			}
    			@Override
    			public void onPageSelected(int pos) {
    				mNavigation.onSelectPosition(pos);
    				mCurrentPos = pos ;
    			}
    			@Override
    			public void onPageScrollStateChanged(int state) {
    				
    			}
        		
        	});
        }else{
        	mViewPager.setOnPageChangeListener(null);
        }
        mViewPager.setCurrentItem(mCurrentPos, true);
		
	}
	
	private void initMenu() {
		List<ItemTabContent> navs = new ArrayList<ItemTabContent>();
        if(null != packList){
        	for(int i=0; i<packList.size(); i++){
            	ItemTabContent tabContent = new ItemTabContent();
            	// Each tab is labelled with its ItemStyle's name, in the same order as the pages.
            	tabContent.name = packList.get(i).first.name;
            	tabContent.isShowTag = false;
            	navs.add(tabContent);
            }
        }

        NavigationAdapter adapter = new NavigationAdapter(this, navs);
        mNavigation.reset();
        mNavigation.setAdapter(adapter);
        // Stored as a long in onDestroy, read back here and narrowed to int; 0 when nothing was
        // saved.
        mCurrentPos = (int)((BaseApp)getApplication()).getPreferenceStore().getLong("res_center_pack_viewpager_pos", 0);
        mNavigation.setInitPosition(mCurrentPos);
		
	}
	
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling if the screen is destroyed before any pack data arrived.
        if(mTimer != null){
        	mTimer.cancel();
        }
        if(mPageAdapter!=null){
			mPageAdapter.clearData();
		}
		mPageAdapter = null;
		if(mViewPager!=null){
			mViewPager.setAdapter(null);
		}

		// Persists the page for the next launch under the key initMenu reads.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
    	((BaseApp)getApplication()).getPreferenceStore().putLong("res_center_pack_viewpager_pos", mCurrentPos);

    }
	
	@Override
	public void onItemClicked(int id) {
		
		if(itemClickable) {
            itemClickable = false;

			Intent i = new Intent();
			if(mFromOtherApp){
				i.putExtra("IsFromOtherApp", true);
			}
			// The clicked pack id travels as result_decoid to whichever screen opens.
			i.putExtra("result_decoid", id);
			//判断是动态贴纸Pack还是普通Pack
			Pack pack = PackManager.getInstance().getPackage(id);
			// Type 4 marks a motion-sticker pack, which opens ResCenterDMotionActivity; any other
			// type, or an id with no pack, goes to CameraActivity.
			if(null != pack && 4 == pack.type){
				//DMotion
				if(mFromQZone){
					// QZone sharing does not take animated stickers, so the click is refused with
					// a tip and clicking is enabled again.
					mCenterTips.show(getString(R.string.share_qzone_gif_nosupport), null, null);
					itemClickable = true ;
				}else{
					i.putExtra("show_title", true);
					i.setClass(this, ResCenterDMotionActivity.class);
					startActivity(i);
					this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
				
			}else{
				//Pack
				i.setClass(this, CameraActivity.class);
				// Opens the camera, carrying the pack id and, for launches from another app, the
				// IsFromOtherApp flag.
				gotoActivity(i);
				this.overridePendingTransition(R.anim.appear_slowly, R.anim.disappear_slowly);
			}

			HashMap<String, String> data_map = new HashMap<String, String>();
			data_map.put("start_packid",
			        String.valueOf(id));
			AnalysisAdapter.getInstance().reportEvent(this, "stat_clickpack");
		}
	}
	
	private void initShotWithoutPackBtn(){
		
		// An alpha of 175 out of 255 makes the button background partly transparent.
		mShotWithoutPack.getBackground().setAlpha(175);
		
		mShotWithoutPackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Uses pack id 0, so the route is decided by getPackage(0) like any other click.
				onItemClicked(0);

			}
		});
	}
	private void initNavBar() {
		mNavBar.setTitle(getString(R.string.interesting_pack));
		
	}
	private void onExitApp() {
        ((BaseApp)getApplication()).getLbsWeatherManager().clear();
        finish();
    }
	
	@Override
    protected void onExitBroadcast() {
        // Finishes this screen when the base class delivers its exit broadcast.
        finish();
    }
    
    /*
     * 更新materials，然后重新加载数据
     */
    private void reLoadData() {
    	// Ignored until the first load has finished.
    	if(isInitDataBack) {
			// The material update and list fetch run on the executor 50 ms later, off the UI
			// thread; UI changes are posted back through mHandler.
			ScheduledExecutor.getInstance().schedule(new Runnable(){

				@Override
				public void run() {

					ResourceManager.getInstance().updateMaterials();
					
					if (null != packList) {
						packList.clear();
					}
					
					packList = PackManager
							.getInstance().getPackList();
					
					
					mHandler.post(new Runnable(){

						@Override
						public void run() {
							// Builds the pages if no adapter exists, so setPackData below has a
							// target.
							if (null == mPageAdapter) {
								initPage();
							}
							// Rebuilds the tabs for the new list, then the pager returns to page
							// 0.
							initMenu();
							mPageAdapter.setPackData(packList);
							mViewPager.setCurrentItem(0, true);  //重置
									
							mHandler.postDelayed(new Runnable(){

                                @Override
                                public void run() {
                                    // The tab highlight follows 100 ms after the pager reset.
                                    mNavigation.onSelectPosition(0); 
                                }
							    
							}, 100);
									
							// Ends the spinner started by tryGetResourceIndex before its 10 s
							// timeout.
							hideActionbarProgress();
							
							TSLog.d("update materials complete.");
						}
						
					});
					
				}}, 50);
    	}
    }
    
    //隐藏动画
    private void hideNavbarAndShot() {
    	
    	if(mShotWithoutPackLayout.getVisibility() == View.GONE || inAnimationStart){
    		TSLog.d("========hideNavbarAndShot===return=======");
    		return ;
    	}
        mShotWithoutPackLayout.clearAnimation();
        mShotWithoutPackLayout.startAnimation(mOutToDownAnimation);
        mShotWithoutPackLayout.setVisibility(View.GONE);

        
        topBarView.clearAnimation();
        topBarView.startAnimation(mOutToUpAnimation);
        TSLog.d("GONE.");
    }

    //显示动画
    private void showNavBarAndShot() {
    	
    	if(mShotWithoutPackLayout.getVisibility() == View.VISIBLE || outAnimationStart){
    		TSLog.d("========showNavBarAndShot===return=======");
    		return ;
    	}
    	topBarView.clearAnimation();
    	topBarView.startAnimation(mInFromUpAnimation);
    	
        mShotWithoutPackLayout.clearAnimation();
        mShotWithoutPackLayout.startAnimation(mInFromDownAnimation);
        mShotWithoutPackLayout.setVisibility(View.VISIBLE);
        TSLog.d("VISIBLE.");
    }
    
    /**
     * Registered in handleIntent for three actions and removed in onDestroy.
     */
    final private BroadcastReceiver receiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                TSLog.d("rec broadcast action:" + action);
                if (action.equals("intent_comm_res_update")) {
                    // A resource update reloads packs and rebuilds pages and tabs.
                    reLoadData();
                }else if (action.equals("intent_scroll_direction_change")){
                	intent.getIntExtra(INTENT_SCROLL_DIRECTION, -1);
                }else if (action.equals("intent_capture_result")){//拍照返回
                	String filename = intent.getStringExtra("capture_result");
                	if (null != filename) {
                		// getIntent() is the launching intent; only an ACTION_IMAGE_CAPTURE launch
                		// returns the photo to its caller.
                		if (null != getIntent() && null != getIntent().getAction()
                				&& getIntent().getAction().equalsIgnoreCase(MediaStore.ACTION_IMAGE_CAPTURE)) { // 从其他应用启动
                    		AnalysisAdapter.getInstance().reportEvent(
                    				ResCenterPackActivity.this, "stat_other_capture");
                    		returnToCaller(filename);
                    	}
                		// A view-action launch shares the photo to QZone instead; both paths
                		// finish the activity.
                		if(mFromQZone){
                			AnalysisAdapter.getInstance().reportEvent(
                    				ResCenterPackActivity.this, "stat_qzone_capture");
                			sendToQzone(filename) ;
                		}
                	}
                }
            }
        }
    };

	private boolean needShowIntroduction() {
		String app_first_run_flag = ((BaseApp) getApplicationContext()).getPreferenceStore().get("app_first_run_flag", null);
		if (app_first_run_flag == null) {
			return true;
		} else {
			return app_first_run_flag.equals(PkgManager
					.getCurrentVersionName(this)) ? false : true;
		}
	}

	private void returnToCaller(String filepath) {
		File srcFile = new File(filepath);
		// The caller gets a bitmap decoded with 96x96 bounds in the data extra.
		Bitmap bitmap = BitmapUtil.getBitmapFromFile(srcFile,
				96, 96, false);
		Intent result = new Intent();
		result.putExtra("data", bitmap);
		// With a caller-chosen output Uri, the photo is copied there unless that path lies inside
		// this app's data directory; without one, the caller gets the source file's Uri.
		if (mExtraOutput != null) {
			File downFile = new File(mExtraOutput.getPath());
			if (!isInsideAppDataDir(downFile)) {
				FileUtil.copyFile(srcFile, downFile);
			} else {
				TSLog.e("returnToCaller: output path not allowed");
			}
		} else {
			result.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(srcFile));
		}
		// RESULT_OK is returned even when the copy was refused.
		setResult(RESULT_OK, result);
		finish();
	}

	private boolean isInsideAppDataDir(File file) {
		try {
			// Canonical paths resolve symlinks and '..', so '/data/data/app/../app/x' compares as
			// '/data/data/app/x'.
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String path = file.getCanonicalPath();
			// Appending the separator keeps a sibling such as '/data/data/appx' from matching the
			// directory '/data/data/app'.
			return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			// If either path cannot be resolved, the file counts as inside, so returnToCaller
			// skips the copy.
			return true;
		}
	}
	private void sendToQzone(String filepath){
		String summary = "" ;
		int ret = new CallbackManager(this).sendTextAndImagePath(summary, filepath);
		// A non-zero return from the send counts as failure and shows a toast.
		if(ret != 0){
	        TSLog.e("sendToQzone failed");
	        Util.showToast(this, "发送到空间失败");
	    }
	    // Finishes whether or not the send succeeded.
	    finish();
	}

}

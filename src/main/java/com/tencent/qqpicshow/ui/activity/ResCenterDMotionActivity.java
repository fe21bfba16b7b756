/*
 * Shows the dynamic-emoji themes in a pager and lets the user download, in one action, every theme
 * item that still needs downloading, while a text line shows how many MB remain. Download state
 * changes arrive through onUpdate, are passed to mHandler, and update the text, the download-all
 * button and the manager's lists of downloading and downloaded themes. Theme order, the download
 * list and its total size are fixed once in initData, and later progress is measured against that
 * total. On leaving, the IDs of the downloaded themes go back to the caller as the result; tapping
 * an item opens CameraActivity instead.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.DEmojiManager;
import com.tencent.qqpicshow.mgr.ResourceDmotionDownloadManager;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.model.DEmojiItem;
import com.tencent.qqpicshow.model.DEmojiTheme;
import com.tencent.qqpicshow.model.ItemTabContent;
import com.tencent.qqpicshow.model.downloadable.DEmojiItemDownloadAble;
import com.tencent.qqpicshow.model.downloadable.DownloadMsg;
import com.tencent.qqpicshow.model.downloadable.Downloadable;
import com.tencent.qqpicshow.resource.Listener;
import com.tencent.qqpicshow.ui.adapter.NavigationAdapter;
import com.tencent.qqpicshow.ui.adapter.ResCenterDMotionPageAdapter;
import com.tencent.qqpicshow.ui.dialog.AbstractDialog;
import com.tencent.qqpicshow.ui.dialog.CAlertDialog;
import com.tencent.qqpicshow.ui.view.NavigationHorizontalScrollView;
import com.tencent.snslib.statistics.AnalysisAdapter;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.ArrayUtil;
import com.tencent.snslib.util.NetworkUtil;
import com.tencent.snslib.util.ViewUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ResCenterDMotionActivity extends BaseGridLoadPicActivity implements Listener<DownloadMsg>{
    
    public static final String ALL_SELECTED_PIC = "all_selected_pic";
    public static String SELECTED_DMOTION_ID = "selected_dmotion_id";
    public static final int DOWNLOAD_THEME = 0;
    /**
     * Static, so the last selected tab survives into the next instance of this activity and is
     * restored 150 ms after initData.
     */
    private static int historyPos = 0;
    private boolean mCaptureFromOtherApp = false;
    private static boolean canShowDownloadingProgress = false;
    private static final double ByteToMB = 1024 * 1024;
    private static boolean canShowSizeLeft = true;
    /**
     * Locale.US forces a '.' decimal separator, so the strings this produces can be fed back to
     * Double.parseDouble in initDownloadList.
     */
    private DecimalFormat format = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
    private ResCenterDMotionPageAdapter mPageAdapter;
    private List<List<DEmojiTheme>> mDEmojiThemeList = new ArrayList<List<DEmojiTheme>>();
    private TextView mTitle, mDownloadInfo;
    private Button mCancelBtn, mDownloadAll;
    private List<DEmojiItemDownloadAble> mDownloadAbleList = new ArrayList<DEmojiItemDownloadAble>();
    private CAlertDialog.Builder builder;
    private ResourceDmotionDownloadManager mDmotionDownloadManager = ResourceDmotionDownloadManager.getInstance();
    private int mDmotionPackId = -1;
    /**
     * Total MB still to download when the screen opened, summed per theme after rounding each
     * theme to 0.1 MB; calculateSizeLeft subtracts progress from it.
     */
    private double mNeedToDownloadSize = 0;
    private boolean mNewDownloadFinished = false;
    
    private Handler mHandler = new Handler()
    {
    	public void handleMessage(Message msg)
    	{
    		
    		// canShowSizeLeft is static and is false for 500 ms after an error. Messages arriving
    		// in that window do not update the text, so the error text is not overwritten at once.
    		DownloadMsg done = (DownloadMsg) msg.obj;
    		// Completion is still recorded while the error window suppresses text updates, so a
    		// theme that finishes then is not lost. When canShowSizeLeft is true, the branch below
    		// handles it, so each 100 message reaches manageDownloadList once.
    		if(!canShowSizeLeft && done.isProgress() && done.value == 100){
    			manageDownloadList(done.fromId);
    		}
    		if(canShowSizeLeft)
    		{
    			DownloadMsg d = (DownloadMsg) msg.obj;
    			if (d.isProgress()) {
    				if(d.value == 100){
    					manageDownloadList(d.fromId);
    				}
    				// mNeedToDownloadSize sums per-theme sizes rounded to 0.1 MB, while the
    				// downloaded part is exact, so the remainder rarely reaches 0. Anything under
    				// 0.1 MB counts as done once no item is still unfinished.
    				if(calculateSizeLeft() < 0.1 && !hasUnfinishedItem()){
    					mDownloadInfo.setText("全部下载完毕！");
    					mDownloadAll.setVisibility(View.GONE);
    				}else{
    					// The wording depends on whether the manager still lists themes as
    					// downloading; onBackPressed looks for the "downloading" wording to decide
    					// whether to ask before leaving.
    					if(mDmotionDownloadManager.getDownloadingList().size() == 0){
    						mDownloadInfo.setText("素材剩余" + format.format(calculateSizeLeft()) + "M");
    					}else{
    						mDownloadInfo.setText("素材下载中，剩余" + format.format(calculateSizeLeft()) + "M");
    					}
    					
    				}
    			}
    			// On a failure, every queued item that shares a theme with the failing item is
    			// stopped and detached, and those themes leave the downloading list. The
    			// download-all button comes back so the user can restart.
    			if(d.isError())
    			{
    				mDownloadInfo.setText("网络异常，请稍后重试");
    				mDownloadAll.setVisibility(View.VISIBLE);
    				canShowSizeLeft = false;
    				new Handler().postDelayed(new Runnable(){

						@Override
						public void run() {
							canShowSizeLeft = true;
						}}, 500);
    				// Example: if item 7 fails and sits in theme 3, every queued item whose themes
    				// include 3 is stopped, even if it also belongs to other themes.
    				for(DEmojiItemDownloadAble downloadAble : mDownloadAbleList)
    				{
    					for(int downloadAbleId : getThemeIdByItem(downloadAble.getItemId()))
    					{
    						if(getThemeIdByItem(d.fromId).contains(downloadAbleId)){
    							mDmotionDownloadManager.removeDownloadingList(getThemeIdByItem(d.fromId));
    							downloadAble.stopDownload();
    							downloadAble.removeViewListener();
    						}
    						
    					}
    					
    				}
    			}
    		}
    			
    	}
    };
    
    /**
     * Marks themes holding fromId as downloaded and reports them, one stat event per theme. The
     * collected list is cleared for each theme.
     */
    private void manageDownloadList(int fromId) {
		List<DEmojiItemDownloadAble> downloadAbleListInSameTheme = new ArrayList<DEmojiItemDownloadAble>();
		themeLoop:
		for(int themeId : getThemeIdByItem(fromId)){
			// Reused across themes, so it must be emptied before collecting the items of the next
			// theme.
			downloadAbleListInSameTheme.clear();
			List<DEmojiItem> list = DEmojiManager.getInstance().getItemsByTheme(themeId);
			for(DEmojiItemDownloadAble downloadAble : mDownloadAbleList){
				for(DEmojiItem item :list){
					if(item.id == downloadAble.getItemId()){
						downloadAbleListInSameTheme.add(downloadAble);
					}
				}
			}
			// skip any theme that still has unfinished items
			for(DEmojiItemDownloadAble downloadAble : downloadAbleListInSameTheme){
				if(downloadAble.getDownloadState() != Downloadable.DOWNLOAD_FINISHED){
					// Moves on to the next theme of this item.
					continue themeLoop;
				}
			}
			// Moves the theme from the downloading set to the downloaded set; returnDownloadList
			// later hands that downloaded set back to the caller. Example: item 9 in themes 3 and
			// 5, with theme 3 fully finished and theme 5 not, so only theme 3 is moved and
			// reported.
			mDmotionDownloadManager.removeDownloadingList(String.valueOf(themeId));
		    mDmotionDownloadManager.addDownloadedList(String.valueOf(themeId));
		    doReport(themeId);
		}
	}
    
    private void doReport(int themeId){
    	HashMap<String, String> data_map = new HashMap<String, String>();
    	// Reported under the event "stat_download", with the theme ID as a decimal string.
    	data_map.put("download_key_demoji", ""+themeId);
        AnalysisAdapter.getInstance().reportEvent(this, "stat_download", data_map);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	LinearLayout category_tab_rl = (LinearLayout) findViewById(R.id.categoryView);
    	category_tab_rl.setBackgroundColor(Color.parseColor("#F7F7F7"));
    	mNavigation.setOnNavigationItemClickListener(new NavigationHorizontalScrollView.OnNavigationItemClickListener() {

            @Override
            public void click(int position) {
            	mViewPager.setCurrentItem(position, true);
            	historyPos = position;
            }
        });
    	// The flag is forwarded in onItemClicked, so CameraActivity knows the capture started from
    	// another app.
    	if(savedIntent.getBooleanExtra("IsFromOtherApp",false)){
    		mCaptureFromOtherApp = true;
    	}
        if (savedIntent.getExtras() != null)
        {
        	// Bundle.getInt returns 0 when the key is absent, so with any extras present the -1
        	// default is replaced by 0 unless the caller sets result_decoid.
        	mDmotionPackId = savedIntent.getExtras().getInt("result_decoid");
        }
        
        if(!initData())
        {
            onBackPressed();
        }
        else
        {
        	// initData adds one themed list, so the list count is 1 and the tab strip stays
        	// hidden.
        	if (mDEmojiThemeList == null || ArrayUtil.len(mDEmojiThemeList) <= 1) {
                mNaviLayout.setVisibility(View.GONE);
            }
        	if(Configuration.cannotPerfectDynamicFace()){
        		ViewUtil.showToast(this, R.string.dynamic_not_perfect_insomephone);
        	}
        }
        
       
    }
    
    @Override
    protected void baseGridLoadPicInit() {
        baseGridLoadPicInit(R.layout.resource_dmotion_center);
    }
    
    public void onBackPressed(){
    	// Asks for confirmation only when the manager reports themes in progress and the info line
    	// shows the downloading text. Otherwise it sets the result and closes with the bottom
    	// slide-out animation.
    	if(mDmotionDownloadManager.getDownloadingList().size() != 0 && mDownloadInfo.getText().toString().contains("素材下载中")){
        	alertDialog();
        }else{
        	returnDownloadList();
        	finish();
            overridePendingTransition(0, R.anim.bottom_out);
        }
    }
    
    @Override
    protected void baseGridLoadPicInit(int resId) {
        super.baseGridLoadPicInit(resId);
        mNavBar.setVisibility(View.GONE);
        // Clearing FLAG_LAYOUT_NO_LIMITS keeps this screen's layout within the system bars.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        mTitle = (TextView) findViewById(R.id.text_title);
        mCancelBtn = (Button) findViewById(R.id.btn_cancel);
        mDownloadAll = (Button) findViewById(R.id.download_all);
        mDownloadInfo = (TextView)findViewById(R.id.download_info);
        mTitle.setText("表情素材库");
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        mDownloadAll.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The network is checked once before starting and again for each item. A failure
				// mid-loop returns early, so items already started keep downloading while the rest
				// stay idle.
				if(NetworkUtil.isNetworkAvailable()){
					mDownloadAll.setVisibility(View.GONE);
					// Listeners are attached before any download starts, so the first progress
					// messages reach this activity.
					addDownloadListListener(mDownloadAbleList);
					for(DEmojiItemDownloadAble mDownloadAble : mDownloadAbleList){
						if(mDownloadAble.needDownload()){
							if (!NetworkUtil.isNetworkAvailable())
		        			{
								mCenterTips.showNetWorkFailure();
		        				return;
		        			}
		        			if(mDownloadAble.getHolder() != null)
		        			mDownloadAble.getHolder().initDownloadingState();
		        			if(getThemeIdByItem(mDownloadAble.getItemId()).size()!=0){
		        				// Every theme holding the item is marked as downloading before the
		        				// download starts, which makes onBackPressed warn the user.
		        				for(int themeId : getThemeIdByItem(mDownloadAble.getItemId())){
			        				TSLog.d("add downloading list :"+ themeId);
		        				    mDmotionDownloadManager.addDownloadingList(String.valueOf(themeId));
			        				
			        			}
		        			}
		        			
		        			// Sets the static flag that canShowDownloadingProgress reads; initData
		        			// resets it to false.
		        			setShowDownloadingProgress(true);
		        			mDownloadAble.startDownload();
						}
					}
					
				}else{
					mCenterTips.showNetWorkFailure();
				}
			}
        	
        });
        
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	if (!NetworkUtil.isNetworkAvailable()) {
    	    mCenterTips.showNetWorkFailure();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the adapter and removing each downloadable's view listener stops later
        // download callbacks from touching views of this destroyed screen.
        if (null != mPageAdapter) mPageAdapter.clearData();
        mPageAdapter = null;
        if(mViewPager != null) mViewPager.setAdapter(null);
     
        if(mDownloadAbleList != null){
	        for(DEmojiItemDownloadAble downloadAble:mDownloadAbleList){
	        	downloadAble.removeViewListener();
	        }
        }
    }
    
    private boolean initData() {
        List<DEmojiTheme> themeList = DEmojiManager.getInstance().getThemes();
        // The sort runs before initDownloadList and getThemeIdByItem, which read this first list
        // through index DOWNLOAD_THEME, so the list must be added first.
        mDEmojiThemeList.add(sortDEmojiThemeList(themeList));
      
        initDownloadList();
        // The manager's downloading and downloaded lists are set up here, before any download can
        // start.
        mDmotionDownloadManager.init();
        setShowDownloadingProgress(false);
        
        TSLog.d("dmotionItemList:" + mDEmojiThemeList);
        
        if (mDEmojiThemeList != null) {
            if (mDEmojiThemeList != null && ArrayUtil.len(mDEmojiThemeList) > 1) {
                mNaviLayout.setVisibility(View.VISIBLE);
            } else {
                mNaviLayout.setVisibility(View.GONE);
            }
            initMenu();
            initPage();
            Handler handler = new Handler();
            // Restoring the tab is delayed by 150 ms, after the adapters from initMenu and
            // initPage are set.
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            mNavigation.onSelectPosition(historyPos);
                        }
                    },
                    150);
        }
        return true;
    }
    
    private List<DEmojiTheme> sortDEmojiThemeList(List<DEmojiTheme> themeList) {
    	Collections.sort(themeList, new CompratorThemeList());
    	return themeList;
    }
    
    private class CompratorThemeList implements Comparator<DEmojiTheme> {
    	
    	public boolean equals(Object o) {
    		return true ;
    		}
    	
    	@Override
		public int compare(DEmojiTheme theme1, DEmojiTheme theme2) {
    		// Themes that still need a download sort first; among themes of the same kind, the
    		// newer modifytime comes first. Example: theme1 at 100, theme2 at 200 gives diff 100,
    		// which returns 1, so theme2 goes before theme1.
    		long diff = 0 ;
    		try{
    			diff = theme2.modifytime - theme1.modifytime;
    			
    			if(themeNeedDownload(theme2) && !themeNeedDownload(theme1)){
    				return 1;
    			}else if(themeNeedDownload(theme1) && !themeNeedDownload(theme2)){
    				return -1;
    			}
    		}catch(NullPointerException e){
    			// A missing theme or field sorts theme1 after theme2 rather than ending the sort
    			// with an exception.
    			diff = 1;
    		}
    		// The sign of the long is returned directly, instead of casting the difference to int,
    		// where a large gap could overflow.
    		return diff>0?1:(diff<0?-1:0);
		}
    	
    	
	}
    
    private boolean themeNeedDownload(DEmojiTheme theme) {
    	boolean result = false;
		// True as soon as any item of the theme needs downloading; a theme with no item list
		// counts as needing nothing.
		List<DEmojiItem> list = DEmojiManager.getInstance().getItemsByTheme(theme.id);
		if ( list == null ) return result ;
		for(DEmojiItem item : list){
			DEmojiItemDownloadAble d = ResourceDownloader.getInstance().getOrCreateDEmojiItemDownloadable(item.id);
			if (d.needDownload()) {
    			result = true ;
    			break;
    		}
		}
		return result;
	}
    
    private void initDownloadList(){
    	
    	for(DEmojiTheme theme : mDEmojiThemeList.get(DOWNLOAD_THEME)){
    		double themeSize = 0;
    		List<DEmojiItem> list = DEmojiManager.getInstance().getItemsByTheme(theme.id);
    		if (list == null) continue ;
    		for(DEmojiItem item : list){
    			// Only items that still need downloading are queued, and only their sizes (in
    			// bytes) count toward the theme total.
    			DEmojiItemDownloadAble d = ResourceDownloader.getInstance().getOrCreateDEmojiItemDownloadable(item.id);
    			if(d.needDownload()){
					mDownloadAbleList.add(d);
					themeSize += item.size; 
				}
    		}
    		// Each theme is rounded to one decimal place of MB before it is summed. Example:
    		// 1,200,000 + 900,000 bytes = 2,100,000 / 1,048,576 ≈ 2.003, formatted as "2.0", which
    		// adds 2.0.
    		mNeedToDownloadSize += Double.parseDouble((format.format(themeSize/ByteToMB)));
    	}
    	// With nothing to download, the screen says everything is done and hides the download-all
    	// button at once.
    	if(mDownloadAbleList.isEmpty()){
			mDownloadInfo.setText("全部下载完毕！");
			mDownloadAll.setVisibility(View.GONE);
		}else{
			mDownloadInfo.setText("全部素材大小：" + format.format(mNeedToDownloadSize) + "M");
			mDownloadAll.setVisibility(View.VISIBLE);
		}
    	addDownloadListListener(mDownloadAbleList);
    }
    
    private List<Integer> getThemeIdByItem(int itemId){
    	List<Integer> themeIdList = new ArrayList<Integer>();
       	// Linear scan over all themes and their items. An item in several themes yields each of
       	// those theme IDs; an unknown item yields an empty list.
       	for(DEmojiTheme theme : mDEmojiThemeList.get(DOWNLOAD_THEME)) {
        	List<DEmojiItem> list = DEmojiManager.getInstance().getItemsByTheme(theme.id);
        	if (list == null) continue ;
        	for(DEmojiItem item : list){
			if(item.id == itemId){
				themeIdList.add(theme.id);
				}
        	}
    	}
    	return themeIdList;
    }
    
    private void addDownloadListListener(List<DEmojiItemDownloadAble> list){
    	for(DEmojiItemDownloadAble downloadAble : list){
    		// Only items still needing a download are listened to; finished ones send no more
    		// updates.
    		if(downloadAble.needDownload()){
    			downloadAble.addStateListener(this);
    		}
    	}
    }
    
    private void initPage() {
    	mPageAdapter = new ResCenterDMotionPageAdapter(this, mDEmojiThemeList);
        mViewPager.setAdapter(mPageAdapter);
        if(ArrayUtil.len(mDEmojiThemeList) > 1)
        {
	        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	            @Override
	            public void onPageScrolled(int i, float v, int i1) {
	            }
	
	            @Override
	            public void onPageSelected(int pos) {

	                mNavigation.onSelectPosition(pos);
	                historyPos = pos;
	            }
	
	            @Override
	            public void onPageScrollStateChanged(int i) {
	            }
	        });
        }
        else
        {
            mViewPager.setOnPageChangeListener(null);
            
        }
        // Keeps up to ten pages alive beside the current one, so swiping back does not rebuild
        // their grids.
        mViewPager.setOffscreenPageLimit(10);
    }
    
    private void initMenu()
    {
        System.out.println("initMenu");
        List<ItemTabContent> navs = new ArrayList<ItemTabContent>();
        // One tab per themed list, all with the same fixed label.
        for(int i = 0; i < mDEmojiThemeList.size(); ++i)
        {
            ItemTabContent tabContent = new ItemTabContent();
            tabContent.name = "动态表情";
            tabContent.isShowTag = false;
            navs.add(tabContent);
        }
        
        NavigationAdapter adapter = new NavigationAdapter(this, navs);
        mNavigation.setAdapter(adapter);
    }
    
    @Override
    public void onItemClicked(int id) {

        Intent i = new Intent();
        // The pack ID read in onCreate is passed on unchanged along with the tapped item ID.
        i.putExtra("result_decoid", mDmotionPackId);
        i.putExtra(SELECTED_DMOTION_ID, id);
        i.setClass(this, CameraActivity.class);
        if(mCaptureFromOtherApp){
        	i.putExtra("IsFromOtherApp", true);
        }
        gotoActivity(i);
        overridePendingTransition(R.anim.appear_slowly, R.anim.disappear_slowly);

        HashMap<String, String> data_map = new HashMap<String, String>();
        data_map.put("stat_demotion_use_theme", "" + id);
        AnalysisAdapter.getInstance().reportEvent(this, "stat_demotion_use", data_map);
    }

	@Override
	public void onUpdate(DownloadMsg d) {
		// handleMessage runs on the looper of the thread that built mHandler (the one constructing
		// the activity), so whatever thread calls onUpdate, view updates happen there.
		Message msg = mHandler.obtainMessage();
		msg.obj = d;
		mHandler.sendMessage(msg);
	}
	
	public void setmNewDownloadFinished(boolean mNewDownloadFinished){
		this.mNewDownloadFinished = mNewDownloadFinished;
	}
	
	private boolean hasUnfinishedItem(){
		for(DEmojiItemDownloadAble downloadAble : mDownloadAbleList){
			// Any queued item not in the finished state counts, including ones that were never
			// started or were stopped after an error.
			if(downloadAble.getDownloadState() != Downloadable.DOWNLOAD_FINISHED) return true;
		}
		return false;
	}

	private double calculateSizeLeft(){
		double downloadedSize = 0;
		for(DEmojiItemDownloadAble downloadAble : mDownloadAbleList){
			DEmojiItem item = DEmojiManager.getInstance().getItemById(downloadAble.getItemId());
			// Each item adds its download state value times its size, divided by 100. Example:
			// state 50 and size 2,097,152 bytes adds 1,048,576 bytes, which is 1 MB off the total.
			downloadedSize += downloadAble.getDownloadState() * item.size /100;
		}
		TSLog.d("sizeleft" + String.valueOf(mNeedToDownloadSize - downloadedSize/ByteToMB));
		return mNeedToDownloadSize - downloadedSize / ByteToMB;
	}
	
	// alert dialog to give up download
		private void alertDialog(){	
			// A non-null builder means a dialog is already up, so a second back press does not
			// stack another one; every dismiss path clears it.
			if(builder == null){
				builder = new CAlertDialog.Builder(this);
			
				builder.setTitle("放弃下载");
				builder.setMessage("素材下载中，关闭离开会中断下载");
			
				builder.setPositiveButton("暂时离开", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which){
						dialog.dismiss();
						builder = null;
						// Leaving stops every queued download before the result is set and the
						// screen closes.
						for(DEmojiItemDownloadAble downloadAble : mDownloadAbleList){
							downloadAble.stopDownload();
						}
						returnDownloadList();
						finish();
						overridePendingTransition(0, R.anim.bottom_out);
					}
			
				});
			
				builder.setNegativeButton("继续下载",  new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which){
						dialog.dismiss();
						builder = null;
					}
				});
				AbstractDialog dialog = builder.create();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						builder = null;
					}
				});
				dialog.show();
			}
		}
		
		private void returnDownloadList(){
			Intent intent = new Intent();
	        // The cast requires getDownloadedList to return an ArrayList; any other List type
	        // would throw ClassCastException here.
	        intent.putStringArrayListExtra(ALL_SELECTED_PIC, (ArrayList<String>) mDmotionDownloadManager.getDownloadedList());
	        setResult(RESULT_OK, intent);
		}
		
		/**
		 * Static, so the value is shared by every instance and by any caller of
		 * canShowDownloadingProgress.
		 */
		public static void setShowDownloadingProgress(boolean shown){
			canShowDownloadingProgress = shown;
		}
		
		public static boolean  canShowDownloadingProgress(){
			return canShowDownloadingProgress;
		}
    
}

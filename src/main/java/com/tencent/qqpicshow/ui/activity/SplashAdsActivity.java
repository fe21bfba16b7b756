/*
 * Acts as a splash screen that may show an advertising image and then, after a delay, opens
 * MajorActivity and finishes, passing on the three launch-source flags it received. onCreate runs
 * initUI, then initData, which fetches the ad managers and reads the flags, then displaySplashAd,
 * which needs the mSplashAds value that initData sets. The delay is three seconds unless an ad
 * image is already stored locally, in which case it lasts the ad's showDuration and the ad's show
 * count is updated. The back key does nothing, so it cannot end the splash early.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.ads.AdsManager;
import com.tencent.qqpicshow.ads.AdsUtil;
import com.tencent.qqpicshow.ads.OreoADs;
import com.tencent.qqpicshow.ads.SplashADs;
import com.tencent.qqpicshow.mgr.ResourceHelpManager;
import com.tencent.qqpicshow.model.SplashAd;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.util.DbHelper;
import com.tencent.snslib.statistics.TSLog;

public class SplashAdsActivity extends BaseActivity {
    
    private ImageView mSplashAdsIv;
    private RelativeLayout mSplashLogoLayout;
    private AdsManager mAdsManager;
    private SplashADs mSplashAds;
    private OreoADs mOreoADs;
    
    private Handler mHandler = new Handler();
	/**
	 * Copied from the launching intent in initData and forwarded unchanged to MajorActivity.
	 */
	private boolean isFromWeixin,isFromQZone,isFromOtherApp;
    
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.splashads_layout);
        
        initUI();
        initData();
        
        displaySplashAd();
    }

    /**
     * Posted by disappearAdsDelayed exactly once per displaySplashAd run; it hands the launch
     * flags to MajorActivity and closes the splash.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Intent i = new Intent();
            i.setClass(SplashAdsActivity.this, MajorActivity.class);
            i.putExtra("IsFromWeixin", isFromWeixin);
    		i.putExtra("IsFromQZone", isFromQZone);
    		i.putExtra("IsFromOtherApp", isFromOtherApp);
            gotoActivity(i);
            finish();
        }
    };
    
    /**
     * time is in seconds and is converted to milliseconds, so an argument of 3 posts mRunnable
     * 3000 ms later.
     */
    private void disappearAdsDelayed(int time) {
        mHandler.postDelayed(mRunnable, time*1000);
    }
    
    @Override
    public void onBackPressed() {
    }
    
    /**
     * Asks AdsManager to fetch an ad if needed and starts its timer before deciding what to show;
     * when the database status check fails, no ad is considered at all.
     */
    private void displaySplashAd() {
    	
    	boolean isGetAd = AdsManager.getInstance().obtainAdIfNecessary();
    	TSLog.d("isGetAd:" + isGetAd);
    	//启动定时器
    	AdsManager.getInstance().startTimer();
    	
        if(!DbHelper.getDbStatus()) {
            // 3秒以后自动消失：
            disappearAdsDelayed(3);
        } else {
            SplashAd ads = (SplashAd) mSplashAds.getCurAds();
            // With no current ad, or when SplashADs reports the ad should not be shown, only the
            // default delay applies.
            if(ads == null || !mSplashAds.isShowADs()) {
                TSLog.d("not show ads.");
                disappearAdsDelayed(3);
            } else {
                TSLog.d("show ads.");
                if(ResourceHelpManager.getInstance().existLocalUrl(ads.url)) {
                    TSLog.d("exist ads img.");
                    Bitmap adsBmp = BitmapUtil.getBitmapFromLocalWithUrl(ads.url, true);
                    mSplashAdsIv.setImageBitmap(adsBmp);
                    //修改广告显示的次数和最后显示的时间
                    mSplashAds.updateShowedTimes();
                    
                    disappearAdsDelayed(ads.showDuration);
                } else {
                    // downloadRsc is called after the default delay is scheduled, so this launch
                    // shows no ad image.
                    TSLog.d("ads image not downloaded.");
                    disappearAdsDelayed(3);
                    mSplashAds.downloadRsc();
                }
            }
            // 修改广告显示间隔
            SplashAd currentAd = (SplashAd) mSplashAds.getCurAds();
            // The display interval is updated only when the current ad's show counter is above 1,
            // which is checked after any show in this run has been counted.
            if(currentAd != null && currentAd.showCounter > 1){
            	mSplashAds.updateShowedInteval();
            }
        }
    }
    
    
    private void initData() {
        mAdsManager = AdsManager.getInstance();
        mSplashAds = mAdsManager.getSplashADs();
        mOreoADs = mAdsManager.getOreoADs();
        // Clears the OreoADs promotion-page flag on every launch through this screen.
        mOreoADs.setShowPromotionPage(false);
        isFromWeixin = savedIntent.getBooleanExtra("IsFromWeixin",false);
    	isFromQZone = savedIntent.getBooleanExtra("IsFromQZone",false);
    	isFromOtherApp = savedIntent.getBooleanExtra("IsFromOtherApp",false);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initUI() {
        mSplashAdsIv = (ImageView) findViewById(R.id.major_activity_iv_splash_ads);
        mSplashLogoLayout = (RelativeLayout) findViewById(R.id.major_activity_rl_btm_logo);
        
        // The height of the bottom logo area comes from AdsUtil and overrides the value from the
        // layout.
        int height = AdsUtil.getAppLogoSize();
        mSplashLogoLayout.getLayoutParams().height = height;
    }
}

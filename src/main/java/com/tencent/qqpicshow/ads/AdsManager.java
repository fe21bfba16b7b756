/*
 * Fetches an advertising JSON file and passes the same content to a splash-ad handler and an
 * Oreo-ad handler, which each store the parsed ad and download its images. A fetch starts from an
 * AdsTimer tick or from obtainAdIfNecessary, and both paths go through obtainJson and the shared
 * JsonDownloader. After a non-empty response, the current time is written to preferences under the
 * key that AdsTimer also reads to place its first tick. One shared instance is reached through
 * getInstance.
 */
package com.tencent.qqpicshow.ads;

import android.text.TextUtils;

import com.tencent.qqpicshow.mgr.PreferenceUtil;
import com.tencent.qqpicshow.model.PreferenceStore;
import com.tencent.snslib.statistics.TSLog;

public class AdsManager {
    
    /** 
     * 广告资源下载最大失败次数 
     */
    public static final int AD_URL_FAILURE_TIMES = 5;
    
    /**
     * 保存Ad 更新时间到prefer中
     */

     public static final String KEY_AD_LAST_UPDATE_TIME = "ad_last_update_time";
    
    /** 
     * 广告类，intent参数名称 
     */
    public static final String INTENT_AD_OBTAINER = "intent_ad_obtainer";
    
    /**
     * Volatile so that the unsynchronized first check in getInstance sees a fully built instance.
     */
    private static volatile AdsManager mInstance = null;
    
    /** 
     * 开屏广告对象
     */
    private SplashADs mSplashADs = null;
    /** 
     * Oreo广告对象
     */
    private OreoADs mOreoADs = null;
    
    private AdsTimer mTimer = null;
    
    private boolean mTimerStarted = false;
    
    private JsonDownloader mDownloader = null;
    
    /**
     * 获取一个AdsManager实例，该类是一个单例类。
     * @return 返回一个实例对象
     */
    public static AdsManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner one stops two threads that both saw null from each building an instance.
        if (mInstance == null) {
            synchronized (AdsManager.class) {
                if (mInstance == null) {
                    mInstance = new AdsManager();
                }
            }
        }
        
        return mInstance;
    }
    
    protected AdsManager() {
        // mListener is already set here, because field initializers run before the constructor
        // body even though the field is declared further down.
        mTimer = new AdsTimer(mListener);
        mSplashADs = new SplashADs();
        mOreoADs = new OreoADs();
        mDownloader = new JsonDownloader();
    }
    
    /** 
     * 定时器到达时触发的通知 
     */
    private OnAdTimerArrivedListener mListener = new OnAdTimerArrivedListener() {
        @Override
        public void onAdTimerArrived() {
            obtainJson();
        }
    };
    
    
    /** 
     * 开始请求广告，当下载完成后，会回调。
     */
    private OnAdJsonObtainedListener mOnAdJsonObtainedListener = new OnAdJsonObtainedListener() {
        @Override
        public void onAdJsonObtained(String content, int errCode) {
            // Null or empty content, which the downloader passes on errors, leaves the stored ads
            // and the last-update time unchanged, so obtainAdIfNecessary will try again on its
            // next call.
            if (!TextUtils.isEmpty(content)) {
                IADsInterface icInterface1;
                Object obj1;
                IADsInterface icInterface2;
                Object obj2;
                icInterface1 = mSplashADs;
                obj1 = mSplashADs.getSplashAdFromJson(content);
                analyseAds(icInterface1, obj1);

                icInterface2 = mOreoADs;
                obj2 = mOreoADs.getSplashAdFromJson(content);
                analyseAds(icInterface2, obj2);
                // 记录下最后更新时间
                PreferenceStore store = PreferenceUtil.getCommonStore();
                // Written only after both handlers have run; AdsTimer.startAdTimer reads this same
                // key to delay its first tick.
                store.putLong(KEY_AD_LAST_UPDATE_TIME, System.currentTimeMillis());
            }
        }
        
    };
    
    /** 
     * 解析广告内容，并且将广告内容插入到数据库中，然后下载广告资源。
     * @param ads
     * @param obj
     */
    private void analyseAds(IADsInterface ads, Object obj) {
        ads.analyseAds(obj);
        ads.downloadRsc();
    }
    
    public JsonDownloader getDownloader() {
        return mDownloader;
    }
    
    public SplashADs getSplashADs() {
        return mSplashADs;
    }
    
    public OreoADs getOreoADs() {
        return mOreoADs;
    }
    
    private void obtainJson() {
        String url = "http://img.adhost.example/camera/ads/AdsApp.js";
        TSLog.d("url:" + url);
        mDownloader.obtainJson(url, mOnAdJsonObtainedListener);
    }
    
    /** 
     * 判断距离最后一次更新广告的时间，如果超过4小时，则重新向服务器请求一下，获取最新的广告，并返回true，否则返回false。
     * @return
     */
    public boolean obtainAdIfNecessary() {
        long lastUpdateTime = PreferenceUtil.getCommonStore().getLong(KEY_AD_LAST_UPDATE_TIME, 0);
        long nowTime = System.currentTimeMillis();
        boolean result = false;
        // With no stored time the default 0 makes the difference huge, so a fetch is requested;
        // with an update three hours ago, 10,800,000 is below 14,400,000 and nothing is fetched.
        // True means a fetch was requested, not that it succeeded.
        if (nowTime - lastUpdateTime >= AdsTimer.AD_PULL_INTERVAL) {
            obtainJson();
            result = true;
        }
        return result;
    }
    
    public void startTimer() {
        if (mTimer == null) {
            mTimer = new AdsTimer(mListener);
        }
        // The flag keeps repeated calls from posting a second runnable; after stopTimer a new
        // AdsTimer is built here and started.
        if (!mTimerStarted) {
            mTimer.startAdTimer();
            mTimerStarted = true;
        }
    }
    
    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancelAdTimer();
            // Nulling the timer and clearing the flag lets a later startTimer build and start a
            // fresh one.
            mTimer = null;
            mTimerStarted = false;
        }
    }
}

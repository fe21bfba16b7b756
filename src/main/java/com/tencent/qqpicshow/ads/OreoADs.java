/*
 * Keeps one Oreo ad in the local database and decides when it and its promotion page may be shown.
 * Server JSON is parsed into an OreoAd, merged with the stored row by analyseAds, and downloadRsc
 * then fetches its two logo images, counting failed downloads on the stored row. getCurAds reads
 * the stored row afresh for every check, so counters written by the update methods take effect at
 * once.
 */
package com.tencent.qqpicshow.ads;

import android.text.TextUtils;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.qqpicshow.model.OreoAd;
import com.tencent.qqpicshow.util.JSONAccessor;
import com.tencent.snslib.statistics.TSLog;

import java.util.ArrayList;
import java.util.List;

public class OreoADs implements IADsInterface {

    /**
     * Held in memory only, so it starts false in each new process; set through
     * setShowPromotionPage and read by isShowPromotionPage.
     */
    private boolean mIsShowPromotionPage = false;
    
    private OnImageObtainedListener mOnImageObtainedListener = new OnImageObtainedListener() {
        @Override
        public void onImageObtained(boolean success) {
            TSLog.d("success:" + success);
            // Each failed logo download adds one to the stored failure count, so a round in which
            // both logos fail adds two.
            if (!success) {
                updateFailureTimes();
            }
        }
    };

    @Override
    public boolean isShowADs() {
        boolean isShowAds = false;
        OreoAd singleOreoAd = (OreoAd) getCurAds();
        if (singleOreoAd != null) {
            int curTime = (int) (System.currentTimeMillis() / 1000);
            // Times are epoch seconds from converDate2Int; an unparseable end time stored as -1
            // means the ad is never shown.
            boolean canShowTime = curTime >= singleOreoAd.startTime && curTime <= singleOreoAd.endTime;
            if (canShowTime) {
                // Example: showTimes 3 with showCounter 2 allows one more show; updateShowedTimes
                // then raises the counter to 3 and blocks further shows.
                boolean canShowTimes = ((singleOreoAd.showCounter) < singleOreoAd.showTimes);
                if (canShowTimes) {
                    // Up to five recorded failures still allow showing, while downloadRsc already
                    // stops retrying at five.
                    boolean failureTimesCheck = (singleOreoAd.failureTimes <= AdsManager.AD_URL_FAILURE_TIMES);
                    if (failureTimesCheck) {
                        isShowAds = true;
                    }
                }
            }
        }
        return isShowAds;
    }
    
    public void setShowPromotionPage(boolean isShowPromotionPage) {
        mIsShowPromotionPage = isShowPromotionPage;
    }

    /** 
     * 是否需要展示推广页，该次开机只显示一次。
     * @return
     */
    public boolean isShowPromotionPage() {
        
        boolean isShowPromotion = false;
        
        OreoAd singleOreoAd = (OreoAd) getCurAds();
        if (singleOreoAd != null) {
            int curTime = (int) (System.currentTimeMillis() / 1000);
            boolean canShowTime = curTime >= singleOreoAd.startTime && curTime <= singleOreoAd.endTime;
            if (canShowTime) {
                // The promotion page needs the ad to have been shown at least once (showCounter
                // not zero) and never promoted before.
                boolean isTwoDaysAgo = (singleOreoAd.showCounter == 0);
                if (!isTwoDaysAgo) {
                    boolean canShowTimes = ((singleOreoAd.promotionTimes) < 1);
                    if (canShowTimes) {
                        // Also false once setShowPromotionPage(true) has been called in this
                        // process, and when the ad has no url.
                        boolean isPromotionPageShowed = mIsShowPromotionPage;
                        if (!isPromotionPageShowed) {
                            if (!TextUtils.isEmpty(singleOreoAd.url)) {
                                isShowPromotion = true;
                            }
                        }
                    }
                }
            }
        }
        return isShowPromotion;
    }

    @Override
    public List<String> getDownloadRsc() {
        List<String> rscList = new ArrayList<String>();
        OreoAd singleOreoAd = (OreoAd) getCurAds();
        if (singleOreoAd != null) {
            TSLog.d("oreo not null.");
            // Only non-empty logo URLs are listed, so the list has zero to two entries and is
            // empty when no ad is stored.
            if (!TextUtils.isEmpty(singleOreoAd.logoNormal)) {
                rscList.add(singleOreoAd.logoNormal);
            }
            if (!TextUtils.isEmpty(singleOreoAd.logoPress)) {
                rscList.add(singleOreoAd.logoPress);
            }
        }
        return rscList;
    }

    @Override
    public void analyseAds(Object obj) {
        TSLog.d("analyseAds, obj:" + obj);
        if (obj != null) {
            OreoAd ads = (OreoAd) obj;   
            OreoAd curAd = (OreoAd) getCurAds();
            // Empty table: the server ad is saved as is.
            if (curAd == null) {
                ads.save();
                TSLog.d("save to db.");
            } else {
                TSLog.d("data from db is not null. ads.id:" + ads.id + ",curAd.id:" + curAd.id);
                // Same id and a newer modification time: server fields are copied onto the stored
                // row, keeping its show, promotion and failure counters; same id with an equal or
                // older time changes nothing. A different id deletes every stored row and saves
                // the server ad, discarding the old counters.
                if (ads.id == curAd.id) {
                    if (ads.mt > curAd.mt) {
                        // copy一份服务器数据
                        curAd.startTime = ads.startTime;
                        curAd.endTime = ads.endTime;
                        curAd.showTimes = ads.showTimes;
                        
                        curAd.logoNormal = ads.logoNormal;
                        curAd.logoPress = ads.logoPress;
                        curAd.url = ads.url;
                        curAd.module = ads.module;

                        curAd.save();
                    }
                } else {
                    // 删除之前的
                    new Delete().from(OreoAd.class).execute();
                    // 存储到db
                    ads.save();
                }
            }
        }
    }

    @Override
    public Object getCurAds() {
        // Only the first row is used, and an empty table gives null.
        List<OreoAd> ads = new Select().from(OreoAd.class).execute();

        OreoAd singleOreo;
        if (ads == null || ads.size() == 0) {
            TSLog.w("warnning! No oreo ads in database.");
            singleOreo = null;
        } else {
            singleOreo = ads.get(0);
        }
        return singleOreo;
    }
    
    /** 
     * 从json中解析出OreoAd对象
     * @param json 服务器返回的json的文件
     * @return 第一个OreoAd对象
     */
    @Override
    public Object getSplashAdFromJson(String json) {
        OreoAd oreoAd = null;
        if (!TextUtils.isEmpty(json)) {

            JsonParser parser = new JsonParser();
            JsonElement rootElement = parser.parse(json);

            JsonObject obj = rootElement.getAsJsonObject();
            // Only the first element of the guidance array is used; a missing or empty array
            // yields null.
            JsonArray adArray = new JSONAccessor(obj).optJSONArray("guidance");
            if (adArray != null && adArray.size() > 0) {
                JsonObject singleOreo = adArray.get(0).getAsJsonObject();
                if (singleOreo != null) {
                    oreoAd = new OreoAd();
                    oreoAd.id = singleOreo.get("id").getAsInt();
                    oreoAd.module = singleOreo.get("module").getAsInt();
                    oreoAd.url = singleOreo.get("url").getAsString();
                    oreoAd.logoNormal = singleOreo.get("logoNormal").getAsString();
                    oreoAd.logoPress = singleOreo.get("logoPress").getAsString();
                    oreoAd.showTimes = singleOreo.get("showTimes").getAsInt();
                    // Date strings become epoch seconds, or -1 when they do not match yyyy-MM-dd
                    // HH:mm:ss.
                    oreoAd.startTime = AdsUtil.converDate2Int(singleOreo.get("startTime").getAsString());
                    oreoAd.endTime = AdsUtil.converDate2Int(singleOreo.get("endTime").getAsString());
                    oreoAd.mt = AdsUtil.converDate2Int(singleOreo.get("mt").getAsString());
                    TSLog.d(oreoAd.toString());
                }
            } 
        }
        return oreoAd;
    }
    
    /** 
     * 调用JsonDownloader()类，去下载图片资源，这里需要注意的一点是，如果下载失败，则需要调用{@link #updateFailureTimes()}，当更新失败后
     * 广告请求的次数会被加1。
     */
    @Override
    public void downloadRsc() {
        TSLog.d("downloadRsc");
        
        OreoAd singleOreoAd = (OreoAd) getCurAds();
        // Once five failures are recorded for the stored ad, no more downloads are tried for it;
        // an ad saved under a new id by analyseAds is checked on its own count.
        if (singleOreoAd != null && singleOreoAd.failureTimes >= AdsManager.AD_URL_FAILURE_TIMES) {
            TSLog.w("not try to download anymore, " 
                    + AdsManager.AD_URL_FAILURE_TIMES 
                    + " times limited.");
            
        } else {
            // The singleton's downloader applies its network check and local-file check to each
            // logo.
            JsonDownloader downloader = AdsManager.getInstance().getDownloader();
            List<String> rscArray = getDownloadRsc();
            
            if (rscArray != null && rscArray.size() > 0) {
                for (String urlString : rscArray) {
                    if (!TextUtils.isEmpty(urlString)) {
                        downloader.downloadImage(urlString, mOnImageObtainedListener);
                    }
                }
            }
        }
    }
    
    
    /** 
     * 更新下载失败的次数
     */
    public void updateFailureTimes() {
        OreoAd singleOreo = (OreoAd) getCurAds();
        if(singleOreo != null) {
            // Reads, increments and saves the stored row; with no stored ad nothing is counted.
            singleOreo.failureTimes ++;
            singleOreo.save();
        }
    }
    
    
    /**
     * 更新显示的次数
     */
    public void updateShowedTimes() {
        OreoAd singleOreo = (OreoAd) getCurAds();
        if(singleOreo != null) {
            // Called per display; isShowADs compares this count with showTimes, and a nonzero
            // value lets isShowPromotionPage pass.
            singleOreo.showCounter ++;
            singleOreo.save();
        }
    }
    
    /**
     * 更新显示推广页的次数
     */
    public void updatePromotionTimes() {
        OreoAd singleOreo = (OreoAd) getCurAds();
        if(singleOreo != null) {
            // After one increment promotionTimes is no longer below 1, so isShowPromotionPage
            // returns false for this stored row.
            singleOreo.promotionTimes ++;
            singleOreo.save();
        }
    }
}

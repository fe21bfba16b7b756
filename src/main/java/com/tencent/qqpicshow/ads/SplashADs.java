/*
 * Keeps one splash ad in the local database and decides whether to show it. getSplashAdFromJson
 * parses server JSON into a SplashAd, analyseAds merges it with the stored row, and downloadRsc
 * fetches its image, which the listener rescales or counts as a failure. isShowADs combines the
 * date window, show count, interval counter and failure count. Every method reads the ad through
 * getCurAds.
 */
package com.tencent.qqpicshow.ads;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.model.SplashAd;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.util.JSONAccessor;
import com.tencent.snslib.cache.storage.HashCacheStorage;
import com.tencent.snslib.statistics.TSLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SplashADs implements IADsInterface {

    public static final int AD_URL_FAILURE_TIMES = 5;

    /**
     * Shared callback for every image request from downloadRsc: a failed download bumps the stored
     * ad's failure count, and a successful one rewrites the cached file at a scaled size.
     */
    private OnImageObtainedListener mOnImageObtainedListener = new OnImageObtainedListener() {
        @Override
        public void onImageObtained(boolean success) {
            TSLog.d("success:" + success);
            if (!success) {
                updateFailureTimes();
                return;
            }

            // replace the cached image with a copy resized to a proper size.
            SplashAd singleSplashAd = (SplashAd) getCurAds();
            HashCacheStorage hashCacheStorage = new HashCacheStorage(singleSplashAd.url);
            File file = hashCacheStorage.getFile();
            // The path is taken before the file is deleted, so the scaled copy is written back to
            // the same cache location the download used, keyed by the ad url.
            String fullPath = hashCacheStorage.getFile().getPath();

            Bitmap orgBitmap = BitmapUtil.getBitmapFromLocalWithUrl(singleSplashAd.url, true);
            Bitmap scaledBitmap = AdsUtil.getProperSizeAd(orgBitmap);

            file.delete();

            BitmapUtil.saveBitmap(scaledBitmap, new File(fullPath));

            // Both bitmaps are recycled only after the scaled one has been saved, since saving
            // needs its pixels.
            orgBitmap.recycle();
            scaledBitmap.recycle();
        }
    };

    @Override
    public boolean isShowADs() {
        boolean ret = false;
        SplashAd singleAd = (SplashAd) getCurAds();
        if (singleAd != null) {
            // Current Unix time in seconds, compared inclusively against the ad's stored start and
            // end times.
            int curTime = (int) (System.currentTimeMillis() / 1000);

            boolean bSetDate = false;
            if (curTime >= singleAd.startTime && curTime <= singleAd.endTime) {
                bSetDate = true;
            }

            if (bSetDate) {
                boolean bSetTimes = false;
                // Passes while showCounter is at most showTimes; for example, with showTimes 3 the
                // counters 0 through 3 pass.
                if (singleAd.showCounter <= singleAd.showTimes) {
                    bSetTimes = true;
                }

                if (bSetTimes) {
                    boolean bSetInterval = false;
                    // Passes on every (showInterval + 1)-th count starting at 1: with showInterval
                    // 2, counters 1, 4 and 7 leave remainder 0, while 2, 3 and 5 do not; a counter
                    // of 0 gives -1 % 3 = -1 in Java and fails.
                    if ((singleAd.intervalCounter - 1) % (singleAd.showInterval + 1) == 0) {
                        bSetInterval = true;
                    }

                    if (bSetInterval) {
                        boolean bFailTooMuch = false;
                        // Passes while failureTimes is at most AD_URL_FAILURE_TIMES, so 0 to 5
                        // failures still allow showing.
                        if (singleAd.failureTimes <= AD_URL_FAILURE_TIMES) {
                            bFailTooMuch = true;
                        }

                        if (bFailTooMuch) {
                            ret = true;
                        }
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public List<String> getDownloadRsc() {
        List<String> rscList = new ArrayList<String>();
        SplashAd splashAd = (SplashAd) getCurAds();
        if (splashAd != null && !TextUtils.isEmpty(splashAd.url)) {
            rscList.add(splashAd.url);
        }
        return rscList;
    }

    public void updateShowedTimes() {
        // Each update method reloads the stored row, increments one counter and saves it at once;
        // with no stored ad it does nothing.
        SplashAd singleAd = (SplashAd) getCurAds();
        if (singleAd != null) {
            singleAd.showCounter++;
            singleAd.save();
        }
    }

    public void updateShowedInteval() {
        SplashAd singleAd = (SplashAd) getCurAds();
        if (singleAd != null) {
            singleAd.intervalCounter++;
            singleAd.save();
        }
    }

    public void updateFailureTimes() {
        SplashAd singleAd = (SplashAd) getCurAds();
        if (singleAd != null) {
            singleAd.failureTimes++;
            singleAd.save();
        }
    }

    @Override
    public void analyseAds(Object obj) {
        TSLog.d("analyseAds, obj:" + obj);
        if (obj != null) {
            SplashAd ads = (SplashAd) obj;
            SplashAd curAd = (SplashAd) getCurAds();
            if (curAd == null) {
                ads.save(); // save a new record to db.
                TSLog.d("save to db.");
            } else {
                // mt, parsed from the JSON by converDate2Int, decides whether the incoming copy
                // replaces the stored parameters; an equal or older mt leaves the row unchanged.
                if (ads.id == curAd.id) {
                    // keep the counters, only update the ad's parameters when it is newer.
                    if (ads.mt > curAd.mt) {
                        curAd.startTime = ads.startTime;
                        curAd.endTime = ads.endTime;
                        curAd.showTimes = ads.showTimes;
                        curAd.showDuration = ads.showDuration;
                        curAd.showInterval = ads.showInterval;
                        curAd.url = ads.url;
                        curAd.save();
                    }
                } else {
                    // Removes the stored ad, then inserts the incoming one.
                    new Delete().from(SplashAd.class).execute();
                    ads.save();
                }
            }
        }
    }

    @Override
    public Object getCurAds() {
        Object result;
        // Takes the first row; analyseAds only inserts into an empty table, so through this class
        // there is one row at most.
        List<SplashAd> ads = new Select()
                .from(SplashAd.class)
                .execute();
        if (ads == null || ads.size() == 0) {
            TSLog.w("warnning! No ads in database.");
            result = null;
        } else {
            result = ads.get(0);
        }
        return result;
    }

    @Override
    public Object getSplashAdFromJson(String json) {
        SplashAd splashAd = null;
        if (!TextUtils.isEmpty(json)) {
            JsonParser parser = new JsonParser();
            JsonElement elem = parser.parse(json);
            JsonObject obj = elem.getAsJsonObject();

            JSONAccessor jsonA = new JSONAccessor(obj);
            com.google.gson.JsonArray adArray = jsonA.optJSONArray("splashAd");
            if (adArray != null && adArray.size() > 0) {
                // Only the first entry of the splashAd array is used; any others are ignored.
                JsonObject singleAd = adArray.get(0).getAsJsonObject();
                if (singleAd != null) {
                    splashAd = new SplashAd();
                    // Each of these keys must be present: Gson's get returns null for a missing
                    // member, and calling a getter on it throws.
                    splashAd.id = singleAd.get("id").getAsInt();
                    splashAd.url = singleAd.get("adImage_android").getAsString();
                    splashAd.showTimes = singleAd.get("showTimes").getAsInt();
                    splashAd.startTime = AdsUtil.converDate2Int(singleAd.get("startTime").getAsString());
                    splashAd.endTime = AdsUtil.converDate2Int(singleAd.get("endTime").getAsString());
                    splashAd.mt = AdsUtil.converDate2Int(singleAd.get("mt").getAsString());
                    splashAd.showDuration = singleAd.get("showDuration").getAsInt();
                    splashAd.showInterval = singleAd.get("showInterval").getAsInt();

                    if (Configuration.isTestBuild()) {
                        splashAd.url = AdsUtil.getDebugUrl(splashAd.url);
                    }

                    TSLog.d(splashAd.toString());
                }
            }
        }
        return splashAd;
    }

    @Override
    public void downloadRsc() {
        SplashAd singleSplashAd = (SplashAd) getCurAds();
        // Downloading stops once failureTimes reaches AD_URL_FAILURE_TIMES; with no stored ad the
        // else branch runs, but getDownloadRsc returns an empty list.
        if (singleSplashAd != null && singleSplashAd.failureTimes >= AD_URL_FAILURE_TIMES) {
            TSLog.w("not try to download anymore, 5 times limited.");
        } else {
            JsonDownloader downloader = AdsManager.getInstance().getDownloader();
            List<String> rscArray = getDownloadRsc();
            if (rscArray != null && rscArray.size() > 0) {
                for (String urlString : rscArray) {
                    if (!TextUtils.isEmpty(urlString)) {
                        // Requests share mOnImageObtainedListener, so each result updates
                        // whichever ad getCurAds returns when the callback runs.
                        downloader.downloadImage(urlString, mOnImageObtainedListener);
                    }
                }
            }
        }
    }
}

/*
 * Keeps a singleton cache of hot-star details. tryUpdateInfo downloads JSON from HOT_STAR_URL at
 * most once per GET_INFO_TIME_INTERVAL. processUpdateData replaces every HotStarDetails row and
 * stores the function switch in preferences. readInfoFromDb2Mem reloads the rows into
 * mHotStarInfoList. getHotStarDetails answers at once when the list is non-empty, otherwise it
 * keeps the listener until the download callback delivers. mIsUpdata marks that the database
 * changed while no listener was waiting, so the next getHotStarDetails reloads first.
 */
package com.tencent.qqpicshow.hotstars;

import android.text.TextUtils;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.qqpicshow.ads.JsonDownloader;
import com.tencent.qqpicshow.ads.OnAdJsonObtainedListener;
import com.tencent.qqpicshow.mgr.PreferenceUtil;
import com.tencent.qqpicshow.mgr.ResourceHelpManager;
import com.tencent.qqpicshow.model.HotStarDetails;
import com.tencent.qqpicshow.model.PreferenceStore;
import com.tencent.snslib.cache.storage.HashCacheStorage;
import com.tencent.snslib.statistics.TSLog;

import java.util.ArrayList;
import java.util.List;

public class StarInfoUpdater {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile StarInfoUpdater mInstance;
    private OnStarInfoPreparedListener mCallback;
    private JsonDownloader mDownloader;
    private OnAdJsonObtainedListener mJsonObtainedLis;
    private PreferenceStore mStore;
    /**
     * 数据是否被更新
     */
    private boolean mIsUpdata = false;
    private List<HotStarDetails> mHotStarInfoList;

    private StarInfoUpdater() {
        mJsonObtainedLis = new OnAdJsonObtainedListener() {

            @Override
            public synchronized void onAdJsonObtained(String jsonString, int errCode) {
                // Only an error with a waiting listener takes this branch, and it delivers the
                // current list, possibly empty, with the error code. An error with no listener
                // falls to the else branch.
                if (errCode != 0 && mCallback != null) {
                    mCallback.onStarInfoPrepared(mHotStarInfoList, errCode);
                } else {
                    // The timestamp is saved only when processUpdateData reports stored data.
                    // Empty text therefore leaves the old time, and the next tryUpdateInfo
                    // downloads again.
                    if (processUpdateData(jsonString)) {
                        mIsUpdata = true;
                        mStore.putLong(HotStarConstant.PREF_KEY_HOT_STAR_GET_INFO_TIME,
                                System.currentTimeMillis());
                    }
                    // Without a waiting listener, mIsUpdata stays true and the reload is left to
                    // getHotStarDetails.
                    if (mCallback != null) {
                        readInfoFromDb2Mem();
                        // Marks each detail's cached image files as downloaded in
                        // ResourceHelpManager.
                        buildDownloadedIndex();
                        mCallback.onStarInfoPrepared(mHotStarInfoList, 0);
                        mIsUpdata = false;
                    }
                }
            }
        };
        mDownloader = new JsonDownloader();
        mStore = PreferenceUtil.getCommonStore();
        mHotStarInfoList = new ArrayList<HotStarDetails>();
        // Loading in the constructor lets getHotStarDetails answer from the database before any
        // download.
        readInfoFromDb2Mem();
    }

    public static StarInfoUpdater getInstance() {
        if (mInstance == null) {
            synchronized (StarInfoUpdater.class) {
                if (mInstance == null) {
                    mInstance = new StarInfoUpdater();
                }
            }
        }
        return mInstance;
    }

    /**
     * 从数据库加载到内存
     */
    private synchronized void readInfoFromDb2Mem() {
        // Newest first by mt. A new list takes the place of the old one, so a list handed to a
        // listener earlier keeps its items.
        mHotStarInfoList = new Select().from(HotStarDetails.class).orderBy("mt desc ").execute();
        TSLog.d("hotstar info size:" + mHotStarInfoList.size());
    }

    public void tryUpdateInfo() {
        TSLog.d("tryUpdateInfo");
        long curTime = System.currentTimeMillis();
        long lastUpdateTime = mStore.getLong(HotStarConstant.PREF_KEY_HOT_STAR_GET_INFO_TIME, 0);
        // The interval is 7,200,000 ms. A missing timestamp reads as 0, so the first call always
        // downloads. An update made one hour earlier gives a difference of 3,600,000, so this call
        // skips.
        if (curTime - (lastUpdateTime) > HotStarConstant.GET_INFO_TIME_INTERVAL) {
            mDownloader.obtainJson(HotStarConstant.HOT_STAR_URL, mJsonObtainedLis);
        } else {
            TSLog.d("You should wait for 4 hours to obtain data.");
        }
    }

    /**
     * 获取热点信息，如果本地没有数据，需要等待获取回调
     */
    public synchronized void getHotStarDetails(OnStarInfoPreparedListener callback) {
        TSLog.d("isUpdate:" + mIsUpdata);
        // The listener is stored first so the download callback can reach it if the list is still
        // empty.
        mCallback = callback;
        if (mIsUpdata) {
            readInfoFromDb2Mem();
            mIsUpdata = false;
        }

        if (mHotStarInfoList.size() != 0) {
            // Cleared before delivering, so a later download callback does not deliver to this
            // listener a second time.
            mCallback = null;
            callback.onStarInfoPrepared(mHotStarInfoList, 0);
        }
    }

    /**
     * @Title: getStarDetailsById
     * @Description: 返回指定ID的明星详情
     * @param id In 明星id值
     * @return HotStarDetails
     */
    public HotStarDetails getStarDetailsById(int id) {
        // Linear scan of the cached list; returns the first match, or null when the list is empty
        // or no id matches.
        HotStarDetails details = null;
        if (mHotStarInfoList != null && mHotStarInfoList.size() != 0) {
            for (HotStarDetails tmps : mHotStarInfoList) {
                if (tmps.id == id) {
                    details = tmps;
                    break;
                }
            }
        }
        return details;
    }

    private void buildDownloadedIndex() {
        TSLog.d("thread id:" + Thread.currentThread().getId());
        if (mHotStarInfoList == null || mHotStarInfoList.size() == 0) {
            return;
        }
        for (HotStarDetails tmps : mHotStarInfoList) {
            if (tmps != null) {
                checkImgExistance(tmps.enlargedPic);
                checkImgExistance(tmps.thumbPic);
            }
        }
    }

    private void checkImgExistance(String url) {

        // The cache file is looked up by URL, and only its existence is checked.
        HashCacheStorage cache = new HashCacheStorage(url);
        if (cache.getFile().exists()) {
            TSLog.d("EXIST:" + url);
            ResourceHelpManager.getInstance().setSDCardResourceDownloaded(url, true);
        } else {
            TSLog.d("not exist:" + url);
        }
    }

    protected boolean processUpdateData(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            TSLog.w("jsonString is empty.");
            return false;
        }
        JsonElement root = new JsonParser().parse(jsonString);
        JsonObject obj = root.getAsJsonObject();

        // All rows are deleted before the content is read. With funcSwitch 0, the method returns
        // true with an empty table, so the timestamp is saved and listeners receive an empty list.
        new Delete().from(HotStarDetails.class).execute();

        // Without a funcSwitch key the stored switch is left unchanged.
        if (obj.has("funcSwitch")) {
            int funcSwitch = obj.get("funcSwitch").getAsInt();
            saveFuncSwitch(funcSwitch);
            if (funcSwitch == 0) {
                return true;
            }
        }

        if (obj.has("content")) {
            JsonArray starArray = obj.get("content").getAsJsonArray();
            for (int i = 0; i < starArray.size(); i++) {
                JsonObject curStarJsonObject = starArray.get(i).getAsJsonObject();
                HotStarDetails hotStar = new HotStarDetails();
                // Missing keys keep HotStarDetails field defaults; each array element becomes one
                // saved row.
                if (curStarJsonObject.has("id")) {
                    hotStar.id = curStarJsonObject.get("id").getAsInt();
                }
                if (curStarJsonObject.has("faceIndex")) {
                    hotStar.faceIndex = curStarJsonObject.get("faceIndex").getAsInt();
                }
                if (curStarJsonObject.has("thumbPic")) {
                    hotStar.thumbPic = curStarJsonObject.get("thumbPic").getAsString();
                }
                if (curStarJsonObject.has("enlargedPic")) {
                    hotStar.enlargedPic = curStarJsonObject.get("enlargedPic").getAsString();
                }
                if (curStarJsonObject.has("mt")) {
                    hotStar.mt = curStarJsonObject.get("mt").getAsInt();
                }
                hotStar.save();
            }
        }

        return true;
    }

    public int getFuncSwitch() {
        String valueString = mStore
                .get(HotStarConstant.PREF_KEY_HOT_STAR_FUNC_SWITCH, "1");
        // The switch is stored as text, and 1 is returned when none was ever saved.
        return Integer.valueOf(valueString);
    }

    private void saveFuncSwitch(int value) {
        TSLog.d("funcSwitch:" + value);
        mStore.put(HotStarConstant.PREF_KEY_HOT_STAR_FUNC_SWITCH, Integer.toString(value));
    }

    public interface OnStarInfoPreparedListener {
        void onStarInfoPrepared(List<HotStarDetails> list, int errCode);
    }
}

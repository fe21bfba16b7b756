/*
 * Singleton that gives the upload library its settings, read from a two-level string map keyed by
 * a main key and then a secondary key. getInstance builds the object and reloads the map from a
 * local file. onConfigUpdate replaces the map with settings pushed through the WNS observer and
 * writes it back to that file. Each typed getter looks up one main/secondary pair and returns a
 * fixed default when the map, the key or a parsable value is missing. All other observer callbacks
 * do nothing. The class also passes on the account number, device info, build mode and a
 * process-wide flow id.
 */
package com.tencent.qqpicshow.upload;

import android.os.Message;

import com.qq.jce.wup.UniAttribute;
import com.tencent.base.os.Device;
import com.tencent.qqpicshow.Configuration;
import com.tencent.snslib.cache.storage.DataStorage;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.FileUtil;
import com.tencent.snslib.util.SerializationHelper;
import com.tencent.upload.uinterface.IUploadConfig;
import com.tencent.upload.uinterface.data.AbstractUploadTask;
import com.tencent.wns.client.WnsObserver;
import com.tencent.wns.config.ExtraConfig;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class UploadConfig extends WnsObserver implements IUploadConfig {

    /**
     * Outer key is a group such as MAIN_KEY_PHOTO_UPLOAD; inner map holds that group's settings as
     * raw strings. It is null until a cache file loads or the first update arrives, and every
     * getter then returns its default.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<String, String>> mWnsConfigMap;

    public static final String MAIN_WNS_SETTING = "WNSSettting";

    public static final String SECONDARY_CLEAR_OPERATOR = "ClearExpireOperator";
    public static final String SECONDARY_IP_NO_PMTU_DISC = "ip_no_pmtu_disc";
    // 调用wns通道上传最大包长的数组，例如"1440|1200|700"
    public static final String SECONDARY_MAX_SEGMENT_SIZE_ARRAY = "SocketMaxSeg";

    public static final String MAIN_KEY_PHOTO_UPLOAD = "PhotoUpload";

    public static final String SECONDARY_PHOTO_UPLOAD_DESCRIPTION = "Description";
    public static final String SECONDARY_PHOTO_UPLOAD_MAX_NUM = "MaxNum";
    public static final String SECONDARY_UPLOAD_CONNECT_TIMEOUT = "ConnectTimeout";
    public static final String SECONDARY_UPLOAD_DATA_TIMEOUT = "DataTimeout";
    public static final String SECONDARY_UPLOAD_TIMEOUT_RETRY_COUNT = "TimeoutRetryCount";
    public static final String SECONDARY_UPLOAD_MAX_CONCURRENT_NUM = "MaxConcurrentNum";
    /** 上传端口列表 */
    public static final String SECONDARY_SERVER_PORT_LIST = "UploadPort";
    /** 视频重试次数 */
    public static final String SECONDARY_UPLOAD_VIDEO_PART_RETRY_COUNT = "VideoPartRetryCount";
    public static final String SECONDARY_UPLOAD_VIDEO_FILE_RETRY_COUNT = "VideoFileRetryCount";
    public static final String SECONDARY_UPLOAD_VIDEO_PART_SIZE = "VideoPartSize";
    public static final String SECONDARY_UPLOAD_VIDEO_PART_SIZE_2G = "VideoPartSizeFor2G";
    public static final String SECONDARY_UPLOAD_VIDEO_PART_SIZE_3G = "VideoPartSizeFor3G";
    public static final String SECONDARY_UPLOAD_VIDEO_PART_CONCURRENT_COUNT = "VideoPartConcurrentCount";

    public static final String MAIN_KEY_PHOTO_SVRLIST = "PhotoSvrList";
    public static final String SECONDARY_IMAGE_UPLOAD_IP = "OptimumIP1";
    public static final String SECONDARY_NEWTYPE_UPLOAD_IP = "OptimumIP2";
    public static final String SECONDARY_IMAGE_UPLOAD_HOST = "PhotoURL1";
    public static final String SECONDARY_NEWTYPE_UPLOAD_HOST = "PhotoURL2";
    public static final String SECONDARY_NEWTYPE_UPLOAD_BACKUP_HOST = "PhotoURL3";
    public static final String SECONDARY_IMAGE_UPLOAD_BACKUP_IP = "BackupIP1";
    public static final String SECONDARY_NEWTYPE_UPLOAD_BACKUP_IP = "BackupIP2";
    public static final String SECONDARY_UPLOAD_ALBUM_MAX_PHOTO_COUNT = "AlbumMaxPhotoCount";
    public static final String SECONDARY_UPLOAD_MOOD_PREUPLOAD = "MoodPreloadNetConfig";

    public static final String MAIN_KEY_PHOTO_DOMAIN_IP = "PhotoDomainIP";
    public static final String SECONDARY_PHOTO_DOMAIN_IP_IP_LIST = "IPList";

    public static final String SECONDARY_UPLOAD_EXCEPTION_REPORT_SAMPLE = "ReportLogSample";

    public static final String SECONDARY_PHOTO_UPLOAD_RESOLUTION_HIGH = "ResolutionHigh";
    public static final String SECONDARY_PHOTO_UPLOAD_RESOLUTION_LOW = "ResolutionLow";
    public static final String SECONDARY_PHOTO_UPLOAD_AUTO_2G = "Auto2G";
    public static final String SECONDARY_PHOTO_UPLOAD_AUTO_3G = "Auto3G";
    public static final String SECONDARY_PHOTO_UPLOAD_AUTO_WIFI = "AutoWiFi";
    public static final String SECONDARY_PHOTO_UPLOAD_QUALITY_LOW = "QualityLow";
    public static final String SECONDARY_PHOTO_UPLOAD_QUALITY_MID = "QualityMid";
    public static final String SECONDARY_PHOTO_UPLOAD_QUALITY_HIGH = "QualityHigh";

    public static final String SECONDARY_PHOTO_3G_QUALITY = "3GQuality";
    public static final String SECONDARY_PHOTO_WIFI_QUALITY = "WIFIQuality";

    public static final String SECONDARY_PHOTO_ENABLE_WATERMARK_CAMERA = "EnableWatermarkCamera";

    /**
     * File name that loadCache and saveCache both use, so the saved map survives restarts.
     */
    private static final String WNS_CONFIG_DATA_FILE = "wns_config.dat";

    private static UploadConfig sInstance;

    private UploadConfig() {
        // default ctor
    }

    /**
     * Lazily creates the instance on first use and reads the cached map at that moment. Later
     * calls return the same object without reading the file again.
     */
    public static UploadConfig getInstance() {
        if (sInstance == null) {
            sInstance = new UploadConfig();
            sInstance.loadCache();
        }
        return sInstance;
    }

    /**
     * Restores the map only when the file exists. Otherwise it logs and leaves the current map,
     * null on first start, so defaults apply until a pushed update arrives.
     */
    public void loadCache() {
        DataStorage storage = new DataStorage(WNS_CONFIG_DATA_FILE);
        if (Checker.isExistedFile(storage.getFile())) {
            mWnsConfigMap = (ConcurrentHashMap<String, ConcurrentHashMap<String, String>>) SerializationHelper.deserialize(FileUtil
                    .fileToBytes(storage.getFile()));
        } else {
            TSLog.i("Wns Config is not cached");
        }
    }

    /**
     * Serializes the whole map over the file. With no map there is nothing to write, so an
     * existing file stays untouched.
     */
    public void saveCache() {
        if (mWnsConfigMap != null) {
            FileUtil.bytesToFile(SerializationHelper.serialize(mWnsConfigMap),
                    new DataStorage(WNS_CONFIG_DATA_FILE).getFile());
        }
    }

    /**
     * Builds a new map from scratch and swaps it in, so groups missing from this push are dropped,
     * not merged. A null argument leaves the old settings and file unchanged.
     */
    @Override
    public void onConfigUpdate(Map<String, byte[]> configDatas) {
        if (configDatas != null) {
            ConcurrentHashMap<String, ConcurrentHashMap<String, String>> newConfigMap = new ConcurrentHashMap<String, ConcurrentHashMap<String, String>>();
            for (Map.Entry<String, byte[]> entry : configDatas.entrySet()) {
                try {
                    UniAttribute attr = new UniAttribute();
                    byte[] data = entry.getValue();
                    if (data != null) {
                        // Each group's bytes decode into a UniAttribute whose keys become that
                        // group's secondary keys.
                        attr.decode(entry.getValue());
                        Set<String> keys = attr.getKeySet();
                        if (keys != null) {
                            ConcurrentHashMap<String, String> subKeyStore = new ConcurrentHashMap<String, String>();
                            for (String key : keys) {
                                // A value that is not a String throws ClassCastException here. The
                                // catch below then drops the whole group, while the other groups
                                // still go in.
                                String value = (String) attr.get(key);
                                if (key != null && value != null) {
                                    subKeyStore.put(key, value);
                                }
                            }
                            // An entry with null bytes or a null key set is left out of the new
                            // map altogether.
                            newConfigMap.put(entry.getKey(), subKeyStore);
                        }
                    }
                } catch (Exception e) {
                    TSLog.e("", e);
                }
            }
            // The map is replaced with one reference assignment, so a lookup sees either the old
            // map or the new one, never a half-built one. Writing it to file afterwards lets
            // loadCache restore it on the next start.
            mWnsConfigMap = newConfigMap;
            saveCache();
        }
    }

    /**
     * Returns null if either key is null, no map is loaded, the group is absent or the setting is
     * absent. The typed overloads treat that null as "use the default".
     */
    public String getConfig(String mainKey, String secondaryKey) {
        String value = null;
        if (mainKey != null && secondaryKey != null && mWnsConfigMap != null) {
            ConcurrentHashMap<String, String> subMap = mWnsConfigMap.get(mainKey);
            if (subMap != null) {
                value = subMap.get(secondaryKey);
            }
        }
        return value;
    }

    public String getConfig(String mainKey, String secondaryKey, String defValue) {
        String str = getConfig(mainKey, secondaryKey);
        return (str != null) ? str : defValue;
    }

    /**
     * A missing or unparsable value keeps the default. For example "abc" or "3000000000", which
     * overflows int, both yield defValue, while "30" yields 30.
     */
    public int getConfig(String mainKey, String secondaryKey, int defValue) {
        String str = getConfig(mainKey, secondaryKey);
        try {
            if (str != null) {
                defValue = Integer.parseInt(str);
            }
        } catch (Exception e) {
            // do not care
        }
        return defValue;
    }

    /**
     * Same fallback rule as the int overload, but parsed as long.
     */
    public long getConfig(String mainKey, String secondaryKey, long defValue) {
        String str = getConfig(mainKey, secondaryKey);
        try {
            if (str != null) {
                defValue = Long.parseLong(str);
            }
        } catch (Exception e) {
            // do not care
        }
        return defValue;
    }

    /**
     * Default of 604800000 applies when the WNS settings group lacks the key.
     */
    @Override
    public long getRecentRouteExpire() {
        // 7 * 24 * 60 * 60 * 1000
        return getConfig(MAIN_WNS_SETTING, SECONDARY_CLEAR_OPERATOR, 604800000L);
    }

    @Override
    public int getDoNotFragment() {
        return getConfig(MAIN_WNS_SETTING, SECONDARY_IP_NO_PMTU_DISC, 1);
    }

    /**
     * Passing null as default makes this the same as the two-argument lookup.
     */
    @Override
    public String getDescription() {
        return getConfig(MAIN_KEY_PHOTO_UPLOAD, SECONDARY_PHOTO_UPLOAD_DESCRIPTION, null);
    }

    @Override
    public int getMaxNum() {
        return getConfig(MAIN_KEY_PHOTO_UPLOAD, SECONDARY_PHOTO_UPLOAD_MAX_NUM, 50);
    }

    @Override
    public int getConnectTimeout() {
        return getConfig(MAIN_KEY_PHOTO_UPLOAD, SECONDARY_UPLOAD_CONNECT_TIMEOUT, 20);
    }

    @Override
    public int getDataTimeout() {
        return getConfig(MAIN_KEY_PHOTO_UPLOAD, SECONDARY_UPLOAD_DATA_TIMEOUT, 60);
    }

    @Override
    public int getTimeoutRetryCount() {
        return getConfig(MAIN_KEY_PHOTO_UPLOAD, SECONDARY_UPLOAD_TIMEOUT_RETRY_COUNT, 2);
    }

    @Override
    public int getMaxConcurrentNum() {
        return getConfig(MAIN_KEY_PHOTO_UPLOAD, SECONDARY_UPLOAD_MAX_CONCURRENT_NUM, 1);
    }

    /**
     * Default is a comma-separated list of four ports; a pushed value replaces the whole string,
     * and it is not parsed here.
     */
    @Override
    public String getUploadPort() {
        return getConfig(MAIN_KEY_PHOTO_UPLOAD, SECONDARY_SERVER_PORT_LIST, "80,443,8080,14000");
    }

    @Override
    public int getVideoPartRetryCount() {
        return getConfig(MAIN_KEY_PHOTO_UPLOAD, SECONDARY_UPLOAD_VIDEO_PART_RETRY_COUNT, 3);
    }

    @Override
    public int getVideoFileRetryCount() {
        return getConfig(MAIN_KEY_PHOTO_UPLOAD, SECONDARY_UPLOAD_VIDEO_FILE_RETRY_COUNT, 2);
    }

    /**
     * Defaults: 256 * 1024 = 262144 here, 65536 for 2G and 131072 for 3G.
     */
    @Override
    public int getVideoPartSize() {
        return getConfig(MAIN_KEY_PHOTO_UPLOAD,
                 SECONDARY_UPLOAD_VIDEO_PART_SIZE,
                 256 * 1024);
    }

    /**
     * 2G网络上传视频的分片Size，默认为64KB
     */
    @Override
    public int getVideoPartSizeFor2G() {
        return getConfig(MAIN_KEY_PHOTO_UPLOAD,
                SECONDARY_UPLOAD_VIDEO_PART_SIZE_2G,
                64 * 1024);
    }

    /**
     * 3G网络上传视频的分片Size，默认为128KB
     */
    @Override
    public int getVideoPartSizeFor3G() {
        return getConfig(MAIN_KEY_PHOTO_UPLOAD,
                SECONDARY_UPLOAD_VIDEO_PART_SIZE_3G,
                128 * 1024);
    }

    @Override
    public int getVideoPartConcurrentCount() {
        return getConfig(MAIN_KEY_PHOTO_UPLOAD, SECONDARY_UPLOAD_VIDEO_PART_CONCURRENT_COUNT, 2);
    }

    @Override
    public int getAlbumMaxPhotoCount() {
        return getConfig(MAIN_KEY_PHOTO_UPLOAD, SECONDARY_UPLOAD_ALBUM_MAX_PHOTO_COUNT, 1000);
    }

    /**
     * The IP getters use the two-argument lookup and have no default, so they return null when
     * nothing was pushed.
     */
    @Override
    public String getOptimumIp1() {
        return getConfig(MAIN_KEY_PHOTO_SVRLIST, SECONDARY_IMAGE_UPLOAD_IP);
    }

    @Override
    public String getOptimumIp2() {
        return getConfig(MAIN_KEY_PHOTO_SVRLIST, SECONDARY_NEWTYPE_UPLOAD_IP);
    }

    @Override
    public String getPhotoUrl1() {
        return getConfig(MAIN_KEY_PHOTO_SVRLIST, SECONDARY_IMAGE_UPLOAD_HOST, "qzfileup.qq.com");
    }

    @Override
    public String getPhotoUrl2() {
        return getConfig(MAIN_KEY_PHOTO_SVRLIST, SECONDARY_NEWTYPE_UPLOAD_HOST, "up.upqzfile.com");
    }

    @Override
    public String getPhotoUrl3() {
        return getConfig(MAIN_KEY_PHOTO_SVRLIST, SECONDARY_NEWTYPE_UPLOAD_BACKUP_HOST,
                "up.upqzfilebk.com");
    }

    @Override
    public String getBackupIp1() {
        return getConfig(MAIN_KEY_PHOTO_SVRLIST, SECONDARY_IMAGE_UPLOAD_BACKUP_IP);
    }

    @Override
    public String getBackupIp2() {
        return getConfig(MAIN_KEY_PHOTO_SVRLIST, SECONDARY_NEWTYPE_UPLOAD_BACKUP_IP);
    }

    @Override
    public void onWnsHeartbeat(int eventCode, long time_cost) {
        // do nothing
    }

    @Override
    public void onServiceConnected(long uin) {
        // do nothing
    }

    @Override
    public void onServerLoginFailed(long event, int result) {
        // do nothing
    }

    @Override
    public void onAuthFailed(String serverReason, int actionOnFail) {
        // do nothing
    }

    @Override
    public void onOtherEvent(Message msg) {
        // do nothing
    }

    @Override
    public void onServerStateUpdate(int state, int subCode) {
        // do nothing
    }

    @Override
    public void onSuicideTime(int delay) {
        // do nothing
    }

    @Override
    public long getCurrentUin() {
        return WnsDelegate.getUinAsLong();
    }

    @Override
    public String getDeviceInfo() {
        return Device.getInfo();
    }

    @Override
    public void onInternalError(int code) {
        // do nothing
    }

    /**
     * Release mode is the inverse of the test-build flag.
     */
    @Override
    public boolean isReleaseMode() {
        return !Configuration.isTestBuild();
    }

    /**
     * Always reports 0, whatever the pushed settings.
     */
    @Override
    public int getTestServer() {
        return 0;
    }

    @Override
    public void onExpVersionLimit(int errorCode, String versionTips, String url) {
        // do nothing
    }

    /**
     * Parses the operator string read from WNS extra config. A non-numeric or null string makes
     * parseInt throw NumberFormatException, which yields 0.
     */
    @Override
    public int getWifiOperator() {
        int operator;
        try {
            operator = Integer.parseInt(ExtraConfig.readOperator());
        } catch (NumberFormatException nfe) {
            operator = 0;
        }
        return operator;
    }
    
    /**
     * Shared by all callers in the process and guarded by the class lock in getFlowId. The first
     * call returns 1, the next 2, and so on. After Integer.MAX_VALUE the increment wraps to
     * negative values.
     */
    private static int sFlowId = 1;

    public static synchronized int getFlowId() {
        return sFlowId++;
    }

    /**
     * Default is a '|'-separated list returned as one string; splitting it is left to the upload
     * library.
     */
    @Override
    public String getMaxSegmentSizeArray() {
        // 获取从Wns下发过来的Socket最大包大小列表
        return getConfig(MAIN_WNS_SETTING, SECONDARY_MAX_SEGMENT_SIZE_ARRAY, "1440|1200|700");
    }

    /**
     * Ignores the original size, network type and task and always returns a new size of zeros.
     */
    @Override
    public UploadImageSize getUploadImageSize(UploadImageSize orignalSize, int netType,
            AbstractUploadTask task) {
        return new UploadImageSize(0, 0, 0);
    }

    /**
     * Returns the same fixed tag string for every camera name.
     */
    @Override
    public String getExifTagCode(String camera) {
        return "创意相机";
    }

    /**
     * Relies on the Configuration singleton being this concrete type, and reads the QUA string
     * from its WNS client on each call.
     */
    @Override
    public String getQUA3() {
        Configuration conf = (Configuration) Configuration.getInstance();
        return conf.getWnsClient().getQUA();
    }
}

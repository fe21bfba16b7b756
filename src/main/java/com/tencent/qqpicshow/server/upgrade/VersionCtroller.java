/*
 * Asks the server whether a newer app version exists and can start UpdateService to download it.
 * checkUpdate sends an anonymous WnsCommonTask named picshow.getversion, and its success or error
 * callback fills the result fields. Every path, including having no network, ends by calling the
 * listener's onCheckUpdateComplete. Callers should read needUpdate, forceUpdate, isError and the
 * getters in that callback, then call processUpdate to pass the URL to the service.
 */
package com.tencent.qqpicshow.server.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.JsonObject;
import com.tencent.open.Util;
import com.tencent.qqpicshow.listener.CommJceTaskListener;
import com.tencent.qqpicshow.task.WnsCommonTask;
import com.tencent.snslib.Configuration;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.DateUtil;
import com.tencent.snslib.util.JsonUtil;
import com.tencent.snslib.util.NetworkUtil;

import java.util.Calendar;

/**
 * @Description: 访问自动升级服务，提供最新版本信息
 */
public class VersionCtroller {
    public static final String SYNC_NAME = "VersionCtroller";

    private String sLastestVersionName = null;
    private String sAppName = null;
    private String sUpdateInfo = null;
    private String updateUrl = null;
    private String updateTime = null;
    private boolean needUpdate = false;
    private boolean forceUpdate = false;
    private boolean errorUpdate = false;

    private Context context;

    public VersionCtroller(Context context) {
        this.context = context;
    }

    public void checkUpdate(CheckUpdateListener checkUpdateListener) {
        readConfig(checkUpdateListener);
    }

    private void readConfig(final CheckUpdateListener checkUpdateListener) {
        // With no network the listener is called at once and all flags keep their previous values.
        if (!NetworkUtil.isNetworkAvailable()) {
            if (checkUpdateListener != null) {
                checkUpdateListener.onCheckUpdateComplete();
            }
        } else {
            // Reset before each request so the callbacks start from "no update, no error".
            errorUpdate = false;
            needUpdate = false;

            WnsCommonTask getItemTask = new WnsCommonTask("picshow.getversion", "").anonymous();
            getItemTask.addTaskListener(new CommJceTaskListener() {
                @Override
                public void onError(int code, String reason) {
                    TSLog.d("code:" + code, reason);
                    needUpdate = false;
                    // Error code -8005 clears needUpdate without marking an error; every other
                    // code makes isError return true.
                    if (code != -8005) {
                        errorUpdate = true;
                    }

                    if (checkUpdateListener != null) {
                        checkUpdateListener.onCheckUpdateComplete();
                    }

                }

                @Override
                public void onSuccess(JsonObject json) {
                    if (json == null) {
                        needUpdate = false;
                    } else {
                        TSLog.d("json:" + json.toString());
                        handleUpgrade(json);
                    }

                    if (checkUpdateListener != null) {
                        checkUpdateListener.onCheckUpdateComplete();
                    }
                }

            });
            getItemTask.execute();
        }

    }

    UpdateInfo updateInfo;

    /**
     * needUpdate becomes true only when the reply's code is 0, its latest version compares greater
     * than the installed versionName, and its url is non-empty. Only in that case are the text
     * fields and forceUpdate (upgrade equal to 1) replaced.
     */
    private void handleUpgrade(JsonObject json) {
        needUpdate = false;
        updateInfo = JsonUtil.fromJson(json, UpdateInfo.class);
        if (updateInfo != null && updateInfo.code == 0) {
            String newVersion = updateInfo.lastest;
            String oldVersion = Configuration.getInstance().getVersionName();
            if (Util.compareVersion(newVersion, oldVersion) > 0) {
                TSLog.v("url:" + updateInfo.url);
                if (!Checker.isEmpty(updateInfo.url)) {
                    needUpdate = true;
                    if (updateInfo.upgrade == 1) {
                        forceUpdate = true;
                    } else {
                        forceUpdate = false;
                    }
                    sUpdateInfo = updateInfo.description;

                    if (sUpdateInfo != null) {
                        // Turns each two-character backslash-n sequence in the description into a
                        // real line break.
                        sUpdateInfo = sUpdateInfo.replace("\\n", "\n");
                    }
                    sAppName = updateInfo.title;
                    sLastestVersionName = updateInfo.lastest;
                    updateUrl = updateInfo.url;
                    updateTime = updateInfo.updatetime;
                }
            }
        }
    }

    /**
     * Sends only the URL, so the service uses its default notification type and texts.
     */
    public void processUpdate() {
        TSLog.e("update:" + getUpdateUrl());
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra(UpdateService.INTENT_URL, getUpdateUrl());
        context.startService(intent);
    }

    public String getLastestVersionName() {
        return sLastestVersionName;
    }

    public String getUpdateTime() {
        return updateTime;
    }


    /**
     * Latest version name followed by today's date as yyyyMMdd, e.g. version 2.1 gives 2.1 plus
     * eight date digits, so the value changes each day.
     */
    public String getNotUpdateDate() {
        return (sLastestVersionName + DateUtil.formatDate(Calendar.getInstance().getTime(), "yyyyMMdd"));
    }

    public String getAppName() {
        return sAppName;
    }

    /**
     * updateUrl is set only by a check that found an update; before that it is null and trim
     * throws.
     */
    public String getUpdateUrl() {
        return updateUrl.trim();
    }


    public String getUpdateInfo() {
        return sUpdateInfo;
    }


    public boolean needUpdate() {
        return needUpdate;
    }

    public boolean forceUpdate() {
        return forceUpdate;
    }

    public boolean isError() {
        return errorUpdate;
    }

    /**
     * Returns the installed package's sourceDir, or null when packName is null or the package
     * lookup throws.
     */
    public String getSourceDir(String packName) {
        String sSourceDir = null;
        if (packName != null) {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = null;

            try {
                info = pm.getApplicationInfo(packName, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (info != null) {
                sSourceDir = info.sourceDir;
            }
        }

        return sSourceDir;
    }


    public interface CheckUpdateListener {

        public void onCheckUpdateComplete();

    }

    /**
     * Target of JsonUtil.fromJson for the server reply; code starts at -1, and handleUpgrade
     * proceeds only when it is 0.
     */
    class UpdateInfo {
        private String title;
        private String lastest;
        private String url;
        private String updatetime;
        private String description;
        private int upgrade = 0;
        private int code = -1;
        private int force = 0;

        public UpdateInfo() {
        }
    }
}

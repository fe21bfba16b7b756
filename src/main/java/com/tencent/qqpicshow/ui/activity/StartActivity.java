/*
 * Launcher entry point that picks the first screen and then finishes itself. It compares a stored
 * first-run preference with the current version name. If the preference is missing or differs, it
 * deletes the files under the .cloud cache directory, sets the package manager's new-version flag
 * and opens UsageIntroduceActivity with first_run set. Otherwise it opens CameraActivity with
 * extras marking an ordinary launch.
 */
package com.tencent.qqpicshow.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.mgr.PkgManager;
import com.tencent.qqpicshow.mgr.ResourceManager;
import com.tencent.snslib.statistics.TSLog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class StartActivity extends Activity {
    private final int DIALOG_ADD_SHORTCUT = 1;
    /**
     * Set in onDestroy so enterMainActivity will not start the camera once this activity has been
     * torn down.
     */
    private boolean mFinished = false;

    @Override
    public void onCreate(Bundle savedInstancesState) {
        super.onCreate(savedInstancesState);

        init();
    }

    private void init() {
        goNextActivity();
    }

    private void goNextActivity() {
        TSLog.d("time stamp");

        if (needShowIntroduction()) {
            // 在此检测是否是多个版本，版本间的升级，需要清空缓存的网络文件。
            File cloudcache = new File(Configuration.getInstance().getStorageHome().getPath()
                    + "/.cloud");
            // Only plain files directly inside .cloud are deleted. java.io.File.delete fails on a
            // non-empty directory, so the folder itself goes only if nothing else was left in it.
            if (cloudcache != null && cloudcache.exists()) {
                List<File> files = Arrays.asList(cloudcache.listFiles());
                for (int i = 0; i < files.size(); i++) {
                    // Each deletion is guarded separately so one failure does not stop the rest of
                    // the loop.
                    try {
                        File file = files.get(i);
                        if (file.isFile() && file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                    }
                }
                cloudcache.delete();
            }

            PkgManager.setNewVersionFlag();
            enterIntruductActivity();
        } else {
            enterMainActivity();
        }
    }

    /**
     * 判断是否需要显示介绍页面-是不是用户的第一次运行或版本升级
     */
    private boolean needShowIntroduction() {
        // A null value means the preference was never written, which counts as a first run. Any
        // stored value other than the current version name counts as an upgrade, and both cases
        // return true.
        String app_first_run_flag = ((BaseApp) getApplicationContext()).getPreferenceStore().get(
                "app_first_run_flag", null);
        if (app_first_run_flag == null) {
            return true;
        } else {
            return !app_first_run_flag.equals(PkgManager.getCurrentVersionName(this));
        }
    }

    /*
     * 进入介绍页面
     */
    private void enterIntruductActivity() {
        Intent intent = new Intent(StartActivity.this, UsageIntroduceActivity.class);
        intent.putExtra("first_run", true);
        overridePendingTransition(0, 0);
        startActivity(intent);
        finish();
    }

    /**
     * 进入相机页面
     */
    private void enterMainActivity() {
        if (!mFinished) {
            Intent i = new Intent();
            i.setClass(this, CameraActivity.class);
            // The extras the home screen's camera button gives; the camera reads them.
            i.putExtra("IsFromWeixin", false);
            i.putExtra("IsFromQZone", false);
            i.putExtra("IsFromOtherApp", false);
            i.putExtra("dynamic_face_type", 0);
            startActivity(i);
            finish();
            // Zero enter and exit animations make the switch to the camera look immediate.
            overridePendingTransition(0, 0);
        }

    }

    @Override
    protected void onDestroy() {
        mFinished = true;
        super.onDestroy();
    }

}

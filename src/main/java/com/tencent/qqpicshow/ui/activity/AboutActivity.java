/*
 * Shows the about screen: a version label, a logo sized by screen height, an optional market icon,
 * and two tappable rows. Tapping the update row checks storage and network, shows a loading view,
 * and posts UPDATE_HANDLE_CHECK to mUpdateHandler. The handler asks the application's
 * VersionCtroller to check, and its listener posts back one of three result messages. Each result
 * closes the loading view, shows a tip or the upgrade dialog, and clears isUpdateChecking so a new
 * check can start. isCanShowUpgradeDialog follows onResume and onPause, so the dialog appears only
 * while the activity is in the foreground.
 */
package com.tencent.qqpicshow.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.server.upgrade.FilePathProvider;
import com.tencent.qqpicshow.server.upgrade.VersionCtroller;
import com.tencent.qqpicshow.ui.dialog.UpgradeDialog;
import com.tencent.qqpicshow.ui.view.ShareNavBar;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.Configuration;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.NetworkUtil;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for mUpdateHandler: UPDATE_HANDLE_CHECK starts a check, and the other three
     * report its outcome.
     */
    private static final int UPDATE_HANDLE_CHECK = 101;
    private static final int UPDATE_NO_NEED = 103;
    private static final int UPDATE_HAS_NEW_VERSION = 104;
    private static final int UPDATE_ERROR = 105;

    ShareNavBar mAboutNavBar;
    LinearLayout mMarginLayout;
    TextView mVersionName;
    ImageView mLogoImage;

    private ViewGroup mUpdateLayout;
    private ViewGroup mIntroduceLayout;

    /**
     * Set on click before the check is posted and cleared by each result message, so taps during a
     * running check don't start a second one.
     */
    private boolean isUpdateChecking = false;
    /**
     * True after onResume and false after onPause; hasNewVersion always builds the dialog but
     * shows it only while this is true.
     */
    private boolean isCanShowUpgradeDialog = true;
    /**
     * Assigned in checkUpdate; hasNewVersion and the dialog's confirm button read it, so a check
     * must have run first.
     */
    private VersionCtroller versionCtroller;
    private Handler mUpdateHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUI wires the update row to mUpdateHandler, but that handler is used only when the
        // row is tapped, after onCreate has created it.
        initUI();
        initCheckUpdateHandler();
    }

    private void initUI() {
        setContentView(R.layout.about);

        mAboutNavBar = (ShareNavBar) findViewById(R.id.id_about_navbar);
        mVersionName = (TextView) findViewById(R.id.versionName);
        mLogoImage = (ImageView) findViewById(R.id.app_logo_img);
        mMarginLayout = (LinearLayout) findViewById(R.id.listLayout);

        mUpdateLayout = (ViewGroup) findViewById(R.id.update_rl);
        mUpdateLayout.setOnClickListener(new UpdateVersionClickListener());
        mIntroduceLayout = (ViewGroup) findViewById(R.id.introduce_rl);
        mIntroduceLayout.setOnClickListener(this);

        // Must follow the findViewById calls, because it edits the layout params of those views.
        doAdaption();

        // 对版本名的特殊处理
        String version = getVersion(false);
        if (version != null) {
            mVersionName.setText("版本：" + version);
        }

        // A long press swaps in the full version plus the channel code, e.g. "2.1.0.1234(5)".
        // Returning false leaves the event unconsumed.
        mLogoImage.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                String version = getVersion(true);
                if (version != null) {
                    mVersionName.setText("版本：" + version);
                }
                return false;
            }
        });

        // 渠道号为0时展示宝盒图标，否则隐藏
        ImageView ivMarket = (ImageView) findViewById(R.id.ivMarket);
        if (Configuration.getInstance().getChannelCode() == 0) {
            ivMarket.setImageResource(R.drawable.app_bao);
        } else {
            ivMarket.setVisibility(View.GONE);
        }
    }

    /**
     * mScreenHeight of 480 or less uses the small logo as a background with 60/8/12 dp top
     * margins; taller screens use the regular logo as the image source with 96/12/24 dp margins.
     * The margins are changed in place on the views' existing LayoutParams.
     */
    private void doAdaption() {
        TSLog.d("height:" + mScreenHeight + ",width:" + mScreenWidth);
        if (mScreenHeight <= 480) {
            mLogoImage.setBackgroundResource(R.drawable.login_small_logo);
            RelativeLayout.LayoutParams logoLp = (RelativeLayout.LayoutParams) mLogoImage.getLayoutParams();
            logoLp.topMargin = Util.dip2px(getApplicationContext(), 60);

            RelativeLayout.LayoutParams verNameLp = (RelativeLayout.LayoutParams) mVersionName.getLayoutParams();
            verNameLp.topMargin = Util.dip2px(getApplicationContext(), 8);

            RelativeLayout.LayoutParams marginLp = (RelativeLayout.LayoutParams) mMarginLayout.getLayoutParams();
            marginLp.topMargin = Util.dip2px(getApplicationContext(), 12);
        } else {
            mLogoImage.setImageResource(R.drawable.logo);
            RelativeLayout.LayoutParams logoLp = (RelativeLayout.LayoutParams) mLogoImage.getLayoutParams();
            logoLp.topMargin = Util.dip2px(getApplicationContext(), 96);

            RelativeLayout.LayoutParams verNameLp = (RelativeLayout.LayoutParams) mVersionName.getLayoutParams();
            verNameLp.topMargin = Util.dip2px(getApplicationContext(), 12);

            RelativeLayout.LayoutParams marginLp = (RelativeLayout.LayoutParams) mMarginLayout.getLayoutParams();
            marginLp.topMargin = Util.dip2px(getApplicationContext(), 24);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isCanShowUpgradeDialog = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isCanShowUpgradeDialog = false;
    }

    /**
     * * 获取当前程序的版本号
     *
     * @param all 是否取渠道ID
     * @return 当前程序的版本号.
     */
    private String getVersion(boolean all) {
        String versionName = Configuration.getInstance().getVersionName();
        if (all) {
            versionName += "(" + Configuration.getInstance().getChannelCode() + ")";
        } else {
            if (versionName != null) {
                // split takes a regex, so the dot is escaped; a bare "." would match every
                // character.
                String[] v = versionName.split("\\.");
                if (v.length >= 4) {
                    versionName = v[0] + "." + v[1] + "." + v[2];
                }
            }
        }
        return versionName;
    }

    @Override
    public void onClick(View v) {
        // Only the introduce row is routed here; the update row has its own listener.
        switch (v.getId()) {
        case R.id.introduce_rl:
            Intent intent = new Intent(this, UsageIntroduceActivity.class);
            gotoActivity(intent);
            break;
        default:
            break;
        }
    }

    /**
     * 初始化处理检测更新消息的Handler
     */
    private void initCheckUpdateHandler() {
        // The no-argument Handler binds to the thread running onCreate, so the result handling and
        // UI calls run there whatever thread the check listener completes on.
        mUpdateHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case UPDATE_HANDLE_CHECK:
                    handleCheckUpdate();
                    break;
                // Every result case closes the loading view before reacting and then clears
                // isUpdateChecking, which re-enables the update row.
                case UPDATE_NO_NEED:
                    dismissLoadingView(); // 关掉检测更新的窗口
                    noNeedUpdate();
                    isUpdateChecking = false;
                    break;
                case UPDATE_HAS_NEW_VERSION:
                    dismissLoadingView();
                    hasNewVersion();
                    isUpdateChecking = false;
                    break;
                case UPDATE_ERROR:
                    dismissLoadingView();
                    errorUpdate();
                    isUpdateChecking = false;
                    break;
                default:
                    break;
                }
            };
        };
    }

    /**
     * 检查更新升级
     */
    private void checkUpdate(VersionCtroller.CheckUpdateListener listener) {
        // The controller is fetched from the application on every check and kept for hasNewVersion
        // and the dialog's confirm button.
        BaseApp app = (BaseApp) getApplication();
        versionCtroller = app.getVersionCtroller();
        versionCtroller.checkUpdate(listener);
    }

    private void noNeedUpdate() {
        mCenterTips.show(getString(R.string.update_no_new_version_available), null, null);
    }

    private void errorUpdate() {
        mCenterTips.show(getString(R.string.update_error_try_again), null, null);
    }

    private void hasNewVersion() {
        // The dialog is filled from the controller's latest check results. Cancel only dismisses
        // it; confirm calls processUpdate and then dismisses.
        UpgradeDialog.Builder dialogBuilder = new UpgradeDialog.Builder(this);
        dialogBuilder.setAppName(versionCtroller.getAppName()).setVersionName(versionCtroller.getLastestVersionName())
                .setUpdateTime(versionCtroller.getUpdateTime()).hideRemindUpdate().setMessage(versionCtroller.getUpdateInfo())
                .setTitle(R.string.update_found_new_version)
                .setNegativeButton(R.string.update_cancel_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.update_update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        versionCtroller.processUpdate();
                        dialog.dismiss();
                    }
                });
        Dialog noticeDialog = dialogBuilder.create();
        // If the activity was paused before the result arrived, the dialog is created but never
        // shown, and nothing shows it again after onResume.
        if (isCanShowUpgradeDialog) {
            noticeDialog.show();
        }
    }

    /**
     * 发起检测更新，并按结果向 mUpdateHandler 发送对应消息
     */
    private void handleCheckUpdate() {
        // needUpdate is tested before isError, so a controller reporting both takes the
        // new-version path; if neither is true, the no-update message is sent.
        checkUpdate(new VersionCtroller.CheckUpdateListener() {
            @Override
            public void onCheckUpdateComplete() {
                if (versionCtroller.needUpdate()) {
                    mUpdateHandler.sendEmptyMessage(AboutActivity.UPDATE_HAS_NEW_VERSION);
                } else if (versionCtroller.isError()) {
                    mUpdateHandler.sendEmptyMessage(AboutActivity.UPDATE_ERROR);
                } else {
                    mUpdateHandler.sendEmptyMessage(AboutActivity.UPDATE_NO_NEED);
                }
            }
        });
    }

    /**
     * Storage is checked first, then network. Each failed check shows a tip and returns before any
     * loading view appears.
     */
    class UpdateVersionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!FilePathProvider.makeSureDiskStorageAvailable()) {
                mCenterTips.show(getString(R.string.not_enough_space_tips), null, null);
                return;
            }
            if (!NetworkUtil.isNetworkAvailable()) {
                mCenterTips.show(getString(R.string.login_toast_network_failed), null, null);
                return;
            }
            // The loading view is shown even while a check is already running; that check's result
            // message is what closes it.
            showLoadingView(getString(R.string.checking));
            if (!isUpdateChecking) {
                isUpdateChecking = true;
                // The check starts through the handler, not directly, so handleCheckUpdate runs on
                // the handler's thread after this click returns.
                mUpdateHandler.sendEmptyMessage(UPDATE_HANDLE_CHECK);
            }
        }
    }

}

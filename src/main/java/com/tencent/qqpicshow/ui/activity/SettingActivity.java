/*
 * Runs the settings screen. The layout and click wiring are built once in onCreate, and onResume
 * refreshes the changeable rows on every return to the foreground, so changes made in child
 * screens appear without recreating the activity. These rows are picture quality, QQ login, the
 * resource-update badge and the Weibo binding. onClick dispatches on the tapped view's id, either
 * to a child activity or to a confirmation dialog. The logout and unbind dialogs call the same
 * refresh methods once they finish, so each row keeps a single source of display logic.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.camera.CameraManager;
import com.tencent.qqpicshow.camera.CameraPreference;
import com.tencent.qqpicshow.mgr.ResourceManager;
import com.tencent.qqpicshow.mgr.SinaWeiboManager;
import com.tencent.qqpicshow.ui.dialog.AbstractDialog;
import com.tencent.qqpicshow.ui.dialog.CAlertDialog;
import com.tencent.qqpicshow.ui.view.ShareNavBar;
import com.tencent.qqpicshow.wns.LoginManager;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.NetworkUtil;
import com.tencent.snslib.util.ResourceUtil;
import com.tencent.snslib.view.AsyncImageView;

public class SettingActivity  extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SettingActivity";

    /**
     * initLoginState always sets this and btnLogout to opposite visibilities, so exactly one of
     * them shows for a given login state.
     */
    ImageView btnAccountEntrance;
    /**
     * Badge toggled by initResourceNewIcon; visible only while ResourceManager reports a local
     * update.
     */
    ImageView ivIconNew;
    Button btnLogout;

    ShareNavBar mSetNavBar;
    
    private TextView mQQNickTextView, mQQTipTextView;
    private ViewGroup mQQLayout, mCommunityLayout;
    private ViewGroup mFeedbackLayout, mAboutLayout;
    private ViewGroup mDecocenterLayout;
    private ViewGroup mSinaWeiboLayout;
    private TextView mSinaWeiboSubTitle;
    private AsyncImageView mAvatarImg;
    /**
     * mLanuchLayout stays visible only in test builds; initUI hides it otherwise.
     */
    private ViewGroup mPictureLevelLayout, mCameraCalibLayout, mLanuchLayout;
    private TextView mPicLevelValue; // 已选择图片质量显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 布局不受窗口边界限制
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,  
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Only the static setup happens here; the text and visibility that depend on state stay at
        // layout defaults until onResume runs.
        initUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TSLog.d("onDestroy...");

    }

    /**
     * init content
     */
    private void initUI() {
        // Must come before every findViewById below, since the lookups search this content view.
        setContentView(R.layout.setting);
        
        mSetNavBar = (ShareNavBar)findViewById(R.id.id_setting_navbar);

        btnLogout = (Button) findViewById(R.id.id_logout);
        btnAccountEntrance = (ImageView) findViewById(R.id.id_account_entrance);
        ivIconNew = (ImageView) findViewById(R.id.id_icon_new);

        mSinaWeiboSubTitle = (TextView) findViewById(R.id.setting_account_sina_weibo_subtitle);

        mQQLayout = (ViewGroup) findViewById(R.id.qq_account_rl);
        mCommunityLayout = (ViewGroup) findViewById(R.id.community_account_rl);
        mFeedbackLayout = (ViewGroup) findViewById(R.id.feedback_rl);
        mAboutLayout = (ViewGroup) findViewById(R.id.about_rl);
        mDecocenterLayout = (ViewGroup)findViewById(R.id.decocenter_rl);
        mSinaWeiboLayout = (ViewGroup)findViewById(R.id.setting_account_sina_weibo);
        
        mQQNickTextView = (TextView) findViewById(R.id.qq_account);
        mQQTipTextView = (TextView) findViewById(R.id.qq_account_tip);
        mAvatarImg = (AsyncImageView)findViewById(R.id.user_avatar);

        mPictureLevelLayout = (ViewGroup) findViewById(R.id.pic_level_rl);
        mCameraCalibLayout = (ViewGroup) findViewById(R.id.camera_calib);
        mLanuchLayout = (ViewGroup)findViewById(R.id.launch_rl);

        mPicLevelValue = (TextView) findViewById(R.id.tv_pic_level_sel);
        // The launch row still gets a click listener later, but a GONE view cannot be tapped, so
        // non-test builds never reach the launch_rl case.
        if (!Configuration.isTestBuild()) {
        	mLanuchLayout.setVisibility(View.GONE);
        }
        // The QQ row is left out here on purpose, because initLoginState attaches or clears its
        // listener depending on login state.
        initClickListener();
    }

    private void initClickListener() {

        mFeedbackLayout.setOnClickListener(this);
        mAboutLayout.setOnClickListener(this);
        mLanuchLayout.setOnClickListener(this);
        mSinaWeiboLayout.setOnClickListener(this);
        mDecocenterLayout.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        mPictureLevelLayout.setOnClickListener(this);
        mCameraCalibLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All four refreshers rerun on every resume. For example, after the user picks a quality
        // in PictureLevelActivity, the new label appears as soon as this screen resumes.
        initPicLevel();
        initLoginState();
        initResourceNewIcon();
        initSinaWeiboStatus();
    }
    
    private void initSinaWeiboStatus(){
    	// Checked again on each call, so the subtitle follows binding changes made in
    	// BindSinaWeiboActivity or in the unbind dialog.
    	if (SinaWeiboManager.getInstance().isAuthorized(this)){
    		mSinaWeiboSubTitle.setText(getString(R.string.binded));
    	} else {
    		mSinaWeiboSubTitle.setText(getString(R.string.unbinded));
    	}
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * init login state
     */
    private void initLoginState() {
        if (LoginManager.getInstance().hasLogin()) {
            TSLog.v("yes, has login.");

            // update UI AND click event
            String name = WnsDelegate.getNickName();
            // An empty nickname leaves the text view unchanged, so it can keep the login prompt
            // title set by an earlier logged-out pass.
            if(!Checker.isEmpty(name)) {
                mQQNickTextView.setText(name);
            }
            mQQTipTextView.setText(WnsDelegate.getAccountName());
            mAvatarImg.setVisibility(View.VISIBLE);
            // The avatar URL is derived from the account uin, so it changes together with the
            // logged-in account.
            mAvatarImg.setImage(ResourceUtil.getQZoneAvatarUrlMedium(WnsDelegate.getUin()));
            btnLogout.setVisibility(View.VISIBLE);
            btnAccountEntrance.setVisibility(View.GONE);
            // While logged in, tapping the account row does nothing; the logged-out branch below
            // reattaches this activity as the row's listener.
            mQQLayout.setOnClickListener(null); // no need to set click event
        } else {
            TSLog.d("NOT login.");
            // update UI
            mQQNickTextView.setText(getString(R.string.login_qq_title));
            mQQTipTextView.setText(getString(R.string.login_qq_content));
            mQQLayout.setOnClickListener(this);
            btnLogout.setVisibility(View.GONE);
            btnAccountEntrance.setVisibility(View.VISIBLE);
            mAvatarImg.setVisibility(View.GONE);
        }
    }

    private String getProblemFeedBackUrl() {
        String sId = WnsDelegate.getSid();
        // With no session id, or when WnsDelegate reports no login, the sid parameter is formatted
        // as empty rather than the text "null".
        if (sId == null || !WnsDelegate.hasLoggedIn()) {
            sId = "";
        }
        String url = String.format("http://wap.3g.qq.com/g/s?sid=%s&aid=wapsupport&fid=919&plat=android", sId);
        TSLog.v("feedback url prepared");
        return url;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.qq_account_rl:
            Intent i = new Intent(this, LoginActivity.class);
            // Login goes through popupActivity, while the other rows use gotoActivity; both
            // helpers come from BaseActivity.
            popupActivity(i);
            break;
        case R.id.id_logout:
            // 退出登录弹出dialog
            CAlertDialog.Builder builder = new CAlertDialog.Builder(this);
            builder.setTitle(getString(R.string.logout_tip));
            builder.setMessage(getString(R.string.logout_title));
            // The dialog cannot be cancelled, so the back key does not close it and only the two
            // buttons can.
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.logout_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The dialog is dismissed before logout starts, so it never stays on
                            // screen while the logout request is in progress.
                            LoginManager.getInstance().logout(
                                    new WnsDelegate.WnsLogoutListener() {

                                        @Override
                                        public void onLogoff(boolean serverACK) {
                                            // initLoginState touches views, so it is posted to the
                                            // UI thread. serverACK is ignored, and the refresh
                                            // shows whatever LoginManager.hasLogin reports
                                            // afterwards.
                                            runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    initLoginState();
                                                }
                                            });
                                        }

                                    });
                        }
                    });
            builder.setNegativeButton(getString(R.string.logout_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            CAlertDialog dialog = (CAlertDialog) builder.create();
            dialog.show();
            break;
        case R.id.setting_account_sina_weibo:
        	// With no network, a failure tip is shown and the break leaves the switch before
        	// either the unbind dialog or the bind screen is reached.
        	if (!NetworkUtil.isNetworkAvailable()){
        		mCenterTips.showNetWorkFailure();
        		break;
        	}
        	if (SinaWeiboManager.getInstance().isAuthorized(this)){
        		CAlertDialog.Builder builder2 = new CAlertDialog.Builder(this);
        		builder2.setTitle("解绑新浪微博");
        		builder2.setMessage("确定要解绑新浪微博吗？");
        		builder2.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Unauthorize runs first, so the subtitle refresh right after it already
						// reads the unbound state.
						SinaWeiboManager.getInstance().unAuthorize(SettingActivity.this);
						initSinaWeiboStatus();
						dialog.dismiss();
					}
				});
        		builder2.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
        		AbstractDialog dialog2 = builder2.create();
        		dialog2.show();
        	} else {        		
        		// Not bound yet, so the bind screen opens; onResume updates the subtitle when the
        		// user comes back.
        		Intent intentBind = new Intent(this, BindSinaWeiboActivity.class);
        		startActivity(intentBind);
        	}
        	break;
        case R.id.decocenter_rl:
        	Intent intent1 = new Intent();
    		intent1.setClass(this, ResCenterEnterActivity.class);
    		gotoActivity(intent1);
        	break;
        case R.id.pic_level_rl:
            gotoActivity(new Intent(this, PictureLevelActivity.class));
            break;
        case R.id.camera_calib:
            // With two cameras, a separate calibration screen opens. Otherwise the camera activity
            // starts directly with the "calibrate" action and front set to false.
            if (CameraManager.get().hasTwoCameras()) {
            	gotoActivity(new Intent(this, CameraCalibActivity.class));
            } else {
                Intent intent = new Intent(this, CameraActivity.class);
                intent.setAction("calibrate");
                intent.putExtra("front", false);
                gotoActivity(intent);
            }
            break;
        case R.id.feedback_rl:
            Intent intent = new Intent();
            intent.setClass(this, WebkitActivity.class);
            intent.putExtra("title", "反馈意见");
            // The URL is built at tap time, so it uses the session id of the current login.
            intent.putExtra("url", this.getProblemFeedBackUrl());
            intent.putExtra("display_bar", false);
            gotoActivity(intent);
            break;
        case R.id.about_rl:
            gotoActivity(new Intent(this, AboutActivity.class));
            break;
        case R.id.launch_rl:
        	gotoActivity(new Intent(this, LaunchActivity.class));
        	break;
        default:
            break;
        }
    }

    private void initPicLevel() {
        // When the middle size is unavailable, the quality row is hidden and a separate split line
        // is shown in its place.
        if (Configuration.cannotUseMiddlePhotoSize()) {
            findViewById(R.id.pic_level_rl).setVisibility(View.GONE);
            findViewById(R.id.split_line).setVisibility(View.VISIBLE);
        } else {
            CameraPreference mPref = new CameraPreference();
            int picLevel = mPref.getPictureLevel();
            // Values other than 0, 1 and 2 match no case, which leaves the label at its previous
            // text.
            switch (picLevel) {
            case 0: // low
                mPicLevelValue.setText(getString(R.string.pic_level_low));
                break;
            case 1: // middle
                // When large photos are unavailable, level 1 is labelled high; otherwise it is
                // labelled middle. For example, level 1 on such a device reads high, not middle.
                if (Configuration.cannotUseLargePhotoSize()) {
                    mPicLevelValue.setText(getString(R.string.pic_level_high));
                } else {
                    mPicLevelValue.setText(getString(R.string.pic_level_middle));
                }
                break;
            case 2: // high
                mPicLevelValue.setText(getString(R.string.pic_level_high));
                break;
            }
        }
    }

    /**
     * Returns true without adding any items, and the method below consumes every selection, so the
     * menu has no entries to act on.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }
    
    private void initResourceNewIcon()
    {
    	// Checked on each resume, so the badge disappears once ResourceManager no longer reports a
    	// local update.
    	if(ResourceManager.getInstance().haveUpdateInLocal()) {
    		ivIconNew.setVisibility(View.VISIBLE);
    	}else {
    		ivIconNew.setVisibility(View.GONE);
    	}
    }
}

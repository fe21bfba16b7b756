/*
 * Runs the app's home screen, which routes the user to each feature screen. onCreate reads the
 * isFromWeixin, isFromQZone and isFromOtherApp flags from the launch intent. It then either opens
 * the introduction and finishes, or inflates a layout, wires the buttons, opens the preference
 * store ps, registers a local broadcast receiver and may swap one module button's image for an ad
 * logo. The store ps is shared state: each "new content" badge is persisted as a boolean keyed by
 * its broadcast action string. The receiver sets these keys, onResume re-reads them through
 * setNewFlag, and the click handlers clear them. mModule, taken from the current ad, decides which
 * launched screen receives the is_try_show_promotion extra.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.ads.AdsManager;
import com.tencent.qqpicshow.ads.OreoADs;
import com.tencent.qqpicshow.ads.SplashADs;
import com.tencent.qqpicshow.cache.memory.BitmapMemCache;
import com.tencent.qqpicshow.mgr.DEmojiManager;
import com.tencent.qqpicshow.mgr.PkgManager;
import com.tencent.qqpicshow.mgr.PreferenceManager;
import com.tencent.qqpicshow.mgr.PreferenceUtil;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.mgr.ResourceHelpManager;
import com.tencent.qqpicshow.mgr.VersionManager;
import com.tencent.qqpicshow.model.DEmojiItem;
import com.tencent.qqpicshow.model.DEmojiTheme;
import com.tencent.qqpicshow.model.OreoAd;
import com.tencent.qqpicshow.model.PreferenceStore;
import com.tencent.qqpicshow.model.downloadable.DEmojiItemDownloadAble;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.util.DbHelper;
import com.tencent.qqpicshow.web.SelfWebOperationCdnGet;
import com.tencent.snslib.statistics.AnalysisAdapter;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.NetworkUtil;
import com.tencent.snslib.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Also acts as the trigger for SelfWebOperationCdnGet; getNewID and haveNotLoaded both reveal the
 * market badge.
 */
public class MajorActivity extends BaseActivity implements View.OnClickListener
        , SelfWebOperationCdnGet.SelfCdngetTrigger
{
    /**
     * Long value stored in ps under this key. onClick resets it to INDEX_NONE before dispatching,
     * and only openInterestingPackActivity, loadFromGallery and openCamera overwrite it with 1, 2
     * or 3.
     */
    public static final String KEY_SELECTED_MODULE = "key_selected_module";
    public static final long INDEX_NONE = 0;
    public static final long INDEX_INTERESTING_PACK = 1;
    public static final long INDEX_FREE_BEAUTIFY = 2;
    public static final long INDEX_TAKE_PHOTO = 3;

    /**
     * Name passed to PreferenceManager to obtain ps. PREF_KEY_IS_FIRST_LOAD_APP defaults to true,
     * so the very first showProperLogo call skips the logo.
     */
    public static final String PREF_NAME = "qq_xiangji_major_page";
    public static final String PREF_KEY_IS_FIRST_LOAD_APP = "is_first_load_app";
    /**
     * Its only job is to run the task that resets backPressedOnce 2000 ms after the first back
     * press; onDestroy shuts it down.
     */
    private final ScheduledExecutorService exitConfirmExecutor = Executors.newSingleThreadScheduledExecutor();
    private boolean backPressedOnce = false;

    private ImageView mDynamicExpressionBtn;
    private ImageView mInterestingPackBtn;
    private ImageView mMyWorkBtn;
    private ImageView mFreeBeautifyBtn;
    private ImageView mInteractivExpressionBtn;

    private ImageView mRecommendBtn;
    private ImageView mSettingBtn;
    private ImageView mCaptureBtn;


    private ImageView mMarketBtn;
    private ImageView mFlagfaceBtn;

    private VersionManager mManager;
    private SelfWebOperationCdnGet mSelfWebOperationCdnGet;

    private String mExtraOutput;
    private PreferenceStore ps;
    private ImageView mDEmojiUpdateFlag;
    private ImageView mInterEmojiUpdateFlag;
    private ImageView mCommResUpdateFlag;
    private ImageView mFlagChangeUpdateFlag;
    /**
     * Pending reset task from the first back press; the second press cancels it before exiting.
     */
    private ScheduledFuture<?> nextRunner;
    private OreoADs mOreoADs;
    private AdsManager mAdsManager;

    private SplashADs mSplashAds;
    /**
     * Stays -1 until showProperLogo copies oreoAd.module. -1 matches no MODULE_INDEX value, so no
     * screen receives the promotion extra.
     */
    private int mModule = -1;
    /**
     * When any of these three is true: the introduction is skipped, a back-to-caller button is
     * shown, and back exits at once without the double-press check.
     */
    boolean isFromWeixin ;
    boolean isFromQZone ;
    boolean isFromOtherApp;



    /**
     * onCreate checks this extra before BUNDLE_IS_TAKE_PHOTO, so if both are true only the gallery
     * opens.
     */
    public static final String BUNDLE_IS_OPEN_FILE_EXPLORER = "bundle_is_open_file_explore";
    public static final String BUNDLE_IS_TAKE_PHOTO = "bundle_is_take_photo";

    /**
     * Compared with the ad's module value in showProperLogo and with mModule in the launch
     * helpers. These are separate from the long INDEX_* values written to KEY_SELECTED_MODULE.
     */
    public static final int MODULE_INDEX_DEMOJI = 0;
    public static final int MODULE_INDEX_INTER_EMOJI = 1;
    public static final int MODULE_INDEX_PHOTO_BEAUTIFY = 2;
    public static final int MODULE_INDEX_INTERESTING_PACK = 3;
    public static final int MODULE_INDEX_FACE_CHANGING = 4;
    public static final int MODULE_INDEX_PRODUCT_PLAZA = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TSLog.d("onCreate");
        // The flags must be read before needShowIntroduction, which depends on them.
        isFromWeixin = savedIntent.getBooleanExtra("IsFromWeixin", false);
        isFromQZone = savedIntent.getBooleanExtra("IsFromQZone", false);
        isFromOtherApp = savedIntent.getBooleanExtra("IsFromOtherApp", false);
        mExtraOutput = savedIntent.getStringExtra("extra_output");
        // In the introduction branch no layout is inflated and initData never runs, so view fields
        // and mSelfWebOperationCdnGet stay null; onDestroy null-checks the latter.
        if (needShowIntroduction())
        {
            showUsagePage();
            finish();
        } else
        {

            // Asks for a 32-bit RGBA window surface before the content view is set.
            getWindow().setFormat(PixelFormat.RGBA_8888);

            // mScreenHeight comes from BaseActivity; for example, 320 selects the compact
            // major_activity_layout_s and 800 selects the normal layout.
            if (mScreenHeight < 400)
            {
                setContentView(R.layout.major_activity_layout_s);
            } else
            {
                setContentView(R.layout.major_activity_layout);
            }
            initUI();
            initData();
            initBroadcast();
            mAdsManager = AdsManager.getInstance();
            mOreoADs = mAdsManager.getOreoADs();
            showProperLogo();

            if (savedIntent.getBooleanExtra(BUNDLE_IS_OPEN_FILE_EXPLORER, false))
            {
                loadFromGallery();
            } else if (savedIntent.getBooleanExtra(BUNDLE_IS_TAKE_PHOTO, false))
            {
                openCamera();
            }

            // Non-short-circuit | evaluates all three flags, with the same result as ||. The
            // layout's default image stays for the isFromWeixin-only case; isFromQZone wins over
            // isFromOtherApp when picking the replacement image.
            if (isFromWeixin | isFromQZone | isFromOtherApp)
            {
				ImageView v = (ImageView) findViewById(R.id.btn_backtowx);      
				if(isFromQZone)
					v.setImageResource(R.drawable.btn_backtoqz);
				else if(isFromOtherApp){
					v.setImageResource(R.drawable.btn_backto);
				}
                v.setVisibility(View.VISIBLE);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onExitApp();
                        }
                });
            }
        }
    }

    /**
     * Each action string registered here is also the ps key that persists its badge. Registration
     * goes through LocalBroadcastManager, so only broadcasts sent through the same in-process
     * manager arrive; onDestroy unregisters.
     */
    private void initBroadcast(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent_comm_res_update");
        intentFilter.addAction("intent_demoji_res_update");
        intentFilter.addAction("intent_interdemoji_res_update");
        intentFilter.addAction("intent_flagface_res_update");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver,intentFilter);
    }

    /**
     * Called from every onResume so badge visibility follows the persisted flags; a missing key
     * defaults to false and hides the badge.
     */
    private void setNewFlag(){
        boolean isDemojiUpdate = ps.getBoolean("intent_demoji_res_update",false);
        mDEmojiUpdateFlag.setVisibility(isDemojiUpdate ? View.VISIBLE:View.GONE);

        boolean isInterDemojiUpdate = ps.getBoolean("intent_interdemoji_res_update",false);
        mInterEmojiUpdateFlag.setVisibility(isInterDemojiUpdate ? View.VISIBLE:View.GONE);

        boolean isCommResUpdate = ps.getBoolean("intent_comm_res_update",false);
        mCommResUpdateFlag.setVisibility(isCommResUpdate? View.VISIBLE:View.GONE);

        boolean isFlagChangeUpdate = ps.getBoolean("intent_flagface_res_update",false);
        mFlagChangeUpdateFlag.setVisibility(isFlagChangeUpdate ? View.VISIBLE :View.GONE);
    }




    /**
     * Exits early in four cases: the first launch (the flag is flipped to false so later launches
     * continue), the database not ready, no current ad, or either logo file missing locally.
     * Otherwise exactly one module button, chosen by the ad's module, gets a pressed/normal logo
     * or its default resource.
     */
    private void showProperLogo(){
        boolean isFirstLoadApp = ps.getBoolean(PREF_KEY_IS_FIRST_LOAD_APP,true);
        if(isFirstLoadApp){
            ps.putBoolean(PREF_KEY_IS_FIRST_LOAD_APP,false);
            TSLog.d("not show logo for the first loaded.");
            return;
        }

        if(!DbHelper.getDbStatus()){
            TSLog.w("db not ready.");
            return;
        }

        OreoAd oreoAd = (OreoAd) mOreoADs.getCurAds();
        if((oreoAd ==null)){
            TSLog.d("no oreoads.");
            return;
        }
        boolean isShow = mOreoADs.isShowADs();
        boolean existNormal = ResourceHelpManager.getInstance().existLocalUrl(oreoAd.logoNormal);
        boolean existPress = ResourceHelpManager.getInstance().existLocalUrl(oreoAd.logoPress);
        TSLog.d("isShow:"+isShow +",existNormal:"+existNormal+",existPress:"+existPress);
        // Both logo files are needed. If either is missing, downloadRsc is started and the method
        // returns before mModule is set, so mModule stays -1 for this launch.
        if(!(existNormal && existPress)){
            mOreoADs.downloadRsc();
            return;
        }
        Drawable drawable = getStateListDrawable(getDrawableFromFile(oreoAd.logoNormal),
                getDrawableFromFile(oreoAd.logoPress));
        // Assigned before isShow is checked, so the promotion extra is still attached for this
        // module even when isShow is false and the default image is shown.
        mModule = oreoAd.module;
        switch (mModule){
            case MODULE_INDEX_DEMOJI:
                // When isShow is true, the logo replaces the button image and updateShowedTimes
                // records one display; otherwise the button's default drawable is set as its
                // background. The remaining cases follow the same pattern.
                if(isShow){
                    setViewBackgroudDrawable(mDynamicExpressionBtn,drawable);
                    mOreoADs.updateShowedTimes();
                }else{
                    mDynamicExpressionBtn.setBackgroundResource(R.drawable.btn_dynamic_emoj);
                }
                break;
            case MODULE_INDEX_INTER_EMOJI:
                if(isShow){
                    setViewBackgroudDrawable(mInteractivExpressionBtn,drawable);
                    mOreoADs.updateShowedTimes();
                }else{
                    mInteractivExpressionBtn.setBackgroundResource(R.drawable.btn_reactive_emoj);
                }
                break;
            case MODULE_INDEX_PHOTO_BEAUTIFY:
                if(isShow){
                    setViewBackgroudDrawable(mFreeBeautifyBtn,drawable);
                    mOreoADs.updateShowedTimes();
                }else{
                    mFreeBeautifyBtn.setBackgroundResource(R.drawable.btn_free_optimize);
                }
                break;
            case MODULE_INDEX_INTERESTING_PACK:
                if(isShow){
                    setViewBackgroudDrawable(mInterestingPackBtn,drawable);
                    mOreoADs.updateShowedTimes();
                }else{
                    mInterestingPackBtn.setBackgroundResource(R.drawable.btn_funny_templates);
                }
                break;
            case  MODULE_INDEX_FACE_CHANGING:
                if(isShow){
                    setViewBackgroudDrawable(mFlagfaceBtn,drawable);
                    mOreoADs.updateShowedTimes();
                }else{
                    mFlagfaceBtn.setBackgroundResource(R.drawable.btn_flagface);
                }
                break;
            case MODULE_INDEX_PRODUCT_PLAZA:
                if(isShow){
                    setViewBackgroudDrawable(mMarketBtn,drawable);
                    mOreoADs.updateShowedTimes();
                }else{
                    mMarketBtn.setBackgroundResource(R.drawable.btn_market);
                }
                break;
            default:
                break;
        }
        OreoAd curAds = (OreoAd) mOreoADs.getCurAds();

    }

    /**
     * Loads the bitmap through BitmapUtil with the flag argument true and wraps it in a
     * BitmapDrawable created without a Resources object.
     */
    private Drawable getDrawableFromFile(String localPath){
        mFlagfaceBtn.measure(0,0);

        Bitmap bitmap = BitmapUtil.getBitmapFromLocalWithUrl(localPath, true);
        return new BitmapDrawable(bitmap);
    }

    /**
     * measure(0,0) passes an UNSPECIFIED spec, so the measured size is the view's natural size
     * with its current content. The layout params are then pinned to that size so a logo of
     * different pixel size keeps the button's footprint. It replaces the image drawable, not the
     * background.
     */
    private void setViewBackgroudDrawable(ImageView view,Drawable drawable){
        view.measure(0,0);
        int orgHeight = view.getMeasuredHeight();
        int width = view.getMeasuredWidth();
        view.setImageBitmap(null);
        view.setImageDrawable(drawable);
        view.getLayoutParams().height = orgHeight;
        view.getLayoutParams().width = width;
    }

    /**
     * A StateListDrawable uses the first entry whose state set matches, and a negated attribute
     * means that state must be absent. For example, pressed with the window focused shows
     * pressedDrawable, while released and enabled with the window unfocused falls to the third
     * entry and shows normalDrawable.
     */
    private Drawable getStateListDrawable(Drawable normalDrawable,Drawable pressedDrawable){
        StateListDrawable statelistDrawable = new StateListDrawable();
        int pressed = android.R.attr.state_pressed;
        int windowfocused = android.R.attr.state_window_focused;
        int enabled = android.R.attr.state_enabled;
        statelistDrawable.addState(new int[]{pressed, windowfocused}, pressedDrawable);
        statelistDrawable.addState(new int[]{-pressed, windowfocused}, normalDrawable);
        statelistDrawable.addState(new int[]{-pressed, enabled}, normalDrawable);
        return statelistDrawable;
    }

    /**
     * Runs for each of the four registered actions. It shows the matching badge right away and
     * persists true under the action string, so setNewFlag restores the badge after a restart;
     * null or empty actions are ignored.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            TSLog.d("broadcast: Material is updated! action:"+action);
            if (!TextUtils.isEmpty(action))
            {
                TSLog.d("rec broadcast action:"+action);
                if("intent_comm_res_update".equals(action)){
                    mCommResUpdateFlag.setVisibility(View.VISIBLE);
                } else if("intent_demoji_res_update".equals(action)){
                    mDEmojiUpdateFlag.setVisibility(View.VISIBLE);
                }else if("intent_interdemoji_res_update".equals(action)){
                    mInterEmojiUpdateFlag.setVisibility(View.VISIBLE);
                }else if("intent_flagface_res_update".equals(action)){
                    mFlagChangeUpdateFlag.setVisibility(View.VISIBLE);
                }
                ps.putBoolean(action,true);
            }

        }
    };

    /**
     * VersionManager is used by onResume and onPause. The CDN getter receives this activity as its
     * trigger, so its callbacks land in getNewID and haveNotLoaded.
     */
    private void initData()
    {
        mManager = new VersionManager(this);
        ps = PreferenceManager.getPreferenceStoreByName(PREF_NAME);
        mSelfWebOperationCdnGet = new SelfWebOperationCdnGet(this);
    }

    /**
     * Binds the module buttons and their four badge views, and sets this activity as the click
     * listener. When the configuration hides recommendations, the recommend button is hidden and
     * never gets a listener.
     */
    private void initUI()
    {

        mDynamicExpressionBtn = (ImageView) findViewById(R.id.major_activity_btn_dynamic_expression);
        mInterestingPackBtn = (ImageView) findViewById(R.id.major_activity_btn_interesting_pack);
        mMyWorkBtn = (ImageView) findViewById(R.id.major_activity_btn_my_work);
        mFreeBeautifyBtn = (ImageView) findViewById(R.id.major_activity_btn_free_beautify);
        mInteractivExpressionBtn = (ImageView) findViewById(R.id.major_activity_btn_interactive_expression);
        mCaptureBtn = (ImageView) findViewById(R.id.btn_capture);
        mSettingBtn = (ImageView) findViewById(R.id.btn_setting);
        mRecommendBtn = (ImageView) findViewById(R.id.btn_recommended);
        mMarketBtn = (ImageView) findViewById(R.id.major_activity_btn_market);
        mFlagfaceBtn = (ImageView) findViewById(R.id.major_activity_btn_flagface);

        mDEmojiUpdateFlag = (ImageView) findViewById(R.id.btn_dynamic_expression_newcontent);
        mInterEmojiUpdateFlag = (ImageView) findViewById(R.id.btn_reactive_newcontent);
        mCommResUpdateFlag = (ImageView) findViewById(R.id.btn_funny_templates_newcontent);
        mFlagChangeUpdateFlag = (ImageView) findViewById(R.id.btn_flagface_newcontent);
        mFlagfaceBtn.setOnClickListener(this);
        mDynamicExpressionBtn.setOnClickListener(this);
        mInterestingPackBtn.setOnClickListener(this);
        mMyWorkBtn.setOnClickListener(this);
        mFreeBeautifyBtn.setOnClickListener(this);
        mInteractivExpressionBtn.setOnClickListener(this);
        mCaptureBtn.setOnClickListener(this);
        mSettingBtn.setOnClickListener(this);

        if(Configuration.getInstance().needHideRecommends()){
            mRecommendBtn.setVisibility(View.GONE);
        }
        else{
            mRecommendBtn.setOnClickListener(this);
        }

        mMarketBtn.setOnClickListener(this);
    }


    @Override
    protected void onResume()
    {
        // Badges are re-read first, independent of network state.
        super.onResume();
        setNewFlag();
        // Without a network, the update check is skipped and the market badge keeps whatever
        // visibility it had.
        if (NetworkUtil.isNetworkAvailable())
        {
            if (mManager != null)
            {
                mManager.checkUpdate();
                // Upgrade dialogs are allowed only between onResume and onPause, where they are
                // disabled again.
                mManager.setCanShowUpgradeDialog(true);
            }
            // The common-store flag "selfwebop_loaded" being true hides the market badge; false or
            // absent shows it.
            if (PreferenceUtil.getCommonStore().getBoolean("selfwebop_loaded", false))
            {
                findViewById(R.id.btn_market_newcontent)
                        .setVisibility(View.GONE);
            } else
            {
                findViewById(R.id.btn_market_newcontent)
                        .setVisibility(View.VISIBLE);
            }
        }

    }


    @Override
    protected void onPause()
    {
        super.onPause();

        if (mManager != null)
        {
            mManager.setCanShowUpgradeDialog(false);
        }
    }



    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregistration balances initBroadcast.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
        if (mSelfWebOperationCdnGet != null)
        {
            mSelfWebOperationCdnGet.cancel();
        }
        AdsManager.getInstance().stopTimer();
        // shutdownNow also cancels a pending back-press reset task. The shared bitmap memory cache
        // is cleared for the whole process, not just this screen.
        exitConfirmExecutor.shutdownNow();
        BitmapMemCache.getInstance().clear();
    }

    @Override
    public void onClick(View v)
    {
        // Reset happens before every click, so buttons whose handlers don't write a module index
        // leave INDEX_NONE stored.
        ps.putLong(KEY_SELECTED_MODULE,INDEX_NONE);
        switch (v.getId()){
            // Opens a web page in WebkitActivity with its bar hidden, then reports the event.
            case R.id.btn_recommended:
                Intent intent = new Intent(MajorActivity.this, WebkitActivity.class);
                intent.putExtra("title", getString(R.string.title_recommended));
                intent.putExtra("url", "http://recommend.example/mobile/simple/recommend_app.html");
                intent.putExtra("display_bar", false);
                gotoActivity(intent);
                AnalysisAdapter.getInstance().reportEvent(MajorActivity.this, "stat_index_app");
                break;
            case R.id.major_activity_btn_dynamic_expression:
                // Opens the camera in dynamic capture mode with face type 0 and forwards all three
                // caller flags unchanged.
                Intent intent0 = new Intent(MajorActivity.this, CameraActivity.class);
                intent0.putExtra("dmotion_capture", true);
                intent0.putExtra("dynamic_face_type", 0);
                intent0.putExtra("IsFromWeixin",isFromWeixin);
                intent0.putExtra("IsFromQZone",isFromQZone);
				intent0.putExtra("IsFromOtherApp", isFromOtherApp);
                if(mModule == MODULE_INDEX_DEMOJI){
                    intent0.putExtra("is_try_show_promotion",true);
                }
                gotoActivity(intent0);
                overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
                // Hiding the badge and persisting false together keep setNewFlag from showing it
                // again on the next resume.
                if(mDEmojiUpdateFlag.getVisibility() == View.VISIBLE){
                    mDEmojiUpdateFlag.setVisibility(View.GONE);
                    ps.putBoolean("intent_demoji_res_update",false);
                }
                AnalysisAdapter.getInstance().reportEvent(MajorActivity.this, "stat_index_demoji");
                break;
            case R.id.major_activity_btn_interactive_expression:
                openInteractiveActivity();
                AnalysisAdapter.getInstance().reportEvent(MajorActivity.this, "stat_index_interdemoji");
                break;

            case R.id.major_activity_btn_free_beautify:
                loadFromGallery();
                AnalysisAdapter.getInstance().reportEvent(MajorActivity.this, "stat_index_edit");
                break;
            case R.id.major_activity_btn_interesting_pack:
                openInterestingPackActivity();
                AnalysisAdapter.getInstance().reportEvent(MajorActivity.this, "stat_index_pack");
                break;
            case R.id.major_activity_btn_flagface:{
                // The three caller flags collapse into one IsFromOtherApp extra that is set to
                // true only when any of them is true.
                Intent intent2 = new Intent(this,FlagChooseActivity.class);
                if(mModule == MODULE_INDEX_FACE_CHANGING){
                    intent2.putExtra("is_try_show_promotion",true);
                }

                 if(isFromWeixin | isFromQZone | isFromOtherApp)
                    {
                      intent2.putExtra("IsFromOtherApp",true);
                    }
                 if(mFlagChangeUpdateFlag.getVisibility() == View.VISIBLE){
                    mFlagChangeUpdateFlag.setVisibility(View.GONE);
                    ps.putBoolean("intent_flagface_res_update",false);
                }
                gotoActivity(intent2);
                AnalysisAdapter.getInstance().reportEvent(MajorActivity.this, "stat_index_shot");
                break;
            }
            case R.id.major_activity_btn_market:
                Intent intent1 = new Intent(MajorActivity.this, WebOperationActivity.class);
                // isShown is true only when the badge and all its ancestors are visible and
                // attached, so the screen learns whether the badge was on display.
                intent1.putExtra("is_new", findViewById(R.id.btn_market_newcontent)
                        .isShown());
                if(mModule == MODULE_INDEX_PRODUCT_PLAZA){
                    intent1.putExtra("is_try_show_promotion",true);
                }
                // Result WEB_OP_GETNEW_FAIL shows the market badge and WEB_OP_GETNEW_DIMISS hides
                // it (see onActivityResult).
                gotoActivityForResult(intent1, WebOperationActivity.WEB_OP_REQUESTCODE);
                AnalysisAdapter.getInstance().reportEvent(MajorActivity.this, "stat_index_market");
                break;
            case R.id.btn_capture:
                openCamera();
                AnalysisAdapter.getInstance().reportEvent(MajorActivity.this, "stat_index_shot");
                break;
            case R.id.btn_setting:
                Intent intent2 = new Intent(MajorActivity.this, SettingActivity.class);
                gotoActivity(intent2);
                AnalysisAdapter.getInstance().reportEvent(MajorActivity.this, "stat_index_set");
                break;
            case R.id.major_activity_btn_my_work:
                openMyWorkActivity();
                AnalysisAdapter.getInstance().reportEvent(MajorActivity.this, "stat_index_myworks");
                break;
            default:
                break;
        }

    }

    /**
     * Records INDEX_INTERESTING_PACK, opens the pack screen with its title shown, and clears the
     * common-resource badge.
     */
    private void openInterestingPackActivity()
    {
        ps.putLong(KEY_SELECTED_MODULE, INDEX_INTERESTING_PACK);
        Intent intent0 = new Intent(
                MajorActivity.this, ResCenterPackActivity.class);
        intent0.putExtra("show_title", true);
        if(mModule == MODULE_INDEX_INTERESTING_PACK){
            intent0.putExtra("is_try_show_promotion",true);
        }
        if(isFromWeixin | isFromQZone | isFromOtherApp)
        {
             // Inside this branch the expression is always true.
             intent0.putExtra("IsFromOtherApp",isFromWeixin | isFromQZone | isFromOtherApp);
        }
        if(mCommResUpdateFlag.getVisibility() == View.VISIBLE){
            mCommResUpdateFlag.setVisibility(View.GONE);
            ps.putBoolean("intent_comm_res_update",false);
        }
        gotoActivity(intent0);
    }

    /**
     * These extra keys start with a lowercase letter, unlike the other launches, so the receiving
     * screen must read these exact spellings.
     */
    private void openMyWorkActivity(){
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("isFromWeixin", isFromWeixin);
        intent.putExtra("isFromQZone", isFromQZone);
        intent.putExtra("isFromOtherApp", isFromOtherApp);
        gotoActivity(intent);
    }

    /**
     * Forwards the three caller flags separately and clears the interactive-emoji badge before
     * launching.
     */
    private void openInteractiveActivity()
    {
        Intent intent = new Intent();
        intent.setClass(MajorActivity.this, InterDEmotionStartActivity.class);
        intent.putExtra("IsFromOtherApp", isFromOtherApp);
        intent.putExtra("IsFromWeixin", isFromWeixin);
        intent.putExtra("IsFromQZone", isFromQZone);

        if(mModule == MODULE_INDEX_INTER_EMOJI){
            intent.putExtra("is_try_show_promotion",true);
        }
        if(mInterEmojiUpdateFlag.getVisibility() == View.VISIBLE){
            mInterEmojiUpdateFlag.setVisibility(View.GONE);
            ps.putBoolean("intent_interdemoji_res_update",false);
        }
        gotoActivity(intent);
    }

    /**
     * Records INDEX_FREE_BEAUTIFY and opens the picker for one picture, naming DressActivity as
     * its follow-on screen. The picker is launched through popupActivity rather than gotoActivity.
     */
    private void loadFromGallery()
    {
        ps.putLong(KEY_SELECTED_MODULE, INDEX_FREE_BEAUTIFY);
        Intent intent = new Intent(MajorActivity.this, SelectPicActivity.class);
        intent.putExtra("need_select_pic_num", 1);
        intent.putExtra("to_activity", DressActivity.class);
        if ( mModule == MODULE_INDEX_PHOTO_BEAUTIFY)
        {
            intent.putExtra("is_try_show_promotion", true);
        }

         if(isFromWeixin | isFromQZone | isFromOtherApp)
        {
            intent.putExtra("IsFromOtherApp",isFromWeixin | isFromQZone | isFromOtherApp);
        }
        popupActivity(intent);
    }

    /**
     * Records INDEX_TAKE_PHOTO and opens the camera with face type 0 and without the
     * dmotion_capture extra.
     */
    private void openCamera()
    {
        ps.putLong(KEY_SELECTED_MODULE, INDEX_TAKE_PHOTO);
        Intent intent = new Intent(MajorActivity.this, CameraActivity.class);
        intent.putExtra("IsFromWeixin", isFromWeixin);
        intent.putExtra("IsFromQZone", isFromQZone);
		intent.putExtra("IsFromOtherApp", isFromOtherApp);
        intent.putExtra("dynamic_face_type", 0);

         // Overrides the IsFromOtherApp extra written above. For example, with isFromWeixin true
         // and isFromOtherApp false, the extra is first put as false and then overwritten with
         // true.
         if(isFromWeixin | isFromQZone | isFromOtherApp)
        {
            intent.putExtra("IsFromOtherApp",true);
        }
        gotoActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Clears the inherited going flag on every result, whatever the request code.
        going = false;
        // Request code 1 expects the "all_selected_pic" list; a null data intent is ignored.
        if (requestCode == 1)
        {
            if (data != null)
            {

                ArrayList<String> paths = data.getStringArrayListExtra("all_selected_pic");
                if (paths == null || paths.size() == 0)
                {
                    showToast(R.string.err_not_exist_image);
                    return;
                }
                // Only the first selected path is used, even if more were returned.
                String curPathString = paths.get(0);
                TSLog.d("selected path:" + curPathString);
                onGotPicture(curPathString);
            }
        } else if (WebOperationActivity.WEB_OP_REQUESTCODE == requestCode && WebOperationActivity.WEB_OP_GETNEW_FAIL == resultCode)
        {
            findViewById(R.id.btn_market_newcontent).setVisibility(View.VISIBLE);

        } else if (WebOperationActivity.WEB_OP_REQUESTCODE == requestCode && WebOperationActivity.WEB_OP_GETNEW_DIMISS == resultCode)
        {
            findViewById(R.id.btn_market_newcontent).setVisibility(View.GONE);

        }
    }

    /**
     * Passes the picture path to DressActivity under "tempfilename" and launches it through
     * gotoActivity with 0 as the second argument.
     */
    public void onGotPicture(String filepath)
    {
        TSLog.d("fun onGotPicture begins, filePath:" + filepath);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(MajorActivity.this, DressActivity.class);

        bundle.putString("tempfilename", filepath);
        intent.putExtras(bundle);

        gotoActivity(intent, 0);
        TSLog.d("fun onGotPicture ends");
    }

    private void showUsagePage()
    {
        // Deletes the regular files in the ".cloud" folder under the storage home. A failure on
        // one file is swallowed so the loop continues. File.delete on the folder succeeds only if
        // it ended up empty.
        File cloudcache = new File(Configuration.getInstance().getStorageHome().getPath() + "/" + ".cloud");
        if (cloudcache != null && cloudcache.exists())
        {
            List<File> files = Arrays.asList(cloudcache.listFiles());
            for (int i = 0; i < files.size(); i++)
            {
                try
                {
                    File file = files.get(i);
                    if (file.isFile() && file.exists())
                    {
                        file.delete();
                    }
                } catch (Exception e)
                {

                }
            }
            cloudcache.delete();
        }

        // Runs before the introduction launches; onCreate finishes this activity right after this
        // method returns.
        PkgManager.setNewVersionFlag();

        Intent intent = new Intent(MajorActivity.this, UsageIntroduceActivity.class);
        intent.putExtra("first_run", true);
        gotoActivity(intent);
    }

    /**
     * Always returns false when launched by another app. Otherwise it compares the stored
     * first-run flag with the current version name: for example, stored "1.0" against current
     * "1.1" gives true, and equal strings give false. This method only reads the flag.
     */
    private boolean needShowIntroduction()
    {
        boolean ret = false;
        ret = (isFromWeixin | isFromQZone | isFromOtherApp ) ? false : true;
        if (ret)
        {
            //判断是不是第一次安装或者覆盖安装以后第一次打开app，如果是，需要显示介绍
            String app_first_run_flag = ((BaseApp) getApplicationContext()).getPreferenceStore().get("app_first_run_flag", null);
            if (app_first_run_flag == null)
            {
                //第一次运行
                ret = true;
            } else
            {
                ret = !(app_first_run_flag.equals(PkgManager.getCurrentVersionName(this)));
            }
        }

        return ret;
    }

    @Override
    public void onBackPressed()
    {
        // When launched from another app, one press exits with no confirmation and no download
        // stop.
        if(isFromWeixin | isFromQZone | isFromOtherApp){
            onExitApp();
            return;
        }
        // Double-press rule. A press at t=0 shows a toast and schedules a reset for 2000 ms. A
        // second press at t=1.5 s stops downloads, cancels the reset and exits. A second press at
        // t=3 s finds the flag cleared and starts the cycle again.
        if (!backPressedOnce)
        {
            backPressedOnce = true;
            ViewUtil.showToast(this,"再按一次退出程序");
            try
            {
                // If scheduling throws, the error is swallowed and backPressedOnce stays true, so
                // the next press exits.
                nextRunner = exitConfirmExecutor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000, TimeUnit.MILLISECONDS);
            }catch (Throwable e){
            }
            return;
        }
        stopDEmojiDownload();
        if ( nextRunner != null && !nextRunner.isCancelled() ) {
            try {
                nextRunner.cancel(true);
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
        onExitApp();
    }

    /**
     * Walks every theme and its items and asks each item's downloadable to stop. Null themes and
     * themes without an item list are skipped, and getOrCreate may build downloadables for items
     * that never started.
     */
    private void stopDEmojiDownload() {
        List<DEmojiTheme> allRows = new ArrayList<DEmojiTheme>();
        DEmojiManager instance = DEmojiManager.getInstance();
        allRows = instance.getThemes();
        for(DEmojiTheme theme : allRows) {
            if ( theme == null ) continue;
            List<DEmojiItem> list = instance.getItemsByTheme(theme.id);
            if ( list != null ) {
                for ( DEmojiItem item : list ) {
                    DEmojiItemDownloadAble d = ResourceDownloader.getInstance().getOrCreateDEmojiItemDownloadable(item.id);
                    if ( d != null )
                        d.stopDownload();
                }
            }
        }
    }

    /**
     * Clears the weather manager, then sends the exit action through LocalBroadcastManager so
     * in-process receivers registered for it can react, and finishes this screen.
     */
    private void onExitApp() {
        ((BaseApp) getApplication()).getLbsWeatherManager().clear();
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.tencent.qqpicshow.exit"));
        finish();
    }

    /**
     * Both CDN callbacks have the same effect: they reveal the market badge.
     */
    @Override
    public void getNewID()
    {
        findViewById(R.id.btn_market_newcontent).setVisibility(View.VISIBLE);
    }

    @Override
    public void haveNotLoaded()
    {
        findViewById(R.id.btn_market_newcontent).setVisibility(View.VISIBLE);
    }
}

/*
 * Runs the full-screen capture screen. It opens the camera onto either a filtered GL preview or a
 * plain surface preview, takes a shot or a gallery pick, and sends the image path to a follow-up
 * activity chosen by pack type and launch extras. Camera state sits in cameraStatus and changes on
 * the main-thread handler from createMessageHandler, which also serves detection-view and
 * worker-thread messages. The first open comes from surfaceCreated; its CAMERA_OPEN_DONE posts
 * UI_LOADED, and once onUILoaded sets isUILoaded, onResume and onPause open and release the camera
 * and receivers. Head selection, flag-face detection, smile scoring and calibration dialogs share
 * the screen.
 */
package com.tencent.qqpicshow.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valtetor.filter.BaseFilterTool;
import com.valtetor.filter.GLSLRender;
import com.tencent.qqface.QQFace;
import com.tencent.qqface.QQFaceNode;
import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.camera.CameraManager;
import com.tencent.qqpicshow.camera.CameraMsg;
import com.tencent.qqpicshow.camera.ui.CameraPreview_23;
import com.tencent.qqpicshow.camera.ui.PreviewSurfaceView;
import com.tencent.qqpicshow.hotstars.StarInfoUpdater;
import com.tencent.qqpicshow.listener.DelayTaskListener;
import com.tencent.qqpicshow.mgr.PreferenceUtil;
import com.tencent.qqpicshow.model.FilterManager;
import com.tencent.qqpicshow.model.Head;
import com.tencent.qqpicshow.model.HeadManager;
import com.tencent.qqpicshow.model.Item;
import com.tencent.qqpicshow.model.Pack;
import com.tencent.qqpicshow.model.PackManager;
import com.tencent.qqpicshow.model.element.CloudTextElement;
import com.tencent.qqpicshow.model.element.Element;
import com.tencent.qqpicshow.task.CalSmileDelayTask;
import com.tencent.qqpicshow.ui.dialog.AbstractDialog;
import com.tencent.qqpicshow.ui.dialog.CAlertDialog;
import com.tencent.qqpicshow.ui.view.CenterTips;
import com.tencent.qqpicshow.ui.view.DetectionView;
import com.tencent.qqpicshow.ui.view.FaceSelectView;
import com.tencent.qqpicshow.ui.view.ScanView;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.util.FileType;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.camera.device.DeviceAdapter;
import com.tencent.snslib.statistics.AnalysisAdapter;
import com.tencent.snslib.statistics.TSLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拍照界面
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {

    /**
     * Launch-source flags set by handleIntent from boolean extras. Most follow-up intents pass
     * them on, either one by one or OR'd together into the single "IsFromOtherApp" extra.
     */
    public boolean mFromOtherApp = false;

    public boolean mFromWeixin = false;

    public boolean mFromQZone = false;

    /**
     * Pack id from the "result_decoid" extra, with -1 meaning none. Values above zero select a
     * pack through PackManager; uiDataInit treats zero or less as no pack and applies the default
     * filter.
     */
    public int mPackId = -1;

    /**
     * True while a camera switch is under way. switchCamera sets it; changeCameraSwitch(true)
     * clears it, and CAMERA_OPEN_DONE schedules that call 3000 ms after each open.
     */
    private boolean btnCameraSwitchDisabled;

    private FrameLayout loGallery, loCameraSetting, loCameraSwitch, loCameraProp, loCameraFlash, cancelShot;
    private Button btnShot;

    /**
     * Both preview views are kept. vPreview starts as the surface view, and changeFilter points it
     * at the GL view unless filters are disabled; adjustPreviewSize and shutterAnimation size and
     * measure whichever one vPreview holds.
     */
    private CameraPreview_23 mPreviewGlSurfaceView;
    private PreviewSurfaceView mPreviewSurfaceView;

    private View vPreview;
    private RelativeLayout rlPreview, loCameraTop, loCameraBottom;

    private DetectionView detectionView;

    private FaceSelectView mFaceSelectView;
    private LinearLayout mFaceSelectBtnLayout;
    private View mFlagFaceLayout;
    private ImageView mFlagFaceImage;
    private View mFlagFaceTips;
    private View mFlagFaceCancel;
    private ImageView mLeftEyeImg;
    private ImageView mRightEyeImg;

    /**
     * Position of the chosen head in mHeadList. The thumbnail buttons get view ids equal to their
     * positions, so onClick cases 0 to 4 map straight onto this index.
     */
    private int mDynamicSelectFaceFeatureIndex = 0;
    /**
     * Read from the FLAGFACE_CAPTURE extra. It selects the front camera, turns on detection
     * without a pack, and makes a shot go to showFaceDetecting instead of another activity.
     */
    private boolean mIsFlagFaceCapture = false;

    private Button mHistoreFaceBtn;
    private ImageView mHotStarTipImageView;

    /**
     * Once this preference is true, the hot-star tip stays hidden. Either tapping the tip or
     * tapping the history button sets it.
     */
    public static final String PREF_KEY_HOT_STAR_TIP_CLICKED = "pref_key_hot_star_tip_clickeds";

    private boolean isTopbarTransparent;/*
                                         * whether the top and bottom toolbars
                                         * are transparent
                                         */
    int wPreview, hPreview;

    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed. onResume opens the camera only when
     * it is true; otherwise surfaceCreated does the opening once the surface exists.
     */
    private boolean hasSurface;
    private SurfaceHolder surfaceHolder;
    /**
     * Taken from DeviceAdapter in loadCameraUI. When true, the GL preview is hidden and paused,
     * changeFilter does nothing, and vPreview stays on the surface view.
     */
    private boolean disableFilter;

    private CameraManager cameraManager;
    /**
     * Created lazily on CAMERA_OPEN_DONE and dropped in closeCamera and switchCamera. It is the
     * target for detection frames, picture results and autofocus results, and it is null in
     * between.
     */
    private CameraActivityHandler cameraHandler;
    private Handler handler;
    private static final int HIDE_SWITCHBUTTON = 1;
    public static final int ENABLE_CAMERASWITCH = 8;
    public static final int CAMERA_AUTOFOCUSMOVE = 9;
    public static final int UI_LOADED = 10;
    /**
     * CAMERA_CLOSED to CAMERA_CLOSING are values stored in cameraStatus. CAMERA_OPEN_DONE and the
     * codes after it are message codes switched on in the main handler. The two groups are
     * compared in different places, so equal numbers across the groups do not collide.
     */
    public static final int CAMERA_CLOSED = 0;
    public static final int CAMERA_OPENING = 1;
    public static final int CAMERA_OPENED = 2;
    public static final int CAMERA_CLOSING = 3;
    public static final int CAMERA_OPEN_DONE = 4;
    public static final int CAMERA_OPEN_FAILED = 5;
    public static final int CAMERA_OP_EXCEPTION = 12;
    public static final int CAMERA_CLOSE_DONE = 14;

    /**
     * Declared as Integer, but every comparison here is against an int constant, so Java unboxes
     * it and compares values rather than references.
     */
    private Integer cameraStatus;

    /**
     * Request code for the gallery picker. CHANGE_LBS (2), CHANGE_CLOUD_TEXT (5), RESULT_DMOTION
     * (102) and the codes owned by other activities tell onActivityResult apart.
     */
    public static final int SELECT_PICTURE = 1;

    public static final String TAB_CAMERA_ACTIVITY = "CameraActivity";
    // 从适配页面返回
    public static final int RESULT_DRESS_ACTIVITY = 101;
    // 动态头像返回
    public static final int RESULT_DMOTION = 102;
    /**
     * Result code from the dynamic-emotion flow; receiving it makes this screen finish with the
     * fade transition.
     */
    public static final int RESULT_DMOTION_BACK = 103;
    /**
     * Extra that turns on head selection: the face selector, the history button and the front
     * camera.
     */
    public static final String DMOTION_CAPTURE = "dmotion_capture";
    public static final String FLAGFACE_CAPTURE = "flagface_capture";
    // 动态头像类型
    public static final String DYNAMIC_FACE_TYPE = "dynamic_face_type";
    /**
     * Key under which returned intents carry the chosen head's id field, not its list position.
     */
    public static final String DYNAMIC_SELECT_FACEFEATURE_INDEX = "dynamic_select_facefeature_index";
    /**
     * Key for the source of a returned face path: 0 when it came from the history-face chooser, 1
     * when it came from the adjust activity.
     */
    public static final String PicDataType = "picdatatype";
    /**
     * Dynamic face type from the launch extras. Type 1 makes the history and adjust results go
     * back to this activity's caller; type 0 opens the history screen without waiting for a
     * result.
     */
    public int mDynamicFaceType = 0;

    /**
     * Stops onClick from handling a second tap while a navigation, shot or switch is pending, and
     * also blocks tap-to-focus. onResume and changeCameraSwitch clear it.
     */
    private boolean isHandlingButtonClick;
    /**
     * False until the first UI_LOADED message arrives. Until then onResume skips camera setup,
     * onPause skips doClear, back presses are ignored, and onDestroy closes the camera itself.
     */
    private boolean isUILoaded;

    /**
     * Handler that receives the camera callbacks.
     */
    public Handler getCameraHandler() {
        // Null before the first open finishes and between a close or switch and the next
        // CAMERA_OPEN_DONE.
        return cameraHandler;
    }

    /**
     * Handle intent extras that come with navigation from other activities.
     */
    private void handleIntent(Intent i) {
        // A null intent leaves every field at its current value.
        if (i != null) {
            /*
             * calibration
             */
            String action = i.getAction();
            if (action != null && action.equalsIgnoreCase(ACTION_CALIBRATE)) {
                calib_isFront = i.getBooleanExtra("front", false);
                calibration();
            }
            /*
             * launch source
             */
            if (i.getBooleanExtra("IsFromOtherApp", false)) {
                mFromOtherApp = true;
            }

            if (i.getBooleanExtra("IsFromWeixin", false)) {
                mFromWeixin = true;
            }
            
            if (i.getBooleanExtra("IsFromQZone", false)) {
                mFromQZone = true;
            }

            /*
             * apply package
             */
            mPackId = i.getIntExtra("result_decoid", -1);
            
            // The emotion item is applied only when a pack id above zero came with it and that
            // pack exists with type 4.
            mDmotionItemId = i.getIntExtra(ResCenterDMotionActivity.SELECTED_DMOTION_ID, -1);
            if(mPackId > 0 && mDmotionItemId != -1){
            	Pack pack = PackManager.getInstance().getPackage(mPackId);
            	if(pack != null && pack.type == 4){
            		pack.setDEmotionMask(mDmotionItemId);
            	}
            }
            // Unlike the other flags, this one is overwritten on every call, so a later intent
            // without the extra turns flag-face mode off.
            mIsFlagFaceCapture = i.getBooleanExtra(FLAGFACE_CAPTURE, false);
        }
    }

    @Override
    protected void onNewIntent(Intent i) {
        // Only the fields are refreshed here. The visibility and camera choices made in onCreate
        // stay as they were; a new mPackId takes effect at the next uiDataInit.
        handleIntent(i);
    }

    /**
     * One receiver serves two registrations made in uiDataInit: a local broadcast for location
     * state and a system registration for time changes. doClear removes both.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Redraws location and time items only while the activity is active, so broadcasts
            // that arrive while it is in the background are dropped.
            if (action.equals("intent_lbs_changestate") || action.equals(Intent.ACTION_TIME_TICK)
                    || action.equals(Intent.ACTION_TIMEZONE_CHANGED) || action.equals(Intent.ACTION_TIME_CHANGED)) {
                if (isActive) {
                    TSLog.d("get broadcast: " + action);
                    // 重绘位置 or 天气
                    if (detectionView != null) {
                        detectionView.redrawLbsItems();
                    }
                }
            }else if (action.equals("intent_comm_res_update")) {
                if (isActive) {
                    initResourceNewPoint();
                }
            }
        }
    };

    private void initResourceNewPoint() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logs the instance hash so that separate instances can be told apart in the timing log
        // lines.
        TSLog.d("time stamp 100. instance hash:" + this.hashCode());

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these window calls come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.camera);
        // The handler is built before the views are wired so that detectionView receives a
        // non-null handler and surface callbacks can pass it to openDriver.
        createMessageHandler();

        /* 加载UI */
        loadCameraUI();

        /* 调整topbar为合适的高度 */
        adjustToolbar();

        /* 处理启动Intent */
        handleIntent(savedIntent);

        /* 其他操作 */
        loGallery = (FrameLayout) findViewById(R.id.loGallery);
        // The gallery and cancel buttons are wired here; the shot button and camera switch are
        // wired in loadCameraUI.
        loGallery.setOnClickListener(this);
        loCameraSetting = (FrameLayout) findViewById(R.id.loCameraSetting);
        loCameraSetting.setOnClickListener(this);
        cancelShot = (FrameLayout) findViewById(R.id.cancelShot);
        cancelShot.setOnClickListener(this);

        mFaceSelectView = (FaceSelectView) findViewById(R.id.facefeature_selector_view);
        mFaceSelectBtnLayout = (LinearLayout) findViewById(R.id.facefeature_btn_layout);
        mFlagFaceLayout = findViewById(R.id.camera_flagface_layout);
        mFlagFaceImage = (ImageView) findViewById(R.id.camera_flagface_image);
        mFlagFaceTips = findViewById(R.id.camera_flagface_tips);
        mFlagFaceCancel = findViewById(R.id.camera_flagface_cancel);
        mFlagFaceCancel.setOnClickListener(this);
        detectionView = (DetectionView) findViewById(R.id.vDetection);
        // Face rectangles and smile reset start on. showSmileCompute turns drawing off,
        // FINISH_SMILE_COMPUTING turns reset off, and onActivityResult turns both back on.
        detectionView.enableDrawFaceRect = true;
        detectionView.enableResetSmile = true;
        // Detection-view events such as taps, loading dialogs and cloud timeouts come back through
        // this handler.
        detectionView.setActivityHandler(handler);

        // Reads mPackId, mIsFlagFaceCapture and the saved intent, so it must run after
        // handleIntent.
        changeCameraUIByPack();
        // Head-selection mode: the face selector and thumbnail strip replace the detection view.
        if (savedIntent.getBooleanExtra(DMOTION_CAPTURE, false)) {
            mDynamicFaceType = savedIntent.getIntExtra(DYNAMIC_FACE_TYPE, 0);
            mHistoreFaceBtn = (Button) findViewById(R.id.history_face_btn);
            mHotStarTipImageView = (ImageView) findViewById(R.id.hot_star_tip_iv);
            // Tapping the tip hides it and stores the preference so that it never returns.
            mHotStarTipImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mHotStarTipImageView.setVisibility(View.GONE);
                    PreferenceUtil.getCommonStore().putBoolean(PREF_KEY_HOT_STAR_TIP_CLICKED, true);
                }
            });
            // The stored flag decides whether the tip shows on this launch.
            boolean isClicked = PreferenceUtil.getCommonStore().getBoolean(
                    PREF_KEY_HOT_STAR_TIP_CLICKED, false);
            if(!isClicked){
                mHotStarTipImageView.setVisibility(View.VISIBLE);
            }else{
                mHotStarTipImageView.setVisibility(View.GONE);
            }
            mHistoreFaceBtn.setVisibility(View.VISIBLE);

            // Hides the tip as a side effect, then opens the history or hot-star screen depending
            // on the switch from StarInfoUpdater.
            mHistoreFaceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mHotStarTipImageView.setVisibility(View.GONE);
                    PreferenceUtil.getCommonStore().putBoolean(PREF_KEY_HOT_STAR_TIP_CLICKED, true);
                    Intent intent = new Intent();
                    // A switch value of 0 opens HistoryFaceActivity with task type 52226; any
                    // other value opens HotStarActivity.
                    int isHotStarOpend = StarInfoUpdater.getInstance().getFuncSwitch();
                    if (isHotStarOpend == 0) {
                        intent.setClass(CameraActivity.this, HistoryFaceActivity.class);
                        intent.putExtra("intent_key_task_type", 52226);
                    } else {
                        intent.setClass(CameraActivity.this, HotStarActivity.class);
                    }
                    intent.putExtra("IsFromOtherApp", mFromOtherApp);
                    intent.putExtra("IsFromWeixin", mFromWeixin);
                    intent.putExtra("IsFromQZone", mFromQZone);
                    // Face type 0 does not wait for a result. Other types wait for the face path result.
                    if (mDynamicFaceType == 0) {
                        // Type 0 does not wait for a result.
                        intent.putExtra("intent_key_need_data_back", false);
                        gotoActivity(intent);
                    } else {
                        // The result comes back to onActivityResult under REQUEST_CODE_FACE_PATH.
                        intent.putExtra("intent_key_need_data_back", true);
                        gotoActivityForResult(intent, HistoryFaceActivity.REQUEST_CODE_FACE_PATH);
                    }
                }
            });
            // Kept disabled until onUILoaded or CAMERA_OPEN_DONE enables it.
            mHistoreFaceBtn.setEnabled(false);

            // mHeadList is assigned only here, so it stays null outside head-selection mode.
            mHeadManager = HeadManager.getInstance();
            mHeadList = mHeadManager.getAllHeads();
            // One thumbnail per head, each with equal layout weight. The first one shows the focus
            // bitmap to mark the default selection.
            for (int i = 0; i < mHeadList.size(); i++) {

                Head head = mHeadList.get(i);
                ImageView v = new ImageView(CameraActivity.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                        1.0f);
                params.gravity = Gravity.CENTER;
                v.setLayoutParams(params);
                // The view id equals the list position, which is the id that onClick and
                // updateFaceSelectBtnLayoutImg rely on.
                v.setId(i);
                if (i == 0) {
                    v.setImageBitmap(head.getFocusBitmap());
                } else {
                    v.setImageBitmap(head.getThumbBitmap());
                }
                v.setOnClickListener(this);

                mFaceSelectBtnLayout.addView(v);
            }
            // onUILoaded and onResume set up the selector only for exactly this combination:
            // selector visible and detection view gone.
            mFaceSelectView.setVisibility(View.VISIBLE);
            mFaceSelectBtnLayout.setVisibility(View.VISIBLE);
            detectionView.setVisibility(View.GONE);

        } else {
            mFaceSelectView.setVisibility(View.GONE);
            mFaceSelectBtnLayout.setVisibility(View.GONE);
            detectionView.setVisibility(View.VISIBLE);
        }
        // Flag-face mode shows the detection view again and lets it detect faces without a pack,
        // even in head-selection mode.
        if (mIsFlagFaceCapture) {
            detectionView.setVisibility(View.VISIBLE);
            detectionView.enableDetectFaceNoPack(true);
        }
        TSLog.d("time stamp 101");
        // The shot, gallery and cancel buttons stay disabled until the UI has loaded and the
        // camera has opened.
        cancelShot.setEnabled(false);
        btnShot.setEnabled(false);
        loGallery.setEnabled(false);

        showPromotionPageDelayed();
    }

    /**
     * One entry per head from HeadManager, and the order matches the thumbnail ids.
     */
    private List<Head> mHeadList;

    private HeadManager mHeadManager = null;

    private ImageView mFaceFeature1;

    private ImageView mFaceFeature2;

    private ImageView mFaceFeature3;

    private ImageView mFaceFeature4;

    private ImageView mFaceFeature5;

    private void addEye() {

        // Both marker views are looked up and made visible on first use, then reused.
        if (mLeftEyeImg == null) {
            mLeftEyeImg = (ImageView) findViewById(R.id.ivLeftEyeMark);
            mLeftEyeImg.setVisibility(View.VISIBLE);
        }
        if (mRightEyeImg == null) {
            mRightEyeImg = (ImageView) findViewById(R.id.ivRightEyeMark);
            mRightEyeImg.setVisibility(View.VISIBLE);
        }

        // The head is indexed by the current selection, so mHeadList must be non-null with that
        // many entries.
        Head head = mHeadList.get(mDynamicSelectFaceFeatureIndex);
        // The left marker's size is used to centre both markers on their eye points.
        int width = mLeftEyeImg.getDrawable().getIntrinsicWidth();
        int height = mLeftEyeImg.getDrawable().getIntrinsicHeight();
        float standardXPos = head.leftEyeX;
        float standardYPos = head.leftEyeY;

        // head eye positions are given for a 600x800 image
        float realXPos = mScreenWidth * standardXPos / 600 - width / 2;
        // Horizontal positions scale by screen width over 600 and vertical positions by the
        // selector's mask height over 800. With width 720, eye x 240 and marker width 40, the left
        // margin is 720*240/600 - 20 = 268; with mask height 960, eye y 400 and marker height 40,
        // the top margin is 480 - 20 = 460.
        float realYPos = mFaceSelectView.getMaskRectFHeight() * standardYPos / 800 - height / 2;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margins are measured from the parent's left and top edges.
        params.alignWithParent = true;
        params.leftMargin = (int) realXPos;
        params.topMargin = (int) realYPos;
        mLeftEyeImg.setLayoutParams(params);

        float standardRightXPos = head.rightEyeX;
        float standardRightYPos = head.rightEyeY;
        float realRightXPos = mScreenWidth * standardRightXPos / 600 - width / 2;
        float realRightYPos = mFaceSelectView.getMaskRectFHeight() * standardRightYPos / 800 - height
                / 2;
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightParams.alignWithParent = true;

        rightParams.leftMargin = (int) realRightXPos;
        rightParams.topMargin = (int) realRightYPos;
        mRightEyeImg.setLayoutParams(rightParams);

    }

    private void uiDataInit() {
        // Everything in this block depends on the detection view, which is null after onDestroy.
        if (detectionView != null) {
            // With a pack, the detection view gets a one-item suite list (empty if the pack is
            // missing), the pack is selected as current, and its actionable items flash.
            if (mPackId > 0) {
                Pack pack = PackManager.getInstance().getPackage(mPackId);
                List<Pack> s = new ArrayList<Pack>();
                if (pack != null)
                    s.add(pack);
                detectionView.setSuites(s);
                detectionView.setCurrentSuite(mPackId);
                detectionView.flashActionableItems(true);
            }

            // TODO: check if the previews size is set correctly
            if (detectionView.hasDetectionFaceItem()) {
                // Preview frames are sent to cameraHandler as DETECT only when the pack has a
                // face-detection item; a null handler stops frame delivery. onRestart,
                // onActivityResult and CAMERA_OPEN_DONE repeat the same choice.
                cameraManager.setPreviewCallbackHandler(cameraHandler, CameraMsg.DETECT);
            } else {
                cameraManager.setPreviewCallbackHandler(null, 0);
            }
            detectionView.registerSensorManager();
        }

        // No pack means filter 0 and a visible gallery button. A pack uses its own filter, or
        // filter 0 when the pack cannot be found.
        if (mPackId <= 0) {
            changeFilter(null);
            loGallery.setVisibility(View.VISIBLE);
        } else {
            Pack pack = PackManager.getInstance().getPackage(mPackId);
            if (pack != null) {
                changeFilter(pack.getFilter());
            } else {
                changeFilter(null);
            }

        }

        // The mask that covers the preview while it starts is taken down.
        findViewById(R.id.ivMask).setVisibility(View.GONE);

        ((BaseApp) Configuration.getApplication()).getLbsWeatherManager().start();
        // Receivers are registered on every resume after the UI has loaded and removed in doClear
        // on each pause, so the registrations stay paired.
        IntentFilter f = new IntentFilter("intent_lbs_changestate");
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(receiver, f);
        IntentFilter f2 = new IntentFilter();
        f2.addAction(Intent.ACTION_TIME_TICK);
        f2.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        f2.addAction(Intent.ACTION_TIME_CHANGED);
        registerReceiver(receiver, f2);
    }

    private void onUILoaded() {
        // Runs once. Later UI_LOADED messages find isUILoaded set and do nothing.
        if (!isUILoaded) {
            isUILoaded = true;
            TSLog.d("time stamp");

            // make buttons clickable on UI loaded
            if (cancelShot != null) {
                cancelShot.setEnabled(true);
            }
            if (btnShot != null) {
                btnShot.setEnabled(true);
            }
            if (mHistoreFaceBtn != null) {
                mHistoreFaceBtn.setEnabled(true);
            }
            if (loGallery != null) {
                loGallery.setEnabled(true);
            }
            // In head-selection mode the selector is given the first head and the area between the
            // bars. The top bar counts only when it has a background, because adjustToolbar
            // removes the background when the top bar overlays the preview; for example, 1280 -
            // 200 bottom - 100 top gives 980.
            if (mFaceSelectView != null && mFaceSelectView.getVisibility() == View.VISIBLE) {
                if (detectionView != null && detectionView.getVisibility() == View.GONE) {
                    mFaceSelectView.init(mHeadList.get(0).getDisplayBitmap(), mScreenWidth,
                            mScreenHeight - loCameraBottom.getMeasuredHeight() - (loCameraTop.getBackground() != null?loCameraTop.getMeasuredHeight():0));
                    addEye();
                }
            }
            // Calls onResume again so that the camera setup and uiDataInit it skipped earlier now
            // run with isUILoaded true.
            onResume();
        }
    }

    /**
     * Load UI and initialize components.
     */
    private void loadCameraUI() {
        // Some devices close the front filter; the flag chooses between the GL preview and the
        // plain preview.
        disableFilter = DeviceAdapter.instance().isCloseFrontFilter();
        if (disableFilter)
            TSLog.i("disableFilter");

        /* Load components */
        cameraManager = CameraManager.get();
        /*
         * check if we need to set best picture size first
         */
        cameraManager.setBestPictureSize(this);

        /* Initialize variables */
        cameraStatus = CAMERA_CLOSED;

        // The switch, proportion and flash controls start hidden and are shown only where the
        // camera supports them.
        loCameraSwitch = (FrameLayout) findViewById(R.id.loCameraSwitch);
        loCameraSwitch.setVisibility(View.INVISIBLE);
        loCameraProp = (FrameLayout) findViewById(R.id.loCameraProp);
        loCameraProp.setVisibility(View.INVISIBLE);
        loCameraFlash = (FrameLayout) findViewById(R.id.loCameraFlash);
        loCameraFlash.setVisibility(View.INVISIBLE);
        rlPreview = (RelativeLayout) findViewById(R.id.rlPreview);
        // No surface exists yet; surfaceCreated sets this flag.
        hasSurface = false;
        loCameraTop = (RelativeLayout) findViewById(R.id.loCameraTop);
        // The top bar stays hidden until adjustToolbar has sized it.
        loCameraTop.setVisibility(View.INVISIBLE);
        loCameraBottom = (RelativeLayout) findViewById(R.id.loCameraBottom);

        mPreviewGlSurfaceView = (CameraPreview_23) findViewById(R.id.preview_glsurface_view);
        mPreviewSurfaceView = (PreviewSurfaceView) findViewById(R.id.preview_surface_view);
        // vPreview defaults to the surface view; changeFilter may switch it to the GL view later.
        vPreview = mPreviewSurfaceView;

        // The activity receives the surface callbacks that set hasSurface and start the first
        // open.
        surfaceHolder = mPreviewSurfaceView.getHolder();
        surfaceHolder.addCallback(this);

        // With filters disabled, the surface view is expanded and the GL view is paused and
        // removed. Otherwise the surface view is shrunk and the GL view stays.
        if (disableFilter) {
            mPreviewSurfaceView.expand();
            mPreviewGlSurfaceView.onPreviewPause();
            mPreviewGlSurfaceView.setVisibility(View.GONE);
            vPreview = mPreviewSurfaceView;
        } else {
            mPreviewSurfaceView.shrink();
        }
        /* Set camera manager */
        if (cameraManager.hasTwoCameras()) {
            // The switch control appears only on devices with two cameras.
            loCameraSwitch.setVisibility(View.VISIBLE);
            loCameraSwitch.setOnClickListener(this);
        } else {
            // With one camera the switch button is absent, so the flash button's right margin is
            // cut to an eighth, for example from 80 to 10.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loCameraFlash
                    .getLayoutParams();
            lp.rightMargin = lp.rightMargin / 8;
        }

        /* Shot Button */
        btnShot = (Button) findViewById(R.id.btnShot);
        // The shot button shares this activity's onClick.
        btnShot.setOnClickListener(this);

        loCameraFlash.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The gallery stays disabled while smile scoring runs (state 1).
        loGallery.setEnabled(mSmileFaceState != 1);
        loGallery.setClickable(mSmileFaceState != 1);

        // Clears the tap guard set by the click that navigated away.
        isHandlingButtonClick = false;

        // When returning to head-selection mode, the selector is rebuilt for the current head
        // rather than the first, and the eye markers are placed again.
        if (isUILoaded && mFaceSelectView.getVisibility() == View.VISIBLE
                && detectionView.getVisibility() == View.GONE) {
            mFaceSelectView.init(mHeadList.get(mDynamicSelectFaceFeatureIndex).getDisplayBitmap(),
                    mScreenWidth, mScreenHeight
                            - loCameraBottom.getMeasuredHeight()
                            - (loCameraTop.getBackground() != null?loCameraTop.getMeasuredHeight():0));
            addEye();
        }

        // 只有UI加载完成后才初始化相机
        if (isUILoaded) {
            // Camera setup waits for isUILoaded so that it runs after the first open and the
            // UI_LOADED message.
            TSLog.d("time stamp 102");

            // Without a surface the open is left to surfaceCreated.
            if (hasSurface) {
                initCamera(surfaceHolder);
            }

            TSLog.d("time stamp 103");

            // Runs on every resume, which re-registers the receivers that doClear removed on
            // pause.
            uiDataInit();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // States 1 and 2 mean a smile scan was started. The overlay is hidden, the preview and
        // detection are paused, and the state returns to 0.
        if (mSmileFaceState >= 1 ){
            findViewById(R.id.camera_layout_scan).setVisibility(View.GONE);
            // The bitmap is detached from shotView before it is recycled, so the view never draws
            // a recycled bitmap.
            if (mSmileBgBitmap != null){
                ImageView shotView = (ImageView) findViewById(R.id.shotView);
                shotView.setImageBitmap(null);
                mSmileBgBitmap.recycle();
                mSmileBgBitmap = null;
            }

            if (rlPreview != null){
                rlPreview.setVisibility(View.INVISIBLE);
            }

            if (detectionView != null){
                detectionView.onPause();
            }
            mSmileFaceState = 0;
        }
    }

    /**
     * 根据package信息决定是否默认使用前置摄像头
     */
    private void changeCameraUIByPack(){
        // The front camera is chosen for head selection, for flag face, for charm packs (type 2),
        // for packs with smile items and for type 4 packs.
        if (savedIntent.getBooleanExtra(DMOTION_CAPTURE, false)) {
            startWithFrontCamera();
        } else if (mIsFlagFaceCapture) {
            startWithFrontCamera();
        } else if (mPackId > 0) {
            Pack pack = PackManager.getInstance().getPackage(mPackId);
            if (pack != null) {
                // Charm packs also hide the gallery button.
                if (pack.type == 2) {// 魅力值
                    loGallery.setVisibility(View.GONE);
                    startWithFrontCamera();
                } else {
                    if (pack.hasSmileItem()) {
                        startWithFrontCamera();
                    }else if(pack.type == 4){
                    	startWithFrontCamera();
                    }
                }
            }
        }
    }
    /**
     * 打开前置摄像头
     */
    private void startWithFrontCamera(){
        // Only devices with two cameras switch. The loop scans from the highest camera id downward
        // and stops at the first front-facing one, so with several front cameras the highest id
        // wins.
        if(cameraManager.hasTwoCameras()){
            // change flash to disable
            int cameraNumber = android.hardware.Camera.getNumberOfCameras();
            for (int i = cameraNumber - 1; i >= 0; i--){
                android.hardware.Camera.CameraInfo ci = new android.hardware.Camera.CameraInfo();
                android.hardware.Camera.getCameraInfo(i,ci);
                if(ci.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT){
                    // The flash control is hidden for the front camera. The chosen id goes into
                    // the camera preference for the next open.
                    loCameraFlash.setVisibility(View.GONE);
                    cameraManager.getCameraPreference().setCameraId(i);
                    break;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The GL preview is paused on every pause. initCamera later sees that paused state and
        // posts CAMERA_OPEN_DONE again to restart it.
        mPreviewGlSurfaceView.onPreviewPause();
        if(isUILoaded){
            // Before the UI has loaded, nothing is cleared here; onDestroy closes the camera in
            // that case.
            doClear();
            // If the activity leaves while the flag-face image is showing, the flag is reset and
            // the controls are restored.
            if (mIsFlagFaceCapture && mFlagFaceImage.getVisibility() == View.VISIBLE) {
                // 正在检测人脸，退出Activity之后，取消前面的动作，恢复界面
                mIsFaceFaceDetecting = false;
                switchButtonsStateForFaceFlag(false);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Restores the detection frame routing after a stop, using the same rule as uiDataInit.
        if (detectionView != null) {
            // TODO: check if the previews size is set correctly
            if (detectionView.hasDetectionFaceItem()) {
                cameraManager.setPreviewCallbackHandler(cameraHandler, CameraMsg.DETECT);
            } else {
                cameraManager.setPreviewCallbackHandler(null, 0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pending messages are dropped, including a delayed UI_LOADED that may still be queued.
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
        // Before the UI loaded, onPause skipped doClear and a dropped CAMERA_OPEN_DONE can no
        // longer close the camera, so it is closed here.
        if (!isUILoaded) {
            closeCamera();
        }
        // clear
        detectionView.destroy();
        // Nulled so that late messages and callbacks that check detectionView skip it.
        detectionView = null;

        // 释放人脸选择按钮的图片
        if (mFaceSelectBtnLayout != null) {
            // Each thumbnail's bitmap is detached from its ImageView before it is recycled.
            int c = mFaceSelectBtnLayout.getChildCount();
            for (int i = 0; i < c; i++) {
                View v = mFaceSelectBtnLayout.getChildAt(i);
                if (v instanceof ImageView) {
                    ImageView iv = (ImageView) v;
                    Drawable d = iv.getDrawable();
                    if (d instanceof BitmapDrawable) {
                        Bitmap b = ((BitmapDrawable) d).getBitmap();
                        iv.setImageBitmap(null);
                        b.recycle();
                    }
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // In flag-face mode with the captured image showing, back cancels the capture, but it is
        // ignored while detection is still running. Otherwise back works only after the UI has
        // loaded.
        if (mIsFlagFaceCapture && mFlagFaceImage.getVisibility() == View.VISIBLE) {
            if (!mIsFaceFaceDetecting) {
                onFlagFaceCancelButtonClicked();
            }
        } else {
            if(isUILoaded){
                super.onBackPressed();
            }
        }
    }

    private void updateFaceSelectBtnLayoutImg(int selectIndex) {
        // Every button is reset to its thumbnail and the selected one gets its focus bitmap. This
        // assumes child i matches mHeadList entry i.
        for (int i = 0; i < mFaceSelectBtnLayout.getChildCount(); i++) {
            ImageView v = (ImageView) mFaceSelectBtnLayout.getChildAt(i);
            v.setImageBitmap(mHeadList.get(i).getThumbBitmap());
        }

        ImageView selectView = (ImageView) mFaceSelectBtnLayout.getChildAt(selectIndex);
        selectView.setImageBitmap(mHeadList.get(selectIndex).getFocusBitmap());

        mDynamicSelectFaceFeatureIndex = selectIndex;
    }

    @Override
    public void onClick(View v) {
        // Drops taps while an earlier navigation, shot or switch is pending.
        if (isHandlingButtonClick) {
            return;
        }

        switch (v.getId()) {
            case R.id.loCameraSetting:
                // The guard is set before leaving; onResume clears it when the user comes back.
                isHandlingButtonClick = true;
                Intent intent = new Intent(this, SettingActivity.class);
                gotoActivity(intent);
                break;
            case R.id.loCameraProp:
                switchProportion();
                break;
            case R.id.loCameraFlash:
                // A second tap on the flash button closes the open menu. A menu opens only when
                // the camera can change its flash mode.
                if (popupWindow != null && popupWindow.isShowing()) {
                    dismissPopupWindow();
                } else {
                    if (cameraManager.canChangeFlashMode()) {
                        showFlashPopupWindow();
                    }
                }
                break;
            case R.id.loCameraSwitch:
                // Switching and shooting are refused within 2000 ms of the last focus request. For
                // example, a focus at t=10000 and a tap at t=11500 gives 1500 < 2000, so the tap
                // is ignored.
                if (System.currentTimeMillis() - mLastAutoFocusTime < CAMERA_AUTO_FOCUS_PERIOD) {
                    break;
                }

                // 对焦过程中不切换摄像头
                if (detectionView != null && detectionView.isFocusing())
                    break;

                // The guard stays set until changeCameraSwitch runs after the camera reopens.
                isHandlingButtonClick = true;
                switchCamera();
                break;
            case R.id.loGallery:// 从相册选择图片
                isHandlingButtonClick = true;
                loadFromGallery();
                break;
            case R.id.btnShot:// 拍照
                if (System.currentTimeMillis() - mLastAutoFocusTime < CAMERA_AUTO_FOCUS_PERIOD) {
                    break;
                }

                // 对焦过程中不拍照
                if (detectionView != null && detectionView.isFocusing())
                    break;

                // The guard stays set until a resume or changeCameraSwitch clears it.
                isHandlingButtonClick = true;

                shot();
                // The statistics event records the current pack's sid, or "0" when there is no
                // pack.
                Pack p = detectionView.getCurrentSuite();
                HashMap<String, String> data_map = new HashMap<String, String>();
                data_map.put("start_snashot_packid", p != null ? p.getSId() + "" : "0");
                AnalysisAdapter.getInstance().reportEvent(this, "stat_snashot", data_map);
                break;
            case R.id.cancelShot:
                finish();
                overridePendingTransition(R.anim.appear_slowly, R.anim.disappear_slowly);
                break;
            case R.id.camera_flagface_cancel:
                onFlagFaceCancelButtonClicked();
                break;
            // The mode strings "auto", "on" and "off" are the same strings that
            // updateFlashModeButton compares against to pick the icon.
            case R.id.loFlashA:
                cameraManager.changeFlashMode("auto");
                updateFlashModeButton();
                dismissPopupWindow();
                break;
            case R.id.loFlashY:
                cameraManager.changeFlashMode("on");
                updateFlashModeButton();
                dismissPopupWindow();
                break;
            case R.id.loFlashN:
                cameraManager.changeFlashMode("off");
                updateFlashModeButton();
                dismissPopupWindow();
                break;
            // Head buttons carry their list position as view id. Each case selects that head,
            // rebuilds the selector with the head's display bitmap, and moves the eye markers.
            case 0:
                updateFaceSelectBtnLayoutImg(0);
                mFaceSelectView.init(mHeadList.get(0).getDisplayBitmap(), mScreenWidth,
                        mScreenHeight - loCameraBottom.getMeasuredHeight()
                                - (loCameraTop.getBackground() != null?loCameraTop.getMeasuredHeight():0));
                addEye();
                break;
            case 1:
                updateFaceSelectBtnLayoutImg(1);
                mFaceSelectView.init(mHeadList.get(1).getDisplayBitmap(), mScreenWidth,
                        mScreenHeight - loCameraBottom.getMeasuredHeight()
                                - (loCameraTop.getBackground() != null?loCameraTop.getMeasuredHeight():0));
                addEye();
                break;
            case 2:
                updateFaceSelectBtnLayoutImg(2);
                mFaceSelectView.init(mHeadList.get(2).getDisplayBitmap(), mScreenWidth,
                        mScreenHeight - loCameraBottom.getMeasuredHeight()
                                - (loCameraTop.getBackground() != null?loCameraTop.getMeasuredHeight():0));
                addEye();
                break;
            case 3:
                updateFaceSelectBtnLayoutImg(3);
                mFaceSelectView.init(mHeadList.get(3).getDisplayBitmap(), mScreenWidth,
                        mScreenHeight - loCameraBottom.getMeasuredHeight()
                                - (loCameraTop.getBackground() != null?loCameraTop.getMeasuredHeight():0));
                addEye();
                break;
            case 4:
                updateFaceSelectBtnLayoutImg(4);
                mFaceSelectView.init(mHeadList.get(4).getDisplayBitmap(), mScreenWidth,
                        mScreenHeight - loCameraBottom.getMeasuredHeight()
                                - (loCameraTop.getBackground() != null?loCameraTop.getMeasuredHeight():0));
                addEye();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Gallery result: the button stays disabled while the chosen image is routed.
        if (requestCode == SELECT_PICTURE) {
            loGallery.setEnabled(false);
            if (resultCode == RESULT_OK) {
                if(data == null) return;
                ArrayList<String> paths = data
                        .getStringArrayListExtra("all_selected_pic");
                // Only the first selected path is used; a missing or empty list shows a toast.
                if (paths != null && paths.size() != 0) {
                    String curPathString = paths.get(0);
                    if (mDynamicFaceType == 1) {
                        onGotPicture(curPathString, true);
                    } else {
                        TSLog.d("selected path:"+curPathString);
                        onGotPicture(curPathString, true);
                    }
                } else
                    showToast(R.string.err_not_exist_image);
                // Returning here skips the restore block at the end, so the state set up by
                // onGotPicture's route stays in place.
                return;
            } else if (resultCode == RESULT_CANCELED) {
                // user cancelled the picture selecting is not any error
            } else {
                showToast(R.string.err_fail_select_picture);
            }
            // A cancel or failure makes the gallery usable again.
            loGallery.setEnabled(true);
        } else if (requestCode == CHANGE_LBS) {
            // CHANGE_LBS comes from the item editor that onSingleTaped opens; a successful edit
            // redraws the location items.
            if (resultCode == RESULT_OK) {
                detectionView.redrawLbsItems();
            }
        } else if (requestCode == CHANGE_CLOUD_TEXT) {
            // CHANGE_CLOUD_TEXT comes from the shake-text editor; a successful edit refreshes the
            // whole suite.
            if (resultCode == RESULT_OK) {
                detectionView.refreshCurrentSuite();
            }
        } else if (requestCode == RESULT_DMOTION) {//动态大头返回时关闭大头界面
            // Any result other than these two falls through to the restore block below.
            if(resultCode == RESULT_DMOTION_BACK){
                finish();
                overridePendingTransition(R.anim.appear_slowly, R.anim.disappear_slowly);
            }else if(resultCode == RESULT_DRESS_ACTIVITY){
                showUnsupport();
            }
        }else if (requestCode == HistoryFaceActivity.REQUEST_CODE_FACE_PATH) {
            // The face path result is forwarded to the caller with the chosen head id
            // and PicDataType 0. It is handled only for dynamic face type 1.
            if (resultCode == HistoryFaceActivity.RESULT_CODE_FACE_PATH && mDynamicFaceType == 1) {
                // Forwards the face path with the selected head's id and PicDataType 0 to this
                // activity's caller, then closes.
                Intent intent = new Intent();
                intent.putExtra("intent_key_face_path",
                        data.getStringExtra("intent_key_face_path"));
                intent.putExtra(DYNAMIC_SELECT_FACEFEATURE_INDEX,
                        mHeadList.get(mDynamicSelectFaceFeatureIndex).id);
                intent.putExtra(PicDataType, 0);
                setResult(HistoryFaceActivity.RESULT_CODE_FACE_PATH, intent);
                finish();
                return;
            }

         }else if (requestCode == PhotoAdjustActivity.DEMOTION_ADJUST_REQUEST) {
            // The adjust activity supplies the head id itself, and PicDataType 1 marks that
            // source.
            if (resultCode == HistoryFaceActivity.RESULT_CODE_FACE_PATH) {
                Intent intent = new Intent();
                intent.putExtra("intent_key_face_path",
                        data.getStringExtra("intent_key_face_path"));
                intent.putExtra(DYNAMIC_SELECT_FACEFEATURE_INDEX,
                        data.getIntExtra(DYNAMIC_SELECT_FACEFEATURE_INDEX, 0));
                intent.putExtra(PicDataType, 1);
                setResult(HistoryFaceActivity.RESULT_CODE_FACE_PATH, intent);
                finish();
                return;

            }

        } 
        // restore the detection state after returning from another activity
        if (detectionView != null ){
            // Face drawing and smile reset are turned back on, and frame routing is chosen again
            // from the current suite.
            detectionView.enableDrawFaceRect = true;
            detectionView.enableResetSmile = true;
            // TODO: check if the previews size is set correctly
            if (detectionView.hasDetectionFaceItem()) {
                // The same rule as uiDataInit: DETECT frames go to cameraHandler only when a
                // face-detection item exists.
                cameraManager.setPreviewCallbackHandler(cameraHandler, CameraMsg.DETECT);
            }else{
                cameraManager.setPreviewCallbackHandler(null, 0);
            }
        }

        // Re-enables the controls that showSmileCompute and onGotPicture made unclickable.
        loGallery.setEnabled(true);
        loGallery.setClickable(true);
        loCameraSwitch.setClickable(true);
        btnShot.setClickable(true);
        if (mHistoreFaceBtn != null) {
            mHistoreFaceBtn.setClickable(true);
        }
    }

    /**
     * Dynamic-emotion item id from the launch extras, with -1 meaning none. It is passed to
     * PhotoAdjustActivity for type 4 packs.
     */
    public int mDmotionItemId = -1;
    
    /**
     * Uses the same result code and extras as the forwarding in onActivityResult.
     */
    public void doResultToDMotion(String path, int picdatatype) {
         Intent intent = new Intent();
         intent.putExtra("intent_key_face_path", path);
         intent.putExtra(DYNAMIC_SELECT_FACEFEATURE_INDEX,
                 mHeadList.get(mDynamicSelectFaceFeatureIndex).id);
         intent.putExtra(PicDataType, picdatatype);
         setResult(HistoryFaceActivity.RESULT_CODE_FACE_PATH, intent);
         finish();
     }


    public void onGotPicture(String filepath, Boolean gotFromLocalGalley) {// 去适配
        // A file that is not an image sets RESULT_DRESS_ACTIVITY as this screen's result, shows a
        // toast, and keeps the camera screen open.
        boolean b = FileType.isImageFile(filepath);
        if (!b) {
            going = false;
            setResult(RESULT_DRESS_ACTIVITY);
            Toast.makeText(this, "不支持该文件类型", Toast.LENGTH_LONG).show();
            return;
        }

        // Blocks further gallery taps while the picture is being routed.
        loGallery.setClickable(false);

        int currentSuiteId = mPackId;
        Intent intent = new Intent();
        // Routing depends on whether a pack is found for mPackId.
        Pack pack = PackManager.getInstance().getPackage(currentSuiteId);
        Bundle bundle = new Bundle();
        // Without a pack, the route depends on the launch mode: head selection, flag face, or
        // plain dressing.
        if (pack == null) {
            if(savedIntent.getBooleanExtra(DMOTION_CAPTURE, false)){// 大头或者动态表情
                // In head-selection mode a gallery pick goes to PhotoAdjustActivity, while a
                // camera shot goes straight to DEmojiActivity and reports the head id.
                if(gotFromLocalGalley){
                    intent.setClass(this, PhotoAdjustActivity.class);
                    intent.putExtra("tempfilename", filepath);
                    intent.putExtra(DYNAMIC_FACE_TYPE,
                            savedIntent.getIntExtra(DYNAMIC_FACE_TYPE, 0));
                    // The three launch flags are merged into one boolean for the next screen.
                    intent.putExtra("IsFromOtherApp", mFromOtherApp | mFromWeixin | mFromQZone);
                    intent.putExtra(DYNAMIC_SELECT_FACEFEATURE_INDEX,
                            mHeadList.get(mDynamicSelectFaceFeatureIndex).id);
                }else{
                    intent.putExtra("tempfilename", filepath);
                    intent.putExtra(DYNAMIC_SELECT_FACEFEATURE_INDEX,
                            mHeadList.get(mDynamicSelectFaceFeatureIndex).id);
                    Map<String, String> reportMap = new HashMap<String, String>();
                    reportMap.put("stat_demoji_head",
                            "" + mHeadList.get(mDynamicSelectFaceFeatureIndex).id);
                    AnalysisAdapter.getInstance().reportEvent(this, "stat_demoji_shot", reportMap);
                    intent.putExtra("IsFromOtherApp", mFromOtherApp);
                    intent.putExtra("IsFromWeixin", mFromWeixin);
                    intent.putExtra("IsFromQZone", mFromQZone);
                    intent.setClass(CameraActivity.this, DEmojiActivity.class);
                }
            }else if(mIsFlagFaceCapture){
                // In flag-face mode a gallery pick goes to the crop screen. A camera shot closes
                // the camera driver and runs detection on this screen, which returns early.
                if (gotFromLocalGalley) {
                    intent.setClass(this,FlagFaceCropActivity.class);
                    intent.putExtra("file_path", filepath);
                    intent.putExtra("IsFromOtherApp", mFromOtherApp | mFromWeixin | mFromQZone);
                } else {
                    cameraManager.closeDriver();
                    showFaceDetecting(filepath);
                    return;
                }
            }
            else {
                // Plain capture without a pack goes to DressActivity.
                intent.putExtra("IsFromOtherApp", mFromOtherApp | mFromWeixin | mFromQZone);
                intent.setClass(this, DressActivity.class);
            }
        } else {
            // Pack types: 1 goes to smile scoring, 2 to the charm screen, 4 to PhotoAdjustActivity
            // with the emotion item id, and any other type goes to smile scoring when it has smile
            // items and to DressActivity otherwise.
            switch (pack.type) {
                case 1:// 求笑值
                     showSmileCompute(filepath, currentSuiteId, 0);
                     return;
                case 2:// 魅力值
                    intent.putExtra("IsFromOtherApp", mFromOtherApp | mFromWeixin | mFromQZone);
                    intent.setClass(this, CharmValueMainActivity.class);
                    break;
                case 4: //动态表情
                	intent.setClass(this, PhotoAdjustActivity.class);
                	bundle.putInt(ResCenterDMotionActivity.SELECTED_DMOTION_ID, mDmotionItemId);
                	break;
                default:
                    if (pack.hasSmileItem()) {
                        showSmileCompute(filepath, currentSuiteId, 0);
                        return;
                    } else {
                        intent.putExtra("IsFromOtherApp", mFromOtherApp | mFromWeixin | mFromQZone);
                        intent.setClass(this, DressActivity.class);
                    }
                    break;
            }
        }
        // Every route that reaches this point carries the file path and the suite id; the routes
        // that return early do not get here.
        bundle.putString("tempfilename", filepath);
        bundle.putInt("currentsuite", currentSuiteId);
        intent.putExtras(bundle);
        going = false;
        // Type 4 waits for RESULT_DMOTION, head selection with face type 1 waits for the adjust
        // result, and every other route opens without waiting.
        if (pack != null && 4 == pack.type ){ //动态表情
        	gotoActivityForResult(intent, RESULT_DMOTION);
        }else if(savedIntent.getBooleanExtra(DMOTION_CAPTURE, false) && savedIntent.getIntExtra(DYNAMIC_FACE_TYPE, 0) == 1){
            gotoActivityForResult(intent, PhotoAdjustActivity.DEMOTION_ADJUST_REQUEST);
        }else {
            gotoActivity(intent);
        }
    }

    /**
     * Window in milliseconds during which shooting, switching and new focus taps are refused after
     * a focus request.
     */
    private static final int CAMERA_AUTO_FOCUS_PERIOD = 2000;// 2seconds
    /**
     * Updated only when onSingleTaped sends a focus request.
     */
    private long mLastAutoFocusTime = 0;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        TSLog.d("surfaceCreated...");
        // Only the first creation counts; the flag stays set until surfaceDestroyed. The camera
        // opens here only while the activity is active, and onResume covers the other case.
        if (!hasSurface) {
            hasSurface = true;
            holder.setSizeFromLayout();
            if (isActive) {
                initCamera(holder);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After this, onResume will not open the camera until surfaceCreated runs again.
        hasSurface = false;
    }

    private void createMessageHandler() {
        // Created in onCreate on the main thread, so the no-argument Handler binds to the main
        // looper. Messages posted from the flag-face thread and the smile task are therefore
        // handled on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case FINISH_SMILE_COMPUTING:
                        // State 2 keeps doClear from hiding the preview and pausing detection
                        // while DressActivity opens.
                        mSmileFaceState = 2;
                        // FIXME ret code should not be MSG.arg1
                        if(detectionView != null){
                            detectionView.enableResetSmile = false;
                        }
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();

                        intent.setClass(CameraActivity.this, DressActivity.class);
                        // msg.obj carries the image path and msg.arg1 the request code passed to
                        // showSmileCompute; both callers shown pass 0.
                        bundle.putString("tempfilename", (String) msg.obj);
                        bundle.putInt("currentsuite", mPackId);

                        // When the screen was launched from outside, the next screen gets a single
                        // IsFromOtherApp flag.
                        if (mFromOtherApp | mFromWeixin | mFromQZone) {
                            bundle.putBoolean("IsFromOtherApp", true);
                        }
                        intent.putExtras(bundle);

                        // Nothing starts when the activity is finishing or destroyed, since
                        // onDestroy nulls detectionView.
                        if (!isFinishing() && detectionView != null) {
                            detectionView.setSmileData(mSmileScore);
                            gotoActivityForResult(intent, msg.arg1);
                        }
                        break;
                    case UI_LOADED:
                        onUILoaded();
                        break;
                    case FLAGFACE_DETECT_FACE_SUCCESS:
                        // FIXME msg.obj may is null
                        Intent intentFlagFace = new Intent();
                        // mFaceNode was set by the detection thread before it posted this message.
                        // Its face rectangle, eye points and mouth point go to FlagFaceActivity as
                        // separate extras.
                        intentFlagFace.setClass(CameraActivity.this, FlagFaceActivity.class);
                        intentFlagFace.putExtra("tempfilename", (String) msg.obj);
                        intentFlagFace.putExtra("IsFromOtherApp",
                                mFromOtherApp | mFromWeixin | mFromQZone);
                        intentFlagFace.putExtra("FlagChooseActivity.face.rect.x", mFaceNode.x);
                        intentFlagFace.putExtra("FlagChooseActivity.face.rect.y", mFaceNode.y);
                        intentFlagFace.putExtra("FlagChooseActivity.face.rect.w", mFaceNode.w);
                        intentFlagFace.putExtra("FlagChooseActivity.face.rect.h", mFaceNode.h);
                        intentFlagFace.putExtra("FlagChooseActivity.face.eye.left.x",
                                mFaceNode.leftEye.x);
                        intentFlagFace.putExtra("FlagChooseActivity.face.eye.left.y",
                                mFaceNode.leftEye.y);
                        intentFlagFace.putExtra("FlagChooseActivity.face.eye.right.x",
                                mFaceNode.rightEye.x);
                        intentFlagFace.putExtra("FlagChooseActivity.face.eye.right.y",
                                mFaceNode.rightEye.y);
                        intentFlagFace.putExtra("FlagChooseActivity.face.eye.mouth.x",
                                mFaceNode.midMouth.x);
                        intentFlagFace.putExtra("FlagChooseActivity.face.eye.mouth.y",
                                mFaceNode.midMouth.y);
                        // After leaving, the controls are restored, the preview bitmap is freed
                        // and the detecting flag is cleared.
                        gotoActivity(intentFlagFace);
                        dismissLoadingView();
                        switchButtonsStateForFaceFlag(false);
                        if (mBmpFace != null && !mBmpFace.isRecycled()) {
                            mBmpFace.recycle();
                            mBmpFace = null;
                        }
                        mIsFaceFaceDetecting = false;
                        break;
                    case FLAGFACE_DETECT_FACE_FAILURE:
                        dismissLoadingView();
                        // On failure the image stays on screen and the cancel button is enabled so
                        // the user can go back.
                        mFlagFaceCancel.setEnabled(true);
                        getCenterTips().showFail("没有检测到人脸！");
                        mIsFaceFaceDetecting = false;
                        break;
                    case CAMERA_OPEN_DONE:
                        // If the open finishes after the activity has paused, queued messages are
                        // dropped and doClear closes the camera again.
                        if (!isActive) {
                            if(handler != null){
                                handler.removeCallbacksAndMessages(null);
                            }
                            doClear();
                            break;
                        }
                        TSLog.d("time stamp");
                        // if user change quickly from front to back or vice versa(with animation),
                        // the camera maybe ClOSING(canceled),
                        // but CAMERA_OPEN_DONE maybe received in main thread. We should ignore it.
                        if (cameraStatus != CAMERA_CLOSING) {
                            // The status must be OPENED before updateCameraUI, because
                            // adjustPreviewSize sizes the preview only in that state.
                            cameraStatus = CAMERA_OPENED;
                            cameraManager.onOpened(true);

                            // FIXME guard against multiple creation
                            if (cameraHandler == null)
                                cameraHandler = new CameraActivityHandler(CameraActivity.this);

                            // The display orientation and the GL rotation and flip are set before
                            // the preview starts.
                            setCameraDisplayOrientation();

                            updateCameraUI();

                            // Preview frames are buffered into the GL view, and the preview is
                            // then started and resumed.
                            cameraManager.setPreviewCallbackWithBuffer(null, 0,
                                    mPreviewGlSurfaceView);
                            cameraManager.startPreview();

                            // Resuming the GL view clears the paused state that initCamera checks.
                            mPreviewGlSurfaceView.onPreviewResume();
                            rlPreview.setVisibility(View.VISIBLE);
                            showPreviewWithAnimation(true);

                            // The switch button comes back 3 seconds after each open.
                            handler.sendEmptyMessageDelayed(ENABLE_CAMERASWITCH, 3000);
                            btnShot.setEnabled(true);
                            if (mHistoreFaceBtn != null) {
                                mHistoreFaceBtn.setEnabled(true);
                            }
                            loGallery.setEnabled(true);

                            // Only the first open posts UI_LOADED, 300 ms later; onUILoaded
                            // ignores any repeat.
                            if (!isUILoaded) {
                                handler.sendEmptyMessageDelayed(UI_LOADED, 300l);
                            }
                            // TODO: check if the previews size is set correctly
                            if (detectionView != null) {
                                if (detectionView.hasDetectionFaceItem()) {
                                    cameraManager.setPreviewCallbackHandler(cameraHandler,
                                            CameraMsg.DETECT);
                                } else {
                                    cameraManager.setPreviewCallbackHandler(null, 0);
                                }
                            }

                        }
                        break;
                    case ENABLE_CAMERASWITCH:
                        changeCameraSwitch(true);
                        break;
                    case CAMERA_AUTOFOCUSMOVE:
                        if (detectionView != null) {
                            if (msg.arg1 > 0) {
                                detectionView.setFocus();
                            } else {
                                detectionView.removeFocus();
                            }
                        }
                        break;
                    case CAMERA_OPEN_FAILED:
                        // Failures are ignored while closing. Otherwise the status returns to
                        // CLOSED, the shot and switch controls are disabled and a failure tip is
                        // shown.
                        if (cameraStatus != CAMERA_CLOSING) {
                            cameraStatus = CAMERA_CLOSED;
                            cameraManager.onOpened(false);
                            showPreviewWithAnimation(true);
                            btnShot.setEnabled(false);
                            changeCameraSwitch(false);
                            CenterTips tips = new CenterTips(CameraActivity.this);
                            tips.showFail(getResources().getString(
                                    R.string.camera_open_failed));

                            // UI_LOADED is still posted so that the other buttons are enabled even
                            // though the camera failed.
                            if (!isUILoaded) {
                                handler.sendEmptyMessageDelayed(UI_LOADED, 300L);
                            }
                            // TODO: stat here
                        }
                        break;
                    case CAMERA_OP_EXCEPTION:
                        // Any camera exception sets the status to CLOSED and disables shooting and
                        // switching, whether or not the activity is active.
                        cameraStatus = CAMERA_CLOSED;
                        cameraManager.onException();
                        btnShot.setEnabled(false);
                        changeCameraSwitch(false);
                        // The blocking dialog, whose only button finishes the activity, is shown
                        // only while the activity is active.
                        if (isActive) {
                            new AlertDialog.Builder(CameraActivity.this)
                                    .setMessage(R.string.camera_op_exception)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.app_exit,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface arg0, int arg1) {
                                                    finish();
                                                }
                                            }).create().show();
                        }
                        // TODO: stat here
                        break;
                    case CAMERA_CLOSE_DONE:
                        // The closing state ends here, so the next initCamera call can open the
                        // camera again.
                        cameraStatus = CAMERA_CLOSED;
                        cameraManager.onClosed();
                        break;
                    case DetectionView.MSG_REFRESH_DECOVIEW:// detection flash end
                        if (detectionView != null)
                            detectionView.invalidate();
                        break;
                    case DetectionView.MSG_NONET_CENTERTIPS:// save cloud text
                        requestLocalCloudText();
                        break;
                    case DetectionView.MSG_SINGLE_TAP:// single tap on the detection view
                        dismissPopupWindow();
                        // The tap coordinates come in msg.obj; a null payload skips the tap
                        // handling.
                        DetectionView.DetectionSingleTapData data = (DetectionView.DetectionSingleTapData) msg.obj;
                        if (data != null)
                            onSingleTaped(data.eX, data.eY);
                        break;
                    case DetectionView.MSG_LOAD_SUITE_FAILED:// load suite failed
                        Util.showToast(CameraActivity.this, getString(R.string.err_loadsuite));
                        break;
                    case DetectionView.MSG_SHOW_WAIT_DIALOG:// show loading
                        String msgString = (String) msg.obj;
                        showLoadingView(msgString);
                        break;
                    case DetectionView.MSG_HIDE_WAIT_DIALOG:// hide loading
                        dismissLoadingView();
                        // Removes the pending cloud timeout so that it cannot later switch to the
                        // local text.
                        removeMessages(DetectionView.MSG_SHOW_CLOUD_TIMEOUT);
                        break;
                    case DetectionView.MSG_SHOW_CLOUD_TIMEOUT:// loading timed out
                        dismissLoadingView();
                        if (detectionView != null){
                            // When cloud text times out, the cloud effect is turned off and the
                            // text already stored locally is shown instead.
                            detectionView.setCloudTextEffect(false);
                            requestLocalCloudText();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void requestLocalCloudText() {

        // Uses the first cloud item of kind 1 in the current suite. Among that item's action
        // elements the loop does not stop early, so the last one with the cloud subtype is taken.
        Pack pack = detectionView.getCurrentSuite();
        if (pack != null && pack.hasCloudItems(1)) {
            List<Item> itemList = pack.getCloudItems(1);
            if (itemList != null && itemList.size() > 0) {
                Item item = itemList.get(0);
                List<Element> elList = item.getActionElement(1);
                CloudTextElement cloudTextElement = null;
                if (elList != null) {
                    for (int i = 0; i < elList.size(); i++) {
                        if (elList.get(i).subtype == Element.ELEMENT_SUBTYPE_CLOUD) {
                            cloudTextElement = (CloudTextElement) elList.get(i);
                        }
                    }
                }
                if (cloudTextElement != null) {
                    CloudTextElement.CloudData cloudData = (CloudTextElement.CloudData) cloudTextElement.getData();
                    String textStr = cloudData.content;
                    // Sets the element's data again from its own content with the flag false,
                    // renders the item bitmap at scale 1, and then refreshes the suite.
                    cloudTextElement.setData(textStr, false);
                    item.getBitmap(1, 1f);
                    detectionView.refreshCurrentSuite();
                }
            }
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        TSLog.d("initCamera");
        // A new open starts only from CLOSED or CLOSING, and only the CAMERA_OPEN_DONE case moves
        // the status on to OPENED. When the camera is already open but the GL preview is paused,
        // CAMERA_OPEN_DONE is posted directly so that its steps restart the preview.
        if (cameraStatus != CAMERA_OPENING && cameraStatus != CAMERA_OPENED) {
            cameraManager.openDriver(surfaceHolder, handler);
            cameraStatus = CAMERA_OPENING;
        } else if (mPreviewGlSurfaceView.paused())
            handler.sendEmptyMessage(CAMERA_OPEN_DONE);
    }

    private void closeCamera() {
        TSLog.d("closeCamera");
        
        // Does nothing when the camera is already closed. cameraHandler is stopped synchronously
        // so that no camera message is handled after the driver closes, and the status stays
        // CLOSING until CAMERA_CLOSE_DONE arrives.
        if (cameraStatus != CAMERA_CLOSED) {
            if (cameraHandler != null) {
                cameraHandler.quitSynchronously();
                cameraHandler = null;
            }
            cameraManager.closeDriver();
            cameraStatus = CAMERA_CLOSING;
        }
    }

    public void drawFace(QQFaceNode queFaceNodes, int cameraWidth, int cameraHeight) {
        // Face data arrives with the camera frame size. The view is redrawn only when setFace
        // reports a change.
        if (detectionView != null) {
            if (detectionView.setFace(queFaceNodes, cameraWidth, cameraHeight))
                detectionView.invalidate();
        }
        if (mIsFlagFaceCapture) {
            // In flag-face mode the flag layout follows whether a face is present, unless the
            // captured image is already on screen.
            boolean bVisibility = (queFaceNodes == null ? false : true);
            if (mFlagFaceImage.getVisibility() == View.VISIBLE) {
                return;
            } else {
                mFlagFaceLayout.setVisibility(bVisibility ? View.VISIBLE : View.GONE);
            }
        }
    }

    public QQFaceNode getFace() {
        // Fails after onDestroy, because detectionView is null by then.
        return detectionView.getFace();
    }

    /**
     * Switch camera.
     */
    private void switchCamera() {
        if (btnCameraSwitchDisabled) {
            TSLog.d("switchCamera disabled.");
            return;
        }

        TSLog.i("switchCamera ...");

        // The switch control stays disabled until ENABLE_CAMERASWITCH fires after the next open,
        // or until a failure path calls changeCameraSwitch.
        btnCameraSwitchDisabled = true;
        loCameraSwitch.setEnabled(false);

        detectionView.removeFocus();
        // The mask fades in over the preview while the camera changes.
        showPreviewWithAnimation(false);

        // The old camera's handler is stopped and the GL preview paused before the manager
        // switches. cameraStatus is not changed here.
        if (cameraHandler != null) {
            cameraHandler.quitSynchronously();
            cameraHandler = null;
        }

        mPreviewGlSurfaceView.onPreviewPause();
        cameraManager.switchCamera();
    }

    private void changeCameraSwitch(boolean enable) {
        // Also clears the click guard, so re-enabling the switch after an open frees the other
        // buttons as well.
        btnCameraSwitchDisabled = !enable;
        loCameraSwitch.setEnabled(enable);
        isHandlingButtonClick = false;
    }

    private void showPreviewWithAnimation(boolean show) {
        final View mask = findViewById(R.id.ivMask);
        // A show request when the mask is already gone does nothing.
        if (show && mask.getVisibility() == View.GONE) {
            return;
        }

        mask.setVisibility(View.VISIBLE);
        final boolean finalShow = show;
        float from = 0f, to = 0f;
        long dur = 500l;
        // Show fades the mask from opaque to clear over 2000 ms and then removes it. Hide fades it
        // in over 500 ms and leaves it visible.
        if (show) {
            from = 1;
            dur = 2000;
        } else {
            to = 1;
        }
        Animation a = new AlphaAnimation(from, to);
        a.setDuration(dur);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (finalShow)
                    mask.setVisibility(View.GONE);
            }
        });
        mask.startAnimation(a);
    }

    private void loadFromGallery() {
        // The picker allows one image; the result arrives under SELECT_PICTURE.
        loGallery.setEnabled(false);
        Intent intent = new Intent(this, SelectPicActivity.class);
        intent.putExtra("need_select_pic_num", 1);
        gotoActivityForResult(intent, SELECT_PICTURE);
    }

    /**
     * Press shot button.
     */
    private void shot() {
        TSLog.d("takepicture");
        loGallery.setEnabled(false);
        // Checking and clearing the enabled state prevents a second takePicture before this one
        // returns. The picture result goes to cameraHandler as TAKEPICTURE.
        if (btnShot.isEnabled()) {
            btnShot.setEnabled(false);
            cameraManager.takePicture(cameraHandler, CameraMsg.TAKEPICTURE);
        }
    }

    public void shutterAnimation() {
        // The shutter is drawn by the top and bottom masks, sized from the current preview view's
        // measured height.
        int hLayout = vPreview.getMeasuredHeight();

        View top = findViewById(R.id.ivMaskTop);
        View bottom = findViewById(R.id.ivMaskBottom);
        // Both masks are set to 1 px so that a vertical scale of hLayout/2 makes each one half the
        // layout high. For example, 960 gives a scale of 480 and two 480 px halves.
        top.getLayoutParams().height = 1;
        bottom.getLayoutParams().height = 1;
        rlPreview.requestLayout();

        // The top mask grows down from its top edge (pivot 0). When it finishes, the full mask is
        // shown.
        Animation a1 = new ScaleAnimation(1f, 1f, 0f, hLayout / 2, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0f);
        a1.setDuration(250);
        a1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.ivMask).setVisibility(View.VISIBLE);
            }
        });
        top.startAnimation(a1);

        // The bottom mask grows up from its bottom edge (pivot 1), so the two halves meet in the
        // middle.
        Animation a2 = new ScaleAnimation(1f, 1f, 0f, hLayout / 2, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 1f);
        a2.setDuration(250);
        bottom.startAnimation(a2);
    }

    /*
     * 手动/自动对焦指示
     */
    public void onAutoFocus() {
        // beep when finish focusing
        MediaPlayer mp = MediaPlayer.create(this, R.raw.camera_focus);
        // Each focus beep creates its own player, which releases itself when playback completes.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mp.start();
        if (detectionView != null)
            detectionView.removeFocus();
        // After a tap focus completes, the camera returns to continuous focus, and focus moves are
        // reported as CAMERA_AUTOFOCUSMOVE.
        cameraManager.setContinuousFocusMode(handler, CAMERA_AUTOFOCUSMOVE);
    }

    private void onSingleTaped(int ex, int ey) {
        Item.HotItem hotItem = new Item.HotItem();

        // check cloud item
        if (detectionView.checkCloudItemArea(ex, ey, hotItem)) {
            // Taps are checked in order: cloud text first, then hot items, then tap-to-focus.
            Intent intent = new Intent(this, ShakeTextActivity.class);
            intent.putExtra("posX", hotItem.x);
            intent.putExtra("posY", hotItem.y);
            intent.putExtra("hotitem_id", hotItem.itemId);
            intent.putExtra("hotitem_index", hotItem.elementIndex);
            this.popupActivityForResult(intent, CHANGE_CLOUD_TEXT);
        }
        // check api item
        else if (detectionView.checkItemHotArea(ex, ey, hotItem)) {
            // Hot items open the action screen; edits return under CHANGE_LBS.
            Intent intent = null;

            // 跳转到ActionImplementActivity进行处理
            intent = new Intent(this, ActionImplementActivity.class);
            intent.putExtra("posX", hotItem.x);
            intent.putExtra("posY", hotItem.y);
            intent.putExtra("hotitem_id", hotItem.itemId);
            intent.putExtra("hotitem_index", hotItem.elementIndex);
            this.popupActivityForResult(intent, CHANGE_LBS);

            HashMap<String, String> data_map = new HashMap<String, String>();
            data_map.put("stat_edit_item_camera", String.valueOf(hotItem.itemId));
            AnalysisAdapter.getInstance().reportEvent(this, "stat_edit_item", data_map);
        }
        // check focus area
        else if (!isHandlingButtonClick) {
            // skip if the last focus request is too recent
            if (System.currentTimeMillis() - mLastAutoFocusTime < CAMERA_AUTO_FOCUS_PERIOD)
                return;

            // Gives up when auto focus mode cannot be set.
            if (!cameraManager.setAutoFocusMode())
                return;

            // map the tap position to the camera focus area range (-1000..1000)
            int y = 1000 - ex * 2000 / detectionView.getWidth();
            // The tap is mapped onto the -1000..1000 focus range with the axes swapped: horizontal
            // view position becomes an inverted y, vertical becomes x. For a 720x960 view, a tap
            // at (180, 240) gives y = 1000 - 500 = 500 and x = 500 - 1000 = -500.
            int x = ey * 2000 / detectionView.getHeight() - 1000;

            // The focus marker appears only when the area is accepted, but focus is requested
            // either way and the time is recorded for the 2000 ms window.
            if (cameraManager.setFocusArea(new Point(x, y))) {
                detectionView.setFocus(ex, ey);
            }
            cameraManager.requestAutoFocus(cameraHandler, CameraMsg.AUTOFOCUS);
            mLastAutoFocusTime = System.currentTimeMillis();
        }
    }

    /**
     * Switch image area proportion.
     */
    private void switchProportion() {
        // Toggles between proportion types 0 and 1, then updates the detection view and the
        // preview size.
        if (cameraManager.getPropType() == 1)
            cameraManager.setPropType(0);
        else
            cameraManager.setPropType(1);

        updateProportionButton();
        adjustPreviewSize();
    }

    /**
     * Update the proportion of the detection view.
     */
    private void updateProportionButton() {
        // The detection view follows the manager's proportion type.
        if (cameraManager.getPropType() == 1) {
            if (detectionView != null)
                detectionView.setPropType(1);
        } else {
            if (detectionView != null)
                detectionView.setPropType(0);
        }
    }

    /**
     * Update flash mode button icon.
     */
    private void updateFlashModeButton() {
        // Check if current camera have flash mode.
        if (!cameraManager.canChangeFlashMode()) {
            // The flash control is hidden when the current camera cannot change flash mode, which
            // covers the front camera after a switch.
            loCameraFlash.setVisibility(View.GONE);
        } else {
            loCameraFlash.setVisibility(View.VISIBLE);

            // Each of the three modes has two icons: a button style for the transparent top bar
            // and a plain style for the solid bar.
            String fm = cameraManager.getFlashMode();
            ImageView iv = (ImageView) findViewById(R.id.ivCameraFlash);
            if (fm.equals("on")) {
                if (isTopbarTransparent)
                    iv.setImageResource(R.drawable.camera_flash_btn_y);
                else
                    iv.setImageResource(R.drawable.camera_flash_y);
            } else if (fm.equals("off")) {
                if (isTopbarTransparent)
                    iv.setImageResource(R.drawable.camera_flash_btn_n);
                else
                    iv.setImageResource(R.drawable.camera_flash_n);
            } else if (fm.equals("auto")) {
                if (isTopbarTransparent)
                    iv.setImageResource(R.drawable.camera_flash_btn_a);
                else
                    iv.setImageResource(R.drawable.camera_flash_a);
            }
        }
    }

    /**
     * Update buttons on the toolbar.
     */
    private void updateCameraUI() {
        // Called once the status is OPENED, so that adjustPreviewSize can size the preview.
        updateProportionButton();
        updateFlashModeButton();
        adjustPreviewSize();
    }

    private PopupWindow popupWindow;

    private void dismissPopupWindow() {
        // The field is cleared on dismiss, which onClick uses to decide between opening and
        // closing the menu.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    private void showFlashPopupWindow() {
        // Any open menu is closed first, so at most one menu exists.
        dismissPopupWindow();

        View pwView = getLayoutInflater().inflate(R.layout.camera_flash_popup, null);
        pwView.findViewById(R.id.loFlashA).setOnClickListener(this);
        pwView.findViewById(R.id.loFlashY).setOnClickListener(this);
        pwView.findViewById(R.id.loFlashN).setOnClickListener(this);

        // Measuring with zero specs gives the content's natural size, which is needed to centre
        // the popup. For example, a 100 px anchor and a 160 px popup give an x offset of -30, with
        // the popup raised 8 px.
        pwView.measure(0, 0);
        popupWindow = new PopupWindow(pwView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // The background drawable and outside touch let a tap outside close the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
        popupWindow.showAsDropDown(loCameraFlash,
                (loCameraFlash.getWidth() - pwView.getMeasuredWidth()) / 2, -8);
    }

    /**
     * Adjust toolbar height.
     */
    @SuppressWarnings("deprecation")
    private void adjustToolbar() {
        // Adjust toolbar if display is wide
        final int MIN_BAR_HEIGHT = Util.dip2px(this, 52);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        wPreview = dm.widthPixels;
        // Assumes a 4:3 portrait preview at full screen width; the remaining height goes to the
        // bars.
        hPreview = dm.widthPixels * 4 / 3;
        int remainHeight = dm.heightPixels - hPreview;
        // With room for two bars of at least 52dp, the remainder is split between them and the
        // preview is pushed down by the top bar. For example, at 720x1280 the preview is 960, the
        // remainder 320, and each bar 160.
        if (remainHeight >= MIN_BAR_HEIGHT * 2) {
            loCameraTop.getLayoutParams().height = remainHeight / 2;
            loCameraBottom.getLayoutParams().height = remainHeight / 2;
            int topPadding = (remainHeight / 2);
            rlPreview.setPadding(0, topPadding, 0, 0);
        } else {
            // Without that room, the top bar becomes transparent at minimum height over the
            // preview, gets button-style icons and loses its background, which the face-selector
            // height check relies on.
            isTopbarTransparent = true;
            ImageView ivCameraSetting = (ImageView) findViewById(R.id.ivCameraSetting);
            ivCameraSetting.setImageResource(R.drawable.setting_btn);
            ImageView ivCameraFlash = (ImageView) findViewById(R.id.ivCameraFlash);
            ivCameraFlash.setImageResource(R.drawable.camera_flash_btn_a);
            ImageView ivCameraSwitch = (ImageView) findViewById(R.id.ivCameraSwitch);
            ivCameraSwitch.setImageResource(R.drawable.camera_switch_btn);
            loCameraTop.setBackgroundDrawable(null);

            loCameraTop.getLayoutParams().height = MIN_BAR_HEIGHT;
            int bottomHeight = Math.max(remainHeight, MIN_BAR_HEIGHT);
            loCameraBottom.getLayoutParams().height = bottomHeight;
            // When the bottom bar leaves less than a 4:3 height, the preview is narrowed and
            // centred. For example, at 720x1000 with a 104 px bar: height 896, width 672, side
            // padding 24.
            if (dm.heightPixels - bottomHeight < dm.widthPixels * 4 / 3) {
                hPreview = dm.heightPixels - bottomHeight;
                wPreview = hPreview * 3 / 4;
                int leftPadding = (dm.widthPixels - wPreview) / 2;
                rlPreview.setPadding(leftPadding, 0, leftPadding, 0);

                View left = findViewById(R.id.ivMaskLeft);
                View right = findViewById(R.id.ivMaskRight);
                RelativeLayout.LayoutParams lpLeft = (RelativeLayout.LayoutParams) left
                        .getLayoutParams();
                RelativeLayout.LayoutParams lpRight = (RelativeLayout.LayoutParams) right
                        .getLayoutParams();
                // The side masks are as wide as the padding and pulled into it by negative
                // margins, covering the bands beside the narrowed preview.
                lpLeft.width = leftPadding;
                lpLeft.leftMargin = -leftPadding;
                lpRight.width = leftPadding;
                lpRight.rightMargin = -leftPadding;
            }
        }
        loCameraTop.setVisibility(View.VISIBLE);

        rlPreview.requestLayout();
    }

    private void adjustPreviewSize() {
        // Does nothing until the camera is open, because the preview size comes from the open
        // camera.
        if (cameraStatus == CAMERA_OPENED) {
            // set preview size
            Camera.Size pa = cameraManager.getPreviewSize();
            if (pa != null) {
                int wCamera, hCamera;
                // The camera size is turned to portrait by swapping width and height when width is
                // the larger.
                if (pa.width > pa.height) {
                    wCamera = pa.height;
                    hCamera = pa.width;
                } else {
                    wCamera = pa.width;
                    hCamera = pa.height;
                }

                RelativeLayout.LayoutParams lpPreview = (RelativeLayout.LayoutParams) vPreview
                        .getLayoutParams();
                // Compares aspect ratios by cross-multiplying. A taller area is filled by height
                // and cropped at the sides; otherwise it is filled by width and cropped top and
                // bottom.
                if (hPreview * wCamera > wPreview * hCamera) {
                    int wActual = hPreview * wCamera / hCamera;
                    int margin = (wActual - wPreview) / 2;
                    lpPreview.leftMargin = -margin;
                    lpPreview.rightMargin = -margin;
                    lpPreview.topMargin = 0;
                    lpPreview.bottomMargin = 0;
                } else {
                    // For a 720x960 area and a 1280x720 camera, the portrait size is 720x1280, the
                    // height becomes 720*1280/720 = 1280, and the top and bottom margins are -160
                    // each.
                    int hActual = wPreview * hCamera / wCamera;
                    int margin = (hActual - hPreview) / 2;
                    lpPreview.leftMargin = 0;
                    lpPreview.rightMargin = 0;
                    lpPreview.topMargin = -margin;
                    lpPreview.bottomMargin = -margin;
                }
                if (detectionView != null)
                    detectionView.initialize();
            }
        }
    }

    private void setCameraDisplayOrientation() {
        cameraManager.setCameraDisplayOrientation(this);

        int orientation = cameraManager.getCameraDisplayOrientation();
        // The rotation and the two flip flags for the native renderer depend on front or back
        // camera and, for the front camera, on the device's mirror setting.
        if (cameraManager.isFrontCamera()) {
            if (DeviceAdapter.instance().isMirrorFrontCamera())
                GLSLRender.nativeSetRotationAndFlip(orientation, 1, 0);
            else
                GLSLRender.nativeSetRotationAndFlip(orientation, 1, 1);
        } else {
            GLSLRender.nativeSetRotationAndFlip(orientation, 0, 1);
        }
    }

    private void changeFilter(BaseFilterTool filter) {
        // With filters disabled, nothing changes and the plain preview stays in use.
        if (!disableFilter) {
            // A null filter falls back to filter 0 from FilterManager.
            if (filter == null) {
                TSLog.v("no filter");
                filter = FilterManager.getInstance().getFilter(0);
            }

            if (filter != null) {
                TSLog.v("filter: " + filter.label);
            } else {
                TSLog.v("filter is nulllll.");
            }
            mPreviewGlSurfaceView.setFilter(filter);
            // Once a filter is set, the GL view becomes the view that is sized and animated.
            vPreview = mPreviewGlSurfaceView;
        }
    }

    // calibration
    public static final String ACTION_CALIBRATE = "calibrate";

    /**
     * Saved camera and suite choices that calib_restorePref writes back on cancel, error and
     * completion.
     */
    private int calib_savedSuiteId, calib_savedCameraId;
    private boolean calib_isFront;

    private void calibration() {
        // Saves the preferences first, turns suites off with -1, and selects camera 1 for the
        // front test or camera 0 for the back test.
        CAlertDialog.Builder builder = new CAlertDialog.Builder(this);
        calib_savePref();
        // disable any suite
        cameraManager.getCameraPreference().setCurrentSuite(-1);// disable suite;
        if (calib_isFront) {
            builder.setTitle(getString(R.string.calib_title_front));
            cameraManager.getCameraPreference().setCameraId(1);
        } else {
            builder.setTitle(getString(R.string.calib_title_back));
            cameraManager.getCameraPreference().setCameraId(0);
        }
        builder.setMessage(getString(R.string.calib_guide));
        builder.setCancelable(false);
        // Start leads to step 1; cancel finishes and restores the preferences.
        builder.setPositiveButton(getString(R.string.calib_btn_start),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {
                        AnalysisAdapter.getInstance().reportEvent(CameraActivity.this,
                                "stat_calibration");
                        dialog.dismiss();
                        doCalibration1();
                    }
                });
        builder.setNegativeButton(getString(R.string.calib_btn_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        finish();
                        calib_restorePref();
                    }
                });
        AbstractDialog dialog = builder.create();
        dialog.show();
    }

    private void calib_savePref() {
        calib_savedCameraId = cameraManager.getCameraPreference().getCameraId();
        calib_savedSuiteId = cameraManager.getCameraPreference().getCurrentSuite();
    }

    private void calib_restorePref() {
        cameraManager.getCameraPreference().setCameraId(calib_savedCameraId);
        cameraManager.getCameraPreference().setCurrentSuite(calib_savedSuiteId);
    }

    private void doCalibration1() {
        CAlertDialog.Builder builder = new CAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.calib_step1_title));
        builder.setMessage(getString(R.string.calib_step1_msg));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.calib_btn_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        doCalibrationTakePicture();
                    }
                });
        builder.setNegativeButton(getString(R.string.calib_btn_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {
                        // Each No adds 90 degrees to the stored preview calibration, wrapping 270
                        // to 0, and applies it at once.
                        int calib = cameraManager.getCameraPreference().getCalib(calib_isFront);
                        calib = (calib + 90) % 360;
                        cameraManager.getCameraPreference().setCalib(calib_isFront, calib);
                        // re set orientation
                        if (Build.VERSION.SDK_INT < 14)
                            cameraManager.stopPreview();
                        // Below API 14 the preview is stopped and restarted around the orientation
                        // change; newer versions apply it live.
                        setCameraDisplayOrientation();
                        if (Build.VERSION.SDK_INT < 14)
                            cameraManager.startPreview();
                    }
                });
        AbstractDialog dialog = builder.create();
        dialog.show();
    }

    private void doCalibrationTakePicture() {
        showWaitDialog();
        // A local handler receives this one picture, separate from cameraHandler. A null or blank
        // path ends calibration with an error.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == CameraMsg.TAKEPICTURE) {
                    hideWaitDialog();
                    String filepath = (String) msg.obj;
                    // Paths made only of whitespace are treated as a failed shot.
                    if (filepath == null || "".equals(filepath.trim())) {
                        String error = getString(R.string.camera_shot_failed);
                        calibError(error);
                    } else {
                        doCalibration2(filepath);
                    }
                }
            }
        };
        cameraManager.takePicture(handler, CameraMsg.TAKEPICTURE);
    }

    private void calibError(String error) {
        TSLog.e(error);
        Util.showToast(CameraActivity.this, error);
        finish();
        calib_restorePref();
    }

    private Bitmap squareBitmap;

    private void doCalibration2(String filepath) {
        // The photo is decoded within a third of the screen width on each side.
        Bitmap bitmap = BitmapUtil.getBitmapFromFile(new File(filepath), mScreenWidth / 3,
                mScreenWidth / 3, false);

        if (bitmap == null) {
            calibError("Bitmap error");
            return;
        }

        // The photo is centred on a square as wide as its longer side, so rotation keeps it
        // inside. For example, 240x180 gives size 240, left 0 and top 30.
        int size = Math.max(bitmap.getHeight(), bitmap.getWidth());
        squareBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        if (squareBitmap == null) {
            bitmap.recycle();
            calibError("Bitmap error");
            return;
        }
        Canvas canvas = new Canvas(squareBitmap);
        int left, top;
        left = (size - bitmap.getWidth()) / 2;
        top = (size - bitmap.getHeight()) / 2;
        canvas.drawBitmap(bitmap, left, top, new Paint());
        bitmap.recycle();

        // The stored photo rotation when this dialog opens; later rotations are shown relative to
        // it.
        final int initialDegree = cameraManager.getCameraPreference().getCalibPhoto(calib_isFront);
        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.MATRIX);
        iv.setImageBitmap(squareBitmap);

        CAlertDialog.Builder builder = new CAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.calib_step2_title));
        builder.setMessage(getString(R.string.calib_step2_msg));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.calib_btn_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        doCalibration3();
                    }
                });
        builder.setNegativeButton(getString(R.string.calib_btn_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {
                        // Each No adds 90 to the stored photo calibration. The preview then turns
                        // by the difference from the initial value: with an initial 90, storing
                        // 180 shows 90 and storing 270 shows 180.
                        int degree = cameraManager.getCameraPreference().getCalibPhoto(calib_isFront);
                        degree = (degree + 90) % 360;
                        cameraManager.getCameraPreference().setCalibPhoto(calib_isFront, degree);
                        // rotate
                        degree = (degree + 360 - initialDegree) % 360;
                        // For a front camera that the device does not mirror, the rotation sits
                        // between two horizontal flips, which makes it turn the opposite way on
                        // screen.
                        Matrix m = new Matrix();
                        if (cameraManager.isFrontCamera()
                                && !DeviceAdapter.instance().isMirrorFrontCamera()) {
                            m.postScale(-1, 1, size / 2, size / 2);
                        }
                        m.postRotate(degree, size / 2, size / 2);
                        if (cameraManager.isFrontCamera()
                                && !DeviceAdapter.instance().isMirrorFrontCamera()) {
                            m.postScale(-1, 1, size / 2, size / 2);
                        }
                        iv.setImageMatrix(m);
                        iv.invalidate();
                    }
                });
        CAlertDialog dialog = (CAlertDialog) builder.create();
        dialog.setView(iv);
        dialog.show();
    }

    private void doCalibration3() {
        CAlertDialog.Builder builder = new CAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.calib_complete_title));
        builder.setMessage(getString(R.string.calib_complete_msg));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.calib_btn_confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {
                        // Both buttons free the square bitmap, finish and restore the preferences.
                        squareBitmap.recycle();
                        squareBitmap = null;
                        dialog.dismiss();
                        finish();
                        calib_restorePref();
                    }
                });
        builder.setNegativeButton(getString(R.string.calib_btn_close),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {
                        squareBitmap.recycle();
                        squareBitmap = null;
                        dialog.dismiss();
                        finish();
                        calib_restorePref();
                    }
                });
        AbstractDialog dialog = builder.create();
        dialog.show();
    }

    /***********************************************************
     * Smile computing
     **********************************************************/

    private Bitmap mSmileBgBitmap;

    /**
     * Request codes and message ids that share the main handler with the camera messages.
     */
    private static final int CHANGE_LBS = 2;
    private static final int CHANGE_CLOUD_TEXT = 5;
    private static final int FINISH_SMILE_COMPUTING = 15;
    private static final int FLAGFACE_DETECT_FACE_SUCCESS = 16;
    private static final int FLAGFACE_DETECT_FACE_FAILURE = 17;
    /**
     * Holds the score from the smile task until FINISH_SMILE_COMPUTING passes it to the detection
     * view.
     */
    private int mSmileScore = DetectionView.defaultScore;
    /**
     * 0 idle, 1 scoring, 2 scored and leaving. onStop resets it to 0, and doClear leaves the
     * preview alone in state 2.
     */
    private int mSmileFaceState = 0;

    // 显示不支持该文件类型的提示
    private void showUnsupport() {
        // The dialog cannot be cancelled by back and has a single confirm button.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("提示").setMessage("抱歉,暂不支持该文件类型").setPositiveButton("确定", null).create();
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }

    public void showSmileCompute(final String bitmapPath, int currentSuiteId, final int Code) {
        TSLog.d("showSmileCompute!");
        // State 1 and the disabled gallery are set before the checks, so onResume keeps the
        // gallery disabled while this runs.
        mSmileFaceState = 1;
        loGallery.setEnabled(false);
        loGallery.setClickable(false);
        rlPreview.setVisibility(View.VISIBLE);
        findViewById(R.id.ivMask).setVisibility(View.GONE);

        if (TextUtils.isEmpty(bitmapPath)) {
            showToast("图片路径错误>_<");
            return;
        }
        if (!FileType.isImageFile(bitmapPath)) {
            showUnsupport();
            return;
        }
        // Loads the image and letterboxes it to 600x800.
        if (!loadTodoBitmap(bitmapPath)) {
            showToast("图片格式错误>_<");
            return;
        }

        loGallery.setEnabled(false);
        loGallery.setClickable(false);
        loCameraSwitch.setClickable(false);
        btnShot.setClickable(false);
        if (mHistoreFaceBtn != null) {
            mHistoreFaceBtn.setClickable(false);
        }
        ScanView scanView = (ScanView) findViewById(R.id.scanView);
        ImageView shotView = (ImageView) findViewById(R.id.shotView);
        View shotViewLayout = findViewById(R.id.camera_layout_scan);
        // The scan overlay is sized to the preview area that adjustToolbar computed.
        shotView.getLayoutParams().width = wPreview;
        shotView.getLayoutParams().height = hPreview;

        shotView.setImageBitmap(mSmileBgBitmap);
        shotViewLayout.setVisibility(View.VISIBLE);
        shotView.setVisibility(View.VISIBLE);

        // Face rectangles are hidden during the scan; onActivityResult turns them back on.
        detectionView.enableDrawFaceRect = false;

        // TODO not use CodeTask
        CalSmileDelayTask delayTask = new CalSmileDelayTask(mSmileBgBitmap);
        delayTask.setDelayView(scanView);
        // Only a non-null score is posted. The message carries the path and request code to the
        // main thread.
        delayTask.addTaskListener(new DelayTaskListener<Integer>() {
            @Override
            public void onReturn(Integer object) {
                TSLog.d("mSmileScore:" + object);
                if (object != null) {
                    mSmileScore = object;
                    Message msg = new Message();
                    msg.what = FINISH_SMILE_COMPUTING;
                    msg.obj = bitmapPath;
                    msg.arg1 = Code;
                    handler.sendMessage(msg);
                }
            }
        });
        delayTask.execute();
    }

    private void onFlagFaceCancelButtonClicked() {
        // Reopens or restarts the camera through initCamera, then restores the controls and frees
        // the captured bitmap.
        initCamera(surfaceHolder);
        switchButtonsStateForFaceFlag(false);
        if (mBmpFace != null && !mBmpFace.isRecycled()) {
            mBmpFace.recycle();
            mBmpFace = null;
        }
    }

    private void switchButtonsStateForFaceFlag(boolean bOpenForFlagFace) {
        // Opening hides both previews behind the captured image, disables the controls, hides the
        // cancel-shot button in favour of the flag cancel, and dims the icons to half alpha.
        // Closing reverses every step.
        if (bOpenForFlagFace) {
            // Open FaceFlag
            rlPreview.setVisibility(View.VISIBLE);
            findViewById(R.id.ivMask).setVisibility(View.GONE);
            mPreviewGlSurfaceView.setVisibility(View.GONE);
            mPreviewSurfaceView.setVisibility(View.GONE);

            // flash NO
            loCameraFlash.setEnabled(false);

            // shot
            loGallery.setEnabled(false);
            loGallery.setClickable(false);
            loCameraSwitch.setClickable(false);
            btnShot.setClickable(false);
            if (mHistoreFaceBtn != null) {
                mHistoreFaceBtn.setClickable(false);
            }

            mFlagFaceImage.setImageBitmap(null);
            mFlagFaceImage.setVisibility(View.VISIBLE);
            mFlagFaceTips.setVisibility(View.GONE);
            mFlagFaceLayout.setVisibility(View.VISIBLE);
            detectionView.setVisibility(View.GONE);

            // The flag cancel stays disabled during detection; the failure case enables it.
            mFlagFaceCancel.setEnabled(false);
            mFlagFaceCancel.setVisibility(View.VISIBLE);
            cancelShot.setVisibility(View.GONE);

            ImageView ivCameraSwitch = (ImageView) findViewById(R.id.ivCameraSwitch);
            // An alpha of 0.5 becomes 127 on the 0-255 drawable scale.
            setButtonBgAlpha(ivCameraSwitch, 0.5f, false);

            ImageView ivGallery = (ImageView) findViewById(R.id.ivGallery);
            setButtonBgAlpha(ivGallery, 0.5f, false);

            ImageView ivCameraFlash = (ImageView) findViewById(R.id.ivCameraFlash);
            setButtonBgAlpha(ivCameraFlash, 0.5f, false);
            setButtonBgAlpha(btnShot, 0.5f, true);

            changeCameraSwitch(false);
        } else {
            // Close FaceFlag
            mPreviewGlSurfaceView.setVisibility(View.VISIBLE);
            // The previews come back before the controls are enabled again.
            mPreviewSurfaceView.setVisibility(View.VISIBLE);
            // flash
            loCameraFlash.setEnabled(true);

            // shot
            loGallery.setEnabled(true);
            loGallery.setClickable(true);
            loCameraSwitch.setClickable(true);
            btnShot.setClickable(true);
            if (mHistoreFaceBtn != null) {
                mHistoreFaceBtn.setClickable(true);
            }

            mFlagFaceImage.setImageBitmap(null);
            mFlagFaceImage.setVisibility(View.GONE);
            mFlagFaceTips.setVisibility(View.VISIBLE);
            mFlagFaceLayout.setVisibility(View.GONE);
            detectionView.setVisibility(View.VISIBLE);

            mFlagFaceCancel.setVisibility(View.GONE);
            cancelShot.setVisibility(View.VISIBLE);

            ImageView ivCameraSwitch = (ImageView) findViewById(R.id.ivCameraSwitch);
            setButtonBgAlpha(ivCameraSwitch, 1.f, false);

            ImageView ivGallery = (ImageView) findViewById(R.id.ivGallery);
            setButtonBgAlpha(ivGallery, 1.f, false);

            ImageView ivCameraFlash = (ImageView) findViewById(R.id.ivCameraFlash);
            setButtonBgAlpha(ivCameraFlash, 1.f, false);
            setButtonBgAlpha(btnShot, 1.f, true);

            changeCameraSwitch(true);
        }
    }

    private Bitmap mBmpFace;
    private QQFaceNode mFaceNode;
    private boolean mIsFaceFaceDetecting = false;

    private void showFaceDetecting(final String bitmapPath) {
        // Ignored when paused, when a capture is already showing, or when the path is empty or not
        // an image.
        if (!isActive) {
            // the activity has paused
            return;
        }
        if (mFlagFaceImage.getVisibility() == View.VISIBLE) {
            return;
        }
        if (TextUtils.isEmpty(bitmapPath)) {
            showToast("图片路径错误>_<");
            return;
        }

        if (!FileType.isImageFile(bitmapPath)) {
            showUnsupport();
            return;
        }
        // The previous capture is recycled before the new one is decoded within 800x800 for
        // display.
        if (mBmpFace != null && !mBmpFace.isRecycled()) {
            mBmpFace.recycle();
            mBmpFace = null;
        }
        mBmpFace = BitmapUtil.getBitmapFromFile(new File(bitmapPath), 800, 800, false);
        if (mBmpFace == null) {
            showToast("加载图片失败>_<");
            return;
        }

        // The UI switches to the captured image before the worker thread starts.
        switchButtonsStateForFaceFlag(true);

        mFlagFaceImage.setImageBitmap(mBmpFace);
        mFlagFaceImage.invalidate();
        showLoadingView("分析中");
        mIsFaceFaceDetecting = true;
        // Detection runs off the UI thread and reports back only through handler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msgFailure = new Message();
                msgFailure.what = FLAGFACE_DETECT_FACE_FAILURE;
                // Uses a resized copy when one is produced, and otherwise the original path.
                String strFile = FlagFaceActivity.switchImageSizeForFlagFace(
                        CameraActivity.this, bitmapPath);
                if (strFile == null || strFile.length() <= 0) {
                    strFile = bitmapPath;
                }
                Bitmap bitmap = null;
                BitmapFactory.Options options;
                // The full image is decoded as ARGB_8888; running out of memory counts as a
                // failure.
                try {
                    options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    bitmap = BitmapFactory.decodeFile(strFile, options);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                if (bitmap == null) {
                    handler.sendMessage(msgFailure);
                    return;
                }
                // The decoded bitmap is freed straight after detection, whatever the result.
                QQFaceNode[] faceNodes = QQFace.DetectFaceWithEyes(bitmap);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                if (faceNodes == null || faceNodes.length <= 0) {
                    handler.sendMessage(msgFailure);
                } else {
                    // keep the largest face
                    mFaceNode = faceNodes[0];
                    // Keeps the face with the largest w*h, and an earlier face wins a tie. For
                    // example, 100x120 (12000) loses to 110x110 (12100).
                    for (int i = 1; i < faceNodes.length; i++) {
                        if (faceNodes[i].w * faceNodes[i].h > mFaceNode.w
                                * mFaceNode.h) {
                            mFaceNode = faceNodes[i];
                        }
                    }
                    // The path sent on is the one that was analysed, which may be the resized
                    // copy.
                    Message msg = new Message();
                    msg.what = FLAGFACE_DETECT_FACE_SUCCESS;
                    msg.obj = strFile;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    private boolean loadTodoBitmap(String bitmapPath) {
        boolean ret = false;
        // A null or blank path fails without loading anything.
        if (bitmapPath == null || "".equals(bitmapPath.trim())) {// Smile取图
            return false;
        }
        TSLog.d("bitmapPath:" + bitmapPath);
        // The previous smile bitmap is recycled before it is replaced.
        if (mSmileBgBitmap != null && !mSmileBgBitmap.isRecycled()) {
            mSmileBgBitmap.recycle();
        }
        // Decoded within 800x800.
        mSmileBgBitmap = BitmapUtil.getBitmapFromFile(new File(bitmapPath), 800, 800, false);
        // crop image if need
        if (mSmileBgBitmap != null) {
            // Anything not exactly 600x800 is redrawn onto a 600x800 canvas.
            int w = 600;
            int h = 800;
            if (mSmileBgBitmap.getWidth() != w || mSmileBgBitmap.getHeight() != h) {
                adjustPicture(w, h);
            }
            ret = true;
        }
        return ret;
    }

    private void adjustPicture(int width, int height) {
        // A failed allocation leaves the decoded bitmap unchanged.
        Bitmap tmpBitmap = BitmapUtil.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (tmpBitmap == null) {
            return;
        }
        Canvas canvas = new Canvas(tmpBitmap);
        // Black fills the bands left by fitting the image.
        canvas.drawColor(Color.BLACK);

        RectF dst;

        int bitmap_width = mSmileBgBitmap.getWidth();
        int bitmap_height = mSmileBgBitmap.getHeight();
        // The wider of the two aspect ratios decides the fit. For an 800x600 source the scale is
        // 0.75 by width, the drawn height is 450, and the image sits from y 175 to 625.
        if ((float) bitmap_width / bitmap_height > (float) width / height) {
            // use as width
            float sxy = width / (float) bitmap_width;
            float leftHeight = height - bitmap_height * sxy;
            dst = new RectF(0, leftHeight / 2, width, height - leftHeight / 2);
        } else {
            // use as height
            float sxy = height / (float) bitmap_height;
            float leftWidth = width - bitmap_width * sxy;
            dst = new RectF(leftWidth / 2, 0, width - leftWidth / 2, height);
        }
        // A null source rectangle draws the whole bitmap into the target rectangle.
        canvas.drawBitmap(mSmileBgBitmap, null, dst, null);

        if (tmpBitmap != null) {
            // The source is recycled and replaced by the fitted copy.
            mSmileBgBitmap.recycle();
            mSmileBgBitmap = null;
            mSmileBgBitmap = tmpBitmap;
        }
    }

    /**
     * 清理资源队列和监听队列
     */
    private void doClear() {
        // In state 2 the preview and detection are left as they are for the smile result screen.
        if (rlPreview != null && mSmileFaceState != 2) {
            rlPreview.setVisibility(View.INVISIBLE);
        }
        if (detectionView != null && mSmileFaceState != 2) {
            detectionView.onPause();
        }
        // The selector is released only when it is in use.
        if (mFaceSelectView != null && mFaceSelectView.getVisibility() == View.VISIBLE) {
            mFaceSelectView.doRelease();
        }
        // Closes the camera, then removes both receiver registrations and stops the location and
        // weather manager.
        closeCamera();
        LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(receiver);
        ((BaseApp) Configuration.getApplication()).getLbsWeatherManager().stop();
        // The system unregister throws IllegalArgumentException when nothing is registered, for
        // example when CAMERA_OPEN_DONE arrives while paused before any resume registered the
        // receivers.
        try {
            this.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            TSLog.w("receiver NOT registered!");
            e.printStackTrace();
        }
    }

    private void setButtonBgAlpha(View button, float fAlpha, boolean bIsBackground) {
        if (button == null) {
            return;
        }
        Drawable buttonDrawable = null;
        // For an ImageView the flag picks the background or the image drawable. A Button uses its
        // background, and any other view is ignored.
        if (button instanceof ImageView) {
            ImageView imageView = (ImageView) button;
            if (bIsBackground) {
                buttonDrawable = imageView.getBackground();
            } else {
                buttonDrawable = imageView.getDrawable();
            }
        } else if (button instanceof Button) {
            buttonDrawable = button.getBackground();
        } else {
            return;
        }
        if (buttonDrawable != null) {
            // Maps 0..1 onto 0..255, so 1.0 gives 255 and 0.5 gives 127.
            buttonDrawable.setAlpha((int) (255 * fAlpha));
        }
    }

}

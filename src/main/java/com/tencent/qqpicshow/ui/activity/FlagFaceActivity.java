/*
 * Turns a face photo into a flag-painted face. A worker thread decodes the photo, finds or reuses
 * the face landmarks and contour control points, and warps the selected flag onto the face region.
 * It then has the native QQFace.FaceFlag routine blend the cropped face and flag, and pastes the
 * blended patch back into a full-size result. Every worker outcome reaches the UI thread as a
 * MyHandler message that sets mMixFlagState to DONE and re-enables or disables the controls.
 * Choosing another flag, or saving edits made in FlagFaceAdjustView's adjust mode, starts a new
 * mix, while finishing saves the result once per mix and either opens the share screen or returns
 * the path to the calling app.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqface.QQFace;
import com.tencent.qqface.QQFaceNode;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.camera.CameraPreference;
import com.tencent.qqpicshow.mgr.FlagFaceManager;
import com.tencent.qqpicshow.mgr.PreferenceUtil;
import com.tencent.qqpicshow.mgr.ResourceHelpManager;
import com.tencent.qqpicshow.model.FlagFaceItem;
import com.tencent.qqpicshow.model.PreferenceStore;
import com.tencent.qqpicshow.ui.view.FlagFaceAdjustView;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.statistics.AnalysisAdapter;

import java.io.File;
import java.util.HashMap;

public class FlagFaceActivity extends BaseActivity implements View.OnClickListener{
    
    /**
     * Intent extra keys for a face the caller has already located: the face rectangle, both eye
     * centres and the mouth centre, in pixels of the image named by "tempfilename".
     * handleIntentData uses them only when all ten are present.
     */
    public static final String EXTRA_KEY_FACE_RECT_X = "FlagChooseActivity.face.rect.x";
    public static final String EXTRA_KEY_FACE_RECT_Y = "FlagChooseActivity.face.rect.y";
    public static final String EXTRA_KEY_FACE_RECT_W = "FlagChooseActivity.face.rect.w";
    public static final String EXTRA_KEY_FACE_RECT_H = "FlagChooseActivity.face.rect.h";
    public static final String EXTRA_KEY_FACE_EYE_LEFT_X = "FlagChooseActivity.face.eye.left.x";
    public static final String EXTRA_KEY_FACE_EYE_LEFT_Y = "FlagChooseActivity.face.eye.left.y";
    public static final String EXTRA_KEY_FACE_EYE_RIGHT_X = "FlagChooseActivity.face.eye.right.x";
    public static final String EXTRA_KEY_FACE_EYE_RIGHT_Y = "FlagChooseActivity.face.eye.right.y";
    public static final String EXTRA_KEY_FACE_MOUTH_X = "FlagChooseActivity.face.eye.mouth.x";
    public static final String EXTRA_KEY_FACE_MOUTH_Y = "FlagChooseActivity.face.eye.mouth.y";
    

    
    
    /**
     * Request code for FlagChooseActivity; onActivityResult matches on it to pick up a newly
     * chosen flag.
     */
    private static final int REQUEST_FLAG = 1;
    
    
    
    
    /**
     * Keys in the common preference store that record whether each one-time guide has already been
     * shown.
     */
    private static final String PREF_KEY_GUIDE_CHANGE = "FlagFaceActivity.guide.change";
    private static final String PREF_KEY_GUIDE_ADJUST = "FlagFaceActivity.guide.adjust";
    
    /**
     * Message codes for MyHandler. TIPS puts the text in the on-screen tips view, OTHER shows it
     * as a toast, SUCCESS displays the result, and CLICK_END closes the click debounce window.
     */
    private static final int MSG_MIX_FAILURE_TIPS = 0;
    private static final int MSG_MIX_FAILURE_OTHER = 1;
    private static final int MSG_MIX_SUCCESS = 2;
    private static final int MSG_BTN_CLICK_END = 3;
    
    /**
     * Created in init(); every worker thread reports through it, so the UI work runs on the main
     * thread.
     */
    private MyHandler mHandler;
    
    
    
    /**
     * Mix lifecycle: IDLE before the first mix, COMPUTING while a worker runs, DONE after any
     * result message. onClick acts on clicks only in DONE, unless the start parameters were wrong.
     */
    private static final int STATE_FLAG_IDLE = 0;
    private static final int STATE_FLAG_COMPUTING = 1;
    private static final int STATE_FLAG_DONE = 2;
    
    
    
    
    /**
     * Size of the control point array passed to QQFace.GetControlPointsAndCurve; the bounding box
     * of these points sets the region that gets blended.
     */
    private static final int FACE_CONTROL_POINTS_COUNT = 7;
    
    /**
     * True when a face image path came in. handleIntentData sets it before init() runs.
     */
    private boolean mIsParamterCorrect;
    private String mFaceImagePath;
    /**
     * Face landmarks in photo pixels. Null means they are detected from the bitmap on the next
     * mix.
     */
    private QQFaceNode mFaceNode;
    /**
     * Contour control points and the face curve. They are computed once per face and replaced by
     * the adjust view's values after an adjust save.
     */
    private Point[] mControlPoints;
    private int[] mFaceCurve;
    
    
    /**
     * When true, finishing hands the saved path to notifyCaptureResult instead of opening the
     * share screen.
     */
    private boolean mFromOtherApp;
    
    
    /**
     * Growth applied to the control point bounding box in computFaceAndExpand. A ratio of 1.1 adds
     * 10% to the width and height, split evenly between both sides.
     */
    private float FLAG_WIDTH_RATIO = 1.1f;
    private float FLAG_HEIGHT_RATIO = 1.1f;
    
    /**
     * Cleared after each successful mix and set after a save, so the same result is written to
     * storage at most once.
     */
    private boolean mIsWorksSaved = true;
    private String mWorksSavePath;
    
    /**
     * Flag item id of the last successful mix, or -1 before one. Choosing a flag equal to it does
     * not start a new mix.
     */
    private int mItemIdUsed = -1; 
    
    private int mMixFlagState = STATE_FLAG_IDLE;
    /**
     * Debounce flag, set on a click and cleared by MSG_BTN_CLICK_END.
     */
    private boolean mIsOnClicking = false;
    /**
     * Set in onDestroy so that late worker messages only free bitmaps and touch no views.
     */
    private boolean mIsDestroyed = false;
    
    
    /**
     * Adjust-mode artwork, loaded lazily in startAdjustFlagFace and kept until onDestroy.
     */
    private Bitmap mBmpFix;
    private Bitmap mBmpMagnifier;
    /**
     * Mix bitmaps: the decoded photo, the flag artwork and the composited result. The worker
     * thread writes them and the UI thread reads them.
     */
    private Bitmap mBmpFace;
    private Bitmap mBmpFlag;
    private Bitmap mBmpResult;
    private Bitmap mBmpGuideAdjust;
    /**
     * Shared paint with bitmap filtering, so scaled and rotated flag drawing is smoothed.
     */
    private Paint mPaint;
    
    

    private Button mBtnAdjustFace;
    private Button mBtnFinish;
    private Button mBtnChoose;
    private ImageView mBtnAdjustCancel, mBtnAdjustSave;
    private View mLayoutBottomNormal, mLayoutBottomAdjust;
    private View mGuideChange;
    private ImageView mGuideAdjust;
    private View mLayoutTop;
    
    private FlagFaceAdjustView mFlagFaceView;


    /**
     * Reads the caller flag and face data before init(), because init() starts the first mix only
     * when the parameters are correct. With bad parameters a failure tip is shown and the loading
     * view is never opened.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flag_face_layout);
        
        
        // Decides where the saved result goes when the user finishes.
        mFromOtherApp = getIntent().getBooleanExtra("IsFromOtherApp", false);
        handleIntentData();
        
        init();
        
        if(!mIsParamterCorrect) {
            getCenterTips().showFail("参数不正确！");
        } else {
            showLoadingView("合成中"); 
        }
        
    }
    
    /**
     * Binds the views, then either starts the first mix or, with bad parameters, disables and dims
     * the finish and adjust buttons.
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setFilterBitmap(true);
        mHandler = new MyHandler(this);
       
        mFlagFaceView = (FlagFaceAdjustView) findViewById(R.id.flag_face_view);
        mBtnAdjustFace = (Button) findViewById(R.id.flag_btn_adjust);
        mBtnFinish = (Button) findViewById(R.id.flag_btn_finish);
        mLayoutBottomNormal = findViewById(R.id.flag_layout_bottom_normal);
        mLayoutBottomAdjust = findViewById(R.id.flag_layout_bottom_adjust);
        mLayoutTop = findViewById(R.id.flag_layout_top);
        mGuideAdjust = (ImageView) findViewById(R.id.flag_guide_adjust);
        mGuideChange = findViewById(R.id.flag_guide_change);
        mBtnAdjustCancel = (ImageView) findViewById(R.id.flag_adjust_btn_cancel);
        mBtnAdjustSave = (ImageView) findViewById(R.id.flag_adjust_btn_save);
        mBtnChoose = (Button) findViewById(R.id.flag_btn_choose);
        
        if(mIsParamterCorrect) {
            startComputeFlagFace();
        } else {
            enableButton(mBtnFinish, false, true, false);
            enableButton(mBtnAdjustFace, false, true, false);
        }
    }
    
    /**
     * Reads the photo path and the optional face landmarks from savedIntent. Each landmark extra
     * defaults to -1, and if any of the ten is missing the whole node is dropped so the worker
     * detects the face instead. Only the path decides mIsParamterCorrect, and an empty path counts
     * as missing. When savedIntent is null nothing is read and the parameters stay marked wrong.
     */
    private void handleIntentData() {
        mIsParamterCorrect = false;
        
        if(savedIntent!=null) {
            mFaceImagePath = savedIntent.getStringExtra("tempfilename");
            mFaceNode = new QQFaceNode();
            mFaceNode.x = savedIntent.getIntExtra(EXTRA_KEY_FACE_RECT_X, -1);
            mFaceNode.y = savedIntent.getIntExtra(EXTRA_KEY_FACE_RECT_Y, -1);
            mFaceNode.w = savedIntent.getIntExtra(EXTRA_KEY_FACE_RECT_W, -1);
            mFaceNode.h = savedIntent.getIntExtra(EXTRA_KEY_FACE_RECT_H, -1);
            mFaceNode.leftEye.x = savedIntent.getIntExtra(EXTRA_KEY_FACE_EYE_LEFT_X, -1);
            mFaceNode.leftEye.y = savedIntent.getIntExtra(EXTRA_KEY_FACE_EYE_LEFT_Y, -1);
            mFaceNode.rightEye.x = savedIntent.getIntExtra(EXTRA_KEY_FACE_EYE_RIGHT_X, -1);
            mFaceNode.rightEye.y = savedIntent.getIntExtra(EXTRA_KEY_FACE_EYE_RIGHT_Y, -1);
            mFaceNode.midMouth.x = savedIntent.getIntExtra(EXTRA_KEY_FACE_MOUTH_X, -1);
            mFaceNode.midMouth.y = savedIntent.getIntExtra(EXTRA_KEY_FACE_MOUTH_Y, -1);
            
            if (mFaceNode.x == -1 || mFaceNode.y == -1 
                    || mFaceNode.w == -1 || mFaceNode.h == -1
                    || mFaceNode.leftEye.x == -1 || mFaceNode.leftEye.y == -1
                    || mFaceNode.rightEye.x == -1 || mFaceNode.rightEye.y == -1
                    || mFaceNode.midMouth.x == -1 || mFaceNode.midMouth.y == -1){
                mFaceNode = null;
            }

            if(mFaceImagePath!=null && mFaceImagePath.length()>0)
                mIsParamterCorrect = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the bitmaps this activity owns. While a mix is running, the face, result and
        // flag bitmaps are released when its result message arrives.
        mIsDestroyed = true;
        if(mMixFlagState != STATE_FLAG_COMPUTING) {
            releaseMixBitmaps();
        }
        if(mBmpFix!=null) {
            mBmpFix.recycle();
            mBmpFix = null;
        }
        if(mBmpMagnifier!=null) {
            mBmpMagnifier.recycle();
            mBmpMagnifier = null;
        }
        if(mBmpGuideAdjust!=null) {
            mBmpGuideAdjust.recycle();
            mBmpGuideAdjust = null;
        }
        
        super.onDestroy();
    }

    /**
     * Recycles and clears the three mix bitmaps. It is called from onDestroy only when no worker
     * is running, and from MyHandler when a worker reports after destruction.
     */
    private void releaseMixBitmaps() {
        if(mBmpFace!=null) {
            mBmpFace.recycle();
            mBmpFace = null;
        }
        if(mBmpResult!=null) {
            mBmpResult.recycle();
            mBmpResult = null;
        }
        if(mBmpFlag!=null) {
            mBmpFlag.recycle();
            mBmpFlag = null;
        }
    }

    /**
     * Any click first hides the change guide. If the adjust guide is showing, the click only
     * closes it and frees its bitmap. Otherwise the click is acted on only when no mix is running
     * (state DONE) or the start parameters were wrong, and only outside the debounce window.
     */
    @Override
    public void onClick(View v) {
        if(mGuideChange.getVisibility()==View.VISIBLE) {
            mGuideChange.setVisibility(View.GONE);
        }
        
        if(mGuideAdjust.getVisibility()==View.VISIBLE) {
            mGuideAdjust.setVisibility(View.GONE);
            mGuideAdjust.setImageBitmap(null);
            if(mBmpGuideAdjust!=null) {
                mBmpGuideAdjust.recycle();
                mBmpGuideAdjust = null;
            }
        } else {
            if(!mIsParamterCorrect || mMixFlagState == STATE_FLAG_DONE) {
                if(!mIsOnClicking) {
                    mIsOnClicking = true;
                    // Debounce window: 300 ms normally and 1500 ms for finish and retake, which
                    // leave the screen. Further clicks are ignored until MSG_BTN_CLICK_END
                    // arrives.
                    long delayMillis = 300;
                    if(v.getId()==R.id.flag_btn_finish || v.getId()==R.id.flag_btn_retake) {
                        delayMillis = 1500;
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_BTN_CLICK_END, delayMillis);
                    switch (v.getId()) {
                    case R.id.flag_btn_finish:
                        // Needs both face data and a result. The result is written once per mix,
                        // and a repeat click reuses mWorksSavePath. If the save returns a null or
                        // empty path, nothing else happens.
                        if(mFaceNode!=null && mBmpResult!=null) {
                            if(mIsWorksSaved == false) {
                                mWorksSavePath = BitmapUtil.savePicToStore(mBmpResult);
                            }
                            
                            if(mWorksSavePath!=null && mWorksSavePath.length()>0) {
                                mIsWorksSaved = true;
                                
                                // Reports the saved flag id under the stat_save_flagface event
                                // before leaving the screen.
                                HashMap<String, String> dataMap = new HashMap<String, String>();
                                dataMap.put("save_key_flagid", 
                                        String.valueOf(FlagChooseActivity.getFlagFaceItemIdSelected()));
                                AnalysisAdapter.getInstance().reportEvent(this, 
                                        "stat_save_flagface", dataMap);
                                
                                if(!mFromOtherApp){
                                    Intent intent = new Intent(this, ShareEntranceActivity.class);
                                    intent.putExtra("selected_picfile", mWorksSavePath);
                                    intent.putExtra("savepic_succ", true);
                                    gotoActivity(intent);
                                } else {
                                    notifyCaptureResult(mWorksSavePath);
                                }
                            }
                        }
                        break;
                    case R.id.flag_btn_choose:
                        // Opens the flag chooser; the choice comes back in onActivityResult under
                        // REQUEST_FLAG.
                        Intent intent = new Intent(this, FlagChooseActivity.class);
                        intent.putExtra("FlagChooseActivity.is_from_flagface_activity", true);
                        gotoActivityForResult(intent, REQUEST_FLAG);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        break;
                    case R.id.flag_btn_retake:
                        finish();
                        break;
                    case R.id.flag_btn_adjust:
                        // Adjust mode needs face landmarks, which exist after a successful mix.
                        // The bottom bar switches to the adjust controls before the view is set
                        // up.
                        if(mFaceNode!=null) {
                            mLayoutBottomAdjust.setVisibility(View.VISIBLE);
                            mLayoutBottomNormal.setVisibility(View.GONE);
                            mLayoutTop.setVisibility(View.GONE);
                            startAdjustFlagFace();
                        }
                        break;
                    case R.id.flag_adjust_btn_cancel:
                        cancelAdjustMode();
                        break;
                    case R.id.flag_adjust_btn_save:
                        // Takes the edited landmarks, control points and curve from the view and
                        // remixes with them. Because mControlPoints and mFaceNode are now
                        // non-null, the worker skips detection and the curve computation, and the
                        // kept mBmpFace means the photo is not decoded again.
                        mFlagFaceView.enableAdjustMode(false);
                        mFaceNode = mFlagFaceView.getFaceNode();
                        mControlPoints = mFlagFaceView.getControlPoints();
                        mFaceCurve = mFlagFaceView.getFaceCurve();
                        showLoadingView("合成中");
                        mFlagFaceView.setFaceBitmap(mBmpFace);
                        startComputeFlagFace();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Remixes only for an OK result that names a flag different from the one last mixed. The new
     * flag is read on the UI thread, and if that fails a toast appears and the current result
     * stays. Otherwise the face bitmap is removed from the view and recycled so the worker decodes
     * the photo again, the old flag is replaced, and the stored landmarks and control points are
     * reused.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REQUEST_FLAG) {
            if(resultCode==RESULT_OK&&data!=null) {
                int nId = FlagChooseActivity.getFlagFaceItemIdSelected();
                if(mItemIdUsed!=nId && nId!=-1) {
                    Bitmap bitmap = readFlagBitmap(nId);
                    if(bitmap==null) {
                        Toast.makeText(this, "读取国旗图片失败！", Toast.LENGTH_SHORT).show();
                    } else {
                        showLoadingView("合成中"); 
                        mFlagFaceView.setFaceBitmap(null);
                        if(mBmpFace!=null) {
                            if(!mBmpFace.isRecycled()) {
                                mBmpFace.recycle();
                                mBmpFace = null;
                            }
                        }
                        if(mBmpFlag!=null) {
                            if(!mBmpFlag.isRecycled())
                                mBmpFlag.recycle();
                        }
                        mBmpFlag = bitmap;
                        startComputeFlagFace();
                    }
                }
            }
        }
    }

    /**
     * In adjust mode, Back only leaves adjust mode; a second press closes the screen.
     */
    @Override
    public void onBackPressed() {
        if(mFlagFaceView.isAdjustMode()) {
            cancelAdjustMode();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Restores the last result with a fresh copy of the saved landmarks, discarding whatever was
     * edited in the view, and brings back the normal bars.
     */
    private void cancelAdjustMode() {
        mFlagFaceView.enableAdjustMode(false);
        mFlagFaceView.setFaceBitmap(mBmpResult);
        mFlagFaceView.setFaceNode(createFaceNode(mFaceNode));
        mFlagFaceView.invalidate();
        mLayoutBottomAdjust.setVisibility(View.GONE);
        mLayoutBottomNormal.setVisibility(View.VISIBLE);
        mLayoutTop.setVisibility(View.VISIBLE);
    }
    
    /**
     * Sets enabled and clickable together and shows the state through alpha: 255 when enabled and
     * 127 when disabled (0.5 × 255 truncated). For an ImageView, bIsChangeBackground picks the
     * background instead of the image drawable. A Button always uses its background and may also
     * switch its text between white and grey. Views of any other type only get the enabled state
     * changed.
     */
    private void enableButton(View view, boolean bEnable, boolean bIsChangeBackground, boolean bIsChangeTextColor) {
        if(view!=null) {
            view.setEnabled(bEnable);
            view.setClickable(bEnable);
            Drawable drawable = null;
            if(view instanceof ImageView) {
                ImageView imgView = (ImageView) view;
                if (bIsChangeBackground) {
                    drawable = imgView.getBackground();
                } else {
                    drawable = imgView.getDrawable();
                }
            } else if(view instanceof Button) {
                Button btn = (Button) view;
                drawable = btn.getBackground();
                if(bIsChangeTextColor) {
                    btn.setTextColor(bEnable?0xFFFFFFFF:0xFF939495);
                }
            } else {
                return;
            }
            if (drawable != null)
                drawable.setAlpha((int) ((bEnable ? 1f : 0.5f) * 255));
        }
    }
    
    
    /**
     * Copies a face node field by field, so the view and the worker can shift or edit their copy
     * without changing mFaceNode. Null in gives null out.
     */
    private QQFaceNode createFaceNode(QQFaceNode faceSrc) {
        QQFaceNode faceDst = null;

        if(faceSrc!=null) {
            faceDst = new QQFaceNode();
            faceDst.x = faceSrc.x;
            faceDst.y = faceSrc.y;
            faceDst.w = faceSrc.w;
            faceDst.h = faceSrc.h;
            faceDst.gender = faceSrc.gender;
            faceDst.expression = faceSrc.expression;
            faceDst.beauty = faceSrc.beauty;
            faceDst.leftEye.set(faceSrc.leftEye.x, faceSrc.leftEye.y);
            faceDst.rightEye.set(faceSrc.rightEye.x, faceSrc.rightEye.y);
            faceDst.midMouth.set(faceSrc.midMouth.x, faceSrc.midMouth.y);
        }
        
        return faceDst;
    }

    
    /**
     * Shows the change-flag guide once. The shown flag is stored before the guide appears, so the
     * guide stays hidden later even if this visit is cut short. Nothing happens without a common
     * store.
     */
    private void showGuideChange() {
        PreferenceStore comStore = PreferenceUtil.getCommonStore();
        if(comStore!=null) {
            boolean bShowed = comStore.getBoolean(PREF_KEY_GUIDE_CHANGE, false);
            if(!bShowed) {
                comStore.putBoolean(PREF_KEY_GUIDE_CHANGE, true);
                mGuideChange.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Follows the same once-only rule for the adjust guide. Its image is decoded only when it will
     * be shown and is freed by the click that dismisses it.
     */
    private void showGuideAdjust() {
        PreferenceStore comStore = PreferenceUtil.getCommonStore();
        if(comStore!=null) {
            boolean bShowed = comStore.getBoolean(PREF_KEY_GUIDE_ADJUST, false);
            if(!bShowed) {
                comStore.putBoolean(PREF_KEY_GUIDE_ADJUST, true);
                mBmpGuideAdjust = BitmapFactory.decodeResource(getResources(), R.drawable.flag_guide_adjust);
                mGuideAdjust.setImageBitmap(mBmpGuideAdjust);
                mGuideAdjust.setVisibility(View.VISIBLE);
            }
        }
    }

    
    /**
     * Puts the view into adjust mode with the plain face bitmap, a copy of the landmarks, and the
     * control points and curve. The fix and magnifier images are decoded on a background thread
     * the first time and reused afterwards, and the view is configured only on the UI thread. If
     * decoding fails, a toast is shown and the adjust button is made visible again.
     */
    private void startAdjustFlagFace() {
        if(mBmpFix==null || mBmpMagnifier==null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Resources res = getResources();
                        if(mBmpFix==null) 
                            mBmpFix = BitmapFactory.decodeResource(res, R.drawable.flag_fix_position);
                        if(mBmpMagnifier==null)
                            mBmpMagnifier = BitmapFactory.decodeResource(res, R.drawable.flag_adjust_magnifier);
                        
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mFlagFaceView.enableAdjustMode(true);
                                mFlagFaceView.setFaceBitmap(mBmpFace);
                                mFlagFaceView.setFaceNode(createFaceNode(mFaceNode));
                                mFlagFaceView.setAdjustBitmaps(mBmpFix, mBmpMagnifier);
                                mFlagFaceView.setControlPoints(mControlPoints);
                                mFlagFaceView.setFaceCurve(mFaceCurve, true);
                                mFlagFaceView.invalidate();
                                showGuideAdjust();
                            }
                        });
                        // This return skips the failure toast below, which is reached only after a
                        // caught error.
                        return;
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FlagFaceActivity.this, "加载图片失败，内存不足！", Toast.LENGTH_SHORT).show();
                            mBtnAdjustFace.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }).start();
        } else {
            mFlagFaceView.enableAdjustMode(true);
            mFlagFaceView.setFaceBitmap(mBmpFace);
            mFlagFaceView.setFaceNode(createFaceNode(mFaceNode));
            mFlagFaceView.setAdjustBitmaps(mBmpFix, mBmpMagnifier);
            mFlagFaceView.setControlPoints(mControlPoints);
            mFlagFaceView.setFaceCurve(mFaceCurve, true);
            mFlagFaceView.invalidate();
            showGuideAdjust();
        }
    }
    
    
    /**
     * Loads the flag artwork for an item id only when the item exists and its url is already
     * cached locally. Otherwise it returns null, which callers treat as a read failure.
     */
    private Bitmap readFlagBitmap(int nItemId) {
        Bitmap bitmap = null;
        FlagFaceItem item = FlagFaceManager.getInstance().getItemById(nItemId);
        if(item!=null) {
            if(ResourceHelpManager.getInstance().existLocalUrl(item.url)) {
                bitmap = BitmapUtil.getBitmapFromLocalWithUrl(item.url, true);
            }
        }
        
        return bitmap;
    }
    
    
    /**
     * Euclidean distance; for example, (0,0) and (3,4) give sqrt(9+16) = 5.
     */
    private double getLineDistance(Point p1, Point p2) {
        int x = (p1.x-p2.x)*(p1.x-p2.x) + (p1.y-p2.y)*(p1.y-p2.y);
        return Math.sqrt(x);
    }
    
    /**
     * Draws the flag onto a transparent canvas the size of the face photo, so the flag lines up
     * with the face in photo coordinates. Returns null when the item is unknown or the canvas
     * cannot be allocated.
     */
    private Bitmap generateBigFlag(int nItemId, Rect rectCurve) {
        Bitmap parmFlag = null;
        FlagFaceItem item = FlagFaceManager.getInstance().getItemById(nItemId);
        if(item!=null) {
            try {
                parmFlag = Bitmap.createBitmap(mBmpFace.getWidth(), mBmpFace.getHeight(), Bitmap.Config.ARGB_8888);
            } catch(OutOfMemoryError e) {
                e.printStackTrace();
            }
            if(parmFlag!=null) {
                Canvas canvas = new Canvas(parmFlag);
                // Eye-aligned artwork is scaled so its eye distance matches the detected one, its
                // left eye is moved onto the detected left eye, and it is rotated about that eye
                // by the eye-line angle. Example: detected eyes 100 px apart and artwork eyes 50
                // px apart give ratio 2. An artwork left eye at (40,30) then scales to (80,60),
                // and a detected left eye at (300,400) gives a translation of (220,340).
                if(item.isAlignEyes()) {//眼睛对齐
                    double dLenEyesDetect = getLineDistance(mFaceNode.rightEye, mFaceNode.leftEye);
                    double dLenEyesMaterial = getLineDistance(new Point(item.leftEyeX, item.leftEyeY), 
                            new Point(item.rightEyeX, item.rightEyeY));
                    
                    double fRatio = 1.0;
                    // When the artwork eye distance is under one pixel, the ratio stays 1 instead
                    // of dividing by almost zero.
                    if(dLenEyesMaterial>=1)
                        fRatio = dLenEyesDetect/dLenEyesMaterial;
                    double scaleLeftEyeX = item.leftEyeX*fRatio;
                    double scaleLeftEyeY = item.leftEyeY*fRatio;
                    
                    
                    Matrix matrix = new Matrix();
                    // Post-operations apply in sequence, so scaling about the origin comes first
                    // and the rotation pivots on the eye after it has been placed.
                    matrix.postScale((float)fRatio, (float)fRatio, 0, 0);
                    matrix.postTranslate((float)(mFaceNode.leftEye.x-scaleLeftEyeX), (float)(mFaceNode.leftEye.y-scaleLeftEyeY));
                    matrix.postRotate(FlagFaceAdjustView.getLineAngle(mFaceNode.rightEye, mFaceNode.leftEye), mFaceNode.leftEye.x, mFaceNode.leftEye.y);
                    
                    canvas.drawBitmap(mBmpFlag, matrix, mPaint);
                    
                } else {
                    // Other artwork is stretched to fill the expanded face rectangle and rotated
                    // about that rectangle's centre by the eye-line angle.
                    Rect rectSrc = new Rect(0, 0, mBmpFlag.getWidth(), mBmpFlag.getHeight());
                    canvas.rotate(
                            FlagFaceAdjustView.getLineAngle(mFaceNode.rightEye, mFaceNode.leftEye), 
                            rectCurve.left + rectCurve.width()/2, 
                            rectCurve.top + rectCurve.height()/2
                            );
                    canvas.drawBitmap(mBmpFlag, rectSrc, rectCurve, mPaint);
                }
            }
        }
        return parmFlag;
    }
    
    /**
     * Applies one enabled state to all five composing controls. The choose button also changes its
     * text colour, and the cancel image changes its image drawable rather than its background.
     */
    private void enableButtonsForComposing(boolean bEnable) {
        enableButton(mBtnAdjustFace, bEnable, true, false);
        enableButton(mBtnFinish, bEnable, true, false);
        enableButton(mBtnChoose, bEnable, true, true);
        enableButton(mBtnAdjustCancel, bEnable, false, false);
        enableButton(mBtnAdjustSave, bEnable, true, false);
    }
    
    private void startComputeFlagFace() {
        // Stops a second worker from starting while one is running. The state becomes
        // COMPUTING before the worker starts, and the handler sets it to DONE on success and on
        // every failure.
        if(mMixFlagState == STATE_FLAG_COMPUTING) {
            return;
        }
        mMixFlagState = STATE_FLAG_COMPUTING;
        enableButtonsForComposing(false);
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                mMixFlagState = STATE_FLAG_COMPUTING;
                // A missing path fails with the on-screen tip; the handler still moves the state
                // to DONE.
                if(mFaceImagePath==null || mFaceImagePath.length()<=0) {
                    mHandler.obtainMessage(MSG_MIX_FAILURE_TIPS, "参数错误，没有找到图片").sendToTarget();
                    return;
                }
                
                try {
                    // Decodes the photo at full size in ARGB_8888. An existing mBmpFace is reused,
                    // so a remix after an adjust save does not decode again. Any previous result
                    // is recycled before the flag is read.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    if(mBmpFace==null)
                        mBmpFace = BitmapFactory.decodeFile(mFaceImagePath, options);
                    
                    if(mBmpResult!=null) {
                        if(!mBmpResult.isRecycled()) {
                            mBmpResult.recycle();
                            mBmpResult = null;
                        }
                    }
                    if(mBmpFlag==null)
                        mBmpFlag = readFlagBitmap(FlagChooseActivity.getFlagFaceItemIdSelected());
                    
                } catch(OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // A failed decode or flag read, including running out of memory, ends with the
                // low-memory tip.
                if(mBmpFace==null || mBmpFlag==null) {
                    mHandler.obtainMessage(MSG_MIX_FAILURE_TIPS, "内存不足，请清理后再试哦").sendToTarget();
                    return;
                }
                
                // Shows the plain photo while the mix runs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFlagFaceView.setFaceBitmap(mBmpFace);
                        mFlagFaceView.invalidate();
                    }
                });
                
                // Without landmarks from the caller or the adjust view, detection runs and keeps
                // the face with the largest w*h area. For example, faces of 100x120 and 90x150
                // pick the second, because 13500 > 12000.
                if(mFaceNode==null) {
                    QQFaceNode[] faceList = QQFace.DetectFaceWithEyes(mBmpFace);
                    if(faceList==null || faceList.length<=0) {
                        mHandler.obtainMessage(MSG_MIX_FAILURE_OTHER, "没有检测到人脸！").sendToTarget();
                        return;
                    }
                    mFaceNode = faceList[0];
                    for(int i=1;i<faceList.length;i++) {
                        if(faceList[i].w*faceList[i].h>mFaceNode.w*mFaceNode.h)
                            mFaceNode = faceList[i];
                    }
                    
                }
                // A non-positive size would make the expanded region and its crop bitmaps invalid,
                // so the mix stops here.
                if(mFaceNode.w<=0 || mFaceNode.h<=0) {
                    mHandler.obtainMessage(MSG_MIX_FAILURE_OTHER, "人脸信息有误！").sendToTarget();
                    return;
                }

                // Points start at (-1,-1) and go to QQFace.GetControlPointsAndCurve, which returns
                // the face curve. This runs once per face, and later mixes reuse the points.
                if(mControlPoints==null) {
                    mControlPoints=new Point[FACE_CONTROL_POINTS_COUNT];
                    for(int i=0;i<mControlPoints.length;i++) {
                        mControlPoints[i] = new Point(-1, -1);
                    }
                    
                    mFaceCurve = QQFace.GetControlPointsAndCurve(mBmpFace, mFaceNode, mControlPoints);
                }
                
                // Default blend parameters apply when the item is unknown. Item values are reduced
                // modulo 101 and 4, so non-negative values land in 0..100 and 0..3; for example,
                // arcX 150 becomes 49 and effect 5 becomes 1.
                int nArcX = 10;
                int nArcY = 10;
                int nEffect = 0;
                
                FlagFaceItem item = FlagFaceManager.getInstance().getItemById(
                        FlagChooseActivity.getFlagFaceItemIdSelected());
                if(item!=null) {
                    nArcX = item.arcX;
                    nArcY = item.arcY;
                    nEffect = item.effect;
                    nArcX = nArcX%101;
                    nArcY = nArcY%101;
                    nEffect = nEffect%4;
                }
                
                //处理国旗素材
                Rect rectCurve = computFaceAndExpand();
                // Builds the photo-sized flag layer. The flag artwork is then freed whether or not
                // that worked, so any later mix reads it again from the selected id.
                Bitmap parmFlag = generateBigFlag(FlagChooseActivity.getFlagFaceItemIdSelected(), rectCurve);
                
                if(mBmpFlag!=null) {
                    if(!mBmpFlag.isRecycled()) {
                        mBmpFlag.recycle();
                        mBmpFlag = null;
                    }
                }
                
                if(parmFlag==null) {
                    mHandler.obtainMessage(MSG_MIX_FAILURE_OTHER, "生成素材失败！").sendToTarget();
                    return;
                }
                
                Bitmap bmpSmallFlag = null;
                Bitmap bmpSmallFace = null;
                // Crops both the flag layer and the photo to rectCurve as bitmaps of the same
                // size, so the native blend works on the face region only. The flag layer is freed
                // as soon as it has been copied, and again in finally if an allocation failed
                // first.
                try {
                    Rect rectDst = new Rect(0, 0, rectCurve.width(), rectCurve.height());
                    bmpSmallFlag = Bitmap.createBitmap(rectCurve.width(), rectCurve.height(), Bitmap.Config.ARGB_8888); 
                    Canvas canvas = new Canvas();
                    canvas.setBitmap(bmpSmallFlag);
                    canvas.drawBitmap(parmFlag, rectCurve, rectDst, mPaint);
                    
                    if(parmFlag!=null) {
                        if(!parmFlag.isRecycled()) {
                            parmFlag.recycle(); 
                            parmFlag = null;
                        }
                    }
                    bmpSmallFace = Bitmap.createBitmap(rectCurve.width(), rectCurve.height(), Bitmap.Config.ARGB_8888); 
                    canvas.setBitmap(bmpSmallFace);
                    canvas.drawBitmap(mBmpFace, rectCurve, rectDst, mPaint);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } finally {
                    if(parmFlag!=null) {
                        if(!parmFlag.isRecycled()) {
                            parmFlag.recycle(); 
                            parmFlag = null;
                        }
                    }
                    
                }
                
                // If either crop could not be allocated, the other is freed and the mix fails.
                if(bmpSmallFlag==null || bmpSmallFace==null) {
                    if(bmpSmallFlag!=null) {
                        if(!bmpSmallFlag.isRecycled()) {
                            bmpSmallFlag.recycle(); 
                            bmpSmallFlag = null;
                        }
                    }
                    if(bmpSmallFace!=null) {
                        if(!bmpSmallFace.isRecycled()) {
                            bmpSmallFace.recycle(); 
                            bmpSmallFace = null;
                        }
                    }
                    mHandler.obtainMessage(MSG_MIX_FAILURE_OTHER, "生成变脸素材失败！").sendToTarget();
                    return;
                }
                
                //将原来坐标转化为相对扩展后的截取图片的坐标
                QQFaceNode faceNode = createFaceNode(mFaceNode);
                // Example: a left eye at (300,400) with rectCurve starting at (250,320) becomes
                // (50,80) in the crop. Shifting a copy keeps mFaceNode in photo coordinates for
                // the adjust view.
                faceNode.x -= rectCurve.left;
                faceNode.y -= rectCurve.top;
                faceNode.leftEye.x -= rectCurve.left;
                faceNode.leftEye.y -= rectCurve.top;
                faceNode.rightEye.x -= rectCurve.left;
                faceNode.rightEye.y -= rectCurve.top;
                faceNode.midMouth.x -= rectCurve.left;
                faceNode.midMouth.y -= rectCurve.top;
                
                // Control points are shifted the same way into new objects, leaving mControlPoints
                // unchanged.
                Point[] points = new Point[mControlPoints.length];
                for(int i=0;i<points.length;i++) {
                    points[i] = new Point(mControlPoints[i].x-rectCurve.left, mControlPoints[i].y-rectCurve.top);
                }
                
                // The native call writes its result to a fixed temp file. The file is deleted
                // first so a stale file from an earlier mix cannot be read as this result.
                String strSmallResult = Configuration.getTempStoragePath() + "/tmp_flagface.bmp";
                File fileResult = new File(strSmallResult);
                if(fileResult.exists())
                    fileResult.delete();
                
                int nRet = QQFace.FaceFlag(bmpSmallFace, bmpSmallFlag, strSmallResult, 
                        faceNode, points, nArcX, nArcY, nEffect);
                
                // Both crops are freed right after the native call, whatever it returned.
                if(bmpSmallFlag!=null) {
                    if(!bmpSmallFlag.isRecycled()) {
                        bmpSmallFlag.recycle();
                        bmpSmallFlag = null;
                    }
                }
                if(bmpSmallFace!=null) {
                    if(!bmpSmallFace.isRecycled()) {
                        bmpSmallFace.recycle();
                        bmpSmallFace = null;
                    }
                }
                
                
                
                boolean bSuccess = false;
                Bitmap bmpSmallResult = null;
                // A positive return counts as success. The result is the full photo with the
                // blended patch drawn at rectCurve's top-left corner, so only the face region
                // changes. A new result marks the work as unsaved and records which flag made it,
                // and the temp file is removed in finally.
                if(nRet>0) {
                    try {
                        mBmpResult = Bitmap.createBitmap(mBmpFace.getWidth(), mBmpFace.getHeight(), Bitmap.Config.ARGB_8888);
                        BitmapFactory.Options optionsSmall = new BitmapFactory.Options();
                        optionsSmall.inJustDecodeBounds = false;
                        optionsSmall.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        
                        bmpSmallResult = BitmapFactory.decodeFile(strSmallResult, optionsSmall);
                        if(bmpSmallResult!=null && mBmpResult!=null) {
                            Canvas canvas = new Canvas();
                            canvas.setBitmap(mBmpResult);
                            canvas.drawBitmap(mBmpFace, 0, 0, mPaint);
                            canvas.drawBitmap(bmpSmallResult, rectCurve.left, rectCurve.top, mPaint);
                            bSuccess = true;
                            
                            mIsWorksSaved = false;
                            mItemIdUsed = FlagChooseActivity.getFlagFaceItemIdSelected();
                        }
                    } catch(OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch ( Exception e) {
                        e.printStackTrace();
                    } finally {
                        if(bmpSmallResult!=null) {
                            if(!bmpSmallResult.isRecycled()) {
                                bmpSmallResult.recycle();
                                bmpSmallResult = null;
                            }
                        }
                        File fileSmallResult = new File(strSmallResult);
                        if(fileSmallResult.exists())
                            fileSmallResult.delete();
                    }
                }
                
                // On failure, any result bitmap allocated above is freed before the failure is
                // reported.
                if(bSuccess) {
                    mHandler.obtainMessage(MSG_MIX_SUCCESS, "变脸成功！").sendToTarget();
                } else {
                    if(mBmpResult!=null) {
                        if(!mBmpResult.isRecycled()) {
                            mBmpResult.recycle();
                            mBmpResult = null;
                        }
                    }
                    mHandler.obtainMessage(MSG_MIX_FAILURE_OTHER, "变脸失败！").sendToTarget();
                }
                
                return;
            }
        }).start();
    }

    
    /**
     * 以控制点包围盒为基础扩展人脸区域，并限制在图片范围内
     */
    private Rect computFaceAndExpand() {
        // Falls back to the face rectangle when no bounds are returned. Example: bounds of 200x240
        // at (100,150) grow to 220x264 at (90,138). The checks that follow stretch the box to
        // cover the face rectangle with a one-pixel margin, then clip the top-left corner to zero
        // and the far edges to the photo size.
        Rect rectFace = computBounds(mControlPoints);
        if(rectFace==null) {
            rectFace = new Rect(mFaceNode.x, mFaceNode.y, 
                    mFaceNode.x+mFaceNode.w, mFaceNode.y+mFaceNode.h);
        }
        int nNewFaceWidth = (int) (rectFace.width()*FLAG_WIDTH_RATIO);
        int nNewFaceHeight = (int) (rectFace.height()*FLAG_HEIGHT_RATIO);
        
        int nNewX = rectFace.left-(nNewFaceWidth-rectFace.width())/2;
        int nNewY = rectFace.top-(nNewFaceHeight-rectFace.height())/2;
        
        if(nNewX>mFaceNode.x)
            nNewX = mFaceNode.x-1;
        if(nNewY>mFaceNode.y)
            nNewY = mFaceNode.y-1;
        if(nNewX+nNewFaceWidth<mFaceNode.x+mFaceNode.w)
            nNewFaceWidth = mFaceNode.x+mFaceNode.w+1-nNewX;
        if(nNewY+nNewFaceHeight<mFaceNode.y+mFaceNode.h)
            nNewFaceHeight = mFaceNode.y+mFaceNode.h+1-nNewY;
        
        if(nNewX<0)
            nNewX = 0;
        if(nNewY<0)
            nNewY = 0;
        if(nNewX+nNewFaceWidth>mBmpFace.getWidth())
            nNewFaceWidth = mBmpFace.getWidth()-nNewX;
        if(nNewY+nNewFaceHeight>mBmpFace.getHeight())
            nNewFaceHeight = mBmpFace.getHeight()-nNewY;
        
        rectFace.set(nNewX, nNewY, nNewX+nNewFaceWidth, nNewY+nNewFaceHeight);
        
        return rectFace;
    }
    
    /**
     * Returns the bounding box of the closed polygon through the points, with exact bounds rounded
     * to whole pixels. Expects at least one point.
     */
    private Rect computBounds(Point[] points) {
        Path path = new Path();
        path.moveTo(points[0].x, points[0].y);
        for(int i=1;i<points.length;i++) {
            path.lineTo(points[i].x, points[i].y);
        }
        path.close();
 
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        
        Rect rectBounds = new Rect();
        rectF.round(rectBounds);
        return rectBounds;
    }
    
    /**
     * Runs every worker result on the main thread. After destruction it only marks the mix DONE
     * and frees the mix bitmaps that onDestroy left alone, while click-end messages still clear
     * the debounce flag.
     */
    private static class MyHandler extends Handler {
        private FlagFaceActivity mActivity;
        private MyHandler(FlagFaceActivity activity) {
            mActivity = activity;
        }
        @Override
        public void handleMessage(Message msg) {
            if(mActivity.mIsDestroyed && msg.what!=MSG_BTN_CLICK_END) {
                mActivity.mMixFlagState = STATE_FLAG_DONE;
                mActivity.releaseMixBitmaps();
                return;
            }
            switch (msg.what) {
            // Shows the result with a copy of the landmarks, restores the normal bars, enables the
            // controls and shows the change guide if it has not been shown before.
            case MSG_MIX_SUCCESS:
                mActivity.mMixFlagState = STATE_FLAG_DONE;
                mActivity.dismissLoadingView();

                mActivity.mFlagFaceView.enableAdjustMode(false);
                mActivity.mFlagFaceView.setFaceBitmap(mActivity.mBmpResult);
                mActivity.mFlagFaceView.setFaceNode(mActivity.createFaceNode(mActivity.mFaceNode));
                mActivity.mFlagFaceView.invalidate();
                mActivity.mLayoutBottomAdjust.setVisibility(View.GONE);
                mActivity.mLayoutBottomNormal.setVisibility(View.VISIBLE);
                mActivity.mLayoutTop.setVisibility(View.VISIBLE);
                mActivity.enableButtonsForComposing(true);//激活按钮
                mActivity.showGuideChange();
                break;
            // Failure marks the mix DONE, so onClick accepts clicks again, but leaves the
            // composing controls disabled.
            case MSG_MIX_FAILURE_TIPS:
            case MSG_MIX_FAILURE_OTHER:
                // 隐藏加载动画
                mActivity.mMixFlagState = STATE_FLAG_DONE;
                mActivity.dismissLoadingView();
                mActivity.mLayoutBottomAdjust.setVisibility(View.GONE);
                mActivity.mLayoutBottomNormal.setVisibility(View.VISIBLE);
                mActivity.mLayoutTop.setVisibility(View.VISIBLE);
                
                if(msg.what==MSG_MIX_FAILURE_OTHER) {
                    Toast.makeText(mActivity, (String)(msg.obj), Toast.LENGTH_SHORT).show();
                } else {
                    TextView textView = (TextView) mActivity.findViewById(R.id.flag_text_tips);
                    textView.setText((String)(msg.obj));
                    textView.setVisibility(View.VISIBLE);
                }
                mActivity.enableButtonsForComposing(false);
                break;
            case MSG_BTN_CLICK_END:
                mActivity.mIsOnClicking = false;
                break;
            }
        }
    } 
    
    
    /**
     * 将图片缩放到不超过相机设置的图片尺寸，返回缩放后图片的文件路径
     * @param context
     * @param strFile
     * @return
     */
    public static String switchImageSizeForFlagFace(Context context, String strFile) {
        // Returns the input path unchanged for bad arguments, a non-positive camera size, or an
        // image that already fits in both height and width. Returns null on any decode, scale or
        // memory failure. Otherwise it decodes with a sample size first to save memory, then
        // scales exactly to fit. Example: a 4000x3000 image and a 1600x1200 size give scale 2.5,
        // inSampleSize 2 and a 2000x1500 decode, and the second scale of 1.25 yields 1600x1200.
        if(context==null || strFile==null || strFile.length()<=0)
            return strFile;
        
        Bitmap bmpSrc = null;
        Bitmap bmpDst = null;
        try {
            // The target comes from the camera picture size preference; height is compared with
            // height and width with width.
            com.tencent.snslib.util.BitmapUtil.Size sizeUser = new CameraPreference().getPictureSize();
            if(sizeUser.height<=0 || sizeUser.width<=0)
                return strFile;
            
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // A bounds-only decode reads the size without allocating pixels.
            BitmapFactory.decodeFile(strFile, options);
            if(options.outHeight<=sizeUser.height && options.outWidth<=sizeUser.width)
                return strFile;
                
            float fScale = Math.max(options.outHeight/(sizeUser.height*1.0f), 
                    options.outWidth/(sizeUser.width*1.0f));
            BitmapFactory.Options optionsScaled = new BitmapFactory.Options();
            optionsScaled.inPreferredConfig = Bitmap.Config.ARGB_8888;
            optionsScaled.inJustDecodeBounds = false;
            // Flooring the scale keeps the sampled image at least as large as the target before
            // the final exact scale.
            optionsScaled.inSampleSize = (int) Math.floor(fScale);
            optionsScaled.outMimeType = null;
            bmpSrc = BitmapFactory.decodeFile(strFile, optionsScaled);
            if(bmpSrc==null)
                return null;
            
            // An exact match is saved as it is. Anything else is scaled by the larger ratio, so
            // both sides fit while the aspect ratio is kept.
            if(bmpSrc.getWidth()==sizeUser.width && bmpSrc.getHeight()==sizeUser.height) {
                bmpDst = bmpSrc;
            } else {
                fScale = Math.max(bmpSrc.getHeight()/(sizeUser.height*1.0f), 
                        bmpSrc.getWidth()/(sizeUser.width*1.0f));
                bmpDst = BitmapUtil.createScaledBitmap(bmpSrc, 
                        (int)(bmpSrc.getWidth()/fScale), (int)(bmpSrc.getHeight()/fScale), true);
              
                
                if(bmpSrc!=null) {
                    if(!bmpSrc.isRecycled()) {
                        bmpSrc.recycle();
                        bmpSrc = null;
                    }
                }
                if(bmpDst==null)
                    return null;
            }
            // The temp file path is returned after the scaled bitmap has been freed.
            String strDstFile = BitmapUtil.saveTempPicToFilesDir(context, bmpDst);
            
            if(bmpDst!=null) {
                if(!bmpDst.isRecycled()) {
                    bmpDst.recycle();
                    bmpDst = null;
                }
            }
            
            return strDstFile;
            
            
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch ( Exception e) {
            e.printStackTrace();
        } 
        // Reached only after a caught error: frees whatever was allocated and returns null.
        if(bmpSrc!=null) {
            if(!bmpSrc.isRecycled()) {
                bmpSrc.recycle();
            }
        }
        if(bmpDst!=null) {
            if(!bmpDst.isRecycled()) {
                bmpDst.recycle();
            }
        }
        
        return null;
    }
    
    
    /**
     * Bitmap version of the shrink. It returns a temp file path for a scaled copy, or null when
     * the bitmap already fits, the camera size is unusable or anything fails, so null can also
     * mean no scaling was needed.
     */
    public static String switchImageSizeForFlagFace(Context context, Bitmap bmpSrc) {
        if(context==null || bmpSrc==null || bmpSrc.isRecycled())
            return null;
  
        Bitmap bmpDst = null;
        try {
            com.tencent.snslib.util.BitmapUtil.Size sizeUser = new CameraPreference().getPictureSize();
            if(sizeUser.height<=0 || sizeUser.width<=0)
                return null;
            
            if(bmpSrc.getHeight()<=sizeUser.height && bmpSrc.getWidth()<=sizeUser.width)
                return null;
            
            // Example: a 3264x2448 bitmap and a 1600x1200 size give scale 2.04, so the copy comes
            // out at 1600x1200.
            float fScale = Math.max(bmpSrc.getHeight()/(sizeUser.height*1.0f), 
                    bmpSrc.getWidth()/(sizeUser.width*1.0f));
            bmpDst = BitmapUtil.createScaledBitmap(bmpSrc, 
                    (int)(bmpSrc.getWidth()/fScale), (int)(bmpSrc.getHeight()/fScale), true);
            
            if(bmpDst==null)
                return null;
            
            
            String strDstFile = BitmapUtil.saveTempPicToFilesDir(context, bmpDst);
            
            if(bmpDst!=null) {
                if(!bmpDst.isRecycled()) {
                    bmpDst.recycle();
                    bmpDst = null;
                }
            }
            
            return strDstFile;
            
            
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch ( Exception e) {
            e.printStackTrace();
        } 
        if(bmpDst!=null) {
            if(!bmpDst.isRecycled()) {
                bmpDst.recycle();
            }
        }
        
        return null;
    }

}

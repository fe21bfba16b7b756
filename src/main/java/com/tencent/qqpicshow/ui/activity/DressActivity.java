/*
 * Runs the photo decoration screen. It takes a picture path from the launching intent and shows it
 * in a PhotoEditView, where the user can add stickers and cloud-text items, choose a frame or
 * filter, lock or rotate the background, and then save. Most view work goes through mHandler
 * messages. The first window focus posts MSG_LOAD_ITEM, which waits for a layout pass and then
 * either fits the picture with cover strips or applies the chosen suite; MSG_CONVERT_TO_DIY_MODE
 * later places the suite content and unlocks the controls. Saving runs from the save button
 * through a delayed MSG_SAVE_CLEAR_IMG_STATE_SUCCESS to onClickSave and MSG_SAVE_PIC_SUCCESS,
 * guarded by the going and isNeedSave flags. Sticker deletion is animated through
 * MSG_DELETE_IMG_VIEW and finished in MSG_DEL_ITEM_AFTER_ANIM, while three tabs swap the filter
 * list, sticker buttons and frame list into one horizontal scroll view.
 */
package com.tencent.qqpicshow.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.valtetor.filter.photo.FilterGLSurfaceView;
import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.PreferenceManager;
import com.tencent.qqpicshow.model.Frame;
import com.tencent.qqpicshow.model.FrameManager;
import com.tencent.qqpicshow.model.Item;
import com.tencent.qqpicshow.model.ItemImageMsg;
import com.tencent.qqpicshow.model.ItemInPkg;
import com.tencent.qqpicshow.model.ItemManager;
import com.tencent.qqpicshow.model.Pack;
import com.tencent.qqpicshow.model.PackManager;
import com.tencent.qqpicshow.model.element.CloudTextElement;
import com.tencent.qqpicshow.model.element.Element;
import com.tencent.qqpicshow.ui.adapter.DecoFilterAdapter;
import com.tencent.qqpicshow.ui.adapter.DecoFrameAdapter;
import com.tencent.qqpicshow.ui.adapter.TempFilterDelegate;
import com.tencent.qqpicshow.ui.dialog.AbstractDialog;
import com.tencent.qqpicshow.ui.dialog.CAlertDialog;
import com.tencent.qqpicshow.ui.view.DecoControl;
import com.tencent.qqpicshow.ui.view.DecoIconView;
import com.tencent.qqpicshow.ui.view.DressBgImageView;
import com.tencent.qqpicshow.ui.view.FrameImgView;
import com.tencent.qqpicshow.ui.view.NewItemImageView;
import com.tencent.qqpicshow.ui.view.PhotoEditView;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.util.FileType;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.AnalysisAdapter;
import com.tencent.snslib.statistics.TSLog;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DressActivity extends BaseActivity {
    private FilterGLSurfaceView mGLSurfaceView;
    private PhotoEditView mPhotoEditView;
    /**
     * Inflated by initDressUI. It holds the sticker, cloud-text, edit and delete buttons, and
     * updateDeleteButtonState looks up its delete and edit_style children, so it must exist before
     * any button state is changed.
     */
    private LinearLayout mDecoLayout;// 贴纸的装饰view
    /**
     * Non-null only while the discard dialog is on screen, so alertDialog can refuse to stack a
     * second one; both dialog buttons and the dismiss listener set it back to null.
     */
    private CAlertDialog.Builder builder;

    /**
     * Becomes true on the first window focus change, so MSG_LOAD_ITEM is posted only once even
     * though focus changes many times.
     */
    private boolean isItemLoadSuccess;

    private ImageView mSaveImg;
    private ImageView mLockerImg;
    private ImageView mBackImg;
    private ImageView mRotateImg;

    private RelativeLayout mParentLayout;// 贴纸的父布局，贴纸需要动态add/remove到此父布局上，以脱离可以缩放的photoeditview
    private RelativeLayout mTabLayout;
    private RelativeLayout mUnlockerLayout;

    /**
     * Static, so one value is shared by every instance of the screen; the sticker, cloud-text,
     * edit and delete listeners all check it before doing anything.
     */
    public static boolean btnReceiveTouch = true; // 为false时屏蔽贴纸栏按钮的点击

    /**
     * True while the picture has changes that are not yet written. When it is false, a save reuses
     * mPreSavePath instead of writing a new file, and onResume re-enables the save and back
     * buttons; a failed save sets it true again.
     */
    private boolean isNeedSave = true;

    /**
     * Public message codes for mHandler, so other code holding the handler can post them.
     * ITEM_IMG_SELECTED expects an ItemImageMsg in obj whose uuid becomes the selection;
     * CLEAR_IMG_SELECTED_STATE clears the selection.
     */
    public static final int ITEM_IMG_SELECTED = 99;
    public static final int CLEAR_IMG_SELECTED_STATE = 100;

    /**
     * Four solid strips that cover the picture outside the visible crop. addCoverImg creates them
     * lazily and removeCoverImg detaches and nulls them, and the left and right widths are
     * subtracted when computing sticker zoom.
     */
    private ImageView mRightCoverImg;
    private ImageView mLeftCoverImg;
    private ImageView mTopCoverImg;
    private ImageView mBottomCoverImg;

    /**
     * Background picture bounds reported by the onUpdated callback, with right = left + width and
     * bottom = top + height; addCurrentFrameItem draws the cover strips around them when no frame
     * is selected.
     */
    private int mBgLeft;
    private int mBgRight;
    private int mBgTop;
    private int mBgBottom;

    /**
     * Frame view margins reported by the frame-scaled callback; mFrameBottom is a distance from
     * the bottom edge of the editor, not a y coordinate.
     */
    private int mFrameLeft;
    private int mFrameTop;
    private int mFrameBottom;

    /**
     * Both controls share mHorizontalScrollView, and the tab listener attaches only one at a time.
     */
    private DecoControl mFrameDecoControl;
    private DecoControl mFilterDecoControl;
    /**
     * Stays false until the first click on mUnlockerLayout. Start-up makes that first click itself
     * through performClick, so the unlock tip is shown only for later, user-made clicks.
     */
    private boolean isTipsShowed = false;

    private DecoFilterAdapter mFilterDecoListAdapter;
    /**
     * Set from the IsFromOtherApp extra. When it is set, a successful save hands the path to
     * notifyCaptureResult instead of opening the share screen.
     */
    private boolean mCaptureFromOtherApp = false;
    private DecoFrameAdapter mFrameDecoListAdapter;
    /**
     * Name of the filter most recently applied; the empty string means the unfiltered original. It
     * is never null after applyFilter, filterListener compares against it to skip reapplying the
     * same filter, and doReport writes it into the summary.
     */
    private String mCurFilterName = "";
    /**
     * Its touch listener is replaced by updateHideViewInterceptTouchEvent so that touches on it
     * can be swallowed while a save is in progress.
     */
    private View mHideView;

    private LocalActivityManager mLocalActivityManager;
    private TabWidget mTabWidget;
    private TabHost mTabHost;
    /**
     * Set by gotoShare. onResume uses it together with isNeedSave to post a delayed close of the
     * wait dialog after coming back from sharing.
     */
    private boolean isBackFromShareActivity = false;
    /**
     * Tag of the tab being left when the tab changes. initTabHost overwrites this initial value
     * with lvjing before any tab change can happen.
     */
    private String mCurTabTag = "text";
    /**
     * Set true when a background gesture finishes in onFinished.
     */
    private boolean isPicOperated = false; // 判断是否调节过画面

    /**
     * Filled by getBarHeight, which the frame-scaled callback calls; setDefaultFrameData clamps
     * these to zero and uses them for the top of the movable area.
     */
    private int statusBarHeight;
    private int titleBarHeight;

    /**
     * Filled on every window focus change; scaleBgImg, addCameraSuite and addDressItem clamp them
     * to zero, and they are subtracted from screen height to get the movable area height.
     */
    private int mStatusBarHeight;
    private int mTitleBarHeight;

    /**
     * Set to true if the incoming parameters can't be handled.
     */
    private boolean unsupported;

    /**
     * Bottom bar that holds the tabs and scroll view. Its measured height is subtracted from the
     * screen height so the movable area ends above it.
     */
    private RelativeLayout mScrollRelativeLayout;

    private HorizontalScrollView mHorizontalScrollView;

    /**
     * Cloud-text content keyed by item uuid. It is read when a text item is reopened for editing
     * and when doReport builds the text events.
     */
    private Map<String, String> mCustomTextMap = new HashMap<String, String>();
    private String mPreTextContent;

    /**
     * The existing comment says this is the last saved photo path. When nothing has changed since
     * that save, savePicWithCanvas sends this path again, and null is treated as a failed save.
     */
    private String mPreSavePath;// 最近一次保存照片的路径

    /**
     * Filled just before the text editor opens, so the placement of the item being edited is kept
     * under its uuid.
     */
    private HashMap<String, Matrix> mTextMatrixMap = new HashMap<String, Matrix>(); // 记录文字贴纸的matrix
    /**
     * doReport sends one stat_cloudtitle event per key, with the text taken from mCustomTextMap
     * under the same key.
     */
    private HashMap<String, String> mPatternMap = new HashMap<String, String>();  // 云文字的样式，保存时上报

    /**
     * Pack id taken from the CURRENT_SUITE_ID extra, or -1 for ACTION_EDIT or when the extra is
     * absent. A non-negative value sends MSG_LOAD_ITEM down the suite path and stops the layout
     * callbacks from drawing cover strips.
     */
    private int mInitialSuiteId;
    /**
     * Cached PhotoEditView height, filled the first time it is needed while still 0. The bottom
     * cover strip is this height minus the crop bottom tall.
     */
    private int mEffectLayoutMeasuredHeight;
    public static final String CURRENT_SUITE_ID = "currentsuite";
    /**
     * List position to highlight the first time the frame tab opens; it is reset to -1 once used
     * so later tab switches keep the user's choice.
     */
    private int mInitialFrameIndex;
    private int mInitialFilterIndex;
    /**
     * Maps an item uuid to the tab that owns it. updateTabhost switches to that tab when the
     * selected item appears here, and addDressItem records smartitem for every sticker it adds.
     */
    private Map<String, String> mTabhostTagMap = new HashMap<String, String>();

    /**
     * Created during field initialisation, so it handles messages on the activity's main thread.
     * Listeners post their results here instead of changing views directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_HIDE_LOAD_DIALOG:
                    hideWaitDialog();
                    break;

                case MSG_SAVE_PIC_SUCCESS:
                	
                	// A null path means either savePhoto returned null or nothing had changed and
                	// no earlier save path existed.
                	final String	savepath=(String)msg.obj;
                	
                	// Failure undoes what the save button changed: it closes the loading view,
                	// marks the picture as still unsaved, lets touches through, re-enables the
                	// buttons and restores the background touch mode.
                	if(savepath==null){
                		dismissLoadingView();
                		isNeedSave=true;
                		updateHideViewInterceptTouchEvent(false);
                		mSaveImg.setClickable(true);
                		mBackImg.setClickable(true);
                		updateDeleteButtonState(0, true);
                		mPhotoEditView.updateBgTouchMode();
                	}else{
                		
                		dismissLoadingView();
                		mPhotoEditView.updateFrameHistory();
                		
                		// MSG_SAVE_CLEAR_IMG_STATE_SUCCESS sets going to false right after
                		// onClickSave queues this message, so by the time it is handled going is
                		// already false and a capture from another app reaches
                		// notifyCaptureResult.
                		if (mCaptureFromOtherApp && (!going)) {
                			notifyCaptureResult(savepath);
                		} else {
                			// Posted rather than called, so the share screen opens after this
                			// message has finished being handled.
                			postDelayed(new Runnable() {
                				@Override
                				public void run() {
                					gotoShare(savepath);
                				}
                			}, 0);
                		}
                		
                		// Any later save made without further changes now reuses mPreSavePath
                		// instead of writing a new file.
                		isNeedSave=false;
                		
                	}

                    break;

                case MSG_LOAD_ITEM:
                	
                	TSLog.d("NET_LOAD_ITEM_SUCCESS");
                    hideWaitDialog();
                    // A suite id means the pack's frame and items must be placed; otherwise only
                    // the picture is fitted. Both branches wait for the next global layout so
                    // PhotoEditView has real sizes, and each callback removes its own listener so
                    // it runs only once.
                    if (mInitialSuiteId >= 0) { 
                        
                        mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {

                                addCameraSuite();
                            }
                        };

                        mPhotoEditView.getViewTreeObserver().addOnGlobalLayoutListener(
                                mOnGlobalLayoutListener);
                    } else { 
                        
                        mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {

                                scaleBgImg();
                            }
                        };

                        mPhotoEditView.getViewTreeObserver().addOnGlobalLayoutListener(
                                mOnGlobalLayoutListener);

                    }
                    
                    // Forces a layout pass so the listener installed above is actually called.
                    mPhotoEditView.requestLayout();
                    break;
  
                case MSG_SAVE_CLEAR_IMG_STATE_SUCCESS:
                	
                	// Runs 200 ms after the save button was pressed, which gives PhotoEditView
                	// time to apply the cleared selection state before the picture is rendered.
                	onClickSave();
                	
                	going=false;

                    break;
                case ITEM_IMG_SELECTED:
                	
                		
                	// Records the uuid as the selection, then refreshes the tab and button state;
                	// selecting an item counts as a change that needs saving.
                	ItemImageMsg select_Msg=(ItemImageMsg)msg.obj;
                	
                	mPhotoEditView.setCurSelectedItemImgUUID(select_Msg.uuid);
                	clearItemImageSelectedState();
                    isNeedSave=true;
                     
                    break;
                case CLEAR_IMG_SELECTED_STATE:
                	
                	// The empty string is how this code marks that nothing is selected.
                	mPhotoEditView.setCurSelectedItemImgUUID("");
                	clearItemImageSelectedState();
                    
                    break;
                case MSG_DELETE_IMG_VIEW:
                	
                	ItemImageMsg	itemMsg=(ItemImageMsg)msg.obj;
                	
                	NewItemImageView imgView=	mPhotoEditView.getItemView(itemMsg.uuid);
                	//目标位置
            		int animation_end_x=(mDecoLayout.findViewById(R.id.delete).getLeft()+(mDecoLayout.findViewById(R.id.delete).getMeasuredWidth()/2)+(mScreenWidth-mDecoLayout.getMeasuredWidth())/2);
            		// Target point for the fly-away animation: the horizontal centre of the delete
            		// button, shifted by half the slack left when mDecoLayout is centred on
            		// screen, at the vertical middle of the bar below the editor. Example: screen
            		// 1080, bar 900 wide, button left 600 and width 100 gives 600 + 50 + 90 = 740.
            		int animation_end_y=(mPhotoEditView.getMeasuredHeight()+mDecoLayout.getMeasuredHeight()/2); 	
            		
            		if(imgView==null ){
            			Util.showToast(DressActivity.this, "删除失败,请重试");
            			break;
            		}
            		
            		// Moves the view out of PhotoEditView into mParentLayout so the animation is
            		// not affected by the editor's scaling. The guarded remove clears any earlier
            		// attachment, because ViewGroup.addView throws for a child that already has a
            		// parent.
            		mPhotoEditView.removeView(imgView);
            		
            		try {
						mParentLayout.removeView(imgView);
					} catch (Exception e) {
						e.printStackTrace();
					}
            		
            		mParentLayout.addView(imgView);
                	
                	// arg1 carries the item type that deleteItem read from mItemTypeMap; it is
                	// passed on to MSG_DEL_ITEM_AFTER_ANIM and removeItem.
                	AnimationSet	set=getDelAnimationSet(imgView,itemMsg,msg.arg1,animation_end_x,animation_end_y);
                	imgView.startAnimation(set);
            		
                      
                    break;          
                case MSG_DEL_ITEM_AFTER_ANIM:
                	
                	// Runs once the delete animation ends: item touches come back, the view leaves
                	// mParentLayout, PhotoEditView drops the item by type and uuid, the buttons
                	// come back and the selection is cleared. If the uuid no longer resolves to a
                	// view, the message is ignored.
                	ItemImageMsg	    delMsg=(ItemImageMsg)msg.obj;
                	NewItemImageView	delImgView=	mPhotoEditView.getItemView(delMsg.uuid);
                	if( delImgView!=null ){
                		
                		mPhotoEditView.updateItemReceiveTouch(true);
                		
                		mParentLayout.removeView(delImgView);// 关键！一定要将删去的view从父容器上移除
                		
                    	mPhotoEditView.removeItem(msg.arg1,delMsg.uuid);
                    	
                    	mSaveImg.setClickable(true);
                		mBackImg.setClickable(true);
                    	
                    	mPhotoEditView.setCurSelectedItemImgUUID("");
                		clearItemImageSelectedState();
                    	
                    	
                	}
                    
                    break;
                    
                case MSG_SHOW_FILTERED_IMAGE:
                	
                	// Bitmap produced by the OnImageFilteredListener; a null bitmap keeps the
                	// current photo. The save button and the tabs are re-enabled either way, which
                	// undoes the lock set by applyFilter.
                	Bitmap filteredImage = (Bitmap)msg.obj;
                    if (filteredImage != null) {
                        mPhotoEditView.setPhoto(filteredImage);
                    }

                    mSaveImg.setClickable(true);

                    updateTabhostClickable(true);
                	
                    break;

                case MSG_CONVERT_TO_DIY_MODE:
                	
                	// Posted 500 ms after the initial layout by scaleBgImg or addCameraSuite.
                	convertToDiyMode();

                    break;

                default:
                    break;
            }
        }


        // Opens the share entrance with the saved path and a success flag under request code 0,
        // then marks the return so onResume can close the wait dialog.
        public void gotoShare(String path) {
        	
            mPhotoEditView.updateBgTouchMode();
            
            Intent intent = new Intent();
            intent.setClass(DressActivity.this, ShareEntranceActivity.class);
            intent.putExtra("selected_picfile", path);
            intent.putExtra("savepic_succ", true);
            gotoActivity(intent, 0);
            //判断是否保存过
            isBackFromShareActivity = true;
        }

    };

    /**
     * The one-shot layout listener installed by MSG_LOAD_ITEM. scaleBgImg and addCameraSuite
     * remove it and set it to null as their first step.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    /**
     * Installs a touch listener that returns the given flag: true consumes every touch on
     * mHideView to block input during a save, false lets touches pass. Nothing happens before
     * initUI has found the view.
     */
    private void updateHideViewInterceptTouchEvent(final boolean interceptTouch) {
        if (mHideView != null) {
            mHideView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return interceptTouch;
                }
            });
        }
    }

    /**
     * Clears the selection visuals in PhotoEditView, then recomputes the tab and buttons from the
     * stored selected uuid, so callers must set or clear that uuid first.
     */
    private void clearItemImageSelectedState() { 
        mPhotoEditView.clearItemImageSelectedState();
        updateTabhost();
    }

    /**
     * Three cases. A selected uuid found in mTabhostTagMap switches to its tab, or, if that tab is
     * already showing, enables the buttons for it. A selected uuid not in the map enables the
     * buttons by item type, or disables all of them when the type is unknown. With no selection,
     * the buttons of the text, item or smartitem tab are disabled; on the lvjing or frame tab
     * nothing changes.
     */
    private void updateTabhost() { 

        String curSelectedItemImgUUID = mPhotoEditView.getCurSelectedItemImgUUID();

        if (curSelectedItemImgUUID != null && !curSelectedItemImgUUID.trim().equals("") &&
                mTabhostTagMap.containsKey(curSelectedItemImgUUID)) {

            if (mTabhostTagMap.get(curSelectedItemImgUUID) != null) { 

                if (!mTabHost.getCurrentTabTag().equals(mTabhostTagMap.get(curSelectedItemImgUUID))) { 

                    // Changing the tab fires the OnTabChangeListener from initTabHost, which swaps
                    // the scroll view content.
                    mTabHost.setCurrentTabByTag(mTabhostTagMap.get(curSelectedItemImgUUID));
                } else { 

                    if (mTabHost.getCurrentTabTag().equals("text")) { 

                        updateDeleteButtonState(0, true);
                    } else if (mTabHost.getCurrentTabTag().equals("item")) {

                        updateDeleteButtonState(1, true);
                    } else if (mTabHost.getCurrentTabTag().equals("smartitem")) {

                        updateDeleteButtonState(2, true);
                    }
                }
            }

        } else if (curSelectedItemImgUUID != null && !curSelectedItemImgUUID.trim().equals("")) { 

            Integer type = mPhotoEditView.getCurSelectedItemType();

            if (type != null) {
                updateDeleteButtonState(type, true);
            } else { 
                unclickableTabButton();
            }

        } else { 

            if (mTabHost.getCurrentTabTag().equals("text")) {

                updateDeleteButtonState(0, false);
            } else if (mTabHost.getCurrentTabTag().equals("item")) {

                updateDeleteButtonState(1, false);
            } else if (mTabHost.getCurrentTabTag().equals("smartitem")) {

                updateDeleteButtonState(2, false);
            }


        }

    }

    /**
     * Disables the buttons with each of the three item types in turn.
     */
    private void unclickableTabButton() {
        updateDeleteButtonState(0, false);
        updateDeleteButtonState(1, false);
        updateDeleteButtonState(2, false);
    }

    /**
     * On every focus change, the status bar height is taken as the top of the visible display
     * frame and the title bar height as the content view's top minus that.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Rect rect = new Rect();
        final Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        mStatusBarHeight = rect.top;
        // getting top of content view
        mTitleBarHeight = window.findViewById(Window.ID_ANDROID_CONTENT).getTop() - mStatusBarHeight;

        if (!isItemLoadSuccess) { // load item should only done once.
        	
        	
        	TSLog.d("NET_LOAD_ITEM_SUCCESS");
            mHandler.sendEmptyMessage(MSG_LOAD_ITEM);
            isItemLoadSuccess = true;
        }

    }

    /**
     * Frame list clicks. Id -1 opens the frame store for a result that comes back as RQC_FRAME, id
     * -2 removes the frame, and any other id highlights the entry and applies the adapter's
     * current frame. Each path except the store marks the picture as changed.
     */
    private DecoControl.Listener frameListener = new DecoControl.Listener() {
        @Override
        public void onClicked(DecoIconView view) {
        	
            if (view == null) {
                return;
            }
            if (view.adapter == null) {
                return;
            }
            if (view.adapter.id == -1) {
            	
            	//相框
            	requestFrame();
            
            } else if (view.adapter.id == -2) {
            	
            	//无相框
                isNeedSave = true;
                mFrameDecoControl.setCurrentView(view);
                mPhotoEditView.removeFrame();
                
            } 
            else {
            	    
                isNeedSave = true;
                mFrameDecoControl.setCurrentView(view);
                addCurrentFrameItem();
            }
        }
    };

    /**
     * Resets the movable area of PhotoEditView to the full width starting just below the bars,
     * with a height of the screen height minus the bars and the bottom bar. Example: screen 1920
     * tall, title bar 0, status bar 63, bottom bar 300 gives a top of 64 and a height of 1557.
     */
    private void setDefaultFrameData() {

        if (titleBarHeight < 0) {
            titleBarHeight = 0;
        }

        if (statusBarHeight < 0) {
            statusBarHeight = 0;
        }
        
        if(mEffectLayoutMeasuredHeight==0){
        	
        	mEffectLayoutMeasuredHeight = mPhotoEditView.getMeasuredHeight();
        	
        }

        mPhotoEditView.setFrameData(0, titleBarHeight + statusBarHeight + 1, mScreenWidth,// EditView#
                // 可以移动/缩放的区域的长宽
                mScreenHeight - mTitleBarHeight - mStatusBarHeight - mScrollRelativeLayout.getMeasuredHeight());
    }

    /**
     * Resets the movable area first, then lets PhotoEditView remove its items; both frame-applying
     * paths in addCurrentFrameItem go through here.
     */
    private void clearItem() {

        setDefaultFrameData();
        mPhotoEditView.clearItem();

    }

    /**
     * New stickers are scaled by the visible width: the editor width minus the two side covers,
     * normalised to density 1.5 on denser screens, with 600 or more points meaning full size.
     * Example: 1080 wide with zero-width covers at density 3.0 gives round(1080 × 1.5 / 3) = 540
     * and a zoom of 0.9. Branches go by requestCode and need non-null data, and every result ends
     * by refreshing the selection state.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {

        //计算缩放率
        int horizonPoints = mPhotoEditView.getWidth()-mLeftCoverImg.getWidth()-mRightCoverImg.getWidth();

        if(mScreenDensity > 1.5f){
            horizonPoints=Math.round(horizonPoints*1.5f/ mScreenDensity);
        }

        float zoom=horizonPoints>=600?1.0f:horizonPoints/600f;

        isNeedSave = true;

        // 编辑云文字
        if (requestCode == RQC_TEXT) {
            isNeedSave = true;

            // The edited bitmap is read from the returned filepath and handed to PhotoEditView
            // with the original uuid; the pattern is then stored under the uuid that addTextImage
            // returns.
            if(data != null){
                String filePath = data.getStringExtra("filepath");
                if(filePath!= null){

                    String uuid = data.getStringExtra("uuid");

                    String content = data.getStringExtra("content");
                    String pattern = data.getStringExtra("pattern");
                    Bitmap b = BitmapUtil.getBitmapFromFileForDisplay(filePath);
                    String add_uuid = addTextImage(b, uuid, content,pattern,null);

                    mPhotoEditView.setCloudTextPattern(add_uuid, pattern);

                }

            }

            	
        } else if (requestCode == RQC_SMART_ITEM || requestCode == RQC_ITEM) {
           
    			
    			// The chosen id defaults to 0 when missing; if ItemManager has no item for the id,
    			// nothing is added.
    			if(data!=null){
        			
        			int id=data.getIntExtra("result_decoid", 0);
        			
        			Item item=mItemManager.getItem(id);
        			
        			if(item!=null){
        				addDressItem(item,null,zoom);
        			} 
        			  
        			
        		}
    			

        } else if (requestCode == RQC_FRAME) {

            // Replaces any current frame with the chosen one, then tries to highlight it in the
            // frame list. An index of 0 or below, including a frame that is not in the list,
            // leaves no entry highlighted.
            if(data!=null){
        		
        		int	id=	data.getIntExtra("result_decoid", 0);
        		
        		Frame frame=FrameManager.getInstance().getFrame(id);
        		
        		if(frame!=null){
        			
        			isNeedSave=true;
        			
        			mPhotoEditView.removeFrame();
        			mPhotoEditView.addFrame(frame);
        			
                    // update frame highlight
    				int frameIndex = mFrameDecoControl.getFrameIndexByUrl(frame.getUrl(1));
    				if (frameIndex > 0) {
    					mFrameDecoControl.setCurrentListIndex(frameIndex);
    				} else {
    					mFrameDecoControl.unHighlightedCurrentView();
    				}

        		}

        	} 
            
        } else if (requestCode == RQC_CHANGE_LBS) {

            // Refreshes the selected item only when it is a smart item, since only those are sent
            // to the action screen.
            if (mPhotoEditView.isCurSelectedSmartItem()) {
               
                mPhotoEditView.refressItem();
              
            }
        }
        
        clearItemImageSelectedState();

    }

    /**
     * One-shot layout callback for the no-suite path. It removes the listener, loads the photo and
     * clamps the bar heights, then clicks the unlock layout so the background starts movable. It
     * then resets the movable area, draws the 3:4 cover strips and, 500 ms later, converts to DIY
     * mode, which also re-enables saving.
     */
    private void scaleBgImg() {

        if (mOnGlobalLayoutListener != null) {
            mPhotoEditView.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
            mOnGlobalLayoutListener = null;
        }
        
        mPhotoEditView.setPhoto(filePath);
        
        if (mTitleBarHeight < 0) {
            mTitleBarHeight = 0;
        }
        if (mStatusBarHeight < 0) {
            mStatusBarHeight = 0;
        }

        // This is the programmatic first click that isTipsShowed keeps silent.
        mUnlockerLayout.performClick();

        setDefaultFrameData();
        redrawCoverImgByDetectionView();
        
        mHandler.sendEmptyMessageDelayed(MSG_CONVERT_TO_DIY_MODE, 500);
        
    }
    
    
    /**
     * One-shot layout callback for the suite path. It applies the frame list's current frame
     * before loading the photo, then unlocks the background, draws the 3:4 covers and schedules
     * DIY mode the same way scaleBgImg does.
     */
    private void addCameraSuite(){
    	
    	  if (mOnGlobalLayoutListener != null) {
    		  
              mPhotoEditView.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
              mOnGlobalLayoutListener = null;
              
          }

    	  //新建相框
    	  addCurrentFrameItem();
    	  mPhotoEditView.setPhoto(filePath);
          
          if (mTitleBarHeight < 0) {
              mTitleBarHeight = 0;
          }
          if (mStatusBarHeight < 0) {
              mStatusBarHeight = 0;
          }

          mUnlockerLayout.performClick();
          
          redrawCoverImgByDetectionView();
          
          mHandler.sendEmptyMessageDelayed(MSG_CONVERT_TO_DIY_MODE, 500);
          
    	
    }

    /**
     * Centres a 3:4 width-to-height window in the editor and covers the rest. A wider area gets
     * equal left and right margins, and a taller one gets equal top and bottom margins. Example:
     * 1080 × 1200 gives 4320 > 3600, so left = round((1080 - 900) / 2) = 90 and the window is 900
     * wide; the integer division runs before rounding.
     */
    private void redrawCoverImgByDetectionView() {

        int left = 0, top = 0;

        int effect_width = mScreenWidth;
        int effect_height = mPhotoEditView.getMeasuredHeight();

        if (effect_width * 4 > effect_height * 3) {

            left = Math.round((effect_width - effect_height * 3 / 4) / 2f);
            effect_width = effect_width - 2 * left;

        } else {

            top = Math.round((effect_height - effect_width * 4 / 3) / 2f);
            effect_height = effect_height - 2 * top;

        }

        // The crop's right edge is the screen width minus the left margin and its bottom is the
        // editor height minus the top margin, which keeps the window centred.
        addCoverImg(effect_width, effect_height, left, top, mScreenWidth - left, mPhotoEditView.getMeasuredHeight() - top);


    }

    /**
     * Does nothing until the frame adapter exists. Both branches clear the current items first;
     * with no current frame the covers are rebuilt around the background bounds from onUpdated,
     * otherwise PhotoEditView receives the frame.
     */
    private void addCurrentFrameItem() {

        if (mFrameDecoListAdapter == null) {
            return;
        }

        Frame frame = mFrameDecoListAdapter.getCurrentFrame();
        if (frame == null) {

            clearItem();
            removeCoverImg();
            addCoverImg(mBgRight-mBgLeft, mBgBottom-mBgTop, mBgLeft, mBgTop, mBgRight, mBgBottom);

        } else {

           
            clearItem();

            mPhotoEditView.addFrame(frame);
            
        }
    }

    /**
     * Detaches each existing strip from PhotoEditView and sets it to null, so the next addCoverImg
     * creates fresh views.
     */
    private void removeCoverImg() {

        if (mLeftCoverImg != null) {

            mPhotoEditView.removeView(mLeftCoverImg);
            mLeftCoverImg = null;

        }
        if (mTopCoverImg != null) {

            mPhotoEditView.removeView(mTopCoverImg);
            mTopCoverImg = null;

        }
        if (mRightCoverImg != null) {

            mPhotoEditView.removeView(mRightCoverImg);
            mRightCoverImg = null;

        }
        if (mBottomCoverImg != null) {

            mPhotoEditView.removeView(mBottomCoverImg);
            mBottomCoverImg = null;

        }
    }

    /**
     * Lays four strips around the rectangle from left to right and top to bottom. The top strip is
     * effect_width wide and top tall at the origin, the bottom strip runs from bottom down to
     * mEffectLayoutMeasuredHeight, and the side strips span top to bottom from x = 0 to left and
     * from right to the screen width. Existing strips get new layout params instead of being added
     * again. Example: left 90, right 990, top 0, bottom 1200 on a 1080 screen gives 90-wide side
     * strips.
     */
    private void addCoverImg(int effect_width, int effect_height, int left, int top, int right, int bottom) {

        int cover_color =getResources().getColor(R.color.cover_color);

        RelativeLayout.LayoutParams params;

        // top cover
        if (mTopCoverImg == null) {

            mTopCoverImg = new ImageView(this);
            mTopCoverImg.setBackgroundColor(cover_color);
            params = new RelativeLayout.LayoutParams(
                    effect_width, top);
            mTopCoverImg.setLayoutParams(params);
            mPhotoEditView.addView(mTopCoverImg);
        } else {
            mTopCoverImg.setBackgroundColor(cover_color);
            mTopCoverImg.setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            effect_width, top));
            mTopCoverImg.invalidate();
        }

        // bottom cover
        if (mBottomCoverImg == null) {
            mBottomCoverImg = new ImageView(this);
            mBottomCoverImg.setBackgroundColor(cover_color);
            params = new RelativeLayout.LayoutParams(
                    effect_width, mEffectLayoutMeasuredHeight - bottom);
            params.alignWithParent = true;
            params.leftMargin = left;
            params.topMargin = bottom;
            mBottomCoverImg.setLayoutParams(params);

            mPhotoEditView.addView(mBottomCoverImg);

        } else {

            mBottomCoverImg.setBackgroundColor(cover_color);
            params = new RelativeLayout.LayoutParams(
                    effect_width, mEffectLayoutMeasuredHeight - bottom);
            params.alignWithParent = true;
            params.leftMargin = left;
            params.topMargin = bottom;
            mBottomCoverImg.setLayoutParams(params);
            mBottomCoverImg.invalidate();

        }

        // left cover
        if (mLeftCoverImg == null) {
            mLeftCoverImg = new ImageView(this);
            mLeftCoverImg.setBackgroundColor(cover_color);
            params = new RelativeLayout.LayoutParams(
                    left, bottom - top);
            params.leftMargin = 0;
            params.topMargin = top;
            mLeftCoverImg.setLayoutParams(params);
            mPhotoEditView.addView(mLeftCoverImg);

        } else {

            mLeftCoverImg.setBackgroundColor(cover_color);
            params = new RelativeLayout.LayoutParams(
                    left, bottom - top);
            params.leftMargin = 0;
            params.topMargin = top;
            mLeftCoverImg.setLayoutParams(params);
            mLeftCoverImg.invalidate();


        }

        // right cover
        if (mRightCoverImg == null) {

            mRightCoverImg = new ImageView(this);
            mRightCoverImg.setBackgroundColor(cover_color);
            params = new RelativeLayout.LayoutParams(
                    mScreenWidth - right, bottom - top);
            params.leftMargin = right;
            params.topMargin = top;
            mRightCoverImg.setLayoutParams(params);

            mPhotoEditView.addView(mRightCoverImg);
        } else {

            mRightCoverImg.setBackgroundColor(cover_color);
            params = new RelativeLayout.LayoutParams(
                    mScreenWidth - right, bottom - top);
            params.leftMargin = right;
            params.topMargin = top;
            mRightCoverImg.setLayoutParams(params);
            mRightCoverImg.invalidate();

        }
    }

    /**
     * Skipped when unsupported, because initUI never ran. Otherwise it pauses the GL view and the
     * editor, stops the LBS weather manager and drops any pending save result.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!unsupported) {
            mGLSurfaceView.onPause();
            mPhotoEditView.onPause();
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
            // The system registration is caught separately because Context.unregisterReceiver
            // throws IllegalArgumentException for a receiver that is not registered, for example
            // when onResume finished the screen early.
            try {
                unregisterReceiver(receiver);
            } catch (final IllegalArgumentException e) {
                TSLog.w("receiver NOT registered!");
                e.printStackTrace();
            }
            if (((BaseApp) Configuration.getApplication()).getLbsWeatherManager() != null) {
                ((BaseApp) Configuration.getApplication()).getLbsWeatherManager().stop();
            }
            mHandler.removeMessages(MSG_SAVE_PIC_SUCCESS);
            // When the delayed save step has not run yet, it is cancelled and every control the
            // save button disabled is restored, so the screen is not left locked when the user
            // returns.
            if (mHandler.hasMessages(MSG_SAVE_CLEAR_IMG_STATE_SUCCESS)) {
                mHandler.removeMessages(MSG_SAVE_CLEAR_IMG_STATE_SUCCESS);
                going = false;
                dismissLoadingView();
                mSaveImg.setClickable(true);
                mBackImg.setClickable(true);
                updateDeleteButtonState(0, true);
                mPhotoEditView.updateBgTouchMode();
            }
        }
    }



    /**
     * Builds a 700 ms animation that shrinks the view to nothing while moving it toward the delete
     * button. At the start, item touches are blocked; at the end, MSG_DEL_ITEM_AFTER_ANIM is
     * posted with the same ItemImageMsg and type so the removal runs on the handler.
     */
    private AnimationSet getDelAnimationSet(final View v, final ItemImageMsg itemMsg, final int itemType, final int endX, final int endY) {

        // Keeps the flying view drawn above its siblings in mParentLayout.
        v.bringToFront();
        AnimationSet set = new AnimationSet(true);
		int left = v.getLeft();
		int top = v.getTop();
		
		Animation scaleAnim = new ScaleAnimation(1, 0f, 1, 0f);
		scaleAnim.setDuration(700);
		set.addAnimation(scaleAnim);
		
		Animation animation = new TranslateAnimation (
                left, endX, top, endY);
        animation.setDuration(700);

		set.addAnimation(animation);
        

		set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                mPhotoEditView.updateItemReceiveTouch(false);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

			@Override
            public void onAnimationEnd(Animation animation) {

            	Message msg=mHandler.obtainMessage();
            	msg.what=MSG_DEL_ITEM_AFTER_ANIM;
            	msg.obj=itemMsg;
            	msg.arg1=itemType;
                mHandler.sendMessage(msg);

            }
        });

        return set;

    }


    /**
     * Builds a full-screen window with no title and works out the picture path and suite. An empty
     * or missing path shows the unsupported dialog instead of building the UI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which runs later in initUI.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mItemManager = ItemManager.getInstance();

        // An ACTION_EDIT intent without a data Uri cannot be handled. On this path no suite is
        // used, so mInitialSuiteId is set to -1.
        if (Intent.ACTION_EDIT.equalsIgnoreCase(savedIntent.getAction())) {

            mInitialSuiteId = -1;

            if (savedIntent.getData() == null) {
                showUnsupport();
                return;
            } else {

                AnalysisAdapter.getInstance().reportEvent(this, "stat_other_edit");
                filePath = Util.getImagePath(this, savedIntent.getData());

            }
        } else {

            // Outside ACTION_EDIT, the path comes from the TEMP_FILE_NAME extra, and the suite id
            // and the other-app flag come from the intent too.
            filePath = savedIntent.getStringExtra(TEMP_FILE_NAME);

            if (savedIntent.getBooleanExtra("IsFromOtherApp", false)) {
                mCaptureFromOtherApp = true;
            }

            mInitialSuiteId = getIntent().getIntExtra(CURRENT_SUITE_ID, -1);

        }

        // The loading view opened here stays up until convertToDiyMode dismisses it.
        if (filePath != null && filePath.length() > 0) {
        	
            initUI(savedInstanceState);
            showLoadingView("");
            deleteHistoryCacheData();
            
        } else {
            showUnsupport();
        }

    }

    /**
     * Removes the hidden text cache file under the storage home's .tmp folder if it exists; it
     * runs both at start and in onDestroy.
     */
    private void deleteHistoryCacheData() {

        File oldCacheFile = new File(Configuration.getInstance().getStorageHome().getPath() + "/.tmp/.textcachedata");
        if (oldCacheFile.exists()) {
            oldCacheFile.delete();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Drops a save result that has not been handled yet, so the share screen is not opened
        // after the screen is stopped.
        mHandler.removeMessages(MSG_SAVE_PIC_SUCCESS);

    }

    /**
     * Finishes with a slide-to-the-right transition; used by the discard dialog, the unsupported
     * dialog and the file-type check.
     */
    private void finishActivity() {
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * Picture path; onCreate needs it non-empty, and onResume finishes the screen if it is not an
     * image file.
     */
    private String filePath;

    /**
     * Wires every control. Order matters: the DecoControls are created before initDecoration
     * initialises them, and initDressUI inflates mDecoLayout before initTabHost can place it in
     * the scroll view.
     */
    private void initUI(Bundle savedInstanceState) {
        setContentView(R.layout.dress);

        mUnlockerLayout = (RelativeLayout) findViewById(R.id.unlocker_layout);
        mUnlockerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isTipsShowed) {
                    mCenterTips.show("图片已解锁,现在你可挪动图片", null, null);
                }
                isTipsShowed = true;

                // Unlocking lets background gestures move the picture, shows the lock icon, hides
                // the unlock layout and shows the picture region; the lock listener below reverses
                // each step.
                mPhotoEditView.changeBgTouchMode(true);

                mLockerImg.setVisibility(View.VISIBLE);
                mUnlockerLayout.setVisibility(View.GONE);
                mPhotoEditView.showPicRegion(true);
            }
        });

        mHideView = findViewById(R.id.hide_view);

        mBackImg = (ImageView) findViewById(R.id.back);
        mBackImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mLockerImg = (ImageView) this.findViewById(R.id.locker);
        mLockerImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCenterTips.show("图片已经锁定,现在你只可挪动素材", null, null);
                mPhotoEditView.changeBgTouchMode(false);
                mPhotoEditView.showPicRegion(false);
                mLockerImg.setVisibility(View.GONE);
                mUnlockerLayout.setVisibility(View.VISIBLE);
            }
        });

        mRotateImg = (ImageView) this.findViewById(R.id.rotate);
        mRotateImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A rotation counts as a change that needs saving.
                isNeedSave = true;
                mPhotoEditView.rotateImg();

            }
        });

        mSaveImg = (ImageView) findViewById(R.id.save);// 完成
        mSaveImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // going blocks repeated presses until the delayed MSG_SAVE_CLEAR_IMG_STATE_SUCCESS
                // step clears it; the loading view is shown only when a new file will be written.
                if (!going) {
                    
                	going = true;

                    if (isNeedSave) {
                        showLoadingView("正在保存照片中,请稍候...");
                    }
                    mSaveImg.setClickable(false);// 保存过程中防止多次点击
                    mBackImg.setClickable(false);
                    updateDeleteButtonState(0, false);

                    // PhotoEditView stores its background touch mode before saving, and the 200 ms
                    // delay lets the view settle before onClickSave renders it.
                    mPhotoEditView.saveBgTouchMode();
                    mHandler.sendEmptyMessageDelayed(MSG_SAVE_CLEAR_IMG_STATE_SUCCESS, 200);
                    
                    
                }

            }
        });

        mSaveImg.setClickable(false);// 整张图片变化完后才可点击完成按钮

        mParentLayout = (RelativeLayout) findViewById(R.id.piceffects_rl);
        mPhotoEditView = (PhotoEditView) findViewById(R.id.photoeditview);
        // PhotoEditView gets the activity handler so it can post the selection and load messages
        // handled above.
        mPhotoEditView.setActivityHandler(mHandler);
        // Called when the frame view settles. It stores the frame margins, refreshes the bar
        // heights, sets the movable area from the frame's left and top margins to the screen width
        // minus its right margin, and places and shows the background image exactly over the frame
        // box. Without a suite, it also draws covers around that box. Example: frame 900 × 1200 at
        // left 90, top 0, bottom margin 0 in a 1200-tall editor gives right 990 and bottom 1200.
        mPhotoEditView.setOnFrameViewScaledListener(new FrameImgView.OnFrameViewScaledListener() {
            @Override
            public void onFinished(FrameImgView view, ItemImageMsg itemImageMsg) {
            	
                mFrameLeft = (int) itemImageMsg.left_margin;
                mFrameTop = (int) itemImageMsg.top_margin;
                mFrameBottom = (int) itemImageMsg.bottom_margin;

                getBarHeight();

                int left = mFrameLeft;

                if (titleBarHeight < 0) {
                    titleBarHeight = 0;
                }

                if (statusBarHeight < 0) {
                    statusBarHeight = 0;
                }

                int right = mFrameLeft + (int) itemImageMsg.width;
                
                if(mEffectLayoutMeasuredHeight==0){
                	
                	mEffectLayoutMeasuredHeight = mPhotoEditView.getMeasuredHeight();
                	
                }
                int bottom = mEffectLayoutMeasuredHeight - mFrameBottom;

                mPhotoEditView.setFrameData((int) itemImageMsg.left_margin, (int) itemImageMsg.top_margin, mScreenWidth - (int) itemImageMsg.right_margin,// EditView#
                        // 可以移动/缩放的区域的长宽
                        mScreenHeight - mTitleBarHeight - mStatusBarHeight - mScrollRelativeLayout.getMeasuredHeight());

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        (int) itemImageMsg.width, (int) itemImageMsg.height);
                params.alignWithParent = true;
                params.leftMargin = left;
                params.topMargin = mFrameTop;
                mPhotoEditView.getPicBgImg().setLayoutParams(params);
                mPhotoEditView.getPicBgImg().setVisibility(View.VISIBLE);

                if (mInitialSuiteId < 0) {
                    addCoverImg((int) itemImageMsg.width, (int) itemImageMsg.height, left, mFrameTop, right, bottom);
                }

            }
        });
        mPhotoEditView.setOnImageFilteredListener(new PhotoEditView.OnImageFilteredListener() {

            @Override
            public void onFinished(Bitmap filteredImage) {
                // The filtered bitmap is handed to mHandler as MSG_SHOW_FILTERED_IMAGE, so the
                // photo and controls are updated on the main thread.
                Message message = mHandler.obtainMessage();
                message.obj = filteredImage;
                message.what = MSG_SHOW_FILTERED_IMAGE;
                mHandler.sendMessage(message);
            }
        });

        mPhotoEditView.setOnImageItemActionListener(new NewItemImageView.OnImageItemActionListener() {
            @Override
            public void onSelectedItemClear(NewItemImageView view) {
                mPhotoEditView.setCurSelectedItemImgUUID("");
                clearItemImageSelectedState();

            }

            @Override
            public void onItemSelected(NewItemImageView view, ItemImageMsg img_msg) {

            }

            @Override
            public void onItemRecorded(NewItemImageView view, ItemImageMsg record_msg) {

                // Recording an item selects it and refreshes the tabs, as long as it has a uuid.
                if (record_msg != null && record_msg.uuid != null) {
                    mPhotoEditView.setCurSelectedItemImgUUID(record_msg.uuid);
                    clearItemImageSelectedState();
                }
            }

            @Override
            public void onItemReachedBound(NewItemImageView view, ItemImageMsg itemImageMsg) {
                // An item dragged to the bound is selected and then deleted through the same
                // animated path as the delete button.
                if (itemImageMsg != null && itemImageMsg.uuid != null) {
                    mPhotoEditView.setCurSelectedItemImgUUID(itemImageMsg.uuid);
                    clearItemImageSelectedState();
                    deleteItem();
                }
            }

            @Override
			public void onItemClicked(NewItemImageView view,ItemImageMsg itemImageMsg) {
				
            	// A click on an item that is already selected opens its editor: type 0 text items
            	// keep their matrix and open the text editor with their current pattern, and type
            	// 2 smart items open the action screen. A click on any other item only selects it.
            	String uuid = itemImageMsg.uuid;

            	if (uuid.equals(mPhotoEditView.getCurSelectedItemImgUUID())) {
            		int type = mPhotoEditView.getCurSelectedItemType();

            		if (type == 0) {
            			
            			NewItemImageView new_imgView = 	mPhotoEditView.getItemView(itemImageMsg.uuid);
            			
            			if(new_imgView!=null ){
            				
            				mTextMatrixMap.put(itemImageMsg.uuid, new_imgView.getMyMatrix());// 保存matrix信息
            				//云文字内容
                			mPreTextContent = mCustomTextMap.get(mPhotoEditView.getCurSelectedItemImgUUID());
                			
                			String	pattern=mPhotoEditView.getCloudTextPattern(itemImageMsg.uuid);
                			
                            editText(mPreTextContent,new_imgView.getUUID(),pattern);
            			} 
            			
            			
                    } else if (type == 2) {
                    	
                    	NewItemImageView new_imgView = 	mPhotoEditView.getItemView(itemImageMsg.uuid);
                    	
                    	if(new_imgView!=null ){
                    		
                    		mPhotoEditView.setCurSelectedItemImgUUID(uuid);
                            clearItemImageSelectedState();
                            jump2ActionImplementActivity();
                    	} 
                        
                    }

                } else {

                    mPhotoEditView.setCurSelectedItemImgUUID(uuid);
                    clearItemImageSelectedState();

                }

            }
        });
        mPhotoEditView.setOnStateChangedListener(new DressBgImageView.OnStateChangedListener() {


            @Override
            public void onUpdated(DressBgImageView view, ItemImageMsg itemImageMsg) {

                // Records the background bounds. Without a suite, it recomputes a centred 3:4
                // window from the editor's measured width and height using integer division and
                // redraws the covers. Example: 1080 × 1600 gives 4320 ≤ 4800, so top = (1600 -
                // 1440) / 2 = 80, the height is 1440 and bottom is 1520.
                mBgLeft = (int) itemImageMsg.left_margin;
                mBgTop = (int) itemImageMsg.top_margin;
                mBgRight = mBgLeft + (int) itemImageMsg.width;

                if(mEffectLayoutMeasuredHeight==0){
                	
                	mEffectLayoutMeasuredHeight= mPhotoEditView.getMeasuredHeight();
                	
                } 

                mBgBottom = mBgTop + (int) itemImageMsg.height;

                if (mInitialSuiteId < 0) {

                    int left = 0, right = 0, top = 0, bottom = 0, effect_width = mPhotoEditView.getMeasuredWidth()
                            ,
                            effect_height =mPhotoEditView.getHeight();

                    if (effect_width * 4 > effect_height * 3) {
                        left = (effect_width - effect_height * 3 / 4) / 2;
                        effect_width = effect_width - 2 * left;

                        right = left + effect_width;
                        bottom = top + effect_height;
                    } else {
                        top = (effect_height - effect_width * 4 / 3) / 2;
                        effect_height = effect_height - 2 * top;

                        right = left + effect_width;
                        bottom = top + effect_height;
                    }

                    addCoverImg(effect_width, effect_height, left, top, right, bottom);
                }
            }

            @Override
            public void onLongClicked(DressBgImageView view) {

            }

            @Override
            public void onFinished(DressBgImageView view) {

                // The end of a background gesture marks the picture as changed.
                isNeedSave = true;
                isPicOperated = true;

            }

            @Override
            public void onCanced(DressBgImageView view) {


                // A cancelled gesture clears the selection.
                mPhotoEditView.setCurSelectedItemImgUUID("");
                clearItemImageSelectedState();

            }
        });

        mPhotoEditView.setScreenWidth(mScreenWidth);

        mTabLayout = (RelativeLayout) findViewById(R.id.tab_layout);

        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.svContainer);
        // Both controls are given the same scroll view; the tab listener decides which one is
        // attached.
        mFrameDecoControl = new DecoControl(this);
        mFrameDecoControl.setGravity(Gravity.CENTER);
        mFrameDecoControl.setScrollView(mHorizontalScrollView);
        mFilterDecoControl = new DecoControl(this);
        mFilterDecoControl.setGravity(Gravity.CENTER);
        mFilterDecoControl.setScrollView(mHorizontalScrollView);
        mGLSurfaceView = (FilterGLSurfaceView) findViewById(R.id.glsurfaceview);
        // Filtering goes through a delegate built on the GL surface view, and its result returns
        // through OnImageFilteredListener.
        mPhotoEditView.setFilterDelegate(new TempFilterDelegate(mGLSurfaceView));

        mScrollRelativeLayout = (RelativeLayout) findViewById(R.id.scroll_rl);

        initDressUI();// 初始化addtab时候需要用到
        
        initDecoration();
        initTabHost(savedInstanceState);// tag:lvjing/smartitem/frame

    }

    // ========================================= //
    // ------------convertToDiyMode------------ //
    // ======================================= //
    
    
    /**
     * Convert image of detection results and to EditView#DIY mode.
     */

    private void convertDetectionItemsToDiy() {

        // Places the suite's content once start-up layout is done, with sticker zoom worked out
        // the same way as in onActivityResult. With a pack, it adds the pack's frame and remembers
        // its list index for the frame tab, then adds each item at the pack's mapped rectangle,
        // applies the pack's filter or resets the photo, and highlights that filter. Without a
        // pack, the first filter entry is highlighted and frame index 0 is queued.
        int horizonPoints = mPhotoEditView.getWidth()-mLeftCoverImg.getWidth()-mRightCoverImg.getWidth();

        if(mScreenDensity > 1.5f){
            horizonPoints=Math.round(horizonPoints*1.5f/ mScreenDensity);
        }

        float zoom=horizonPoints>=600?1.0f:horizonPoints/600f;

        Pack p = PackManager.getInstance().getPackage(mInitialSuiteId);
        if (p != null) {
        	//添加相框
            Frame frame = p.getFrame();
            if (frame != null) {
            	
                mPhotoEditView.addFrame(frame);

                // Stored rather than applied, because the frame list is highlighted only when the
                // frame tab first opens.
                mInitialFrameIndex = mFrameDecoControl.getFrameIndexByUrl(frame.getUrl(1));
            }

            List<ItemInPkg> itemInPkgs = p.getAllItem();
            for (ItemInPkg itemInPkg : itemInPkgs) {
                if (itemInPkg != null) {

                    // Each item's rectangle comes from the pack's layout mapping, so items keep
                    // their designed positions.
                    RectF rectF = p.mapItemRect(itemInPkg, 1);

                    Item item = itemInPkg.getItem();
                    
                    String uuid;
                    
                    // Cloud items become text images using the pack's content and pattern; a
                    // missing pattern falls back to the same default pattern the cloud-text button
                    // uses, and missing content becomes empty.
                    if (item.isCloud(1)) {
                    	
                        CloudTextElement.CloudData cloudData = getCloudItemContent(item);
                        String content = cloudData.content;

                        String pattern = cloudData.pattern;
                        if (pattern == null) {
                            pattern = "7_28_45_60_45_1_2_1_0_#ffffff_1_0__1_0_1__1_0_2_#000000_30_120_0";
                        }
                        
                        if (content == null) {
                            content = "";
                        }
                        
                        uuid = addTextImage(item.getBitmap(1,1.0f), null, content, pattern, rectF);
                    } else {

                        uuid = addDressItem(item, rectF,zoom);
                    }
                    // Each added item leaves itself selected, so the selection is cleared after
                    // every add.
                    if (uuid != null) {
                        mPhotoEditView.setCurSelectedItemImgUUID("");
                        clearItemImageSelectedState();
                    }

                }
            }

            if (p.getFilter() != null && p.getFilter().getName() != null) {
                mCurFilterName = p.getFilter().getName();
                applyFilter(mCurFilterName);
            } else {
                mCurFilterName = "";
                applyFilter(null);
            }

            mInitialFilterIndex = mFilterDecoControl.getFilterIndexByName(mCurFilterName);
            // The filter list is highlighted right away and the index is reset to -1.
            if (mInitialFilterIndex >= 0) {

                mFilterDecoControl.setCurrentListIndex(mInitialFilterIndex);
                mInitialFilterIndex = -1;
            }

        } else {
            mFilterDecoControl.setCurrentListIndex(0);
            mInitialFilterIndex = -1;
            mInitialFrameIndex = 0;
        }
    }

    /**
     * Ends start-up: it places the suite content, closes the loading view opened in onCreate, and
     * re-enables the tabs and save button that were disabled during set-up.
     */
    private void convertToDiyMode() {

        isNeedSave = true;
        
        convertDetectionItemsToDiy();
        
        dismissLoadingView();
        
        updateTabhostClickable(true);

        mSaveImg.setClickable(true);
        
    }

    /**
     * Scans the item's action elements and keeps the last one with the cloud subtype. Returns that
     * element's data, or null when the item, the element list or a cloud element is missing.
     */
    private CloudTextElement.CloudData getCloudItemContent(Item item) {
        CloudTextElement.CloudData data = null;

        if (item != null) {
            CloudTextElement cloudTextElement = null;
            List<Element> elements = item.getActionElement(1);
            if (elements != null) {
                for (int i = 0; i < elements.size(); i++) {
                    if (elements.get(i).subtype == Element.ELEMENT_SUBTYPE_CLOUD) {
                        cloudTextElement = (CloudTextElement) elements.get(i);
                    }
                }
            }

            if (cloudTextElement != null) {
                data = (CloudTextElement.CloudData) cloudTextElement.getData();
            }
        }

        return data;
    }

    /**
     * Message codes handled by the single switch in mHandler; they must stay distinct from each
     * other and from ITEM_IMG_SELECTED and CLEAR_IMG_SELECTED_STATE.
     */
    public static final int MSG_LOAD_ITEM = 0;
    public static final int MSG_SAVE_PIC_SUCCESS = 1;
	public static final int MSG_DELETE_IMG_VIEW = 7;
	public static final int MSG_HIDE_LOAD_DIALOG = 9;
	public static final int MSG_SAVE_CLEAR_IMG_STATE_SUCCESS = 13;
	public static final int MSG_DEL_ITEM_AFTER_ANIM = 14;
	
	public static final int MSG_CONVERT_TO_DIY_MODE = 29;
	public static final int MSG_SHOW_FILTERED_IMAGE = 30;
	
	/**
	 * Request codes that onActivityResult branches on.
	 */
	public static final int RQC_TEXT = 17;
    public static final int RQC_CHANGE_LBS = 15;
    public static final int RQC_FRAME = 25;

    public static final int RQC_ITEM = 26;
    public static final int RQC_SMART_ITEM = 27;

    
    /**
     * Intent extra key that holds the picture path when the action is not ACTION_EDIT.
     */
    public static final String TEMP_FILE_NAME = "tempfilename";
    /**
     * Upper limit on stickers; the sticker button checks PhotoEditView's item count against it
     * before opening the picker.
     */
    public static final int MAX_ITEM_PIC_COUNT = 15;
    private ItemManager mItemManager;


    /**
     * Update state of the delete and edit buttons.
     *
     * @param type Item's type, 0:text, 1:pic, 2:smart pic; not used at present
     * @param clickable True to make the buttons clickable, false otherwise.<br/>
     */

    private	void	updateDeleteButtonState(int type,boolean clickable){
    	
		// Enabled buttons are clickable with a fully opaque background (alpha 255); disabled ones
		// are unclickable at alpha 122. Both are invalidated so the new alpha is drawn.
		if(clickable){
			
			mDecoLayout.findViewById(R.id.delete).setClickable(true);
			mDecoLayout.findViewById(R.id.delete).getBackground().setAlpha(255);
			
			mDecoLayout.findViewById(R.id.edit_style).setClickable(true);
			mDecoLayout.findViewById(R.id.edit_style).getBackground().setAlpha(255);
	
		} else{
	
			mDecoLayout.findViewById(R.id.delete).setClickable(false);
			mDecoLayout.findViewById(R.id.delete).getBackground().setAlpha(122);
			
			mDecoLayout.findViewById(R.id.edit_style).setClickable(false);
			mDecoLayout.findViewById(R.id.edit_style).getBackground().setAlpha(122);
			
		}
		mDecoLayout.findViewById(R.id.delete).invalidate();
		mDecoLayout.findViewById(R.id.edit_style).invalidate();
		
    	
    }
    
    private void initDressUI() {
        // Inflated without a parent because the smartitem tab listener adds it to the scroll view
        // later.
        mDecoLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dress_item, null);


        mDecoLayout.findViewById(R.id.smartitem).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (btnReceiveTouch) {

                    // The picker opens only below MAX_ITEM_PIC_COUNT stickers; its result comes
                    // back as RQC_ITEM.
                    if (mPhotoEditView.getItemCount() >= MAX_ITEM_PIC_COUNT) {

                        Util.showToast(DressActivity.this, "一张照片最多添加" + MAX_ITEM_PIC_COUNT + "个素材");

                    } else {

                        Intent intent = new Intent(DressActivity.this, BatchItemActivity.class);
                        gotoActivityForResult(intent, RQC_ITEM);

                    }
                }

            }
        });

        mDecoLayout.findViewById(R.id.cloudtext).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (btnReceiveTouch) {

                    // At most 5 text items. A new one starts from a bundled default image, empty
                    // content and the default pattern, and the buttons are enabled for it.
                    if (mPhotoEditView.getTextItemCount() >= 5) {

                        Util.showToast(DressActivity.this, "一张照片最多添加5个文字");

                    } else {
                    	
                        Bitmap b = BitmapUtil.getBitmapFromLocalWithUrl("http://res/default_cloudtext.png", 600, 800, false);

                        addTextImage(b, null, "", "7_28_45_60_45_1_2_1_0_#ffffff_1_0__1_0_1__1_0_2_#000000_30_120_0", null);

                        updateDeleteButtonState(0, true);

                    }
                }

            }
        });

        mDecoLayout.findViewById(R.id.edit_style).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (btnReceiveTouch) {
                    // Both the edit and delete buttons act on the current selection and do nothing
                    // while btnReceiveTouch is false.
                    jump2ActionImplementActivity();
                }
            }
        });


        mDecoLayout.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (btnReceiveTouch) {
                    deleteItem();
                }
            }
        });

        mDecoLayout.setGravity(Gravity.CENTER);

        // Starts with the delete and edit buttons disabled until an item is selected.
        updateDeleteButtonState(1, false);

    }

    private void jump2ActionImplementActivity() {
    	
        // Needs a selection. An item that is neither smart nor text gets a toast. A smart item
        // opens the action screen for RQC_CHANGE_LBS and reports an analytics event with its item
        // id. Otherwise a type 0 text item keeps its matrix and opens the text editor.
        String mCurSelectedItemImgUUID = mPhotoEditView.getCurSelectedItemImgUUID();
        if (mCurSelectedItemImgUUID != null && !mCurSelectedItemImgUUID.equals("")) {
            // 判断是智能贴纸就跳转到执行页面
            if (!mPhotoEditView.isCurSelectedSmartItem() && !mPhotoEditView.isCurSelectedTextItem()) {
                Util.showToast(this, "不是智能贴纸,无法执行此操作");
            } else if (mPhotoEditView.isCurSelectedSmartItem() && !mPhotoEditView.isCurSelectedTextItem()) {
            	//智能贴图
                Intent intent = new Intent (this, ActionImplementActivity.class);
                intent.putExtra("hotitem_id", mPhotoEditView.getCurSelectedItemID());
                popupActivityForResult(intent, RQC_CHANGE_LBS);

                HashMap<String, String> data_map = new HashMap<String, String>();
                data_map.put("stat_edit_item_diy", String.valueOf(mPhotoEditView.getCurSelectedItemID()));
                AnalysisAdapter.getInstance().reportEvent(this, "stat_edit_item", data_map); 

            } else if(mPhotoEditView.getCurSelectedItemType().intValue()==0){
            	
            	NewItemImageView new_imgView = 	mPhotoEditView.getItemView(mCurSelectedItemImgUUID);
            	
            	if(new_imgView!=null ){
            		
            		mTextMatrixMap.put(mCurSelectedItemImgUUID, new_imgView.getMyMatrix());
            		//云文字内容
        			mPreTextContent = mCustomTextMap.get(mCurSelectedItemImgUUID);
                    editText(mPreTextContent, new_imgView.getUUID(),mPhotoEditView.getCloudTextPattern(mCurSelectedItemImgUUID));
            	} 
            	
            }


        } else {
            Util.showToast(this, "请选择需要编辑的贴纸");
        }
    }

    private void deleteItem() {

        //当前选中的贴纸
        if ((mPhotoEditView.getCurSelectedItemImgUUID() == null) || (mPhotoEditView.getCurSelectedItemImgUUID().trim().equals(""))) {
            // Needs a selected uuid; blank counts as no selection.
            Util.showToast(this, "请选择需要删除的素材");
            return;
        }


        isNeedSave = true;


        // The save, back and edit controls stay disabled until MSG_DEL_ITEM_AFTER_ANIM restores
        // them after the animation.
        mSaveImg.setClickable(false);// 当正在删除当前贴纸时，保存按钮不可点击
        mBackImg.setClickable(false);
        updateDeleteButtonState(0, false);

        

        Message msg=mHandler.obtainMessage();
        msg.what=MSG_DELETE_IMG_VIEW;
        
        ItemImageMsg	itemMsg=new ItemImageMsg();
        itemMsg.uuid=mPhotoEditView.getCurSelectedItemImgUUID();
        msg.obj=itemMsg;
        
        // The item's type is read from PhotoEditView's type map and unboxed into arg1, where the
        // handler passes it on to removeItem.
        msg.arg1=mPhotoEditView.mItemTypeMap.get(itemMsg.uuid);
        
        mHandler.sendMessage(msg);

    }

    /**
     * Tabs hold intent content through a LocalActivityManager, and the visible content is swapped
     * into mHorizontalScrollView by the listener. Tab order fixes the indexes that updateTabIcon
     * uses: 0 lvjing, 1 smartitem, 2 frame.
     */
    @SuppressLint("CutPasteId")
    private void initTabHost(Bundle savedInstanceState) {
        mTabHost = (TabHost) findViewById(R.id.tabs);

        mLocalActivityManager = new LocalActivityManager(this, true);
        // TabHost.setup with an activity manager needs that manager to have received
        // dispatchCreate first.
        mLocalActivityManager.dispatchCreate(savedInstanceState);
        mTabHost.setup(mLocalActivityManager);

        addTab(R.drawable.dress_lvjng_hover, "lvjing", new Intent(this, AboutActivity.class), "滤镜");
        addTab(R.drawable.dress_smartitem_selector, "smartitem", new Intent(this, AboutActivity.class), "帖纸");
        addTab(R.drawable.dress_frame_selector, "frame", new Intent(this, AboutActivity.class), "相框");


        mTabWidget = (TabWidget) findViewById(android.R.id.tabs);

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {

                // Saves the list state of the tab being left, so switching back restores it.
                if (mCurTabTag.equals("frame")) {
                    mFrameDecoControl.saveCurrentStatus();
                } else if (mCurTabTag.equals("lvjing")) {
                    mFilterDecoControl.saveCurrentStatus();
                }

                mHorizontalScrollView.removeAllViews();
                if (tabId.equals("frame")) {
                    mPhotoEditView.setCurSelectedItemImgUUID("");
                    clearItemImageSelectedState();
                    mHorizontalScrollView.addView(mFrameDecoControl);
                    // The frame list is highlighted from the suite only the first time the frame
                    // tab opens.
                    if (mInitialFrameIndex >= 0) {
                        mFrameDecoControl.setCurrentListIndex(mInitialFrameIndex);
                        mInitialFrameIndex = -1;
                    }

                    mFrameDecoControl.restoreCurrentStatus();
                } else if (tabId.equals("lvjing")) {

                    mPhotoEditView.setCurSelectedItemImgUUID("");
                    clearItemImageSelectedState();
                    mHorizontalScrollView.addView(mFilterDecoControl);


                    mFilterDecoControl.restoreCurrentStatus();

                } else if (tabId.equals("smartitem")) {
                    mHorizontalScrollView.addView(mDecoLayout);

                    // The sticker tab keeps the selection only for type 1 items; any other
                    // selection is cleared.
                    if (mPhotoEditView.getCurSelectedItemImgUUID() == null || mPhotoEditView.getCurSelectedItemImgUUID().trim().equals("") || mPhotoEditView.getCurSelectedItemType() != 1) {

                        mPhotoEditView.setCurSelectedItemImgUUID("");
                        clearItemImageSelectedState();

                    } else {

                        updateDeleteButtonState(1, true);
                    }
                }
                mCurTabTag = tabId;
                updateTabIcon(tabId);
            }
        });
        // Tab 0 is already current after the first addTab, so the filter bar, the current tag and
        // the highlight are set by hand below, and the tabs stay unclickable until
        // convertToDiyMode.
        mTabHost.setCurrentTab(0);

        updateTabhostClickable(false);

        mCurTabTag = "lvjing";
        mHorizontalScrollView.removeAllViews();
        mHorizontalScrollView.addView(mFilterDecoControl);

        ((ImageView) mTabWidget.getChildAt(0).findViewById(R.id.tab_select_bg)).setVisibility(View.VISIBLE);
        ((ImageView) mTabWidget.getChildAt(0).findViewById(R.id.tab_icon)).setAlpha(255);

    }

    /**
     * Enables or disables every tab indicator, so tabs cannot change while set-up or a filter is
     * running.
     */
    private void updateTabhostClickable(boolean clickable) {
        for (int i = 0; i < mTabWidget.getTabCount(); i++) {

            mTabWidget.getChildAt(i).setClickable(clickable);
        }
    }

    private void updateTabIcon(String tabId) {


        ((ImageView) mTabWidget.getChildAt(0).findViewById(R.id.tab_icon)).setImageResource(R.drawable.dress_lvjing_selector);
        ((ImageView) mTabWidget.getChildAt(2).findViewById(R.id.tab_icon)).setImageResource(R.drawable.dress_frame_selector);
        ((ImageView) mTabWidget.getChildAt(1).findViewById(R.id.tab_icon)).setImageResource(R.drawable.dress_smartitem_selector);

        ((ImageView) mTabWidget.getChildAt(0).findViewById(R.id.tab_icon)).setAlpha(195);
        ((ImageView) mTabWidget.getChildAt(2).findViewById(R.id.tab_icon)).setAlpha(195);
        ((ImageView) mTabWidget.getChildAt(1).findViewById(R.id.tab_icon)).setAlpha(195);

        ((ImageView) mTabWidget.getChildAt(0).findViewById(R.id.tab_select_bg)).setVisibility(View.GONE);
        ((ImageView) mTabWidget.getChildAt(2).findViewById(R.id.tab_select_bg)).setVisibility(View.GONE);
        ((ImageView) mTabWidget.getChildAt(1).findViewById(R.id.tab_select_bg)).setVisibility(View.GONE);

        // All three icons are first reset to their normal image at alpha 195 with the highlight
        // hidden; the current tab then gets its hover icon, full alpha and a visible highlight. An
        // unknown tag leaves all three reset.
        int icon_id = 0;
        if (tabId.equals("frame")) {
            icon_id = R.drawable.dress_frame_hover;

        } else if (tabId.equals("lvjing")) {
            icon_id = R.drawable.dress_lvjng_hover;
        } else if (tabId.equals("smartitem")) {
            icon_id = R.drawable.dress_smartitem_hover;
        }

        if (icon_id != 0) {
            ((ImageView) mTabHost.getCurrentTabView().findViewById(R.id.tab_icon)).setAlpha(255);
            ((ImageView) mTabHost.getCurrentTabView().findViewById(R.id.tab_icon)).setImageResource(icon_id);
            ((ImageView) mTabHost.getCurrentTabView().findViewById(R.id.tab_select_bg)).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Inflates an indicator with a dimmed icon at alpha 195 and adds a tab whose content is the
     * given intent.
     */
    private void addTab(int imgRes, String tag, Intent intent, String tab_text) {
        RelativeLayout indicator = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);

        ImageView iv = (ImageView) indicator.findViewById(R.id.tab_icon);
        iv.setImageResource(imgRes);
        iv.setAlpha(195);

        TabHost.TabSpec ts = mTabHost.newTabSpec(tag).setIndicator(indicator).setContent(intent);
        mTabHost.addTab(ts);
    }


    /**
     * 重写手机返回键
     */
    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it always asks through the discard dialog.
        alertDialog();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // A back key down opens the dialog and counts as handled. Every other event, including the
        // back key's up event, goes to the default dispatch.
        final boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        boolean handled = true;
        if (down && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        } else {
            handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    private void initDecoration() {

        initFilterDecoControl();
        initFrameDecoControl();
    }

    private void initFrameDecoControl() {

        // The frame list adapter is created with 2 and connected to frameListener, which handles
        // the special ids -1 and -2.
        mFrameDecoListAdapter = new DecoFrameAdapter(2);
        mFrameDecoControl.init(mFrameDecoListAdapter, frameListener);
    }

    private DecoControl.Listener filterListener = new DecoControl.Listener() {
        @Override
        public void onClicked(DecoIconView view) {

            // An adapter of type 2 is unwrapped to its current inner adapter before its name is
            // read. A filter is applied only when its name differs from mCurFilterName, so tapping
            // the active filter again does nothing.
            DecoFilterAdapter da = (DecoFilterAdapter) view.adapter;

            if (da == null) {
                return;
            }

            if (da.type == 2) {
                da = (DecoFilterAdapter) da.getCurrentAdapter();
            }

            if (mCurFilterName != null && da.name != null
                    && !mCurFilterName.equals(da.name)) {
                applyFilter(da.name);
                mFilterDecoControl.setCurrentView(view);
            }

        }
    };

    private void initFilterDecoControl() {

        // The adapter is created once; for a suite, its filter is preselected and pushed to the
        // control through a save and restore of its status.
        if (mFilterDecoListAdapter == null) {
            mFilterDecoListAdapter = new DecoFilterAdapter(2);
            mFilterDecoListAdapter.init();
        }
        mFilterDecoControl.init(mFilterDecoListAdapter, filterListener);

        if (mInitialSuiteId >= 0) {

            Pack pack = PackManager.getInstance().getPackage(mInitialSuiteId);

            if (pack != null && pack.getFilter() != null && pack.getFilter().getName() != null) {
                String filtername = pack.getFilter().getName();
                if (filtername != null && filtername.length() > 0) {
                    mFilterDecoListAdapter.setSelected(filtername);
                    mFilterDecoControl.saveCurrentStatus();
                    mFilterDecoControl.restoreCurrentStatus();
                }
            }

        }

    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        // Skipped when unsupported. After a save, the buttons are re-enabled, and delete or edit
        // stays enabled only if something is still selected.
        if (!unsupported) {
            // 已保存过时恢复按钮的可点击状态
            if (!isNeedSave) {
                mSaveImg.setClickable(true);
                mBackImg.setClickable(true);
                updateDeleteButtonState(0, (mPhotoEditView.getCurSelectedItemImgUUID().trim().equals("") ? false : true));
            }

            final boolean isImage = FileType.isImageFile(filePath);

            // A path that is not an image finishes the screen with result code 101.
            if (!isImage) {

                setResult(101);
                Util.showToast(this, "不支持该文件类型");
                finishActivity();

            } else {

                if ((BaseApp) Configuration.getApplication() != null
                        && ((BaseApp) Configuration.getApplication()).getLbsWeatherManager() != null) {
                    ((BaseApp) Configuration.getApplication()).getLbsWeatherManager().start();
                }

                // Registers two local actions and three system time actions on one receiver;
                // onPause undoes both registrations.
                final IntentFilter intentFilter = new IntentFilter("intent_lbs_changestate");
                LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, intentFilter);

                LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver,
                        new IntentFilter("intent_comm_res_update"));

                IntentFilter intentFilter1 = new IntentFilter();
                intentFilter1.addAction(Intent.ACTION_TIME_TICK);
                intentFilter1.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                intentFilter1.addAction(Intent.ACTION_TIME_CHANGED);
                registerReceiver(receiver, intentFilter1);

                // Measures the main views up front so their measured heights are non-zero before
                // the first layout.
                doMeasure();

                // Coming back from sharing without a completed save closes the wait dialog after
                // one second.
                if (isNeedSave && isBackFromShareActivity) {
                    isBackFromShareActivity = false;
                    mHandler.sendEmptyMessageDelayed(MSG_HIDE_LOAD_DIALOG, 1000);// 当从分享选择界面返回后，需关闭loading框
                }

                mGLSurfaceView.onResume();
                mPhotoEditView.onResume();
                updateHideViewInterceptTouchEvent(false);
            }
        }
    }

    private void doMeasure() {
        // UNSPECIFIED specs let each view report its natural size whatever its parent's size.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        mTabLayout.measure(w, h);
        mPhotoEditView.measure(w, h);
        mScrollRelativeLayout.measure(w, h);
    }

    /**
     * 保存图片高清操作
     */
    private void savePicWithCanvas() {

        //判断是否修改过
        if (!isNeedSave) {
        	
            // When nothing changed since the last save, the earlier path is sent again; null means
            // no successful save yet, which the handler treats as failure.
            savePicNotify(mPreSavePath);
            
        } else {
        	
            // A new render is written; a null filename reports failure, and a real one is reported
            // in the statistics and remembered as mPreSavePath.
            String filename = mPhotoEditView.savePhoto();
            
            if(filename==null){
            	
            	mPreSavePath = null;
            	savePicNotify(mPreSavePath);
            }else{
            	
            	doReport(); // 上报
            	mPreSavePath = filename;
                savePicNotify(filename);
            	
            }
        }
    }

    private void savePicNotify(String filename) {

        // The path goes into both the data bundle and obj; the handler reads only obj.
        Message message = new Message();
        Bundle b = new Bundle();
        b.putString("selected_picfile", filename); // 保存图片 路径 ；
        message.setData(b);
        message.what = MSG_SAVE_PIC_SUCCESS;
        message.obj=filename;
        mHandler.sendMessage(message);

    }

    private void doReport() {
    	
        // Sends one cloud-text event per pattern entry, with the text and pattern URL-encoded
        // together.
        for (final Iterator<String> iterator = mPatternMap.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            String report_value = "text=" + URLEncoder.encode(mCustomTextMap.get(key)) + "&mode=" + URLEncoder.encode(mPatternMap.get(key));
            doReportCloudTextData("save", report_value);
        }

        // The summary looks like P<pack>:L_<filter>:F<frame>:I<theme>_<item>:...T<count>:.
        // Example: no pack, no filter, no frame, no stickers and 2 texts gives P0:L_:F0:T2:.
        StringBuffer sBuffer = new StringBuffer();

        Pack p = PackManager.getInstance().getPackage(mInitialSuiteId);
        sBuffer.append("P").append((p != null) ? ("" + p.getSId()) : "0").append(":");

        sBuffer.append("L_").append(mCurFilterName).append(":");
        if (mPhotoEditView.getFrame() != null) {
            sBuffer.append("F").append(mPhotoEditView.getFrame().getSId()).append(":");
        } else {
            sBuffer.append("F").append("0").append(":");
        }
        for (final Iterator<String> iterator = mPhotoEditView.getDressItemMap().keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();

            NewItemImageView v = mPhotoEditView.getDressItemMap().get(key);

            sBuffer.append("I").append(v.mCurrentThemeId + "_" + v.mCurrentItemId).append(":");
        }

        sBuffer.append("T").append(mPhotoEditView.getTextItemMap().keySet().size()).append(":");
        
        if (mPatternMap.keySet().size() > 0) {
            doReportCloudTextData("save_num", "" + mPatternMap.keySet().size());
        }

        doReportPictureData(sBuffer.toString());

    }

    private void doReportCloudTextData(String key, String value) {

        final HashMap<String, String> data_map = new HashMap<String, String>();

        data_map.put(key, value);


        AnalysisAdapter.getInstance().reportEvent(this, "stat_cloudtitle", data_map);
    }

    private void doReportPictureData(String value) {

        // The stored module choice picks the event key: 2, 3 or 1 map to the three save keys, and
        // any other value sends no event.
        final long module = PreferenceManager.getPreferenceStoreByName("qq_xiangji_major_page").getLong("key_selected_module", 0);

        String key = "";

        if (2L == module) {

            key = "save_key_beautify";

        } else if (3L == module) {

            key = "save_key_capture";

        } else if (1L == module) {

            key = "save_key_package";
        } else {
            return;
        }

        final HashMap<String, String> data_map = new HashMap<String, String>();
        data_map.put(key, value);
        AnalysisAdapter.getInstance().reportEvent(this, "stat_save", data_map);
    }


    /**
     * Status bar height is the top of the visible display frame, and title bar height is the
     * content view's top minus that; negative results are clamped by the callers.
     */
    private void getBarHeight() {
        // 获取状态栏高度
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        statusBarHeight = frame.top;

        int contenttop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        //statusBarHeight是上面所求的状态栏的高度
        titleBarHeight = contenttop - statusBarHeight;
    }

    /**
     * Registered in onResume and unregistered in onPause; it looks at the action only while the
     * picture has unsaved changes.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isNeedSave) {
                String action = intent.getAction();

                if (action.equals("intent_lbs_changestate")) {

                } else if (action.equals(Intent.ACTION_TIME_TICK)) {

                } else if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {

                } else if (action.equals(Intent.ACTION_TIME_CHANGED)) {

                } else if (action.equals("intent_comm_res_update")) {

                }
            }
        }
    };

    private  void  requestFrame(){
    	
    	
    	// The chosen frame returns through onActivityResult as RQC_FRAME.
    	Intent intent = new Intent(this, ResCenterFrameActivity.class);
    	intent.putExtra("show_title", true);
    	gotoActivityForResult(intent, RQC_FRAME);
    	
    	
    	
    }

    private String	addDressItem(Item item,RectF	rectF,float zoom){
    	
        // Returns null when PhotoEditView rejects the item. Otherwise every sticker is mapped to
        // the smartitem tab, and the buttons are enabled with type 2 for actionable items and 1
        // for the rest.
        String uuid = mPhotoEditView.addDressItem(item,rectF,zoom);

        if (uuid == null) {
            return uuid;
        }

        if (mTitleBarHeight < 0) {
            mTitleBarHeight = 0;
        }

        if (mStatusBarHeight < 0) {
            mStatusBarHeight = 0;
        }

        if (item.isActionable(1)) {
            mTabhostTagMap.put(uuid, "smartitem");
            updateDeleteButtonState(2, true);
        } else {
            mTabhostTagMap.put(uuid, "smartitem");
            updateDeleteButtonState(1, true);
        }
        
        return uuid;
    	
    }
    private String addTextImage(Bitmap b, String original_uuid, String content, String pattern,RectF	rectF) {

    	// Delegates to PhotoEditView and returns the uuid it gives back, which callers use to
    	// store the text pattern.
    	return	mPhotoEditView.addTextImage(b, original_uuid, content, pattern,rectF);

    }

    private void editText(String content, String originalUUID,String	pattern) {

        // The content extra is read from PhotoEditView for the current selection, with a
        // 20-character limit. The uuid and pattern are passed along so the result, returned as
        // RQC_TEXT, can be matched to the item.
        Intent intent = new Intent(this, DressCloudTextActivity.class);
        intent.putExtra("content",mPhotoEditView.getTextContent(mPhotoEditView.getCurSelectedItemImgUUID()));
        intent.putExtra("max_text_count",20);
        intent.putExtra("uuid", originalUUID);
        intent.putExtra("pattern", pattern);

        gotoActivityForResult(intent, RQC_TEXT);
    }

    private void onClickSave() {
    	
        // Dismisses any centre tip, blocks touches through mHideView and then saves; the save
        // result always arrives as MSG_SAVE_PIC_SUCCESS.
        if (mCenterTips != null) {
            mCenterTips.dismissTips();
        }
        //为了防止双击
        updateHideViewInterceptTouchEvent(true);
        savePicWithCanvas();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown runs only when initUI ran. It releases both lists and the editor, removes the
        // tab activities, deletes the text cache and drops every queued message and callback.
        if (!unsupported) {
            mFrameDecoControl.release();
            mFilterDecoControl.release();
            mPhotoEditView.destroy();
            mPhotoEditView.removeAllViews();

            if (mLocalActivityManager != null) {
                mLocalActivityManager.removeAllActivities();
            }

            deleteHistoryCacheData();
            mLocalActivityManager.removeAllActivities();
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void alertDialog() {

        // A non-null builder means a dialog is already showing, so repeated back presses do not
        // stack dialogs. Confirming reports an analytics event and finishes; cancelling or any
        // dismissal resets the builder.
        if (builder == null) {
            builder = new CAlertDialog.Builder(this);
            builder.setTitle("放弃操作");
            builder.setMessage("是否放弃当前操作？");
            builder.setPositiveButton("放弃", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnalysisAdapter.getInstance().reportEvent(DressActivity.this, "stat_quit_diy");
                    dialog.dismiss();
                    builder = null;
                    finishActivity();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    builder = null;
                }
            });

            AbstractDialog dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    builder = null;
                }
            });
            dialog.show();
        }

    }

    private void applyFilter(String filtername) {
        // Stores the name, using the empty string for null. A non-empty name marks the picture
        // changed and locks saving and tabs until MSG_SHOW_FILTERED_IMAGE arrives; an empty or
        // null name restores the original photo and leaves the controls alone.
        if (filtername != null) {
            mCurFilterName = filtername;
        } else {
            mCurFilterName = "";
        }

        // 空滤镜名时恢复原图
        if (filtername != null && filtername.length() != 0) {

            isNeedSave = true;
            mSaveImg.setClickable(false);

            updateTabhostClickable(false);

            mPhotoEditView.applyFilter(filtername);

        } else {
            mPhotoEditView.resetPhoto();
        }
    }

    private void showUnsupport() {

        // Setting unsupported makes onPause, onResume and onDestroy skip their work, since the UI
        // was never built. The dialog cannot be cancelled, so its button is the only way out and
        // it finishes the screen.
        unsupported = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示").setMessage("抱歉,传入参数有误")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishActivity();
                    }
                }).create();
        //设置不响应后退键
        builder.setCancelable(false);
        builder.show();
    }
}

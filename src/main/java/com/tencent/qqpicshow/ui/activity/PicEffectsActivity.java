/*
 * Hosts the editor that places decorations on a photo and saves the combined picture. onCreate
 * reads the intent extras. onResume then loads and scales the base bitmap, and the first window
 * focus posts NET_LOAD_ITEM_SUCCESS, whose handler builds the tab item lists, fills the paged grid
 * and applies any preselected suite. Each grid tap goes through addItemToScreen. It creates a
 * NewItemImageView overlay keyed by uuid in mItemImgs, counts it per item id in
 * mItemTypeControlMap, and pushes an undo entry onto mOperateHistoryList, which is newest first
 * and capped at 20. Frames are drawn into the base image instead of being added as overlays, and
 * mHistoryFrameList tracks them. Saving runs on a worker thread and reports back through mHandler,
 * which opens PreviewActivity.
 */
package com.tencent.qqpicshow.ui.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.ScrollPageController;
import com.tencent.qqpicshow.facedetector.Face;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.model.downloadable.BatchDownloadable;
import com.tencent.qqpicshow.model.DecoItem;
import com.tencent.qqpicshow.model.DecoSuite;
import com.tencent.qqpicshow.model.downloadable.DownloadMsg;
import com.tencent.qqpicshow.model.downloadable.ItemDownloadAble;
import com.tencent.qqpicshow.model.ItemImageMsg;
import com.tencent.qqpicshow.model.ItemManager;
import com.tencent.qqpicshow.model.downloadable.SuiteDownloadable;
import com.tencent.qqpicshow.model.SuiteManager;
import com.tencent.qqpicshow.resource.Listener;
import com.tencent.qqpicshow.ui.dialog.CAlertDialog;
import com.tencent.qqpicshow.util.AnimationUtil;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.util.Util;
import com.tencent.qqpicshow.ui.view.NewItemImageView;
import com.tencent.qqpicshow.ui.view.PopupWindowUitl;
import com.tencent.snslib.statistics.TSLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**	
 * PicEffectsActivity 添加图片效果，如贴图、边框、挂件等
 */
public class PicEffectsActivity extends BaseActivity implements View.OnClickListener{

	private ImageView mIv;
	// 标题栏
	private RelativeLayout mTitleLayout;
	//特效编辑区
	private RelativeLayout mEffectLayout;
	//图片特效编辑区
	private RelativeLayout mParentLayout;
	/**
	 * Shows the base photo, with any frame drawn into it; overlays are positioned relative to its
	 * left and top inside mEffectLayout.
	 */
	private ImageView mTodoEffectImg;
	//特效tab
	private LinearLayout mTabLayout;
	private Button mBackBtn;
	private ImageView mEffectUndoImg;
	private ImageView mDeleteImgBtn;
	private Button mSaveBtn;
	
	/**
	 * Panel holding the paged item grid; tab clicks show or hide it.
	 */
	private RelativeLayout mScrollRelativeLayout;
	
	private TabHost mTabHost;
	private TabWidget mTabWidget;
	
	/**
	 * Builds the grid pages and, once given mHandler, reports page changes as
	 * NOTIFY_TAB_PAGE_CHANGE.
	 */
	private ScrollPageController mScrollPageController;
	
	/**
	 * Sent only once, from the first onWindowFocusChanged, to start item loading.
	 */
	private static final int NET_LOAD_ITEM_SUCCESS = 0;
	
	/**
	 * The public codes below are message kinds handled by mHandler, which is passed to overlays
	 * and the page controller so they can post them.
	 */
	public static final int NOTIFY_ITEMIMG_POS_REFRESH = 2;
	
	//发送消息编辑页面ItemImage大小发生了变化
	public static final int  NOTIFY_ITEMIMG_SIZE_REFRESH = 1;
	
	public static final int  NOTIFY_TAB_PAGE_CHANGE = 3;
	
	public static final int ITEM_IMG_OPERATE_RECORD = 4;
	
	public static final int SAVE_PIC_SUCCESS = 5;
	
	/**
	 * 0 is the suite tab, 5 is the filter tab, and 1 to 4 read their items from mItemMap.
	 */
	private int mCurrentTabIndex = 0;
	
	/**
	 * Overlay views by uuid; every frame uses NewItemImageView.UUID_FRAME, so a new frame replaces
	 * the previous entry.
	 */
	private Map<String , NewItemImageView> mItemImgs = new HashMap<String, NewItemImageView>();

	/**
	 * The grid icon view for each display name; only the first view seen for a name is kept.
	 */
	private Map<String, ImageView> mHashItems = new HashMap<String, ImageView>();

	public static final String TEMPFILENAME = "tempfilename";
	
	// 当前套装
	public static final String CURRENTSUITE="currentsuite";
	
	//底部各个页卡的标签
	private static final String TAG_TAOZHUANG = "tag_taozhuang";
	private static final String TAG_LBS = "tab_lbs";
	private static final String TAG_BIANKUANG = "tag_biankuang";
	private static final String TAG_LVJING = "tab_lvjing";
	private static final String TAG_XIAOBUJIAN = "tab_xiaobujian";
	private static final String TAG_LIANBU = "tag_lianbu";
	
	public static final int CLEAR_ITEMIMAGE_SELECT_STATE = 6;
	
	public static final int CLEAR_MARGIN_PARAMS = 7;
	
	/**
	 * Null or blank means nothing is selected, which also disables the delete button.
	 */
	private String mCurSelectedItemImgUUID;
	
	private PopupWindowUitl mItemSelectWindow;
	
	/**
	 * Tab index to its item list, rebuilt by loadDressItem.
	 */
	private Map<Integer, ArrayList<DecoItem>> mItemMap = new HashMap<Integer, ArrayList<DecoItem>>();
	
	/**
	 * Last page shown in each tab, restored by fillItemView when the tab is shown again.
	 */
	private HashMap<Integer, Integer> mTabPageMap = new HashMap<Integer, Integer>();
	
	/**
	 * Undo history with the newest entry at index 0. operate_type -1 is an added overlay, 0 and -2
	 * are matrix changes restored on undo, and -3 is a frame change.
	 */
	private LinkedList<ItemImageMsg> mOperateHistoryList = new LinkedList<ItemImageMsg>();
	
	Drawable[] drawables = new Drawable[2];
	/**
	 * The frame stretched to the base image size by addImgFrame; recycled when the frame is
	 * removed.
	 */
	private Bitmap mCurFrameBmp;
	
	private ItemManager mItemManager;
	private SuiteManager mSuiteManager;
	
	/**
	 * Uuids of overlays that were added as part of a suite.
	 */
	private List<String> mSuiteUUIDList = new ArrayList<String>();
	private boolean mFillWidth = true;
	
	/**
	 * Base bitmap used when no file path was passed in.
	 */
	public static Bitmap sBmpBitmap;
	/**
	 * Detected face; when null, type 4 items are left out of suites and placed by design
	 * coordinates only.
	 */
	public static Face sFace;
	
	private Bitmap mBitmap;
	private int mScreenWidth;
	private int mScreenHeight;
	
	private float mBmpScale;
	private float mBgScale;
	private int mStatusBarHeight;
	private int mTitleBarHeight;
	private boolean mZoomOut = false;
	private boolean mHasFrame = false;
	
	private Point mMidPoint;
	/**
	 * Item id to the uuids placed for it. The key count enforces 15 distinct items, and each list
	 * size enforces 50 copies.
	 */
	private Map<Integer, LinkedList<String>> mItemTypeControlMap = new HashMap<Integer, LinkedList<String>>();
	private Point mLeftTopPoint;
	private int mOriBmpWidth;
	private int mOriBmpHeight;
	private int mFaceNum;
	private boolean mFindFaceSuccess;
	private Face[] mFaces = new Face[5];
	
	private ProgressDialog mProgressDialog;

	/**
	 * Unframed copy of the scaled base image; undo redraws frames onto it.
	 */
	private Bitmap mOriginalBitmap;
	
	private LayerDrawable mLayerDrawable;

	/**
	 * True when there are edits since the last save; when false, saving reuses filePath without
	 * re-rendering.
	 */
	private boolean mNeedSave = true;
	
	public static final String CAPTURE_IMG = "capture_img";

	public static final String FROM_CAPTURE = "from_capture";

	private boolean mFromCapture = false;

	/**
	 * Source image path at first, then the path of the last saved picture.
	 */
	private String filePath;

	/**
	 * Number of filter cells on tab 5; unrelated to IMAGE_FILTER_SUCCESS despite the equal value.
	 */
	private static final int IMAGEFILTER_COUNT = 8;
	public static final int IMAGE_FILTER_SUCCESS = 8;
	
	/**
	 * Suite pages hold half the grid page size, so the suite index is screen * (pageSize/2) +
	 * position; with pageSize 8, screen 2 and position 1 that is suite 9. A suite replaces every
	 * current overlay.
	 */
	private AdapterView.OnItemClickListener mGridItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int positon,
				long arg3) {
			if(mCurrentTabIndex == 0) {
				DecoSuite ds = mSuiteManager.getSuite((mScrollPageController.getCurScreen()*(mScrollPageController.getGridPageSize()/2) + positon));
				removeAllItem();
				mSuiteUUIDList.clear();
				for (DecoItem item : ds.decoItems) {
					if (sFace != null) {
						item.inSuite = true;
						addItemToScreen(item);
					} else {
						if (item.type != 4) {
							item.inSuite = true;
							addItemToScreen(item);
						}
					}
				}
			} else if(mCurrentTabIndex != 5){
				// Item pages hold a full pageSize, so with pageSize 8, screen 1 and position 3 the
				// item is index 11.
				DecoItem clickedItem = (mItemMap.get(mCurrentTabIndex)).get((mScrollPageController.getCurScreen()*mScrollPageController.getGridPageSize() + positon));
				ItemDownloadAble itemDownloadAble = new ItemDownloadAble(clickedItem.id);
				// A tap on an item that still needs downloading only starts the download; the item
				// is added on a later tap, once it is present. The delete-frame entry never
				// downloads.
				if(itemDownloadAble.needDownload() && !clickedItem.DELETE_FRAME) {
					ResourceDownloader downloader = ResourceDownloader.getInstance();
					ItemDownloadAble mDownloadable = downloader.getOrCreateItemDownloadable(clickedItem.id);
					mDownloadable.startDownload();
				} else {
					addItemToScreen(clickedItem);
				}
			}
			// Any grid tap marks the picture as needing a fresh save.
			mNeedSave = true;
		}
	};

	private int mInitTop = 0;
	
	private LinkedList<NewItemImageView> mHistoryFrameList = new LinkedList<NewItemImageView>();
	
	private void showProgressDialog(String title , String content) {
		// Skips showing the dialog when the activity is finishing, so no dialog is attached to a
		// closing window.
		if (this != null && !isFinishing()) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setTitle(title);
			mProgressDialog.setMessage(content);
			mProgressDialog.show();
		}
	}

	private void showDialog(String title , String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(content).setPositiveButton("确定", null)
    	.create().show();
	}
	
	/**
	 * For every overlay, drops one count for its item id, removes all of its undo entries and
	 * detaches its view. The map is cleared only after the loop, so the key iterator is never
	 * invalidated.
	 */
	private void removeAllItem(){
		for (Iterator<String> iterator = mItemImgs.keySet().iterator(); iterator.hasNext();) {
			String uuid = iterator.next();
			NewItemImageView view = mItemImgs.get(uuid);
			// Falls back to the frame entry if a key holds no view.
			if(view == null){
				view = mItemImgs.get("uuid_frame");
			}
			LinkedList<String> list = mItemTypeControlMap.get(view.mCurrentItemId);
			if(list != null && list.size() > 0){
				if(list.size() == 1){
					mItemTypeControlMap.remove(view.mCurrentItemId);
				}else{
					list.removeLast();
					mItemTypeControlMap.put(view.mCurrentItemId, list);				
				}
			}
			ArrayList<ItemImageMsg> tmp_delete_list = new ArrayList<ItemImageMsg>();
			for (int i = 0; i < mOperateHistoryList.size() ; i++) {
				ItemImageMsg msg = mOperateHistoryList.get(i);
				if(msg.uuid.equals(uuid)){
					tmp_delete_list.add(msg);
				}
			}
			mEffectLayout.removeView(view);
			mOperateHistoryList.removeAll(tmp_delete_list);
		}
		mItemImgs.clear();
	}

	/**
	 * Picks the face-based or the default centre position depending on whether a face was found.
	 */
	private Point getItemMid(int imgWidth , int imgHeight , DecoItem item){
		Point midInView = null;
		if(mFindFaceSuccess){
			midInView = calculateItemMidPosByFace(imgWidth,imgHeight,item);
		}else {
			midInView = calculateItemMidPos(imgWidth, imgHeight, item);
		}
		return midInView;
	}
	
	private Point calculateItemMidPosByFace(int imgWidth,int imgHeight,DecoItem item){
		float point_y = 0;
		float point_x = 0;
		// Offsets from mLeftTopPoint by the item size scaled by imgHeight/mOriBmpHeight. For
		// example, item height 200 with imgHeight 400 and mOriBmpHeight 800 adds 200*400/800/2 =
		// 50 to y. The x offset uses the same height ratio, divided by 4.
		point_y = mLeftTopPoint.y + item.getHeight()*imgHeight/mOriBmpHeight/2;
		point_x = mLeftTopPoint.x + item.getWidth()*imgHeight/mOriBmpHeight/4;
		if(Float.isNaN(point_x)){
			point_x = 0;
		}
		if(Float.isNaN(point_y)){
			point_y = 0;
		}
		return new Point((int)point_x, (int)point_y);
	}

	
	private Point calculateItemMidPos(int imgWidth,int imgHeight,DecoItem item){
		float point_y = 0;
		float point_x = 0;
		// Design coordinates lie on an 800-unit scale measured from the image centre. With getX
		// 200 and imgWidth 400, x is 200 + 200*400/800 = 300.
		point_y = imgHeight/2 + (item.getY()*imgHeight)/800;
		point_x = imgWidth/2 + (item.getX()*imgWidth)/800;
		// NaN results fall back to 0 before the integer cast.
		if(Float.isNaN(point_x)){
			point_x = 0;
		}
		if(Float.isNaN(point_y)){
			point_y = 0;
		}
		return new Point((int)point_x, (int)point_y);
	}
	
	/**
	 * Returns a top-left placement point, either face-based or from the item's design coordinates.
	 */
	private Point getItemPosPoint(int imgWidth, int imgHeight, DecoItem item,
			float faceItemWidth, float faceItemHeight, PointF leftPointF,
			PointF rightPointF, float x_offset_ratio, float y_offset_ratio,
			int itemImgWidth, int itemImgHeight) {
		Point point_result = null;
		if (mFindFaceSuccess) {
			point_result = calculatePointByFaceDetector(imgWidth, imgHeight,
					item, faceItemWidth, faceItemHeight, leftPointF,
					rightPointF, x_offset_ratio, y_offset_ratio, itemImgWidth,
					itemImgHeight);
		} else {
			point_result = calculateItemDefaultPos(imgWidth, imgHeight, item);
		}
		return point_result;
	}

	/**
	 * Puts the item's left edge at the left point and lifts it by half of faceItemHeight, so the
	 * left point sits at the item's vertical middle.
	 */
	private Point calculatePointByFaceDetector(int imgWidth, int imgHeight,
			DecoItem item, float faceItemWidth, float faceItemHeight,
			PointF leftPointF, PointF rightPointF, float x_offset_ratio,
			float y_offset_ratio, int itemImgWidth, int itemImgHeight) {
		float point_y = 0;
		float point_x = 0;
		float screen_left_point_y;
		float screen_left_point_x;
		screen_left_point_x = leftPointF.x;
		point_x = screen_left_point_x;
		screen_left_point_y = leftPointF.y;
		point_y = screen_left_point_y - faceItemHeight / 2;
		if (Float.isNaN(point_x)) {
			point_x = 0;
		}
		if (Float.isNaN(point_y)) {
			point_y = 0;
		}
		return new Point((int) point_x, (int) point_y);
	}

	private Point calculateItemDefaultPos(int imgWidth, int imgHeight,
			DecoItem item) {
		float point_y = 0;
		float point_x = 0;

		// Moves from the design centre to the top-left corner, then applies the centre-based
		// 800-unit mapping. For example, getY 100 and height 200 give 0, which maps to
		// imgHeight/2.
		point_y = item.getY() - item.getHeight() / 2;
		point_y = imgHeight / 2 + imgHeight * point_y / 800;

		point_x = item.getX() - item.getWidth() / 2;
		point_x = imgWidth / 2 + imgWidth * point_x / 800;

		if (Float.isNaN(point_x)) {
			point_x = 0;
		}
		if (Float.isNaN(point_y)) {
			point_y = 0;
		}
		return new Point((int) point_x, (int) point_y);
	}
	
	
	/**
	 * Measures the status bar and title bar heights from the visible display frame. On first focus
	 * it starts item loading, so mTodoEffectImg has been laid out and its getLeft/getTop are
	 * meaningful when overlays are placed.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect rect = new Rect();   
        Window window= getWindow();  
        //取得整个视图部分  
        window.getDecorView().getWindowVisibleDisplayFrame(rect);   
        // 视图最顶端到程序显示的部分   
        mStatusBarHeight = rect.top;  
        //标题栏高度  
        mTitleBarHeight = window.findViewById(Window.ID_ANDROID_CONTENT).getTop() - mStatusBarHeight;
        // mLoadItemSucceed keeps later focus changes from reloading items and re-adding the suite.
        if(!mLoadItemSucceed){
			TSLog.d("NET_LOAD_ITEM_SUCCESS");
			mHandler.sendEmptyMessage(NET_LOAD_ITEM_SUCCESS);
			mLoadItemSucceed = true;
		}
	}

	/**
	 * Creates an overlay for a grid item, or applies a frame, after checking the per-item limits.
	 * It then records the change for undo and selects the new overlay.
	 */
	private void addItemToScreen(DecoItem item){
		
		//添加边框时先把之前边框的素材计数删除
		if(item.type == 1){
			NewItemImageView view = mItemImgs.get(NewItemImageView.UUID_FRAME);
			if(view != null){
				mItemTypeControlMap.remove(view.mCurrentItemId);
			}
		}
		//限制最多添加15种不同的素材
		if(!mItemTypeControlMap.containsKey(item.id)){
			if(mItemTypeControlMap.keySet().size() >= 15){
				if(!item.DELETE_FRAME){
					showDialog("提示", "温馨提示：最多只能添加15种不同素材哦，请删除后再进行添加吧。");
				}
				return;
			}
		}else{
			//同一个素材最多添加50个
			if(mItemTypeControlMap.get(item.id).size() >= 50){
				if(!item.DELETE_FRAME){
					showDialog("提示", "温馨提示：已经添加了50个相同素材了，不妨换个别的素材试试吧。");
				}
				return;
			}
		}
		final NewItemImageView imgView = new NewItemImageView(this);
		// Frames share the fixed key, so mItemImgs never holds more than one frame entry. Every
		// other overlay gets a fresh random uuid.
		final String uuid = item.type == 1 ? NewItemImageView.UUID_FRAME : UUID.randomUUID().toString();
		Rect rect = new Rect();
		TSLog.i("top = " + mTodoEffectImg.getTop() + "bottom = " + mTodoEffectImg.getBottom());
		mInitTop = rect.top;
		imgView.setHandler(mHandler);
		imgView.mCurrentItemId = item.id;
		Log.i("piceffect", "itemid = " + imgView.mCurrentItemId);
		if(item.type != 1) {
			mCurSelectedItemImgUUID = uuid;
		}
		imgView.setUUID(uuid);
		if(!NewItemImageView.UUID_FRAME.equals(imgView.getUUID())) {
			// Tapping an overlay toggles its selection, then clearItemImageSelectedState syncs
			// every overlay and the delete button to the new value.
			imgView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NewItemImageView itemImageView = (NewItemImageView)v;
					itemImageView.setSelectState();
					if(itemImageView.getSelectState()) {
						mCurSelectedItemImgUUID = itemImageView.getUUID();
					} else {
						mCurSelectedItemImgUUID = "";
					}
					clearItemImageSelectedState();
				}
			});
		}
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (item.DELETE_FRAME) {
			// The delete-frame entry has no image, so a 1x1 bitmap is enough for doInit.
			Bitmap bmp = BitmapUtil.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			imgView.doInit(bmp);
		} else if(item.type != 1){
			Bitmap item_bitmap = item.getBitmap();
			imgView.doInit(item_bitmap);
			float scale;
			
			// The face-fitted scale multiplies three ratios: design width to bitmap width,
			// detected eye distance (points 3 and 4) to design eye distance, and displayed image
			// width to face rectangle width. For example, 120/60 * 50/100 * 480/240 = 2.
			if(item.type == 4 && sFace!=null){
				  
				  float scale1 = item.getWidth()/item_bitmap.getWidth();
				  TSLog.d("scale1 " + scale1);
				  
				  float scale2 = Util.getDistance(sFace.points[3], sFace.points[4]) / 
					        Util.getDistance(DecoItem.POINT_LEFTEYE,DecoItem.POINT_RIGHTEYE);
				  TSLog.d("scale2 " + scale2);
				  
				  float scale3 = ((float)mBitmap.getWidth())/((float)sFace.rectFrame.width());
				  scale = scale1*scale2*scale3;
				  TSLog.d("scale3 " + scale3);
				  TSLog.d("scale " + scale);
				  
			} else{
				// Without a face, the design canvas is treated as 600 units wide. For example,
				// width 120 on a 60px bitmap with a 300px displayed image gives 2 * 0.5 = 1.
				float scale1 = item.getWidth()/item_bitmap.getWidth();
				TSLog.d("scale1 " + scale1);
				
				float scale3 = ((float)mBitmap.getWidth())/600.0F;				  
				scale = scale1*scale3;
				TSLog.d("scale3 " + scale3);
				TSLog.d("scale " + scale);
			}
			
			imgView.doScale(scale);
		}else{
			// Frame bitmaps are not scaled here; addImgFrame stretches them to the base image.
			Bitmap resourceBitmap = item.getBitmap();
			imgView.doInit(resourceBitmap);
		}
		
		imgView.setLayoutParams(params);
		ItemImageMsg msg;
		if (!item.DELETE_FRAME) {
				if(item.type == 1){
					// The frame is drawn into a copy of mBitmap rather than added as a child view.
					// Passing a copy lets addImgFrame recycle it without touching the overlay's
					// own bitmap. The frame view goes to the front of the frame history for undo.
					mTodoEffectImg.setImageBitmap(addImgFrame(mBitmap,imgView.getMainBmp().copy(Bitmap.Config.ARGB_8888, false)));
					mHasFrame = true;
					mHistoryFrameList.add(0, imgView);
				}else {
					mEffectLayout.addView(imgView,params);
					
					TSLog.d("mTodoEffectImg " + mTodoEffectImg.getLeft() + "," + mTodoEffectImg.getTop() );
					
					// The face path scales the design offset by the eye-distance ratio and adds
					// the face keypoint offset. It then scales by displayed width over face width
					// and shifts by the image view's origin in the layout.
					if(item.type == 4 && sFace!=null){
						PointF point = item.translateItemOnDesign();
						TSLog.d("translate1 " + point.x + "," + point.y );
						
						float scale2 = Util.getDistance(sFace.points[3], sFace.points[4]) / 
						        Util.getDistance(DecoItem.POINT_LEFTEYE,DecoItem.POINT_RIGHTEYE);
						point.x *= scale2;
						point.y *= scale2;
						TSLog.d("translate2 " + point.x + "," + point.y );
						
						PointF point2 = item.translateItemToKeypoint(sFace);
						point.x += point2.x;
						point.y += point2.y;
						TSLog.d("translate3 " + point.x + "," + point.y );
						
						float scale3 = ((float)mBitmap.getWidth())/((float)sFace.rectFrame.width());
						point.x *= scale3;
						point.y *= scale3;
						
						point.x += mTodoEffectImg.getLeft();
						point.y += mTodoEffectImg.getTop();
						TSLog.d("translate4 " + point.x + "," + point.y );
						
						imgView.doTranslate((int)point.x,(int) point.y);
					}else{						
						 PointF point = item.translateItemOnDesign();
						 TSLog.d("translate1 " + point.x + "," + point.y );
						 						 
						 // Design offsets are relative to the centre of a 600x800 canvas, so
						 // adding 300 and 400 moves the origin to the top-left. For example,
						 // (-100,-200) becomes (200,200), which at width 300 scales by 0.5 to
						 // (100,100), plus the image view's left and top.
						 point.x += 300;
						 point.y += 400;
						 TSLog.d("translate3 " + point.x + "," + point.y );
						 
						 float scale3 = ((float)mBitmap.getWidth())/600.0F;
						 point.x *= scale3;
						 point.y *= scale3;
						 point.x += mTodoEffectImg.getLeft();
						 point.y += mTodoEffectImg.getTop();
						 TSLog.d("translate4 " + point.x + "," + point.y );
						 
						 imgView.doTranslate((int)point.x,(int) point.y);
					}
				}
				// Registers the uuid under its item id for the limit checks. Removal paths drop
				// the last element, so only the list size is relied on.
				if(!mItemTypeControlMap.containsKey(item.id)){
					LinkedList<String> list = new LinkedList<String>();
					list.add(uuid);
					mItemTypeControlMap.put(item.id, list);
				}else{
					LinkedList<String> list = mItemTypeControlMap.get(item.id);
					list.add(uuid);
					mItemTypeControlMap.put(item.id, list);
				}
		}else {
			// The delete-frame entry opens ResourceCenterActivity and restores the unframed base
			// image. It pushes null onto the frame history so undo can bring back the earlier
			// frame, and records a -3 history entry.
			Intent i1 = new Intent();
			i1.setClass(PicEffectsActivity.this, ResourceCenterActivity.class);
			gotoActivity(i1);
			if (mCurFrameBmp != null && !mCurFrameBmp.isRecycled()) {
				mCurFrameBmp.recycle();
				mCurFrameBmp = null;
			}
			mTodoEffectImg.setImageBitmap(mBitmap);
			mHasFrame = false;
			mHistoryFrameList.add(0, null);
			msg = new ItemImageMsg();
			msg.uuid = uuid;
			msg.operate_type = -3;
			// The history is capped at 20 by dropping the oldest entry at the tail before
			// inserting at the head.
			if(mOperateHistoryList.size() >= 20){
				mOperateHistoryList.remove(mOperateHistoryList.size()-1);
			}
			mOperateHistoryList.add(0,msg);
		}
		if(!NewItemImageView.UUID_FRAME.equals(imgView.getUUID())) {
			mCurSelectedItemImgUUID = uuid;
			clearItemImageSelectedState();
		}

		// Records an add (-1) or frame (-3) entry and registers the view. The delete-frame entry
		// already recorded its own entry and is not registered.
		if (!item.DELETE_FRAME) {
			msg = new ItemImageMsg();
			msg.uuid = uuid;
			if (item.type == 1) {
				msg.operate_type = -3;
			} else {
				msg.operate_type = -1;
			}
			if (mOperateHistoryList.size() >= 20) {
				mOperateHistoryList.remove(mOperateHistoryList.size() - 1);
			}
			mOperateHistoryList.add(0, msg);
			mItemImgs.put(uuid, imgView);
		}
		
		if(item.inSuite){
			mSuiteUUIDList.add(imgView.getUUID());
		}
		updateEffectUndoClickState();
	}
	
	
	
	/**
	 * Stretches the frame in x and y independently to mBitmap's size and draws it over a mutable
	 * copy of bmp. For example, a 400x600 frame on an 800x900 image is scaled by 2.0 and 1.5. The
	 * passed frame bitmap is recycled when createBitmap returned a different bitmap.
	 */
	private Bitmap addImgFrame(Bitmap bmp,Bitmap frameBmp){		
		Bitmap b = bmp.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(b);
		Matrix matrix = new Matrix();
		int img_width = frameBmp.getWidth();
		int img_height = frameBmp.getHeight();
		int effect_img_width = mBitmap.getWidth();
		int effect_img_height = mBitmap.getHeight();
		
		float width_scale = (float)effect_img_width/img_width;
		float height_scale = (float)effect_img_height/img_height;
		
		matrix.postScale(width_scale, height_scale);
		mCurFrameBmp = BitmapUtil.createBitmap(frameBmp, 0, 0, img_width, img_height, matrix,true);
		if(mCurFrameBmp != frameBmp){
			frameBmp.recycle();
		}
		canvas.drawBitmap(mCurFrameBmp, 0, 0, new Paint());
		return b;
	}
	
	/**
	 * Marks the overlay whose uuid matches mCurSelectedItemImgUUID as selected and all others as
	 * unselected, then enables the delete button only when a uuid is set.
	 */
	private void clearItemImageSelectedState() {
		for(String imgUUID:mItemImgs.keySet()) {
			NewItemImageView imgView = mItemImgs.get(imgUUID);
			if(!imgUUID.equals(mCurSelectedItemImgUUID)) {
				imgView.setUnSelected();
			} else {
				imgView.setSelected();
			}
			imgView.invalidate();
		}
		if(mCurSelectedItemImgUUID == null || mCurSelectedItemImgUUID.trim().equals("")) {
			mDeleteImgBtn.setClickable(false);
		} else {
			mDeleteImgBtn.setImageResource(R.drawable.garbage_bucket_selector);
			mDeleteImgBtn.setClickable(true);
		}
	}
	
	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Created during activity construction on the UI thread, so messages posted from the save
	 * thread are handled on the UI thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SAVE_PIC_SUCCESS:
				// Re-enables saving. The progress dialog is dismissed and the path taken from
				// msg.obj only after a real save; a no-change save keeps the old filePath. The
				// preview receives the message's bundle with "selected_picfile", and mNeedSave
				// turns false so the next save reuses the file.
				mSaveBtn.setClickable(true);
				if (mNeedSave) {
					dismissProgressDialog();
					filePath =(String)msg.obj;
				}
				String s = mNeedSave?"保存成功.保存在:" + filePath:"保存在" + filePath;
				if(filePath != null && !filePath.trim().equals("")){
					Util.showToast(PicEffectsActivity.this, s);
				}
				Intent intent = new Intent();
				intent.setClass(PicEffectsActivity.this, PreviewActivity.class);
				intent.putExtras(msg.getData());
				gotoActivity(intent);
				mNeedSave = false;
				break;
			case CLEAR_ITEMIMAGE_SELECT_STATE:
				ItemImageMsg itemmsg = (ItemImageMsg)msg.obj;
				mCurSelectedItemImgUUID = itemmsg.uuid;
				clearItemImageSelectedState();
				break;
 			case NET_LOAD_ITEM_SUCCESS:
				TSLog.d("NET_LOAD_ITEM_SUCCESS");
				// Items must be loaded before fillItemView reads mItemMap. CURRENTSUITE defaults
				// to -1, which means no suite is preapplied.
				loadDressItem();
				fillItemView();
				
				int current = getIntent().getIntExtra(CURRENTSUITE, -1);
				Log.i("piceffect_log", "current = " + current);
				if(current >= 0){
					DecoSuite ds = mSuiteManager.getSuite(current);
					for (DecoItem item : ds.decoItems) {
						if(sFace != null){
							item.inSuite = true;
							addItemToScreen(item);
						}else{
							if(item.type != 4){
								item.inSuite = true;
								addItemToScreen(item);
							}
						}
					}
				}
				// The base image stays INVISIBLE from onResume until this point.
				mTodoEffectImg.setVisibility(View.VISIBLE);
				break;
			case NOTIFY_ITEMIMG_POS_REFRESH:
				break;
			case NOTIFY_ITEMIMG_SIZE_REFRESH:
				// Applies an overlay's new size and shows its margins as left and top padding. If
				// either dimension is 100 or less, the overlay falls back to wrap_content. The
				// resized overlay becomes the current selection.
				ItemImageMsg itemImageMsg = (ItemImageMsg)msg.obj;
				NewItemImageView imageView = mItemImgs.get(itemImageMsg.uuid);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
				params.width = (int)itemImageMsg.width;
				params.height= (int)itemImageMsg.height;
				imageView.setPadding((int)itemImageMsg.left_margin, (int)itemImageMsg.top_margin, 0, 0);
				if(params.width > 100 && params.height > 100){
					imageView.setLayoutParams(params);
				}else{
					imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
				}
				mCurSelectedItemImgUUID = itemImageMsg.uuid;
				imageView.invalidate();
				break;
			case NOTIFY_TAB_PAGE_CHANGE:
				// Remembers the page the current tab is on so fillItemView can return to it.
				int page = msg.arg1;
				mTabPageMap.put(mCurrentTabIndex, page);
				break;
			case ITEM_IMG_OPERATE_RECORD:
				// An overlay transform becomes the current selection and is pushed onto the capped
				// history, which also marks the picture unsaved.
				ItemImageMsg iMsg = (ItemImageMsg)msg.obj;
				mCurSelectedItemImgUUID = iMsg.uuid;
				if(mOperateHistoryList.size() >= 20){
					mOperateHistoryList.remove(mOperateHistoryList.size()-1);
				}
				mOperateHistoryList.add(0,iMsg);
				updateEffectUndoClickState();
				clearItemImageSelectedState();
				if(!mNeedSave){
					mNeedSave = true;
				}
				break;
			case IMAGE_FILTER_SUCCESS:
				mTodoEffectImg.setImageBitmap(mBitmap);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		// Drops a pending save result so PreviewActivity is not opened after the screen has been
		// left; onStop does the same.
		mHandler.removeMessages(SAVE_PIC_SUCCESS);
		super.onPause();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TSLog.i("onCreate");
		// Screen size is read before super.onCreate for later use in scaleImg.
		DisplayMetrics dmDisplayMetrics = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(dmDisplayMetrics);
		mScreenWidth = dmDisplayMetrics.widthPixels;
		mScreenHeight = dmDisplayMetrics.heightPixels;
		mItemManager = ItemManager.getInstance();
		mSuiteManager = SuiteManager.getInstance();
		super.onCreate(savedInstanceState);
		TSLog.i("width = " + mScreenWidth + " height = " + mScreenHeight);
		// The launching intent must carry extras. FROM_CAPTURE equal to "true" means the image
		// comes from sBmpBitmap; otherwise TEMPFILENAME gives a file path.
		if(getIntent().getExtras().getString(FROM_CAPTURE) != null && getIntent().getExtras().getString(FROM_CAPTURE).trim().equals("true")) {
			mFromCapture = true;
			filePath = null;
		} else {
			mFromCapture = false;
			filePath = getIntent().getExtras().getString(TEMPFILENAME); 
		}
		initUI(savedInstanceState);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mHandler.removeMessages(SAVE_PIC_SUCCESS);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void jump2CameraActivity() {
		Intent intent = new Intent(PicEffectsActivity.this, CameraActivity.class);
		gotoActivity(intent);
		finish();
	}
	
	/**
	 * Undo and delete start unclickable until there is history or a selection.
	 */
	private void  initUI(Bundle savedInstanceState){
		setContentView(R.layout.piceffects);
		mTitleLayout = (RelativeLayout)findViewById(R.id.common_title_rl); 
		mParentLayout = (RelativeLayout) findViewById(R.id.piceffects_rl);
		mParentLayout.setOnClickListener(this);
		mTodoEffectImg = (ImageView)findViewById(R.id.effect_img);
		mTodoEffectImg.setOnClickListener(this);
		mEffectLayout = (RelativeLayout)findViewById(R.id.effect_rl);
		mTabLayout = (LinearLayout)findViewById(R.id.tab_layout);
		mBackBtn = (Button)findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mEffectUndoImg = (ImageView)findViewById(R.id.undo_effect);
		mEffectUndoImg.setOnClickListener(this);
		mEffectUndoImg.setClickable(false);
		mDeleteImgBtn = (ImageView)findViewById(R.id.garbage_bucket);
		mDeleteImgBtn.setOnClickListener(this);
		mDeleteImgBtn.setClickable(false);
		mSaveBtn = (Button)findViewById(R.id.save_btn);
		mSaveBtn.setOnClickListener(this);
		initEffectItemUI(savedInstanceState);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returns true for every key event without calling super, so keys never reach the views.
		// Only a Back press opens the leave-confirmation dialog.
		if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			alertDialog();
		}
		return true;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onResume() {
		TSLog.d("onResume");
		// Runs only while mBitmap is null, so returning to this screen keeps the edited state.
		if(mBitmap == null){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				// The navigation bar is hidden while the image loads and restored at the end of
				// this block.
				if(mEffectLayout.getSystemUiVisibility() == 0){
					mEffectLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				}
			}
			boolean bfromShot = false;
			if(filePath != null && !filePath.trim().equals("")){
				//底片来自相册
				File file = new File(filePath);
				TSLog.i(file.getAbsolutePath());
				// A file image is loaded fitted within 800x800; otherwise the bitmap passed in
				// sBmpBitmap is used.
				mBitmap = com.tencent.snslib.util.BitmapUtil.loadBitmapFromFile(file, 800, 
						800, com.tencent.snslib.util.BitmapUtil.ResizeMode.Fit);
			}else{
				//底片来自裁剪
				bfromShot = true;
				mBitmap = sBmpBitmap;
			}	
			// The unscaled size is recorded before scaleImg replaces mBitmap.
			mOriBmpWidth = mBitmap.getWidth();
			mOriBmpHeight = mBitmap.getHeight();
			scaleImg();
			mTodoEffectImg.setImageBitmap(mBitmap);
			int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);  
			int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);  
			mTodoEffectImg.measure(w, h);
			mTodoEffectImg.setVisibility(View.INVISIBLE);
			// The face flag is set only for file images, from whether sFace is present.
			if(!bfromShot){
				if(sFace != null){
					mFindFaceSuccess = true;
				}else{
					mFindFaceSuccess = false;
					if(mFindFaceSuccess){
						sFace = mFaces[0];
					}
				}
			}
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				if(mEffectLayout.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION){
					mEffectLayout.setSystemUiVisibility(0);
				}
			}
		}
		super.onResume();
	}
	
	/**
	 * Reads the status bar height through reflection on the internal dimen class and returns 0 on
	 * any failure.
	 */
	private int getStatusBarHeight() { 
	      int result = 0; 
	      try { 
	        Class<?> dimenClass = Class.forName("com.android.internal.R$dimen"); 
	        Object dimenInstance = dimenClass.newInstance(); 
	        Field field = dimenClass.getField("status_bar_height"); 
	        int resId = Integer.parseInt(field.get(dimenInstance).toString()); 
	        result = getResources().getDimensionPixelSize(resId); 
	      } catch (Exception e1) { 
	      } 
	      return result; 
	}
	
	/**
	 * Scales mBitmap to fit both the screen width and the effect area's measured height, using the
	 * smaller ratio. For example, an 800x600 bitmap with width 480 and height 700 gives ratios 0.6
	 * and 1.17, so scale 0.6 and a 480x360 image. mZoomOut is false only when both ratios exceed
	 * 1, and mFillWidth records which ratio won.
	 */
	private void scaleImg(){
		Matrix tmpMatrix;
		int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		mTitleLayout.measure(w, h);
		int bmpwidth = mBitmap.getWidth();
		int bmpheight = mBitmap.getHeight();
		int title_width = mTitleLayout.getMeasuredWidth();
		int title_height = mTitleLayout.getMeasuredHeight();
		mTabLayout.measure(w, h);
		int tab_width = mTabLayout.getMeasuredWidth();
		int tab_height = mTabLayout.getMeasuredHeight();
		mEffectLayout.measure(w, h);
		float width_scale,height_scale;
		TSLog.i("bmp width = " + bmpwidth + " bmp height = " + bmpheight);
		width_scale = (float)mScreenWidth / (float)bmpwidth;
		Log.i("title_bar_height", "height = " + getStatusBarHeight());
		
		height_scale = (float) mEffectLayout.getMeasuredHeight()  / (float)bmpheight;
		TSLog.i("width_scale = " + width_scale + " height_scale = " + height_scale);
		
		if(width_scale > 1 && height_scale > 1){
			mBgScale = Math.min(width_scale, height_scale);
			mZoomOut = false;
		}else {
			mBgScale = Math.min(width_scale, height_scale);
			mZoomOut = true;
		}
		TSLog.i("mBgScale = " + mBgScale);
		if(mBgScale == width_scale) {
			mFillWidth = true;
		} else {
			mFillWidth = false;
		}
		TSLog.i("screenwidth = " + mScreenWidth + " bmpwidth = " + bmpwidth + " bmpheight= " + bmpheight);
		TSLog.i("width_scale = " + width_scale + " height_scale = " + height_scale + " scale 系数 = " + mBgScale);
		tmpMatrix = new Matrix();
		mBmpScale = mBgScale;
		tmpMatrix.postScale(mBgScale, mBgScale);
		TSLog.i("bmp_width = " + bmpwidth + " bmpheight = " + bmpheight);
		mBitmap = BitmapUtil.createBitmap(mBitmap, 0, 0, bmpwidth, bmpheight, tmpMatrix,true);
		// Keeps an unframed copy for undo to draw frames onto.
		mOriginalBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
		drawables[0] = new BitmapDrawable(mBitmap);
	}
	
	/**
	 * Runs the AnimationUtil transition only when the panel is currently invisible.
	 */
	private void showItemSelectWindow() {
		if (mScrollRelativeLayout.getVisibility() == View.INVISIBLE) {
			AnimationUtil.hideViewWithAnimation2(mScrollRelativeLayout,false);
		}
		updateTagImg();
	}
	
	public void dismissItemSelectWindow() {
		if (mScrollRelativeLayout.getVisibility() == View.VISIBLE) { 
			AnimationUtil.hideViewWithAnimation2(mScrollRelativeLayout,true);
		}
		hideAllTabBg();
	}
	
	private void hideAllTabBg() {
	}
	
	private void updateTagImg() {
	}
	
	/**
	 * Each tab's content is an Intent run by the LocalActivityManager passed to TabHost.setup.
	 */
	private void addTab(int imgRes , String tag , Intent intent) {
		RelativeLayout indicator = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
		ImageView iv = (ImageView) indicator.findViewById(R.id.tab_icon);
		iv.setImageResource(imgRes);
		TabHost.TabSpec ts = mTabHost.newTabSpec(tag).setIndicator(indicator).setContent(intent);
		mTabHost.addTab(ts);
	}
	
	private void initEffectItemUI(Bundle savedInstanceState){
		mScrollRelativeLayout = (RelativeLayout) findViewById(R.id.scroll_rl);
		
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		// TabHost.setup needs a LocalActivityManager for intent tabs, and it must receive
		// dispatchCreate first.
		LocalActivityManager activityManager = new LocalActivityManager(this, false);
		activityManager.dispatchCreate(savedInstanceState);
		mTabHost.setup(activityManager);
		mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
		mTabHost.setCurrentTab(0);
		mCurrentTabIndex = 0;
		hideAllTabBg();
		
		for (int i = 0; i < mTabWidget.getChildCount(); i++) {
			View v = mTabWidget.getChildAt(i);
			final int j = i;
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the current tab toggles the panel. Tapping another tab switches to
					// it, shows the panel and rebuilds the grid.
					if (j == mCurrentTabIndex) {
						if (mScrollRelativeLayout.getVisibility() == View.VISIBLE) {
							dismissItemSelectWindow();
						} else {
							showItemSelectWindow();
						}
					} else {
						mTabHost.setCurrentTab(j);
						mCurrentTabIndex = j;
						updateTagImg();
						showItemSelectWindow();
						mScrollRelativeLayout.setVisibility(View.VISIBLE);
						fillItemView();
					}
				}
			});
		}
		
		// fillItemView unboxes this map's value, so each of the six tab indices needs an entry;
		// all start on page 0.
		mTabPageMap.put(0, 0);
		mTabPageMap.put(1, 0);
		mTabPageMap.put(2, 0);
		mTabPageMap.put(3, 0);
		mTabPageMap.put(4, 0);
		mTabPageMap.put(5, 0);
		mScrollPageController = new ScrollPageController(this);	
	}
	
	/**
	 * Rebuilds the grid pages for the current tab and restores its last page. Suites and filters
	 * pass 1 to getPageNo and item tabs pass 2; their adapters show pageSize/2 and pageSize cells
	 * per page.
	 */
	private void fillItemView() {
		mScrollPageController.removeAllViews();
		int pageNo;
		if(mCurrentTabIndex == 0){
			int size = mSuiteManager.size();
			pageNo = mScrollPageController.getPageNo(size,1);
		} else if(mCurrentTabIndex == 5){
			int size = IMAGEFILTER_COUNT;
			pageNo = mScrollPageController.getPageNo(size,1);
		} else {
			List<DecoItem> lists = mItemMap.get(mCurrentTabIndex);
			int size = 0;
			if (lists != null) {
				size = lists.size();
			}
			pageNo = mScrollPageController.getPageNo(size,2);
		}
		TSLog.i("item page = " + pageNo);
		for (int i = 0; i < pageNo; i++) {
			mScrollPageController.addItemView(new MyAdapter(this,i,pageNo),mGridItemClickListener);
		}
		if(mCurrentTabIndex!=-1){
			mScrollPageController.setHandler(mHandler);
			mScrollPageController.setCurScreen(mTabPageMap.get(mCurrentTabIndex));
			mScrollPageController.getPageControlView().setPageCount(pageNo);
			mScrollPageController.getPageControlView().generatePageControl(0);
		}
	}
	
	/**
	 * Runs on the save thread. With no changes it only reposts the previous path, leaving msg.obj
	 * null. Otherwise it draws each overlay except the frame, transformed by its matrix, over a
	 * bitmap of the displayed image (which already contains any frame). It stores the result and
	 * posts the new filename.
	 */
	private void savePic(){
		if(!mNeedSave){
			Message message = new Message();
			Bundle b = new Bundle();
			b.putString("selected_picfile", filePath);
			message.setData(b);
			message.what = SAVE_PIC_SUCCESS;
			mHandler.sendMessage(message);
		}else{
			Paint paint = new Paint();
			Iterator<Map.Entry<String, NewItemImageView>> iterator = mItemImgs.entrySet().iterator();
			HashMap<Integer, ItemImageMsg> msgMap = new HashMap<Integer, ItemImageMsg>();
			int i = 1;
			Bitmap toSaveBmp = BitmapUtil.drawable2Bitmap(mTodoEffectImg.getDrawable());
			Canvas canvas = new Canvas(toSaveBmp); 
			Rect clip = canvas.getClipBounds();
			int[] locations = new int[2];
			mTodoEffectImg.getLocationInWindow(locations);
			float f = mTodoEffectImg.getPaddingLeft();
			float f1 = mTodoEffectImg.getPaddingTop();
			int width = mTodoEffectImg.getLayoutParams().width;
			while(iterator.hasNext()){
				Map.Entry<String, NewItemImageView> entry = iterator.next();
				if(!entry.getKey().equals(NewItemImageView.UUID_FRAME)){
					NewItemImageView view = entry.getValue();
					ItemImageMsg msg = view.getItemImageMsg();
					float x_pos;
					if(!mZoomOut) {
						// Overlay margins are in layout coordinates, so the image view's position
						// is subtracted. For example, margins (150,220) with the view at (20,60)
						// draw at (130,160).
						x_pos = (int)msg.left_margin - mTodoEffectImg.getLeft();
					} else {
						x_pos = (int)msg.left_margin - mTodoEffectImg.getLeft();
					}
					float y_pos = (int)msg.top_margin - mTodoEffectImg.getTop();
					Bitmap b = view.getMainBmp();
					canvas.drawBitmap(BitmapUtil.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), view.getMyMatrix(), true), x_pos,y_pos, paint);
					canvas.save(Canvas.ALL_SAVE_FLAG);
					msgMap.put(i, msg);
					i++;
				}
			}
			String filename = BitmapUtil.savePicToStore(this,toSaveBmp);
			toSaveBmp.recycle();
			iterator = mItemImgs.entrySet().iterator();
			Message message = new Message();
			Bundle b = new Bundle();
			b.putString("selected_picfile", filename);
			message.setData(b);
			message.what = SAVE_PIC_SUCCESS;
			message.obj = filename;
			mHandler.sendMessage(message);		
		}
	}
	
	/**
	 * Undo is enabled exactly when the history is non-empty.
	 */
	private void updateEffectUndoClickState(){
		if(mOperateHistoryList.size() > 0){
			mEffectUndoImg.setClickable(true);
			mEffectUndoImg.setImageResource(R.drawable.undo_effect_selector);
		}else{
			mEffectUndoImg.setClickable(false);
			mEffectUndoImg.setImageResource(R.drawable.undo_effect_disable);
		}
	}
	
	@Override
	public void onClick(View v) {
		TSLog.i("onclick");
		switch (v.getId()) {
		// A tap on the photo first clears any selection; only a tap with nothing selected closes
		// the item panel.
		case R.id.effect_img:
			if(mCurSelectedItemImgUUID != null && !mCurSelectedItemImgUUID.trim().equals("")){
				mCurSelectedItemImgUUID = "";
				clearItemImageSelectedState();
			}else {
				if(mScrollRelativeLayout.getVisibility() == View.VISIBLE){
					dismissItemSelectWindow();
				}
			}
			break;
		case R.id.back_btn:
			jump2CameraActivity();
			break;
		case R.id.undo_effect:
			TSLog.i("operate_history_size = " + mOperateHistoryList.size());
			if(mOperateHistoryList != null && mOperateHistoryList.size() > 0){
				TSLog.i("undo_effect clicked");
				// Undo always takes the newest entry at index 0.
				ItemImageMsg msg = mOperateHistoryList.get(0);
				NewItemImageView view = mItemImgs.get(msg.uuid);
				TSLog.i("operate_type = " + msg.operate_type);
				if(view != null || msg.operate_type == -3){
					if(msg.operate_type == 0){
						view.setSelected();
						mCurSelectedItemImgUUID = msg.uuid;
						clearItemImageSelectedState();
						view.resetMatrix(msg.matrix);
						mOperateHistoryList.remove(0);
					}else if(msg.operate_type == -1){
						// Undoing an add removes the overlay, drops one count for its item id and
						// clears the selection.
						mEffectLayout.removeView(view);
						LinkedList<String> list = mItemTypeControlMap.get(view.mCurrentItemId);
						if(list != null && list.size() > 0){
							if(list.size() == 1){
								mItemTypeControlMap.remove(view.mCurrentItemId);
							}else{
								list.removeLast();
								mItemTypeControlMap.put(view.mCurrentItemId, list);				
							}
						}
						mOperateHistoryList.remove(0);
						mItemImgs.remove(msg.uuid);
						mCurSelectedItemImgUUID = "";
						clearItemImageSelectedState();
					}else if(msg.operate_type == -2){
						view.resetMatrix(msg.matrix);
						view.setSelected();
						mCurSelectedItemImgUUID = msg.uuid;
						clearItemImageSelectedState();
						mOperateHistoryList.remove(0);
					}else if(msg.operate_type == -3){
						//因为第一个是prd的原始图片，然后才是边框
						if(mHistoryFrameList.size() > 1){
							// The head of mHistoryFrameList is the current frame, or null after a
							// delete-frame. Undo drops it and redraws the next entry onto
							// mOriginalBitmap, or shows the plain image when that entry is null.
							mHistoryFrameList.remove(0);
							NewItemImageView imgView = mHistoryFrameList.get(0);
							if(imgView != null){
								Bitmap framedBmp = mOriginalBitmap.copy(Bitmap.Config.ARGB_8888, true);
								Canvas canvas = new Canvas(framedBmp);
								Matrix matrix = new Matrix();
								Bitmap imgBitmap = imgView.getMainBmp();
								int img_width = imgBitmap.getWidth();
								int img_height = imgBitmap.getHeight();
								int effect_img_width = mBitmap.getWidth();
								int effect_img_height = mBitmap.getHeight();
								float width_scale = (float)effect_img_width/img_width;
								float height_scale = (float)effect_img_height/img_height;
								matrix.postScale(width_scale, height_scale);
								imgBitmap = BitmapUtil.createBitmap(imgBitmap, 0, 0, img_width, img_height, matrix,true);
								canvas.drawBitmap(imgBitmap, 0, 0, new Paint());
								mTodoEffectImg.setImageBitmap(framedBmp);
								mHasFrame = true;
							}else{
								mTodoEffectImg.setImageBitmap(mOriginalBitmap);
								mHasFrame = false;
								if(mCurFrameBmp != null && !mCurFrameBmp.isRecycled()){
									mCurFrameBmp.recycle();
									mCurFrameBmp = null;
								}
							}
						}else{
							mHistoryFrameList.remove(0);
							mTodoEffectImg.setImageBitmap(mOriginalBitmap);
							if(mCurFrameBmp != null && !mCurFrameBmp.isRecycled()){
								mCurFrameBmp.recycle();
								mCurFrameBmp = null;
							}
							mHasFrame = false;
						}
						mOperateHistoryList.remove(0);
					}
				}
				updateEffectUndoClickState();
				mNeedSave  =true;
			}else{
				mEffectUndoImg.setClickable(false);
				mEffectUndoImg.setImageResource(R.drawable.undo_effect_disable);
			}
			break;
		case R.id.garbage_bucket:
			// Deleting removes the selected overlay, every undo entry for its uuid and one count
			// for its item id.
			if(mCurSelectedItemImgUUID != null && !mCurSelectedItemImgUUID.equals("")){
				NewItemImageView imgView = mItemImgs.get(mCurSelectedItemImgUUID);
				mEffectLayout.removeView(imgView);
				ArrayList<ItemImageMsg> tmp_delete_list = new ArrayList<ItemImageMsg>();
				for (int i = 0; i < mOperateHistoryList.size() ; i++) {
					ItemImageMsg msg = mOperateHistoryList.get(i);
					if(msg.uuid.equals(mCurSelectedItemImgUUID)){
						tmp_delete_list.add(msg);
					}
				}
				mOperateHistoryList.removeAll(tmp_delete_list);
				mItemImgs.remove(mCurSelectedItemImgUUID);
				LinkedList<String> list = mItemTypeControlMap.get(imgView.mCurrentItemId);
				if(list != null && list.size() > 0){
					if(list.size() == 1){
						mItemTypeControlMap.remove(imgView.mCurrentItemId);
					}else{
						list.removeLast();
						mItemTypeControlMap.put(imgView.mCurrentItemId, list);				
					}
				}
				mCurSelectedItemImgUUID = "";
				updateEffectUndoClickState();
				clearItemImageSelectedState();
				mNeedSave  =true;
			} else {
				Util.showToast(this, "请先选择需要删除的装扮");
			}
			break;
		case R.id.save_btn:
			// The progress dialog appears only when a real save will happen. The save button stays
			// disabled until SAVE_PIC_SUCCESS re-enables it.
			if (mNeedSave) {
				showProgressDialog("提示","正在保存照片中,请稍候...");
			}
			mSaveBtn.setClickable(false);
			new Thread(){
				public void run() {
					Looper.prepare();
					savePic();
					Looper.myLooper().quit();
					Looper.loop();
				};
			}.start();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Feeds one grid page of the current tab; page is its index and pageNo the total page count.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context mContext;
		private int totalPageNo;
		private int mPage;
		
		public static final int ITEM_HEIGHT_IN_DP = 60;
		public static final int SUIT_HEIGHT_IN_DP = 120;

	    public MyAdapter(Context ctx,int page,int pageNo){
	    	this.mContext = ctx;
	    	this.totalPageNo = pageNo;
	    	this.mPage = page;
	    }
	    
	    public int getPage(){
	    	return mPage;
	    }
	  
	    @Override
	    public int getCount() {
	    	int pageSize = mScrollPageController.getGridPageSize();
	    	if(mCurrentTabIndex == 0){
    			if(mPage < totalPageNo -1){
    				return pageSize/2;
    			}else{
    				return mSuiteManager.size() -pageSize/2 *mPage;
    			}
	    	} else if(mCurrentTabIndex == 5) {
	    		if(mPage < totalPageNo -1) {
	    			return pageSize / 2;
	    		} else {
	    			return IMAGEFILTER_COUNT - pageSize / 2 * mPage;
	    		}
	    	}
	    	else{
		    	if(mPage < totalPageNo -1){
		    		return pageSize;
		    	}else{
		    		if(mCurrentTabIndex == -1){
		    			return 0;
		    		} else {
		    			return (mItemMap.get(mCurrentTabIndex)).size() - mPage*pageSize;
		    		}
		    	}
	    	}
	    }
	    
	    @Override
	    public Object getItem(int position) {
	        return position;
	    }
	    
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	  
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // The page controller supplies the cell view, recycled or new, with a ViewHolder in
	        // its tag.
	        View view = mScrollPageController.getView(convertView);
	        ViewHolder viewHolder = (ViewHolder) view.getTag();
	        
	    	int pageSize = mScrollPageController.getGridPageSize();
	    	String name = "";
	    	if(mCurrentTabIndex == 0){
	    		int height = Util.dip2px(PicEffectsActivity.this, SUIT_HEIGHT_IN_DP);
	    	    // Uses the same half-page index as the click listener, so the cell matches the
	    	    // suite a tap applies.
	    	    DecoSuite ds = mSuiteManager.getSuite(mPage*(pageSize/2) + position);
	    	    if(ds.existIconImg()) {
					Bitmap bmp = ds.getIcon(SUIT_HEIGHT_IN_DP);
					viewHolder.setIconBitmap(bmp);
	    	    } else {
					BitmapUtil.setBitmapWithURL(viewHolder.mIcon, ds.urlIcon, height, height, 1, 0);
	    	    }
	    		name = ds.name;
	    		
	    		// Download state decides whether the cell shows the download tag or live progress.
	    		SuiteDownloadable downloadable = ResourceDownloader.getInstance().getOrCreateSuiteDownloadAble(ds.id);
	    		if(downloadable.needDownload()){
	    			viewHolder.showDownloadTag();
	    			viewHolder.hideLoading();
	    		} else {
	    			viewHolder.hideLoading();
	    			viewHolder.hideDownloadTag();
	    		}
	    		
	    	    if(!downloadable.needDownload()) {
					viewHolder.hideLoading();
					viewHolder.hideDownloadTag();
				} else {
					viewHolder.showByDownloadableState(downloadable.getDownloadState());
					viewHolder.bindToDownloadAble(downloadable);
				}
	    	} else if(mCurrentTabIndex == 5){
	    		int height = Util.dip2px(PicEffectsActivity.this, SUIT_HEIGHT_IN_DP);
	    		Bitmap bmp = BitmapFactory.decodeResource(getResources(), getFilterIcon(mPage*(pageSize/2) + position));
	    		name = "Filter";
	    	    viewHolder.setIconBitmap(bmp);
	    	} else{
	    		int height = Util.dip2px(PicEffectsActivity.this, ITEM_HEIGHT_IN_DP);
	    		DecoItem item = (mItemMap.get(mCurrentTabIndex)).get(mPage*pageSize + position);
	    		if (item.existIconImg()) {
					Bitmap bmp = item.getIcon(ITEM_HEIGHT_IN_DP);
					viewHolder.setIconBitmap(bmp);
					viewHolder.setIconHeight(height);
	    		} else {
					BitmapUtil.setBitmapWithURL(viewHolder.mIcon, item.iconUrl, height, height, 1, height);
				}
	    		ResourceDownloader downloader = ResourceDownloader.getInstance();
	    		// The holder is bound to the item's downloadable only while it still needs
	    		// downloading, so it follows progress updates.
	    		ItemDownloadAble downloadAble = downloader.getOrCreateItemDownloadable(item.id);
	    		if(!downloadAble.needDownload()) {
	    			viewHolder.hideLoading();
	    			viewHolder.hideDownloadTag();
	    	    } else {
					viewHolder.showByDownloadableState(downloadAble.getDownloadState());
					viewHolder.bindToDownloadAble(downloadAble);
				}
	    		name = item.name;
	    	}
	    	if(mHashItems.get(name) == null){
	    		mHashItems.put(name, (ImageView) view.findViewById(R.id.dressup_item_img));
	    	}
	    	return view;
	    }
	    
	    private int getFilterIcon(int index) {
    		return 0;
    	}
	}
	
	/**
	 * Holds one grid cell's views and follows the progress of the download bound to it.
	 */
	public static class ViewHolder implements Listener<DownloadMsg> {
		private BatchDownloadable mDownloadAble = null;
		public ViewHolder(View convertView) {				
			mIcon = (ImageView) convertView.findViewById(R.id.dressup_item_img);
			mMaskLayer = (ImageView) convertView.findViewById(R.id.id_mask);
			mProgress = (ProgressBar) convertView.findViewById(R.id.id_progress_icon);
			mDownloadIcon = (ImageView) convertView.findViewById(R.id.id_download_icon);  
		}
		
		/**
		 * Unregisters from the previous downloadable first, so a recycled cell does not react to
		 * another item's download.
		 */
		private void bindToDownloadAble(BatchDownloadable itemDownloadAble) {
			if(mDownloadAble != null){
				mDownloadAble.removeStateListener(this);
			}
			mDownloadAble = itemDownloadAble;
			mDownloadAble.addStateListener(this);
		}
		
		public void setIconBitmap(Bitmap bm) {
			mIcon.setImageBitmap(bm);
		}
		
		public void setIconHeight(int height) {
			RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) mIcon.getLayoutParams();
			iconParams.height = height;
		}
		
		private void hideLoading() {
			mMaskLayer.setVisibility(View.GONE);
			mProgress.setVisibility(View.GONE);
		}
		
		private void showDownloadTag() {
			mDownloadIcon.setVisibility(View.VISIBLE);
		}
		
		private void showLoading() {
			mMaskLayer.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.VISIBLE);
		}

		private void hideDownloadTag() {
			mDownloadIcon.setVisibility(View.GONE);
		}
		
		// 0: 未下载, 1~99: 下载中, 100: 下载完成
		private void showByDownloadableState(Integer d) {
			// Values outside 0 to 100 leave the cell unchanged.
			if(d == 0){
		    	hideLoading();
		    	showDownloadTag();
			} else if (d > 0 && d < 100) {
				showLoading();
				hideDownloadTag();
			} else if(d == 100){
				hideLoading();
				hideDownloadTag();
			}
		}
		
		ImageView mIcon;
		ImageView mMaskLayer;
		ProgressBar mProgress;
		ImageView mDownloadIcon;
		
		@Override
		public void onUpdate(DownloadMsg d) {
			// Only progress messages change the cell; their value is read as an Integer
			// percentage.
			if(d.isProgress()){
				showByDownloadableState((Integer) d.value);
			}
		}
	}
	
	/**
	 * Tabs 1 to 5 get empty lists; the suite tab 0 reads SuiteManager instead.
	 */
	private void initItemMapData() {
		mItemMap.clear();
		mItemMap.put(1, new ArrayList<DecoItem>());
		mItemMap.put(2, new ArrayList<DecoItem>());
		mItemMap.put(3, new ArrayList<DecoItem>());
		mItemMap.put(4, new ArrayList<DecoItem>());
		mItemMap.put(5, new ArrayList<DecoItem>());
	}
	
	private void loadDressItem() {
		initItemMapData();  //最先定义，最前面，要不后面全乱套
		List<DecoItem> lists = mItemMap.get(2);
		// Frames (type 1) go to tab 2, led by a delete-frame entry with id 999. Type 4 goes to tab
		// 3, type 3 to tab 4 and type 5 to tab 1, while tab 5 stays empty because filters use
		// IMAGEFILTER_COUNT.
		lists.addAll(mItemManager.getItemsByType(1));
		DecoItem item = new DecoItem();
		item.id = 999;
		item.type = 1;
		item.iconUrl = "http://appimg.example/picitem/ic_launcher.png";
		item.DELETE_FRAME = true;
		lists.add(0, item);
		
		lists = mItemMap.get(3);
		lists.addAll(mItemManager.getItemsByType(4));
		
		lists = mItemMap.get(4);
		lists.addAll(mItemManager.getItemsByType(3));
		
		lists = mItemMap.get(1);
		lists.addAll(mItemManager.getItemsByType(5));
	}
	
	/**
	 * False until the first window focus starts item loading.
	 */
	private boolean mLoadItemSucceed;
	
	 /**
	  * Confirming leaves for CameraActivity and finishes this screen; cancelling only closes the
	  * dialog.
	  */
	 private void alertDialog(){
			TSLog.i("alert_dialog");
			CAlertDialog.Builder builder = new CAlertDialog.Builder(this);
			builder.setTitle("温馨提示");
			builder.setMessage("是否放弃当前操作图片并且返回到首页?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					jump2CameraActivity();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
	    }
}

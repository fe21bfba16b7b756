/*
 * Composes an editable photo from a background picture, an optional frame overlay, and movable
 * sticker ("dress") and text item views, then renders the result to a file. A photo is decoded
 * from a file into mBitmap, and an RGB_565 copy, mPhoto, is shown in the background view; filters
 * run asynchronously on mBitmap through the delegate, and the result goes to the registered
 * listener. Each item view gets a random UUID and is tracked in mViewMap plus a per-kind map, with
 * its type, content and smart-item id in side maps keyed by the same UUID. onPause recycles the
 * bitmaps and onResume rebuilds them from the stored filename, frame and filter name. savePhoto
 * redraws every layer at camera picture size.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtetor.filter.BaseFilterTool;
import com.valtetor.filter.FilterManager;
import com.valtetor.filter.photo.StaticFilterDelegate;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.camera.CameraPreference;
import com.tencent.qqpicshow.mgr.FrameHistoryManager;
import com.tencent.qqpicshow.model.Frame;
import com.tencent.qqpicshow.model.Item;
import com.tencent.qqpicshow.model.ItemManager;
import com.tencent.qqpicshow.model.component.BitmapComponent;
import com.tencent.qqpicshow.model.component.SaveModel;
import com.tencent.qqpicshow.ui.adapter.TempFilterDelegate;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.camera.device.PhoneProperty;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.BitmapUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class PhotoEditView extends RelativeLayout {

	private ImageView mPicBgImg;
	private DressBgImageView mTodoEffectImg;
	/**
	 * Unfiltered decode of mFilename; filters read from it and resetPhoto copies it, so it must
	 * stay unfiltered. It is recycled on every reload and in onPause.
	 */
	private Bitmap mBitmap;
	/**
	 * Bitmap currently shown in the background view and drawn by savePhoto; it is either a copy of
	 * mBitmap or whatever bitmap was passed to setPhoto(Bitmap), such as a filter result.
	 */
	private Bitmap mPhoto;

	private int mScreenWidth;
	private String mFilename;
	private Handler mHandler;
	/**
	 * Set only for the "m9" model; together with filterCount it makes applyFilter run each filter
	 * twice and keep only the second result.
	 */
	private boolean needFilterTwice;
	private int filterCount = 0;

	private Frame mFrame;
	private FrameImgView mFrameImgView;
	private String mCurFilterName;
	private boolean mBgTouchMode = false;
	private Map<String, NewItemImageView> mDressItemMap = new HashMap<String, NewItemImageView>();
	public Map<String, Integer> mItemTypeMap = new HashMap<String, Integer>();
	private Map<String, NewItemImageView> mTextItemMap = new HashMap<String, NewItemImageView>();
	private Map<String, Integer> mSmartItemIDMap = new HashMap<String, Integer>();

	private TempFilterDelegate mFilterDelegate;
	private NewItemImageView.OnImageItemActionListener mOnImageItemActionListener;
	/**
	 * Insertion-ordered, so savePhoto draws items in the order they were added, with later items
	 * drawn over earlier ones.
	 */
	private Map<String, NewItemImageView> mViewMap = new LinkedHashMap<String, NewItemImageView>();
	/**
	 * Starts empty, which matches no generated UUID, so nothing is selected until an item is
	 * added.
	 */
	private String mCurSelectedItemImgUUID = "";
	private Map<String, String> mTextContentMap = new HashMap<String, String>();
	private Map<String, String> mCloudTextPatternMap = new HashMap<String, String>();

	public interface OnImageFilteredListener {
		public void onFinished(Bitmap filteredImage);
	}

	/**
	 * Default listener installed by the constructor, so applyFilter can call onFinished without a
	 * null check.
	 */
	private final OnImageFilteredListener NO_OP_FILTER_LISTENER = new OnImageFilteredListener() {
		@Override
		public void onFinished(Bitmap filteredImage) {

		}
	};

	private OnImageFilteredListener mImageFilteredListener;
	/**
	 * Initial angles cycled through by getItemRotateAngle for items placed without a target
	 * rectangle.
	 */
	private int[] mRotateAngleArray = { 0, 30, -30 };
	private int mCurRotateAngleIndex = 0;

	public PhotoEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.photo_edit, this, true);
		init();
		setOnImageFilteredListener(NO_OP_FILTER_LISTENER);
	}

	private void init() {
		initUI();
		if ("m9".equals(PhoneProperty.MODEL)) {
			needFilterTwice = true;
		}
	}

	public void setOnImageFilteredListener(OnImageFilteredListener listener) {
		mImageFilteredListener = listener;
	}

	public Map<String, NewItemImageView> getViewMap() {
		return mViewMap;
	}

	public Map<String, NewItemImageView> getDressItemMap() {
		return mDressItemMap;
	}

	public Map<String, NewItemImageView> getTextItemMap() {
		return mTextItemMap;
	}

	private void initUI() {
		mPicBgImg = (ImageView) findViewById(R.id.pic_bg_img);
		mTodoEffectImg = (DressBgImageView) findViewById(R.id.effect_img);
		mFrameImgView = (FrameImgView) findViewById(R.id.frame_img);
	}

	public void setScreenWidth(int w) {
		mScreenWidth = w;
	}

	public void setActivityHandler(Handler handler) {
		mHandler = handler;
	}

	public void setOnStateChangedListener(DressBgImageView.OnStateChangedListener listener) {
		mTodoEffectImg.setOnStateChangedListener(listener);
	}

	public void setOnFrameViewScaledListener(FrameImgView.OnFrameViewScaledListener listener) {
		mFrameImgView.setOnFrameViewScaleListener(listener);
	}

	public void setFilterDelegate(TempFilterDelegate delegate) {
		mFilterDelegate = delegate;
	}

	/**
	 * Scales the new image to mScreenWidth by the measured height, so setScreenWidth must be
	 * called first and the layout must already be measured; if the file is missing or blank,
	 * mBitmap stays null and the view keeps its old image.
	 */
	public void setPhoto(String filename) {
		mFilename = filename;
		loadBitmap(filename);
		if (mBitmap != null) {
			mPhoto = mBitmap.copy(Bitmap.Config.RGB_565, false);
			mTodoEffectImg.setImageBitmap(mPhoto);
			mTodoEffectImg.doScale(mScreenWidth, getMeasuredHeight());
		}
	}

	/**
	 * Leaves mBitmap untouched, so a later filter or resetPhoto still works from the original
	 * decode; the background matrix is reset on each call.
	 */
	public void setPhoto(Bitmap bmp) {
		mPhoto = bmp;
		mTodoEffectImg.setBmp(bmp);
		mTodoEffectImg.doReset(mTodoEffectImg.getBgMatrix());
		mTodoEffectImg.invalidate();
	}

	/**
	 * Replaces any filtered image with a fresh copy of the unfiltered decode; mBitmap must be
	 * non-null, i.e. not after onPause without a reload.
	 */
	public void resetPhoto() {
		setPhoto(mBitmap.copy(Bitmap.Config.RGB_565, false));
	}

	private void reloadPhoto() {
		loadBitmap(mFilename);
		mPhoto = mBitmap.copy(Bitmap.Config.RGB_565, false);
		setPhoto(mPhoto);
	}

	/**
	 * The previous decode is recycled first; the sample scale keeps both sides within the
	 * configured display maximum, and the result is made even in width before it is stored.
	 */
	private void loadBitmap(String filename) {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		if (filename != null && !"".equals(filename.trim())) {
			File file = new File(filename);
			int max = Configuration.getMaxBitmapSizeForDisplay();
			int scale = BitmapUtil.getBitmapScaleFromFile(file, max, max);
			mBitmap = BitmapUtil.loadBitmapFromFile(file, scale, Bitmap.Config.RGB_565);
			mBitmap = com.tencent.qqpicshow.util.BitmapUtil.makeEvenWidthBitmap(mBitmap);
		}
	}

	/**
	 * mFrame changes only when the frame bitmap is usable; if it is null or recycled, the previous
	 * frame's view has not been released yet and an error toast is shown.
	 */
	public void addFrame(Frame item) {
		if (item != null) {
			if (mPicBgImg.getVisibility() == View.GONE) {
				mPicBgImg.setVisibility(View.VISIBLE);
			}
			Bitmap sbp = item.getBitmapForDisplay(1);
			if (sbp != null && !sbp.isRecycled()) {
				if (mFrameImgView != null) {
					mFrameImgView.doRelease();
				}
				if (mFrameImgView.getVisibility() == View.GONE) {
					mFrameImgView.setVisibility(View.VISIBLE);
				}
				mFrameImgView.setImageBitmap(sbp);
				mFrameImgView.doScale(mScreenWidth, getMeasuredHeight());
				mFrame = item;
			} else {
				TSLog.e("mCurFramBitmap is null");
				Util.showToast(getContext(), "相框加载错误，请重新下载");
			}
		}
	}

	public void removeFrame() {
		if (mFrameImgView != null) {
			mFrameImgView.setImageBitmap(null);
			mFrameImgView.invalidate();
		}
		mFrame = null;
	}

	public Frame getFrame() {
		return mFrame;
	}

	public void setFrameData(int frameLeft, int frameTop, int frameRight, int frameBottom) {
		mTodoEffectImg.setFrameData(frameLeft, frameTop, frameRight, frameBottom);
	}

	/**
	 * Call this before updateBgTouchMode: it stores the background's current touch flag and
	 * disables touch, and updateBgTouchMode later restores the stored flag.
	 */
	public void saveBgTouchMode() {
		mBgTouchMode = mTodoEffectImg.getReceiveTouchEvent();
		mTodoEffectImg.updateReceiveTouchEvent(false);
	}

	public void updateBgTouchMode() {
		mTodoEffectImg.updateReceiveTouchEvent(mBgTouchMode);
	}

	public void changeBgTouchMode(boolean receiveTouch) {
		mTodoEffectImg.updateReceiveTouchEvent(receiveTouch);
	}

	/**
	 * Clears pending tasks so a newer request replaces older ones, then filters mBitmap
	 * asynchronously. A result reaches the listener only when the queue is empty at completion;
	 * otherwise it is recycled as superseded.
	 */
	public void applyFilter(String filtername) {
		mCurFilterName = filtername;
		BaseFilterTool filterTool = FilterManager.getFilter(filtername);
		mFilterDelegate.clearTaskQueue();
		mFilterDelegate.applyFilter(mBitmap, new StaticFilterDelegate.Callback() {
			@Override
			public void onComplete(Bitmap result) {
				TSLog.d("applyFilter " + filterTool.getName());
				// Trace on "m9": the first callback increments filterCount to 1, which is below 2,
				// so the result is recycled and the filter reruns. The second callback increments
				// it to 2, resets it to 0 and delivers the result.
				if (needFilterTwice && ++filterCount < 2) {
					if (result != null)
						result.recycle();
					// Reruns with the current filter name, which may already belong to a newer
					// request.
					applyFilter(mCurFilterName);
				} else {
					filterCount = 0;
					if (mFilterDelegate.isTaskQueueEmpty()) {
						mImageFilteredListener.onFinished(result);
					} else {
						result.recycle();
					}
				}
			}
		}, filterTool);
	}

	public int getFrameWidth() {
		return mFrameImgView.getMeasuredWidth();
	}

	public int getFrameHeight() {
		return mFrameImgView.getMeasuredHeight();
	}

	public void showPicRegion(boolean draw) {
		mTodoEffectImg.showPicRegion(draw);
	}

	public ImageView getPicBgImg() {
		return mPicBgImg;
	}

	/**
	 * Recycles every item view in mViewMap after releasing the photo and frame; the per-kind and
	 * side maps are not cleared here.
	 */
	public void destroy() {
		onPause();
		Iterator itItem = mViewMap.keySet().iterator();
		while (itItem.hasNext()) {
			String key = (String) itItem.next();
			NewItemImageView view = mViewMap.get(key);
			view.doRecycle();
		}
		mViewMap.clear();
	}

	/**
	 * Keeps mFrame, mFilename and mCurFilterName so onResume can rebuild the frame, the photo and
	 * the filter.
	 */
	public void onPause() {
		if (mFrameImgView != null) {
			mFrameImgView.doRelease();
		}
		if (mTodoEffectImg != null) {
			mTodoEffectImg.setImageBitmap(null);
		}
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		if (mPhoto != null) {
			mPhoto.recycle();
			mPhoto = null;
		}
	}

	public void onResume() {
		if (mFrame != null && mFrameImgView != null) {
			Bitmap sbp = mFrame.getBitmapForDisplay(1);
			mFrameImgView.setImageBitmap(sbp);
			mFrameImgView.invalidate();
		}
		// mPhoto is null only after onPause or a failed load, so this reload runs after a pause;
		// the last filter is reapplied to the freshly decoded image.
		if (mFilename != null && mPhoto == null) {
			reloadPhoto();
			if (mCurFilterName != null) {
				applyFilter(mCurFilterName);
			}
		}
	}

	public void updateFrameHistory() {
		// Only frames with a non-null style and a non-empty thumb are recorded in history.
		if (mFrame != null && !mFrame.isStyleNull() && !"".equals(mFrame.thumb)) {
			FrameHistoryManager.getInstance().update(mFrame.id);
		}
	}

	/**
	 * Only the frame and the background image are cleared; item views stay in place.
	 */
	public void clearItem() {
		removeFrame();
		mPicBgImg.setVisibility(View.GONE);
		invalidate();
	}

	/**
	 * Only the view whose UUID equals the current selection is marked selected; every other text
	 * and dress view is unselected and redrawn.
	 */
	public void clearItemImageSelectedState() {
		Iterator itItem = mTextItemMap.keySet().iterator();
		while (itItem.hasNext()) {
			String imgUUID = (String) itItem.next();
			NewItemImageView imgView = mTextItemMap.get(imgUUID);
			if (!imgUUID.equals(mCurSelectedItemImgUUID)) {
				imgView.setUnSelected();
			} else {
				imgView.setSelected();
			}
			imgView.invalidate();
		}
		itItem = mDressItemMap.keySet().iterator();
		while (itItem.hasNext()) {
			String imgUUID = (String) itItem.next();
			NewItemImageView imgView = mDressItemMap.get(imgUUID);
			if (!imgUUID.equals(mCurSelectedItemImgUUID)) {
				imgView.setUnSelected();
			} else {
				imgView.setSelected();
			}
			imgView.invalidate();
		}
	}

	public void setCurSelectedItemImgUUID(String uuid) {
		mCurSelectedItemImgUUID = uuid;
	}

	public String getCurSelectedItemImgUUID() {
		return mCurSelectedItemImgUUID;
	}

	/**
	 * Returns null when the selected UUID has no recorded type, such as the initial empty
	 * selection.
	 */
	public Integer getCurSelectedItemType() {
		return mItemTypeMap.containsKey(mCurSelectedItemImgUUID) ? mItemTypeMap.get(mCurSelectedItemImgUUID) : null;
	}

	/**
	 * Requires isCurSelectedSmartItem() to be true, because the Integer from the map is unboxed to
	 * int.
	 */
	public int getCurSelectedItemID() {
		return mSmartItemIDMap.get(mCurSelectedItemImgUUID);
	}

	public NewItemImageView getItemView(String uuid) {
		return mViewMap.get(uuid);
	}

	public boolean isCurSelectedSmartItem() {
		if (mSmartItemIDMap != null && mCurSelectedItemImgUUID != null
				&& mSmartItemIDMap.containsKey(mCurSelectedItemImgUUID)) {
			return true;
		}
		return false;
	}

	public boolean isCurSelectedTextItem() {
		if (mTextItemMap != null && mCurSelectedItemImgUUID != null
				&& mTextItemMap.containsKey(mCurSelectedItemImgUUID)) {
			return true;
		}
		return false;
	}

	/**
	 * Re-renders each actionable dress item at its own zoom, and restores the saved matrix so the
	 * item's position, scale and rotation survive the new bitmap.
	 */
	public void refressItem() {
		for (String key : mDressItemMap.keySet()) {
			NewItemImageView itemView = mDressItemMap.get(key);
			Item item = ItemManager.getInstance().getItem(itemView.mCurrentItemId);
			if (item.isActionable(1)) {
				Matrix m = itemView.getMyMatrix();
				itemView.doInit(item.getBitmap(1, itemView.getZoom()));
				itemView.resetMatrix(m);
			}
		}
	}

	public int getItemCount() {
		return mDressItemMap.keySet().size();
	}

	public int getTextItemCount() {
		return mTextItemMap.keySet().size();
	}

	public String getTextContent(String uuid) {
		return mTextContentMap.get(uuid);
	}

	public String getCloudTextPattern(String uuid) {
		return mCloudTextPatternMap.get(uuid);
	}

	public void setCloudTextPattern(String uuid, String pattern) {
		mCloudTextPatternMap.put(uuid, pattern);
	}

	public void updateItemReceiveTouch(boolean touch) {
		for (String key : mViewMap.keySet()) {
			NewItemImageView view = mViewMap.get(key);
			view.updateReceiveTouch(touch);
		}
	}

	// type 0: text item, 1: dress item, 2: actionable dress item
	public void removeItem(int type, String uuid) {
		// Only the lookup maps change here; the view stays in the layout, and the type, smart-id
		// and text-content entries remain.
		if (type == 0) {
			mViewMap.remove(uuid);
			mTextItemMap.remove(uuid);
		} else if (type == 1 || type == 2) {
			mViewMap.remove(uuid);
			mDressItemMap.remove(uuid);
		}
	}

	public void setOnImageItemActionListener(NewItemImageView.OnImageItemActionListener onImageItemActionListener) {
		mOnImageItemActionListener = onImageItemActionListener;
	}

	/**
	 * Returns the new item's UUID and selects it, or returns null after a toast when the item's
	 * bitmap is null or recycled.
	 */
	public String addDressItem(Item dressItem, RectF rectF, float zoom) {
		String uuid = null;
		Bitmap bitmap = dressItem.getBitmap(1, zoom);
		if (bitmap != null && !bitmap.isRecycled()) {
			uuid = UUID.randomUUID().toString();
			NewItemImageView view = new NewItemImageView(getContext());
			view.setUUID(uuid);
			view.setHandler(mHandler);
			view.setOnImageItemActionListener(mOnImageItemActionListener);
			if (dressItem.isActionable(1)) {
				view.setEditable(true);
			} else {
				view.setEditable(false);
			}

			view.mCurrentItemId = dressItem.getSId();
			view.mCurrentThemeId = dressItem.theme;
			view.setZoom(zoom);
			setCurSelectedItemImgUUID(uuid);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			view.doInit((bitmap));
			view.setLayoutParams(params);
			addView(view);
			view.setFrameData(0, 0, getMeasuredWidth(), getMeasuredHeight());

			// Fits a 3:4 region inside the view, centred by mx/2 and my/2. Example with a
			// 1080×1920 view: mx = 1080−1440 → 0, my = 1920−1440 = 480, which gives a 1080×1440
			// region offset 240 down. scale = 1080/600/zoom = 1.8 at zoom 1, so coordinates are in
			// a 600-wide design space.
			float mx = getWidth() - getHeight() * 3 / 4f;
			float my = getHeight() - getWidth() * 4 / 3f;
			mx = mx < 0 ? 0 : mx;
			my = my < 0 ? 0 : my;
			float measuredWidth = getWidth() - mx;
			float measuredHeight = getHeight() - my;
			float scale = measuredWidth / 600 / zoom;
			Matrix matrix = new Matrix();
			matrix.set(view.getMyMatrix());
			matrix.postScale(scale, scale);
			if (rectF != null) {
				// rectF is in design units; multiplying by scale*zoom, i.e. measuredWidth/600,
				// maps it into the region whatever the item's zoom.
				matrix.postTranslate(rectF.left * scale * zoom + mx / 2, rectF.top * scale * zoom + my / 2);
				view.resetMatrix(matrix);
			} else {
				// Without a rectangle, the item is centred in the region and given the next
				// initial rotation angle.
				matrix.postTranslate((measuredWidth - bitmap.getWidth() * scale) / 2 + mx / 2, (measuredHeight
						- bitmap.getHeight() * scale) / 2 + my / 2);
				view.resetMatrix(matrix);
				int angle = getItemRotateAngle();
				view.doInitialRotate(angle);
			}
			mViewMap.put(uuid, view);
			mDressItemMap.put(uuid, view);
			if (dressItem.isActionable(1)) {
				mItemTypeMap.put(uuid, 2);
				// This key is the same as uuid, since the selection was set to it above.
				mSmartItemIDMap.put(mCurSelectedItemImgUUID, dressItem.getSId());
			} else {
				mItemTypeMap.put(uuid, 1);
			}

			for (String imgUUID : mTextItemMap.keySet()) {
				NewItemImageView imgView = mTextItemMap.get(imgUUID);
				if (!imgUUID.equals(mCurSelectedItemImgUUID)) {
					imgView.setUnSelected();
				} else {
					imgView.setSelected();
				}
				imgView.invalidate();
			}
			for (String imgUUID : mDressItemMap.keySet()) {
				NewItemImageView imgView = mDressItemMap.get(imgUUID);
				if (!imgUUID.equals(mCurSelectedItemImgUUID)) {
					imgView.setUnSelected();
				} else {
					imgView.setSelected();
				}
				imgView.invalidate();
			}
		} else {
			Util.showToast(getContext(), "素材加载错误，请重新下载");
		}
		return uuid;
	}

	/**
	 * With original_uuid, the old text view is recycled and replaced, and the new one reuses its
	 * UUID and matrix; the call returns null if that UUID is not a text item. Otherwise a new UUID
	 * is generated. Either way the new view becomes selected.
	 */
	public String addTextImage(Bitmap bitmap, String original_uuid, String content, String pattern, RectF rectF) {
		String uuid;
		NewItemImageView imgView = new NewItemImageView(getContext());
		imgView.setEditable(true);
		Matrix matrix = null;
		if (original_uuid != null) {
			matrix = new Matrix();
			NewItemImageView view = mTextItemMap.get(original_uuid);
			if (view == null)
				return null;
			matrix.set(view.getMyMatrix());
			mTextContentMap.remove(original_uuid);
			mTextItemMap.remove(original_uuid);
			mViewMap.remove(original_uuid);
			mItemTypeMap.remove(original_uuid);
			view.doRecycle();
			removeView(view);
			uuid = original_uuid;
		} else {
			uuid = UUID.randomUUID().toString();
		}
		imgView.setOnImageItemActionListener(mOnImageItemActionListener);
		// random negative id for text views
		imgView.mCurrentItemId = -Math.abs(new Random().nextInt());
		imgView.setUUID(uuid);
		imgView.setHandler(mHandler);
		mCurSelectedItemImgUUID = uuid;
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imgView.doInit(bitmap);
		imgView.setLayoutParams(params);
		mTextContentMap.put(uuid, content);
		mTextItemMap.put(uuid, imgView);
		mViewMap.put(uuid, imgView);
		mItemTypeMap.put(uuid, 0);
		mCloudTextPatternMap.put(uuid, pattern);
		addView(imgView);
		float mx = getWidth() - getHeight() * 3 / 4f;
		float my = getHeight() - getWidth() * 4 / 3f;
		mx = mx < 0 ? 0 : mx;
		my = my < 0 ? 0 : my;
		float measuredWidth = getWidth() - mx;
		float measuredHeight = getHeight() - my;
		// Unlike dress items, the zoom is not divided out, so text bitmaps are laid out at
		// 600/measuredWidth design scale.
		float scale = measuredWidth / 600;

		// A matrix inherited from the replaced view takes precedence over rectF.
		if (matrix == null && rectF != null) {
			matrix = new Matrix();
			matrix.postScale(scale, scale);
			matrix.postTranslate(rectF.left * scale + mx / 2, rectF.top * scale + my / 2);
		}

		if (matrix != null) {
			imgView.resetMatrix(matrix);
		} else {
			// With neither a matrix nor a rectangle, the item is scaled, centred in the region and
			// rotated by the next angle from the cycle.
			imgView.doScale(scale);
			Matrix mat = new Matrix();
			mat.set(imgView.getMyMatrix());
			mat.postTranslate((measuredWidth - bitmap.getWidth() * scale) / 2 + mx / 2, (measuredHeight
					- bitmap.getHeight() * scale) / 2 + my / 2);
			imgView.resetMatrix(mat);
			float angel = getItemRotateAngle();
			imgView.doInitialRotate(angel);
		}

		imgView.setFrameData(0, 0, getMeasuredWidth(), getMeasuredHeight());

		clearItemImageSelectedState();
		return uuid;
	}

	public void rotateImg() {
		mTodoEffectImg.doRotate(-90);
	}

	/**
	 * Cycles the angles in order: successive calls return 0, 30, −30, 0, 30 … because the index
	 * wraps once it passes 2.
	 */
	private int getItemRotateAngle() {
		if (mCurRotateAngleIndex > 2) {
			mCurRotateAngleIndex = 0;
		}
		int angle = mRotateAngleArray[mCurRotateAngleIndex];
		mCurRotateAngleIndex++;
		return angle;
	}

	/**
	 * Draws onto a canvas of camera picture size in this order: a black background stretched to
	 * fill it, the photo, the frame stretched to fill it, then every item in mViewMap order. It
	 * returns the saved file name.
	 */
	public String savePhoto() {
		BitmapUtil.Size size = new CameraPreference().getPictureSize();
		int width = size.width;
		int height = size.height;
		Bitmap bmp;
		SaveModel sm = new SaveModel(width, height);
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.black_bg);
		BitmapComponent bc = new BitmapComponent(bmp);
		bc.setPosition(0, 0);
		bc.setDstRect(new Rect(0, 0, width, height));
		sm.drawComponent(bc);
		bmp.recycle();

		float mx = getWidth() - getHeight() * 3 / 4f;
		float my = getHeight() - getWidth() * 4 / 3f;
		mx = mx < 0 ? 0 : mx;
		my = my < 0 ? 0 : my;
		float measureWidth = getWidth() - mx;
		// These map the on-screen 3:4 region to the output. Example: with a 1080×1440 region and a
		// 1200×1600 picture, sx = sy ≈ 1.111, after dx and dy remove the centring offsets.
		float sx = width / (getWidth() - mx);
		float sy = height / (getHeight() - my);
		float dx = -mx / 2;
		float dy = -my / 2;

		BitmapComponent bc1 = new BitmapComponent(mPhoto);
		bc1.setPosition(0, 0);
		Matrix matrix = new Matrix();
		matrix.set(mTodoEffectImg.getBgMatrix());
		matrix.postTranslate(dx, dy);
		matrix.postScale(sx, sy);
		bc1.setMatrix(matrix);
		sm.drawComponent(bc1);

		if (mFrame != null) {
			bmp = mFrame.getBitmapForProduct(1);
			bc = new BitmapComponent(bmp);
			bc.setPosition(0, 0);
			bc.setDstRect(new Rect(0, 0, width, height));
			sm.drawComponent(bc);
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}

		Iterator itItem = mViewMap.keySet().iterator();
		while (itItem.hasNext()) {
			String key = (String) itItem.next();
			NewItemImageView view = mViewMap.get(key);
			// Items known to ItemManager are re-rendered at zoom width/600 for output resolution;
			// other views, such as text, reuse their on-screen bitmap with zoom_save 1.
			Item item = ItemManager.getInstance().getItem(view.mCurrentItemId);
			float zoom_save = 1;
			if (item != null) {
				zoom_save = (float) width / 600;
				bmp = item.getBitmap(1, zoom_save);
			} else {
				bmp = view.getMainBmp();
			}
			float zoom = view.getZoom();
			if (bmp == null || bmp.isRecycled()) {
				continue;
			}
			BitmapComponent bc2 = new BitmapComponent(bmp);
			bc2.setPosition(0, 0);
			Matrix matrix1 = new Matrix();
			matrix1.set(view.getMyMatrix());
			matrix1.postTranslate(dx, dy);
			float[] values = new float[9];
			matrix1.getValues(values);
			// The view matrix expects a bitmap at view zoom, but bmp was rendered at zoom_save, so
			// zoom/zoom_save corrects the size. The postScale also multiplies the translation, and
			// the next postTranslate adds t·(width/measureWidth − s), so the translation ends
			// scaled only by width/measureWidth. Example: 100 px → 111.1 when width is 1200 and
			// measureWidth is 1080.
			float scale_save_by = width * zoom / zoom_save / measureWidth;
			matrix1.postScale(scale_save_by, scale_save_by);
			matrix1.postTranslate(values[2] * (width / measureWidth - scale_save_by), values[5]
					* (width / measureWidth - scale_save_by));
			bc2.setMatrix(matrix1);
			sm.drawComponent(bc2);
		}

		// The component model is released right after saving, so it cannot be reused for another
		// save.
		String filename = sm.save();
		sm.release();

		return filename;
	}
}

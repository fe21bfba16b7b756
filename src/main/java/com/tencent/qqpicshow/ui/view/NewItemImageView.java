/*
 * Draws one bitmap under a Matrix and lets the user drag it, pinch it to rotate and scale, or pull
 * a bottom-right handle to rotate and scale it around its centre. It also reports taps, selection,
 * history records and drops outside a frame. doInit creates the bitmap, nine reference points and
 * the matrix. Every transform changes mMatrix, then maps mOriginalPosArray into mCurrentPosArray
 * and mSrcRect into mDstRect, and hit tests, bounds checks and onDraw all read those results.
 * Results leave through the Handler from setHandler, the OnImageItemActionListener, and the static
 * DressActivity.btnReceiveTouch flag, which is set false while this view keeps a touch. doInit and
 * setHandler must both run before the first touch.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.ItemImageMsg;
import com.tencent.qqpicshow.ui.activity.DressActivity;
import com.tencent.qqpicshow.util.Util;

public class NewItemImageView extends View {

	/**
	 * Set to a no-op listener in init, so callbacks can be invoked without a null check until a
	 * caller replaces it.
	 */
	private OnImageItemActionListener mOnImageItemActionListener;
	private Handler handler;
	/**
	 * Per-move offset that doTranslate computes and setMatrixTypeAndDoEffect applies through
	 * postTranslate.
	 */
	private float mDeltaX = 0, mDeltaY = 0;
	/**
	 * Holds x,y pairs in this order: the four corners top-left, top-right, bottom-right and
	 * bottom-left (0..7), the centre (8,9), then four inner points one sixth in from the top,
	 * right, bottom and left edges (10..17). mCurrentPosArray holds the same points after mapping
	 * through mMatrix.
	 */
	private float[] mOriginalPosArray;
	private float[] mCurrentPosArray;
	/**
	 * Finger spacing captured at the second finger's down; each pinch move divides the new spacing
	 * by it to get the scale.
	 */
	private float mOriginalDistance = 1.0f;
	private int mMainBitmapWidth, mMainBitmapHeight;
	private Point mLastPoint;
	/**
	 * Pivot for OPERATE_TYPE_SCALE. doScale moves it to the mapped centre; it starts at (0,0), so
	 * a doScale(float) call before any handle drag scales about the view origin.
	 */
	private Point mCurrentPoint = new Point();
	/**
	 * mPreDegree is the wanted angle and mLastDegree the previous one; a ROTATE step turns the
	 * matrix by their difference.
	 */
	private float mPreDegree, mLastDegree;
	private float mScale = 1.0f;
	public int mCurrentItemId;
	public int mCurrentThemeId;

	private RectF mSrcRect, mDstRect;
	private Bitmap mMainBitmap;
	/**
	 * Accumulators for doTranslate; their difference after each move is the finger's movement
	 * since the last event.
	 */
	private Point mPrePivot, mLastPivot;
	private Paint mPaint, mRectPaint, mBorderFrameRect;
	private Bitmap mControlBitmap, mEditBitmap;
	public int mLastOperateType = OPERATE_TYPE_DEFAULT;
	/**
	 * Index of a point pair in the position arrays; getTouchControlPointIndex only ever yields
	 * RIGHT_BOTTOM or DEFALUT.
	 */
	public int mCurrentPointIndex = CONTROL_POINT_DEFALUT;

	private Matrix mMatrix;
	private int mControlBitmapWidth, mControlBitmapHeight;
	private int mLeft;
	private String mUuid;
	private boolean isSelected = true;
	/**
	 * While true and mLastDegree is 0, the next ROTATE step applies no turn and only clears this
	 * flag; each handle-path ACTION_UP sets it true again.
	 */
	private boolean isInitialized = true;
	/**
	 * mDstRect grown by one control-bitmap width and height on every side, rebuilt at the start of
	 * each touch event.
	 */
	private Rect mTouchEffectRegionRect = new Rect();
	/**
	 * Makes sure onItemRecorded fires once per handle gesture, before its first change; reset on
	 * that gesture's ACTION_UP.
	 */
	private boolean isNeedSendOperateHistory = true;
	private float mScaleInDetectionView = 1.0f;

	private boolean isAcceptedTouch = true;

	/**
	 * Once set in the handle path, getTouchControlPointIndex reports RIGHT_BOTTOM for any touch
	 * point, so the rest of the gesture stays in the handle branch even when the finger leaves the
	 * handle; cleared on ACTION_UP.
	 */
	private boolean isSingleTouchMode = false;
	private boolean editable = false;

	/**
	 * Limits on the transformed size, set by doInit to half and four times the bitmap's longer
	 * side; a 200x100 bitmap gives 100 and 800.
	 */
	private float mMinWidth;
	private float mMaxWidth;
	private float mZoom = 1.0f;

    private final OnImageItemActionListener NO_OP_ACTION_LISTENER = new OnImageItemActionListener() {
        @Override
        public void onItemReachedBound(NewItemImageView itemImageView, ItemImageMsg selectedItemMsg) {
        }

        @Override
        public void onItemClicked(NewItemImageView itemImageView, ItemImageMsg selectedItemMsg) {
        }

        @Override
        public void onItemSelected(NewItemImageView view, ItemImageMsg msg) {
        }

        @Override
        public void onItemRecorded(NewItemImageView view, ItemImageMsg msg) {
        }

        @Override
        public void onSelectedItemClear(NewItemImageView atomImageView) {
        }

    };
    
	public NewItemImageView(Context context) {
		super(context);
		init(context);
	}

	public NewItemImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NewItemImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void setHandler(Handler msgHandler){
		this.handler = msgHandler;
	}

	/**
	 * Operation kinds returned by getOperationType; DEFAULT and UP fall through the switch in
	 * onTouchEvent without changing the matrix.
	 */
	static final int OPERATE_TYPE_DEFAULT = -1;
	static final int OPERATE_TYPE_TRANSLATE = 0;
	static final int OPERATE_TYPE_SCALE = 1;
	static final int OPERATE_TYPE_ROTATE = 2;
	static final int OPERATE_TYPE_SELECT_IMG = 3;
	static final int OPERATE_TYPE_UP = 4;

	/**
	 * Values are point indices into the position arrays, so RIGHT_BOTTOM (2) reads entries 4,5 and
	 * MID (4) reads the centre at 8,9.
	 */
	static final int CONTROL_POINT_DEFALUT = -1;
	static final int CONTROL_POINT_RIGHT_BOTTOM = 2;
	static final int CONTROL_POINT_MID = 4;
	
	
	public void setEditable(boolean value) {
		editable = value;
	}

	
	/**
	 * Stores the context that doInit needs to decode the control and edit icons, and installs the
	 * no-op listener.
	 */
	private void init(Context contex) {

		this.mContext = contex;

		setOnImageItemActionListener(NO_OP_ACTION_LISTENER);
	}

	public static final String UUID_FRAME = "uuid_frame";

	public void setUUID(String uUID) {
		this.mUuid = uUID;
	}

	/**
	 * Copies the values of matrix, then maps the points and rect again so hit tests match the new
	 * matrix.
	 */
	public void resetMatrix(Matrix matrix) {
		// Relies on mMatrix, the point arrays and both rects, which exist only after doInit
		// received a non-null bitmap.
		mMatrix.set(matrix);
		mMatrix.mapPoints(mCurrentPosArray, mOriginalPosArray);
		mMatrix.mapRect(mDstRect, mSrcRect);
		invalidate();
	}

	private ItemImageMsg mItemImageMsg;

	/**
	 * The margins are the edges of mDstRect, the axis-aligned box around the transformed bitmap in
	 * view coordinates, so a rotated item reports a box larger than the bitmap.
	 */
	public ItemImageMsg getItemImageMsg() {
		mItemImageMsg = new ItemImageMsg();
		mItemImageMsg.left_margin = mDstRect.left;
		mItemImageMsg.top_margin = mDstRect.top;
		mItemImageMsg.right_margin = mDstRect.right;
		mItemImageMsg.bottom_margin = mDstRect.bottom;
		return mItemImageMsg;
	}

	public void setOnImageItemActionListener(
			OnImageItemActionListener onImageItemActionListener) {
		this.mOnImageItemActionListener = onImageItemActionListener;
	}

	public Bitmap getMainBmp() {
		return mMainBitmap;
	}

	/**
	 * A null bitmap is ignored and leaves every matrix, array and paint unset, so later touches
	 * would fail. The icons are decoded again on each call.
	 */
	public void doInit(Bitmap bitmap) {
		if (bitmap != null) {
			mMainBitmap = bitmap;
			mControlBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pic_control_bar_hover);
			mEditBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pic_edit_hover);
			mMainBitmapWidth = mMainBitmap.getWidth();
			mMainBitmapHeight = mMainBitmap.getHeight();
			mMinWidth = Math.max(mMainBitmapWidth, mMainBitmapHeight) / 2f;
			mMaxWidth = Math.max(mMainBitmapWidth, mMainBitmapHeight) * 4f;
			mControlBitmapWidth = mControlBitmap.getWidth();
			mControlBitmapHeight = mControlBitmap.getHeight();
			int midW = mMainBitmapWidth / 2;
			int midH = mMainBitmapHeight / 2;
			int perW = mMainBitmapWidth / 6;
			int perH = mMainBitmapHeight / 6;
			// Nine points in the layout described at mOriginalPosArray. Integer division places
			// the inner points: for a 120x60 bitmap, perW is 20 and perH is 10, giving (60,10),
			// (100,30), (60,50) and (20,30).
			mOriginalPosArray = new float[] { 0, 0, mMainBitmapWidth, 0,
					mMainBitmapWidth, mMainBitmapHeight, 0, mMainBitmapHeight,
					midW, midH, midW, perH, perW * 5, midH, midW, perH * 5,
					perW, midH };
			// A separate copy, so mapPoints writes mapped values without touching the originals
			// that every remap reads.
			mCurrentPosArray = mOriginalPosArray.clone();
			mSrcRect = new RectF(0, 0, mMainBitmapWidth, mMainBitmapHeight);
			mDstRect = new RectF();
			mMatrix = new Matrix();
			mPrePivot = new Point(midW, midH);
			mLastPivot = new Point(midW, midH);
			mLastPoint = new Point(0, 0);
			mSavedMatrix = new Matrix();
			mStartPoint = new PointF();
			mMidPoint = new PointF();

			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setFilterBitmap(true);
			mPaint.setSubpixelText(true);
			mPaint.setDither(true);

			mRectPaint = new Paint();
			mRectPaint.setColor(0x00000000);
			mRectPaint.setAntiAlias(true);
			mRectPaint.setFilterBitmap(true);
			mRectPaint.setSubpixelText(true);
			mRectPaint.setDither(true);

			mBorderFrameRect = new Paint();
			mBorderFrameRect.setColor(0xffffffff);
			mBorderFrameRect.setAntiAlias(true);
			mBorderFrameRect.setFilterBitmap(true);
			mBorderFrameRect.setSubpixelText(true);
			mBorderFrameRect.setDither(true);
			
		}
	}

	/**
	 * When false, onTouchEvent releases each event at once and sets DressActivity.btnReceiveTouch
	 * to true.
	 */
	public void updateReceiveTouch(boolean value) {
		isAcceptedTouch = value;
	}

	/**
	 * Recycles and nulls all three bitmaps. Afterwards onDraw draws nothing, and setImageBitmap
	 * would need doInit again, because it reads mControlBitmap.
	 */
	public void doRecycle() {
		if (mMainBitmap != null && !mMainBitmap.isRecycled()) {
			mMainBitmap.recycle(); 
			mMainBitmap = null;
		}
		if (mControlBitmap != null && !mControlBitmap.isRecycled()) {
			mControlBitmap.recycle();
			mControlBitmap = null;
		}
		if (mEditBitmap != null && !mEditBitmap.isRecycled()) {
			mEditBitmap.recycle();
			mEditBitmap = null;
		}
		System.gc();
	}
	
	public void setZoom(float zoom) {
		this.mZoom = zoom;
	}
	
	public float getZoom() {
		return mZoom;
	}

	public void setUnSelected() {
		isSelected = false;
	}
	
	public void setSelected() {
		isSelected = true;
	}

	public boolean getSelectState() {
		return isSelected;
	}

	public void setSelectState() {
		isSelected = !isSelected;
	}

	public String getUUID() {
		return mUuid;
	}

	public Matrix getMyMatrix() {
		return mMatrix;
	}

	/**
	 * Scales about mCurrentPoint, the pivot left by the last handle drag, not necessarily the
	 * current centre.
	 */
	public void doScale(float scale) {
		mScale = scale;
		setMatrixTypeAndDoEffect(OPERATE_TYPE_SCALE);
	}

	/**
	 * Goes through the same ROTATE rule as a handle drag, so while isInitialized is set and
	 * mLastDegree is 0 the call only clears the flag and applies no turn.
	 */
	public void doRotate(float angel) {
		mPreDegree = angel;
		setMatrixTypeAndDoEffect(OPERATE_TYPE_ROTATE);
	}

	/**
	 * Turns about the mapped centre by mPreDegree - mLastDegree without updating mLastDegree or
	 * calling invalidate, so the new pose shows on the next draw.
	 */
	public void doInitialRotate(float angel) {
		mPreDegree = angel;
		mMatrix.postRotate(mPreDegree - mLastDegree,
				mCurrentPosArray[8], mCurrentPosArray[9]);
		mMatrix.mapPoints(mCurrentPosArray, mOriginalPosArray);
		mMatrix.mapRect(mDstRect, mSrcRect);
	}

	/**
	 * Type 0 returns the mapped centre x; any other type returns the centre y.
	 */
	public float getPostion(int type) {
		float[] values = new float[9];
		mMatrix.getValues(values);
		if (type == 0)
			return mCurrentPosArray[8];
		else
			return mCurrentPosArray[9];
	}
	
    /**
     * The width is derived from getScaleValue, so it follows that method's reading of the matrix.
     */
    public float getCurrentWidth(){
    	Log.i("dress_activity", "mainBmpWidth = " + mMainBitmapWidth +" scalevalue = "+ getScaleValue());
    	return mMainBitmapWidth * getScaleValue();
    }
    public float getCurrentHeight(){
    	return mMainBitmapHeight * getScaleValue();
    }
	/**
	 * For a matrix scaled by s and rotated by θ, MSCALE_X is s·cosθ and MSKEW_X is −s·sinθ, so
	 * this returns −θ rounded to whole degrees.
	 */
	public float getRotateAngel() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		float angel = Math.round(Math.atan2(values[Matrix.MSKEW_X],
				values[Matrix.MSCALE_X]) * (180 / Math.PI));
		return angel;
	}

	/**
	 * Post-operations apply in view coordinates after the existing transform. Every path ends by
	 * remapping the points and rect so hit tests match the new matrix.
	 */
	private void setMatrixTypeAndDoEffect(int type) {
		switch (type) {
		case OPERATE_TYPE_TRANSLATE:
			mMatrix.postTranslate(mDeltaX, mDeltaY);
			break;
		case OPERATE_TYPE_SCALE:
			mMatrix.postScale(mScale, mScale, mCurrentPoint.x,
					mCurrentPoint.y);
			break;
		case OPERATE_TYPE_ROTATE:
			// This is the first ROTATE step of a gesture with no earlier angle. It applies no
			// turn, so the first angle read becomes the baseline, and later moves rotate by the
			// change from it.
			if (isInitialized && mLastDegree == 0) {
				mMatrix.postRotate(0, mCurrentPosArray[8],
						mCurrentPosArray[9]);
				mLastDegree = 0;
				isInitialized = false;
			} else {
				mMatrix.postRotate(mPreDegree - mLastDegree,
						mCurrentPosArray[8], mCurrentPosArray[9]);
			}
			break;
		}

		mMatrix.mapPoints(mCurrentPosArray, mOriginalPosArray);
		mMatrix.mapRect(mDstRect, mSrcRect);
	}

	/**
	 * Uses the axis-aligned mDstRect, so for a rotated bitmap a touch in an empty corner of the
	 * box also counts.
	 */
	private boolean isOnPic(int x, int y) {
		return mDstRect.contains(x, y);
	}

	/**
	 * Sends only the uuid; the listener decides what to do with an item dropped outside the frame.
	 */
	private void sendDeleteImgViewMsg() {
		ItemImageMsg msg = new ItemImageMsg();
		msg.uuid = mUuid;
		
		mOnImageItemActionListener.onItemReachedBound(this, msg);
	}

	/**
	 * DOWN returns SELECT_IMG when the handle or the image box is hit, otherwise the previous
	 * type. UP always returns UP. MOVE maps point indices 0..3 to SCALE and 4 to TRANSLATE. With
	 * no point it keeps SELECT_IMG if that was the last type, otherwise it returns TRANSLATE.
	 */
	private int getOperationType(MotionEvent e) {
		int evX = (int) e.getX(), evY = (int) e.getY();
		int curOper = mLastOperateType;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mCurrentPointIndex = getTouchControlPointIndex(evX, evY);
			if (mCurrentPointIndex != CONTROL_POINT_DEFALUT || isOnPic(evX, evY)) {
				curOper = OPERATE_TYPE_SELECT_IMG;
			}
			break;
		case MotionEvent.ACTION_UP:
			curOper = OPERATE_TYPE_UP;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mCurrentPointIndex > CONTROL_POINT_DEFALUT && mCurrentPointIndex < CONTROL_POINT_MID) {
				curOper = OPERATE_TYPE_SCALE;
			} else if (mCurrentPointIndex == CONTROL_POINT_MID){
				curOper = OPERATE_TYPE_TRANSLATE;
			} else{
				if (mLastOperateType == OPERATE_TYPE_SELECT_IMG) {
					curOper = OPERATE_TYPE_SELECT_IMG;
				} else {
					curOper = OPERATE_TYPE_TRANSLATE;
				}
			}
			break;
		}
		return curOper;
	}

	private void sendImageClick() {
		Log.i("sendImageClick", "send img click uuid = " + mUuid);
		ItemImageMsg msg = new ItemImageMsg();
		msg.uuid = mUuid;
		mOnImageItemActionListener.onItemClicked(this, msg);
	}

	/**
	 * Builds a box the size of the control bitmap centred on the touch. With a 40x40 icon and a
	 * touch at (100,100), the box is (80,80)-(120,120), and a bottom-right corner at (110,95)
	 * falls inside it, so this returns RIGHT_BOTTOM.
	 */
	private int getTouchControlPointIndex(int evx, int evy) {
		Rect crtPointRect = new Rect(evx - mControlBitmapWidth / 2, evy
				- mControlBitmapHeight / 2, evx + mControlBitmapWidth / 2, evy
				+ mControlBitmapHeight / 2);

		// 只判断右下角控制点
		if (crtPointRect.contains((int) mCurrentPosArray[4],
				(int) mCurrentPosArray[5]) || isSingleTouchMode) {
			return CONTROL_POINT_RIGHT_BOTTOM;
		}

		return CONTROL_POINT_DEFALUT;
	}

	private Matrix mSavedMatrix;
	private PointF mStartPoint, mMidPoint;
	private float mOldRotatedDegree = 0f;

	private DressBgImageView.GetureActionType mCurrentMode = DressBgImageView.GetureActionType.ACTION_NONE;

	/**
	 * Distance between the first two pointers. If reading the second pointer throws, the catch
	 * returns 0.
	 */
	private float spacing(MotionEvent event) {
		try{
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return FloatMath.sqrt(x * x + y * y);
		}catch(Exception e){
		}
		return 0f;
	}

	private void midPoint(PointF point, MotionEvent event) {
		try{
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}catch(Exception e){
		}
	}

	/**
	 * Angle in degrees, from -180 to 180, of the line from pointer 1 to pointer 0, found with
	 * atan2. It returns 0 when the second pointer cannot be read.
	 */
	private float rotation(MotionEvent event) {
		try{
			double delta_x = (event.getX(0) - event.getX(1));
			double delta_y = (event.getY(0) - event.getY(1));
			double radians = Math.atan2(delta_y, delta_x);
			return (float) Math.toDegrees(radians);
		}catch(Exception e){
		}
		
		return 0f;
	}

	/**
	 * Skips the move when doInit has not built the rects and arrays.
	 */
	private void postTran(float transX, float transY) {
		if (mDstRect != null && mSrcRect != null && mCurrentPosArray != null && mOriginalPosArray != null) {
			mMatrix.postTranslate(transX, transY);
			mMatrix.mapRect(mDstRect, mSrcRect);
			mMatrix.mapPoints(mCurrentPosArray, mOriginalPosArray);
		}
	}

	/**
	 * Time of the press used for tap detection; 0 means the press cannot count as a tap.
	 */
	private long press_start;
	private boolean isOnTouch;

	/**
	 * Set on a quick tap inside the image when the item was already selected at press time.
	 */
	private boolean isSingleClick = false;
	private int mTop = 0;
	/**
	 * Default frame bounds for checkItemOutBound until setFrameData replaces them.
	 */
	private int mRight = 480;
	private int mBottom = 600;

	/**
	 * Touches that miss the handle, outside single-touch mode, take the first branch, a
	 * saved-matrix drag or two-finger rotate/scale. Handle touches take the second branch, which
	 * rotates and scales around the centre. A false return lets the event go to views underneath.
	 */
	public boolean onTouchEvent(MotionEvent e) {
		if (!isAcceptedTouch) {
			DressActivity.btnReceiveTouch = true;
			return false;
		}
		mTouchEffectRegionRect.set((int) (mDstRect.left - mControlBitmapWidth),
				(int) (mDstRect.top - mControlBitmapHeight),
				(int) (mDstRect.right + mControlBitmapWidth),
				(int) (mDstRect.bottom + mControlBitmapHeight));

		// Refreshed on every event, so getOperationType and doScale see whether this event is on
		// the handle.
		mCurrentPointIndex = getTouchControlPointIndex((int) e.getX(),
				(int) e.getY());
		if (!isSingleTouchMode && mCurrentPointIndex != CONTROL_POINT_RIGHT_BOTTOM) {
			
			switch (e.getAction() & MotionEvent.ACTION_MASK) {
			// Captures the pinch baseline (spacing, angle, matrix, midpoint) so each move is
			// computed from these values and not from the last move.
			case MotionEvent.ACTION_POINTER_DOWN:

				mOriginalDistance = spacing(e);
				mOldRotatedDegree = rotation(e);
				mSavedMatrix.set(mMatrix);
				midPoint(mMidPoint, e);

				mCurrentMode = DressBgImageView.GetureActionType.ACTION_ZOOM;
				break;
			case MotionEvent.ACTION_DOWN:
				
				// The drag baseline. A later tap only counts when the item was already selected at
				// this press.
				mSavedMatrix.set(mMatrix);
				mStartPoint.set(e.getX(), e.getY());

				mCurrentMode = DressBgImageView.GetureActionType.ACTION_DRAG;

				if(isSelected){
					press_start = System.currentTimeMillis();
				}else{
					press_start = 0;
				}
				
				break;
			// A tap is a release within 200 ms inside the mapped quadrilateral. It always
			// deselects here, and isSingleClick records whether it was selected before, so the
			// checks after the switch can reselect and report a click.
			case MotionEvent.ACTION_UP:
				if(press_start != 0){
					if ((System.currentTimeMillis() - press_start) < 200
							&& isTouchInRegion(new Point((int) mCurrentPosArray[0],
									(int) mCurrentPosArray[1]), new Point(
									(int) mCurrentPosArray[2],
									(int) mCurrentPosArray[3]),
									new Point((int) mCurrentPosArray[4],
											(int) mCurrentPosArray[5]), new Point(
											(int) mCurrentPosArray[6],
											(int) mCurrentPosArray[7]),
									new Point((int) e.getX(), (int) e.getY()))) {
						if(isSelected){
							isSingleClick = true;
						}
						else{
							isSingleClick = false;
						}
						isSelected = false;
					}else{
						isSingleClick = false;
					}
					press_start = 0;
				}else{
					isSingleClick = false;
				}
				mCurrentMode = DressBgImageView.GetureActionType.ACTION_NONE;
				DressActivity.btnReceiveTouch = true;
				break;
			// Lifting one finger of a pinch cancels tap detection and ends the pinch, so remaining
			// moves do nothing until a new down.
			case MotionEvent.ACTION_POINTER_UP:
				if(mCurrentMode == DressBgImageView.GetureActionType.ACTION_ZOOM){
					press_start = 0;
				}

				mCurrentMode = DressBgImageView.GetureActionType.ACTION_NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				// Restores the saved matrix and then applies the full offset from the start point,
				// so each move places the item from the same baseline instead of adding up
				// per-move steps.
				if (mCurrentMode == DressBgImageView.GetureActionType.ACTION_DRAG) {
					if (mDstRect == null || mSrcRect == null
							|| mCurrentPosArray == null
							|| mOriginalPosArray == null) {
						break;
					}
					mMatrix.set(mSavedMatrix);
					float tranX = e.getX() - mStartPoint.x;
					float tranY = e.getY() - mStartPoint.y;

					postTran(tranX, tranY);
					
					// Movement of 10 px or more on either axis turns the press into a drag, so the
					// item is marked selected and reported.
					if(Math.abs(tranX) >= 10 || Math.abs(tranY) >= 10){
						isOnTouch = true;
						sendImgSelectedStateMsg();
						isSelected = true;
					}

					mMatrix.mapRect(mDstRect, mSrcRect);
					mMatrix.mapPoints(mCurrentPosArray, mOriginalPosArray);

				} else if (mCurrentMode == DressBgImageView.GetureActionType.ACTION_ZOOM) {
					isOnTouch = true;
					sendImgSelectedStateMsg();
					isSelected = true;

					if (mDstRect == null || mSrcRect == null
							|| mCurrentPosArray == null
							|| mOriginalPosArray == null) {
						break;
					}
					float newDist = spacing(e);
					float newRoatedDegree = rotation(e);
					float rotation = newRoatedDegree - mOldRotatedDegree;
					// Example: a spacing of 100 at the second finger's down and 150 now gives a
					// scale of 1.5, applied with the rotation about the starting midpoint.
					float scale = newDist / mOriginalDistance;

						// Shrinking applies only while the bounding box is at least mMinWidth
						// wide, and growing only while it is at most mMaxWidth. Otherwise the
						// matrix keeps its last allowed pose.
						if(Math.abs(scale) <= 1){
							if(mDstRect.width() >= mMinWidth){
								mMatrix.set(mSavedMatrix);
								mMatrix.postRotate(rotation, mMidPoint.x,
										mMidPoint.y);
								mMatrix.postScale(scale, scale, mMidPoint.x,
										mMidPoint.y);
							}
						}
						else {
							if (mDstRect.width() <= mMaxWidth){
								mMatrix.set(mSavedMatrix);
								mMatrix.postRotate(rotation, mMidPoint.x,
										mMidPoint.y);
								mMatrix.postScale(scale, scale, mMidPoint.x,
										mMidPoint.y);
							}
						}

						mMatrix.mapRect(mDstRect, mSrcRect);
						mMatrix.mapPoints(mCurrentPosArray, mOriginalPosArray);
				}
				break;

			}
			invalidate();
			// With a single pointer, rotation returns 0 from its catch, so mLastDegree is reset to
			// 0 here.
			setLastDegree(e);
			// Any multi-pointer event or active pinch is kept by this view, and the activity is
			// told not to take the touch.
			if(e.getPointerCount() > 1 || mCurrentMode == DressBgImageView.GetureActionType.ACTION_ZOOM){
				isSelected = true;
				DressActivity.btnReceiveTouch = false;
				return true;
			}
			// On release, an item dropped with all four inner points outside the frame is reported
			// and deselected. Otherwise a quick tap inside the quadrilateral reselects the item
			// and sends a click.
			if (e.getAction() == MotionEvent.ACTION_UP) {
				press_start = 0;

				if (checkItemOutBound()) {
					sendDeleteImgViewMsg();
					isSingleClick = false;
					isSelected = false;
					DressActivity.btnReceiveTouch = true;
					return false;
				} else if (isSingleClick
						&& !isTouchInRegion(new Point((int) mCurrentPosArray[0],
								(int) mCurrentPosArray[1]), new Point(
								(int) mCurrentPosArray[2],
								(int) mCurrentPosArray[3]),
								new Point((int) mCurrentPosArray[4],
										(int) mCurrentPosArray[5]), new Point(
										(int) mCurrentPosArray[6],
										(int) mCurrentPosArray[7]), new Point(
										(int) e.getX(), (int) e.getY()))) {
					isSelected = false;
					DressActivity.btnReceiveTouch = true;
					return false;
				} else if (isSingleClick
						&& isTouchInRegion(new Point((int) mCurrentPosArray[0],
								(int) mCurrentPosArray[1]), new Point(
								(int) mCurrentPosArray[2],
								(int) mCurrentPosArray[3]),
								new Point((int) mCurrentPosArray[4],
										(int) mCurrentPosArray[5]), new Point(
										(int) mCurrentPosArray[6],
										(int) mCurrentPosArray[7]), new Point(
										(int) e.getX(), (int) e.getY()))) {
					isSelected = true;
					sendImageClick();
					DressActivity.btnReceiveTouch = true;
					return true;
				} else {
					DressActivity.btnReceiveTouch = true;
					return true;
				}
			} else if (e.getAction() == MotionEvent.ACTION_DOWN) {
				if (!isTouchInRegion(new Point((int) mCurrentPosArray[0],
						(int) mCurrentPosArray[1]), new Point(
						(int) mCurrentPosArray[2], (int) mCurrentPosArray[3]),
						new Point((int) mCurrentPosArray[4],
								(int) mCurrentPosArray[5]), new Point(
								(int) mCurrentPosArray[6],
								(int) mCurrentPosArray[7]), new Point(
								(int) e.getX(), (int) e.getY()))) {
					isSelected = false;
					handler.sendEmptyMessage(DressActivity.CLEAR_IMG_SELECTED_STATE);
					invalidate();

					DressActivity.btnReceiveTouch = true;
					return false;
				}else{
					isSelected = true;
					sendUpdateViewLevelMsg();
					sendImgSelectedStateMsg();
					invalidate();

					DressActivity.btnReceiveTouch = false;
					return true;
				}
				
			} else {
					
				DressActivity.btnReceiveTouch = false;
				return true;
			}
		} else {
			int evX = (int) e.getX(), evY = (int) e.getY();
			// The first event of a handle gesture decides selection. An already selected item
			// starts tap timing; an unselected one is reported as selected and gets no tap timing.
			if (!isOnTouch) {
				if(isSelected){
					if (mTouchEffectRegionRect.contains(evX, evY)
							&& (getTouchControlPointIndex(evX, evY) != CONTROL_POINT_DEFALUT || isTouchInRegion(
									new Point((int) mCurrentPosArray[0],
											(int) mCurrentPosArray[1]),
									new Point((int) mCurrentPosArray[2],
											(int) mCurrentPosArray[3]),
									new Point((int) mCurrentPosArray[4],
											(int) mCurrentPosArray[5]),
									new Point((int) mCurrentPosArray[6],
											(int) mCurrentPosArray[7]),
									new Point(evX, evY)))) {
					}
				}else{
					if (mDstRect.contains(evX, evY)
							&& getTouchControlPointIndex(evX, evY) == CONTROL_POINT_DEFALUT && !isTouchInRegion(
								new Point((int) mCurrentPosArray[0],
										(int) mCurrentPosArray[1]),
								new Point((int) mCurrentPosArray[2],
										(int) mCurrentPosArray[3]),
								new Point((int) mCurrentPosArray[4],
										(int) mCurrentPosArray[5]),
								new Point((int) mCurrentPosArray[6],
										(int) mCurrentPosArray[7]), new Point(evX,
										evY))) {

					}
				}
				if(isSelected){
					press_start = System.currentTimeMillis();
				}else{
					sendUpdateViewLevelMsg();
					sendImgSelectedStateMsg();
					press_start = 0;
				}
				
			}

			// Records the matrix before the first change of this handle gesture.
			if (isNeedSendOperateHistory) {
				sendOperateHistory();
				isNeedSendOperateHistory = false;
			}
			isOnTouch = true;

			int operType = getOperationType(e);
			switch (operType) {
			case OPERATE_TYPE_TRANSLATE:
				doTranslate(evX, evY);
				if (e.getPointerCount() == 1) {
					isSingleTouchMode = true;
				} else {
					isSingleTouchMode = false;
				}
				break;
			// Rotates to the finger's angle about the centre, then scales so the handle follows
			// the finger's distance from the centre.
			case OPERATE_TYPE_SCALE:
				rotate(e);
				doScale(e);
				if (e.getPointerCount() == 1) {
					isSingleTouchMode = true;
				} else {
					isSingleTouchMode = false;
				}
				sendImgSelectedStateMsg();
				break;
			case OPERATE_TYPE_SELECT_IMG:
				if (e.getPointerCount() == 1) {
					isSingleTouchMode = true;
				} else {
					isSingleTouchMode = false;
				}
				sendImgSelectedStateMsg();
				break;
			}
			// Saved for the next doTranslate, which measures finger movement against it.
			mLastPoint.x = evX;
			mLastPoint.y = evY;
			mLastOperateType = operType;
			DressActivity.btnReceiveTouch = false;

			// Ends the handle gesture: resets the per-gesture flags, then reports a drop outside
			// the frame or a quick tap inside the quadrilateral.
			if (operType == OPERATE_TYPE_UP) {
				isSingleTouchMode = false;
				isInitialized = true;
				isOnTouch = false;
				isNeedSendOperateHistory = true;

				if (checkItemOutBound()) {
					sendDeleteImgViewMsg();
				} else if(press_start != 0f){
					if ((System.currentTimeMillis() - press_start) < 200
							&& isTouchInRegion(new Point((int) mCurrentPosArray[0],
									(int) mCurrentPosArray[1]), new Point(
									(int) mCurrentPosArray[2],
									(int) mCurrentPosArray[3]),
									new Point((int) mCurrentPosArray[4],
											(int) mCurrentPosArray[5]), new Point(
											(int) mCurrentPosArray[6],
											(int) mCurrentPosArray[7]),
									new Point(evX, evY))) {
						sendImageClick();
						isSelected = true;
					}
					press_start = 0;
				}
				

				DressActivity.btnReceiveTouch = true;
			}
			invalidate();
			return true;
		}
	}

	private void sendUpdateViewLevelMsg() {
	}

	private void setLastDegree(MotionEvent e) {
		mLastDegree = rotation(e);
	}


	private Context mContext;

	/**
	 * Frame in view coordinates that checkItemOutBound tests the inner points against.
	 */
	public void setFrameData(int left, int top, int right, int bottom) {
		this.mLeft = left;
		this.mTop = top;
		this.mRight = right;
		this.mBottom = bottom;
	}

	/**
	 * Counts as out of bounds only when all four inner points lie outside the frame. For a 480x600
	 * frame, an item whose inner points are all at x over 480 is out, and one inner point still
	 * inside keeps it.
	 */
	private boolean checkItemOutBound() {
		Rect test = new Rect(mLeft, mTop, mRight, mBottom);

		return !test.contains((int)mCurrentPosArray[10], (int)mCurrentPosArray[11]) &&
				!test.contains((int)mCurrentPosArray[12], (int)mCurrentPosArray[13]) &&
				!test.contains((int)mCurrentPosArray[14], (int)mCurrentPosArray[15]) &&
				!test.contains((int)mCurrentPosArray[16], (int)mCurrentPosArray[17]);
	}

	/**
	 * Needs doInit first for mControlBitmap and mMatrix. mCurrentPosArray and mDstRect hold
	 * unmapped values until the next remap.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		this.mMainBitmap = bitmap;
		mMainBitmapWidth = mMainBitmap.getWidth();
		mMainBitmapHeight = mMainBitmap.getHeight();
		mControlBitmapWidth = mControlBitmap.getWidth();
		mControlBitmapHeight = mControlBitmap.getHeight();
		int midW = mMainBitmapWidth / 2;
		int midH = mMainBitmapHeight / 2;
		int perW = mMainBitmapWidth / 6;
		int perH = mMainBitmapHeight / 6;
		mOriginalPosArray = new float[] { 0, 0, mMainBitmapWidth, 0,
				mMainBitmapWidth, mMainBitmapHeight, 0, mMainBitmapHeight, midW,
				midH, midW, perH, perW * 5, midH, midW, perH * 5, perW, midH };
		mCurrentPosArray = mOriginalPosArray.clone();
		mSrcRect = new RectF(0, 0, mMainBitmapWidth, mMainBitmapHeight);
		mDstRect = new RectF();
		mPrePivot = new Point(midW, midH);
		mLastPivot = new Point(midW, midH);
		mLastPoint = new Point(0, 0);

		// Sets both scale entries to 1 and keeps translation, skew and perspective entries.
		float[] values = new float[9];
		mMatrix.getValues(values);

		values[Matrix.MSCALE_X] = 1;
		values[Matrix.MSCALE_Y] = 1;

		Matrix newMatrix = new Matrix();
		newMatrix.setValues(values);

		mMatrix.set(newMatrix);
	}

	public void setScaleValueInDetectionView(float scale) {
		mScaleInDetectionView = scale;
	}

	public float getScaleValueInDetectionView() {
		return mScaleInDetectionView;
	}

	public void recycleMainBmp() {
		if (mMainBitmap != null && !mMainBitmap.isRecycled()) {
			mMainBitmap.recycle();
			mMainBitmap = null;
		}
		System.gc();
	}

	/**
	 * Returns the raw MSCALE_X entry, which equals the scale factor only while the matrix is
	 * unrotated; after a rotation by θ it is the scale times cosθ.
	 */
	public float getScaleValue() {
		float[] v = new float[9];
		mMatrix.getValues(v);

		return v[Matrix.MSCALE_X];
	}

	/**
	 * Point-in-convex-quadrilateral test: p lies inside when the four triangles it forms with the
	 * edges add up to the quad's area. For the square (0,0),(10,0),(10,10),(0,10), p=(5,5) gives
	 * 25·4=100, equal to the area; p=(15,5) gives a larger sum.
	 */
	private boolean isTouchInRegion(Point a, Point b, Point c, Point d, Point p) {
		double dTriangle = triangleArea(a, b, p) + triangleArea(b, c, p)
				+ triangleArea(c, d, p) + triangleArea(d, a, p);
		double dQuadrangle = triangleArea(a, b, c) + triangleArea(c, d, a);
		return Util.isDoubleEqual(dTriangle, dQuadrangle);
	}

	/**
	 * Shoelace formula on integer coordinates, halved and made non-negative.
	 */
	private static double triangleArea(Point a, Point b, Point c) {
		return Math.abs((a.x * b.y + b.x * c.y + c.x * a.y - b.x * a.y
				- c.x * b.y - a.x * c.y) / 2.0);
	}

	/**
	 * Posts ITEM_IMG_SELECTED with this item's uuid, so a Handler must be set first.
	 */
	private void sendImgSelectedStateMsg() {
		Message msg = handler.obtainMessage();
		msg.what = DressActivity.ITEM_IMG_SELECTED;
		ItemImageMsg itemMsg = new ItemImageMsg();
		itemMsg.uuid = mUuid;
		msg.obj = itemMsg;
		
		handler.sendMessage(msg);
	}

	/**
	 * Sends a copy of the matrix, so changes made later in the gesture do not alter the record.
	 */
	private void sendOperateHistory() {
		ItemImageMsg msg = new ItemImageMsg();
		msg.operate_type = 0;
		msg.uuid = mUuid;

		Matrix new_matrix = new Matrix();
		new_matrix.set(mMatrix);

		msg.matrix = new_matrix;
		mOnImageItemActionListener.onItemRecorded(this, msg);
	}

	/**
	 * Example: with mLastPoint at (100,100) and a touch at (112,95), the pivot moves by (12,-5)
	 * and the matrix is translated by the same amount.
	 */
	public void doTranslate(int evx, int evy) {
		mPrePivot.x += evx - mLastPoint.x;
		mPrePivot.y += evy - mLastPoint.y;
		mDeltaX = mPrePivot.x - mLastPivot.x;
		mDeltaY = mPrePivot.y - mLastPivot.y;
		mLastPivot.x = mPrePivot.x;
		mLastPivot.y = mPrePivot.y;
		setMatrixTypeAndDoEffect(OPERATE_TYPE_TRANSLATE);
	}

	/**
	 * Only the bottom-right handle reaches here. Its mapped position and the finger's position are
	 * both measured from the mapped centre.
	 */
	private void doScale(MotionEvent event) {
		// Rejects DEFALUT (-1) and any index whose pair would run past the array.
		int pointIndex = mCurrentPointIndex * 2;
		if (pointIndex < 0 || pointIndex >= mCurrentPosArray.length - 1) {
			return;
		}
		float px = mCurrentPosArray[pointIndex];
		float py = mCurrentPosArray[pointIndex + 1];
		float evx = event.getX();
		float evy = event.getY();

		float oppositeX = 0f;
		float oppositeY = 0f;
		// Both branches use the centre (8,9) as the fixed point.
		if (mCurrentPointIndex < 4 && mCurrentPointIndex >= 0) {
			oppositeX = mCurrentPosArray[8];
			oppositeY = mCurrentPosArray[9];
		} else if (mCurrentPointIndex >= 4) {
			oppositeX = mCurrentPosArray[8];
			oppositeY = mCurrentPosArray[9];
		}
		float handleDistance = calculateDisByPosData(px, py, oppositeX, oppositeY);
		float touchDistance = calculateDisByPosData(evx, evy, oppositeX, oppositeY);

		// Example: a handle 100 px from the centre and a finger 120 px away give a scale of 1.2
		// about the centre, which puts the handle under the finger.
		mScale = touchDistance / handleDistance;
		mCurrentPoint.x = (int) oppositeX;
		mCurrentPoint.y = (int) oppositeY;

		// Lengths of the mapped top edge and right edge, which stay true under rotation, unlike
		// the box width used by the pinch path.
		float x_2_0 = mCurrentPosArray[2] - mCurrentPosArray[0];
		float y_3_1 = mCurrentPosArray[3] - mCurrentPosArray[1];
		float cur_horizontal = (float) Math.sqrt((x_2_0 * x_2_0 + y_3_1 * y_3_1));
		
		float x_2_4 = mCurrentPosArray[2] - mCurrentPosArray[4];
		float y_3_5 = mCurrentPosArray[3] - mCurrentPosArray[5];
		float cur_vertical = (float) Math.sqrt((x_2_4 * x_2_4 + y_3_5 * y_3_5));
		// Shrinks only while the longer edge exceeds mMinWidth and grows only while it is under
		// mMaxWidth.
		if(Math.abs(mScale) <= 1){
			if(Math.max(cur_horizontal, cur_vertical) > mMinWidth){
				setMatrixTypeAndDoEffect(OPERATE_TYPE_SCALE);
			}
		}else{
			if(Math.max(cur_horizontal, cur_vertical) < mMaxWidth){
				setMatrixTypeAndDoEffect(OPERATE_TYPE_SCALE);
			}
		}
	}

	private float calculateDisByPosData(float x1, float y1, float x2, float y2) {
		return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

	/**
	 * Sets the wanted angle from the finger's position around the centre, turns by the change from
	 * mLastDegree, then stores it for the next move.
	 */
	private void rotate(MotionEvent event) {
		mPreDegree = calculateRotateAngel(new Point((int) event.getX(),
				(int) event.getY()),
				new Point((int) mCurrentPosArray[8], (int) mCurrentPosArray[9]));
		setMatrixTypeAndDoEffect(OPERATE_TYPE_ROTATE);
		mLastDegree = mPreDegree;
	}

	/**
	 * calculate rotating angle according to two points
	 */
	public float calculateRotateAngel(Point p1, Point p2) {
		float tran_x = p1.x - p2.x;
		float tran_y = p1.y - p2.y;
		float degree = 0f;
		// asin gives -90..90 degrees from the x offset alone, and the branches extend it to a
		// clockwise angle from straight up. Right of the centre gives 90; down-right with dx=dy=10
		// gives 180-45=135. A zero distance yields NaN, and the method returns 0.
		float angle = (float) (Math.asin(tran_x
				/ Math.sqrt(tran_x * tran_x + tran_y * tran_y)) * 180 / Math.PI);
		if (!Float.isNaN(angle)) {
			if (tran_x >= 0 && tran_y <= 0f) {
				degree = angle;
			} else if (tran_x <= 0 && tran_y <= 0f) {
				degree = angle;
			} else if (tran_x <= 0 && tran_y >= 0f) {
				degree = -180 - angle;
			} else if (tran_x >= 0 && tran_y >= 0f) {
				degree = 180 - angle;
			}
		}
		return degree;
	}

	/**
	 * Only a live main bitmap is drawn. The border, box and handles appear only for a selected
	 * item that is not the frame.
	 */
	public void onDraw(Canvas canvas) {
		if (mMainBitmap != null && !mMainBitmap.isRecycled()) {
			canvas.drawBitmap(mMainBitmap, mMatrix, mPaint);

			// mUuid must be set before a selected item draws, since equals is called on it.
			if (isSelected && !mUuid.equals(UUID_FRAME)) {
				drawPicBgRegion(canvas);
				drawPicBorder(canvas);
				drawControlPoints(canvas);
			}
		}
	}

	private void drawPicBgRegion(Canvas canvas) {
		canvas.drawRect(mDstRect, mRectPaint);
	}

	private void drawPicBorder(Canvas canvas) {
		canvas.drawLine(mCurrentPosArray[0], mCurrentPosArray[1],
				mCurrentPosArray[2], mCurrentPosArray[3], mBorderFrameRect);
		canvas.drawLine(mCurrentPosArray[2], mCurrentPosArray[3],
				mCurrentPosArray[4], mCurrentPosArray[5], mBorderFrameRect);
		canvas.drawLine(mCurrentPosArray[4], mCurrentPosArray[5],
				mCurrentPosArray[6], mCurrentPosArray[7], mBorderFrameRect);
		canvas.drawLine(mCurrentPosArray[6], mCurrentPosArray[7],
				mCurrentPosArray[0], mCurrentPosArray[1], mBorderFrameRect);
	}

	/**
	 * The control icon is centred on the mapped bottom-right corner.
	 */
	private void drawControlPoints(Canvas canvas) {
		canvas.drawBitmap(mControlBitmap, mCurrentPosArray[4]
				- mControlBitmapWidth / 2, mCurrentPosArray[5]
				- mControlBitmapHeight / 2, mPaint);

		// The edit icon's top-left sits at the bottom-left corner and is turned to lie along the
		// bottom edge.
		if (editable) {
			Matrix m = new Matrix();
			m.postTranslate(mCurrentPosArray[6], mCurrentPosArray[7]);
			
			float degree = (float) 90.00;
			// Bottom-edge slope in degrees from atan. A vertical edge, where the x values match,
			// keeps the 90° default.
			if (mCurrentPosArray[4] != mCurrentPosArray[6]) {
				degree = (float) (180 * Math.atan((mCurrentPosArray[5] - mCurrentPosArray[7])
						/ (mCurrentPosArray[4] - mCurrentPosArray[6])) / Math.PI);
			}
			
			// atan only covers -90..90, so when the bottom-left corner lies right of the
			// bottom-right corner the item is turned past 90°, and 180 is added to point the icon
			// the right way.
			if (mCurrentPosArray[6] > mCurrentPosArray[4]) {
				degree = 180 + degree;
			}
			m.postRotate(degree, mCurrentPosArray[6], mCurrentPosArray[7]);
			canvas.drawBitmap(mEditBitmap, m, mPaint);
		}
	}

	/**
	 * The view calls onItemRecorded at the start of a handle gesture, onItemClicked on a quick tap
	 * and onItemReachedBound when an item is released outside the frame.
	 */
	public interface OnImageItemActionListener {
	    public void onItemSelected(NewItemImageView itemImageView, ItemImageMsg selectedItemMsg);
        public void onSelectedItemClear(NewItemImageView itemImageView);
		public void onItemRecorded(NewItemImageView itemImageView,
			 ItemImageMsg selectedItemMsg);
		public void onItemClicked(NewItemImageView itemImageView,
				 ItemImageMsg selectedItemMsg);
		public void onItemReachedBound(NewItemImageView itemImageView,
				ItemImageMsg selectedItemMsg);
	}

}

/*
 * An ImageView that draws one bitmap through its own matrix and lets the user drag, pinch-scale
 * and twist it. When the image comes near its fitted scale, a multiple of 90 degrees or its fitted
 * edges, it snaps to that value. setImageBitmap must run first to build the source rect and
 * reference points. doScale then fits and centers the bitmap in the measured view, reports the
 * margins through onUpdated and stores the result as the baseline matrix. After each matrix change
 * the code remaps mDstRect and mCurrentPosArray from the untransformed rect and points, and
 * drawing, edge checks and rotation pivots all read those mapped values. Touches drive the
 * gestures directly while isReceivedTouchEvent is true; otherwise they go to a GestureDetector.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.tencent.qqpicshow.model.ItemImageMsg;
import com.tencent.qqpicshow.util.Util;

public class DressBgImageView extends ImageView {

    private static final String TAG = DressBgImageView.class.getSimpleName();
    	
   private Matrix mSavedMatrix;

    /**
     * Bounds for the mapped center point, read only by doPosResetSmall; setFrameData resets them
     * to 0, 0, view width and view height.
     */
    private int mLeft,mTop = 0,mRight = 480,mBottom = 600;
    

    public enum GetureActionType {
        ACTION_NONE,

        /** single finger drag*/
        ACTION_DRAG,

        /** two finger scale and rotate*/
        ACTION_ZOOM
    }

    /**
     * Becomes ACTION_DRAG on ACTION_DOWN or onLongClick, ACTION_ZOOM on a second finger placed
     * more than 10 px away, and ACTION_NONE on either kind of up; ACTION_MOVE does nothing in
     * ACTION_NONE.
     */
    private GetureActionType mCurrentMode = GetureActionType.ACTION_NONE;

    protected Context mContext;
    /**
     * Receives events only while isReceivedTouchEvent is false.
     */
    private GestureDetector gestureDetector;
    /**inner canvas matrix*/
    public Matrix mMatrix;

    /**
     * Touch position when the drag began; each move translates mSavedMatrix by the current
     * position minus this point.
     */
    private PointF mStartPoint;
    /**
     * Pivot for pinch rotation and scale, fixed when the second finger goes down.
     */
    private PointF mMidPoint;

    private int mWidth;
    private int mHeight;
    private int mOriginalBitmapWidth;
    private int mOriginalBitmapHeight;

    /**
     * Fit scale chosen by doScale; postTran() uses it to size the image and its margins.
     */
    private float mScale;
    /**
     * Axis-aligned bounding box of the bitmap after mMatrix, so under rotation it encloses the
     * tilted image; filled by each remap from mSrcRect.
     */
    private RectF mDstRect;
    private RectF mSrcRect;
    /**
     * Finger spacing at second-finger-down; each pinch scale is the current spacing divided by
     * this.
     */
    private float mOriginalDistance = 1f;

    /**
     * Fitted image area in view coordinates, built by postTran() from the margins; the edge snap
     * and getXMove/getYMove measure against it, so it must exist before those run.
     */
    private RectF mTranslatedStandardRect;

    /**
     * Armed by onLongClick when touches are not being received; the next ACTION_UP in receiving
     * mode fires onLongClicked once and clears it.
     */
    private boolean isLongPressToUnlock = false;

    /**original rotation*/
    private float mOldRotatedDegree = 0f;

    protected Bitmap mBitmap;
    protected Paint mPaint;

    private Paint mStandardRectPaint;

    /** original matrix, used for the original scale value*/
    private Matrix mOriginalMatrix;
    /**
     * Bitmap width divided by 3 (integer division) and times 4; a pinch shrinks only while the
     * mapped width is above minWidth and grows only while it is below maxWidth. A 900 px wide
     * bitmap gives 300 and 3600.
     */
    private float minWidth;
    private float maxWidth;
    /**
     * When true, onDraw adds the image outline and thirds grid over the bitmap.
     */
    private boolean isDrawPicRegion;
    
    public float mVerticalTranslatedDistance; //pic top margin range
    public float mHorizontalTranslatedDistance; //pic left margin range

    /** untransformed reference points of the bitmap*/
    private float[] mOriginalPosArray;
    /**
     * mOriginalPosArray mapped through mMatrix; entries 0 and 1 hold the mapped center used as a
     * pivot.
     */
    private float[] mCurrentPosArray;

    /**
     * Bound to the thread that built the view; the animations repost one runnable to it until
     * their duration has passed.
     */
    private Handler mHandler;

    private OnStateChangedListener mOnStateChangedListener;

    private boolean mWidthNeedFillParent; //is image width need to fill parent width?

    float basev = 0f;
    float basescale = 0f;
    
    /**
     * Installed by init so the listener callbacks can be called without null checks until a real
     * listener is set.
     */
    private static final OnStateChangedListener NO_OP_CHANGE_LISTENER = new OnStateChangedListener() {
    	   	
    	 public void onCanced(DressBgImageView view) {
    	};
    	
    	 public void onFinished(DressBgImageView view) {
    	};
    	    	
    	 public void onLongClicked(DressBgImageView view) {
    	};
    	
    	public void onUpdated(DressBgImageView view,ItemImageMsg msg){
    	};
    	
    	
    };
    
    /**
     * Every constructor ends in init, so the matrices, points, paints and default listener exist
     * before any other call.
     */
    public DressBgImageView(Context context) {
        super(context);
        init(context);
    }

    public DressBgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DressBgImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * onCanced follows every event handled in receiving mode, onFinished follows ACTION_UP and
     * ACTION_POINTER_UP, onLongClicked follows the up that ends a long-press unlock, and onUpdated
     * carries the fitted size and margins from postTran().
     */
    public interface OnStateChangedListener {

        public void onCanced(DressBgImageView view);

        public void onFinished(DressBgImageView view);
        
        public void onLongClicked(DressBgImageView view);
        
        public void onUpdated(DressBgImageView view,ItemImageMsg msg);

    }

    public void setOnStateChangedListener(OnStateChangedListener l) {
        mOnStateChangedListener = l;
    }

    /**
     * True when doScale fitted the width, so the leftover space is split above and below the
     * image.
     */
    public boolean fillWidth() {
        return mWidthNeedFillParent;
    }

    private void init(Context context) {
        mContext = context;

        mHandler = new Handler();
        mMatrix = new Matrix();
        mSavedMatrix = new Matrix();
        mOriginalMatrix = new Matrix();
        mStartPoint = new PointF();
        mMidPoint = new PointF();

        gestureDetector = createGestureDetector();

        initPaint();

        setOnStateChangedListener(NO_OP_CHANGE_LISTENER);

    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setSubpixelText(true);
        mPaint.setDither(true);

        mStandardRectPaint = new Paint();
        mStandardRectPaint.setColor(Color.YELLOW);
        mStandardRectPaint.setAntiAlias(true);
        mStandardRectPaint.setFilterBitmap(true);
        mStandardRectPaint.setSubpixelText(true);
        mStandardRectPaint.setDither(true);
    }

    /**
     * Rotates about the current mapped center and then remaps. It does nothing until
     * setImageBitmap has built the rects and points.
     */
    public void doRotate(float degrees) {
        if (mDstRect == null || mSrcRect == null || mCurrentPosArray == null || mOriginalPosArray == null) {
            return;
        }

        mMatrix.postRotate(degrees, mCurrentPosArray[0], mCurrentPosArray[1]);
        mMatrix.mapRect(mDstRect, mSrcRect);
        mMatrix.mapPoints(mCurrentPosArray, mOriginalPosArray);

        invalidate();
    }

    /**
     *  back to original image position
     */
    public void doReset(Matrix originalMatrix) {
        if (mDstRect == null || mSrcRect == null || mCurrentPosArray == null || mOriginalPosArray == null) {
            return;
        }

        // Replacing the matrix and remapping at once keeps the outline, bounding box and pivots in
        // step with the image.
        mMatrix.set(originalMatrix);
        mMatrix.mapRect(mDstRect, mSrcRect);
        mMatrix.mapPoints(mCurrentPosArray, mOriginalPosArray);

        invalidate();
    }

    /**
     *  copy the given matrix into the inner matrix
     */
    public void createNewMatrix(Matrix m) {
        // Sets only the matrix; mDstRect and the mapped points keep their old values until the
        // next remap, and no redraw is requested.
        mMatrix.set(m);
    }

    /**
     * get bg matrix 
     * @return bgMatrix
     */
    public Matrix getBgMatrix() {
        // Returns the live matrix, so changes made through it alter what onDraw renders.
        return mMatrix;
    }

    public float getBgWidth() {
        // MSCALE_X is the true scale factor only while the image is unrotated; with rotation it is
        // the scale times the cosine of the angle. Requires a bitmap to be set.
        return this.mBitmap.getWidth() * getMatrixScale();
    }

    public float getBgHeight() {
        return this.mBitmap.getHeight() * getMatrixScale();
    }

    public float calulateBgHeight(float scale) {
        // Uses the given scale and ignores the matrix.
        return this.mBitmap.getHeight() * scale;
    }

    public void setBmp(Bitmap bmp) {
        // Recycles the previous bitmap unless it is the same object. Unlike setImageBitmap, it
        // rebuilds neither the reference points nor the rects, so these keep the old dimensions.
        if (mBitmap != null && mBitmap != bmp && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        this.mBitmap = bmp;
    }

    public void showPicRegion(boolean visiable) {
        isDrawPicRegion = visiable;
        invalidate();
    }

    /**
     * 
     * @see android.widget.ImageView#setImageBitmap(android.graphics.Bitmap)
     */
    @Override
    public void setImageBitmap(Bitmap bmp) {
        // A null bitmap recycles the current one and clears it. The rects and points from the last
        // bitmap remain, so touches still pass the null checks, while onDraw draws nothing.
        if (bmp == null) {
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            this.mBitmap = bmp;
        } else {
            // Skipping recycle for the same object keeps the bitmap that is about to be drawn
            // alive.
            if (mBitmap != null && mBitmap != bmp && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }

            this.mBitmap = bmp;
            mOriginalBitmapWidth = mBitmap.getWidth();
            mOriginalBitmapHeight = mBitmap.getHeight();

            // Integer halves and thirds; a 300x200 bitmap gives center (150,100), x thirds 100 and
            // 200, and y thirds 66 and 132.
            int x = mOriginalBitmapWidth / 2;
            int xTri = mOriginalBitmapWidth / 3;
            int y = mOriginalBitmapHeight / 2;
            int yTri = mOriginalBitmapHeight / 3;

            // center, the four corners, then the eight third-points on the edges
            mOriginalPosArray = new float[] {
                x, y, //center point
                0, 0, 0, mOriginalBitmapHeight, mOriginalBitmapWidth, 0, mOriginalBitmapWidth, mOriginalBitmapHeight,
                xTri, 0, xTri * 2, 0, mOriginalBitmapWidth, yTri, mOriginalBitmapWidth, yTri * 2,
                xTri * 2, mOriginalBitmapHeight, xTri, mOriginalBitmapHeight, 0, yTri * 2, 0, yTri
            };

            // org_pos copy
            mCurrentPosArray = mOriginalPosArray.clone();

            // mMatrix is not reset here, so the new bitmap is drawn with the old matrix until
            // doScale runs. mDstRect stays empty until the next remap.
            mSrcRect = new RectF(0, 0, mOriginalBitmapWidth, mOriginalBitmapHeight);
            mDstRect = new RectF();

            invalidate();
        }
    }

    /** {@inheritDoc}*/
    @Override
    protected void onDraw(Canvas canvas) {
        // Draws only a live bitmap, through mMatrix, and does not call ImageView's own drawing.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            canvas.drawBitmap(mBitmap, mMatrix, mPaint);
            if (isDrawPicRegion) {
                drawPicRegion(canvas);
            }
        }
    }

    /**
     * get original matrix scale value
     * @return the original matrix scale value
     */
    private float getOriginalScale() {
        // Reads the matrix that doScale stored; it holds only setScale and a translate, so
        // MSCALE_X equals the fit scale. It stays identity, scale 1, until doScale has recorded
        // it.
        float[] values = new float[9];
        mOriginalMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Set on each ACTION_MOVE when a snap check passes, cleared on ACTION_UP; drawPicRegion uses
     * them to pick the outline color.
     */
    private boolean mResetScaled;
    private boolean mResetTranslated;
    private boolean mResetRotated;

    private void drawPicRegion(Canvas canvas) {
        // The outline is yellow while the last move snapped position, angle or scale, and white
        // otherwise.
        if (mResetScaled || mResetTranslated || mResetRotated) {
            mStandardRectPaint.setColor(Color.YELLOW);
            mStandardRectPaint.setStrokeWidth(1);
        } else {
            mStandardRectPaint.setColor(Color.WHITE);
            mStandardRectPaint.setStrokeWidth(1);
        }
        // Corner entries are 2–3 top-left, 4–5 bottom-left, 6–7 top-right and 8–9 bottom-right, so
        // these four lines draw the left, top, bottom and right edges as mapped, which follows
        // rotation.
        canvas.drawLine(mCurrentPosArray[2], mCurrentPosArray[3], mCurrentPosArray[4], mCurrentPosArray[5], mStandardRectPaint);
        canvas.drawLine(mCurrentPosArray[2], mCurrentPosArray[3], mCurrentPosArray[6], mCurrentPosArray[7], mStandardRectPaint);
        canvas.drawLine(mCurrentPosArray[4], mCurrentPosArray[5], mCurrentPosArray[8], mCurrentPosArray[9], mStandardRectPaint);
        canvas.drawLine(mCurrentPosArray[8], mCurrentPosArray[9], mCurrentPosArray[6], mCurrentPosArray[7], mStandardRectPaint);

        // The grid is always white: 24–25 to 14–15 and 22–23 to 16–17 are the horizontal lines at
        // one and two thirds of the height, and 10–11 to 20–21 and 12–13 to 18–19 are the vertical
        // lines at one and two thirds of the width.
        mStandardRectPaint.setColor(Color.WHITE);
        mStandardRectPaint.setStrokeWidth(1);
        canvas.drawLine(mCurrentPosArray[24], mCurrentPosArray[25], mCurrentPosArray[14], mCurrentPosArray[15], mStandardRectPaint);
        canvas.drawLine(mCurrentPosArray[22], mCurrentPosArray[23], mCurrentPosArray[16], mCurrentPosArray[17], mStandardRectPaint);
        canvas.drawLine(mCurrentPosArray[12], mCurrentPosArray[13], mCurrentPosArray[18], mCurrentPosArray[19], mStandardRectPaint);
        canvas.drawLine(mCurrentPosArray[10], mCurrentPosArray[11], mCurrentPosArray[20], mCurrentPosArray[21], mStandardRectPaint);
    }

    
	/**
	 * Fits the bitmap to the measured size of this view; the arguments are ignored.
	 */
    public void doScale(int measuredWidth, int measuredHeight) {
    	
    	
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        
        

        if (mBitmap != null && !mBitmap.isRecycled()) {

            mWidth = measuredWidth;
            mHeight = measuredHeight;
            
            // The smaller ratio picks the axis that fills the view. With a 480x600 view and a
            // 960x900 bitmap, the ratios are 0.5 and about 0.667, so width fills and mScale is
            // 481/960, about 0.501. The +1 makes the scaled image one pixel larger than the view
            // on that axis.
            float radioWidth = (float) measuredWidth / mBitmap.getWidth();
            float radioHeight = (float) measuredHeight / mBitmap.getHeight();

            if (Util.isFloatEqual(Math.min(radioWidth, radioHeight), radioWidth)) {// image width need to fill parent
                mScale = (measuredWidth + 1) / (float) mBitmap.getWidth();
                mWidthNeedFillParent = true;
            } else if (Util.isFloatEqual(Math.min(radioWidth, radioHeight), radioHeight)) {// image height need to fill parent
                mScale = (measuredHeight + 1) / (float) mBitmap.getHeight();
                mWidthNeedFillParent = false;
            }
            // setScale replaces the whole matrix, dropping any earlier drag, rotation or pinch.
            mMatrix.setScale(mScale, mScale);

            minWidth = mBitmap.getWidth() / 3;
            maxWidth = mBitmap.getWidth() * 4;

            // Centering and the onUpdated callback happen before the matrix is stored as the
            // baseline, so the baseline includes the centering offset.
            postTran();

            // The baseline is recorded only once setImageBitmap has built the rects and points;
            // otherwise getOriginalScale keeps its previous value.
            if (mDstRect != null && mSrcRect != null && mCurrentPosArray != null && mOriginalPosArray != null) {
                mMatrix.mapRect(mDstRect, mSrcRect);
                mMatrix.mapPoints(mCurrentPosArray, mOriginalPosArray);

                mOriginalMatrix.set(mMatrix);
            }

            invalidate();
        }
    }
    
    private void postTran() {
  
        ItemImageMsg msg=new ItemImageMsg();
        
        // The scaled size is truncated to int before the margins are computed. Continuing the
        // 480x600 example, height 900×481/960 truncates to 450, so top margin is (600−450)/2 = 75
        // and bottom margin is 600−75−450 = 75.
        if (mWidthNeedFillParent) {

            mVerticalTranslatedDistance = (float) (mHeight - (int) (mBitmap.getHeight() * mScale)) / 2;
            mMatrix.postTranslate(0, (int) mVerticalTranslatedDistance);
            
            msg.height = (int) (mBitmap.getHeight() * mScale);
            msg.width = (int) (mBitmap.getWidth() * mScale);
            msg.left_margin = 0f;
            msg.right_margin = 0f;
            msg.top_margin = (float) ((int) mVerticalTranslatedDistance);
            msg.bottom_margin =  mHeight - msg.top_margin - msg.height;
            
        } else {
            mHorizontalTranslatedDistance = (float) (mWidth - (int) (mBitmap.getWidth() * mScale)) / 2;
            mMatrix.postTranslate((int) mHorizontalTranslatedDistance, 0);
            
            msg.height = (int) (mBitmap.getHeight() * mScale);
            msg.width = (int) (mBitmap.getWidth() * mScale);
            msg.left_margin = (float) ((int) mHorizontalTranslatedDistance);
            msg.right_margin = mWidth - msg.left_margin - msg.width;
            msg.top_margin = 0f;
            msg.bottom_margin =0f;
            
            
        }
        
        mOnStateChangedListener.onUpdated(this,msg);

        // Right and bottom are one less than the far edges, so the example above gives (0, 75,
        // 479, 524).
        mTranslatedStandardRect = new RectF(msg.left_margin,
        		msg.top_margin,
                mWidth - msg.right_margin - 1,
                mHeight - msg.bottom_margin - 1);

    }

    /**
     * Angle in degrees, from −180 to 180, of the line from pointer 1 to pointer 0. It returns 0 if
     * reading the second pointer throws.
     */
    private float rotation(MotionEvent event) {
    	float degrees = 0f;
    	try{
            double delta_x = (event.getX(0) - event.getX(1));
            double delta_y = (event.getY(0) - event.getY(1));
            double radians = Math.atan2(delta_y, delta_x);
           degrees =  (float) Math.toDegrees(radians);
    	}catch(Exception err){
    	
    	}
       

        return degrees;
    }
    
    /**
     * Uses 0, 0 and the view's current width and height and ignores the arguments.
     */
    public void setFrameData(int left,int top,int right,int bottom) {
    	mLeft=0;
    	mTop=0;
    	mRight=getWidth();
    	mBottom=getHeight();
    	
   	    	
    }
    
    private boolean isReceivedTouchEvent = false;

    /**
     * True means onTouchEvent runs drag and pinch itself; false hands events to the
     * GestureDetector.
     */
    public void updateReceiveTouchEvent(boolean isReceivedTouchEvent) {
        this.isReceivedTouchEvent = isReceivedTouchEvent;
    }

    public boolean getReceiveTouchEvent() {
        return isReceivedTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;

        // Returning false before a bitmap is set means the view does not take ACTION_DOWN, so the
        // rest of that gesture is not delivered to it.
        if (mDstRect == null || mSrcRect == null || mCurrentPosArray == null || mOriginalPosArray == null) {
            return false;
        }

        if (isReceivedTouchEvent) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // single finger
                case MotionEvent.ACTION_DOWN:
								
                    // Moves rebuild from this snapshot plus the total offset, so rounding does not
                    // build up over many move events.
                    mSavedMatrix.set(mMatrix);
                    mStartPoint.set(event.getX(), event.getY());
                    mCurrentMode = GetureActionType.ACTION_DRAG;
                    isDrawPicRegion = true;
                    break;

                 //second finger
                case MotionEvent.ACTION_POINTER_DOWN:
                    
                    // Spacing and angle are recorded even for close fingers; below 10 px the mode
                    // stays ACTION_DRAG with the snapshot from the first finger, which also keeps
                    // the scale divisor away from tiny values.
                    mOriginalDistance = spacing(event);
                    mOldRotatedDegree = rotation(event);

                    if (mOriginalDistance > 10f) {
                        mSavedMatrix.set(mMatrix);
                        midPoint(mMidPoint, event);
                        mCurrentMode = GetureActionType.ACTION_ZOOM;
                    }

                    isDrawPicRegion = true;
                    break;

                case MotionEvent.ACTION_UP:
                    // Clearing the snap flags returns the outline to white; isDrawPicRegion stays
                    // true after the finger lifts.
                    mResetTranslated = false;
                    mResetRotated = false;
                    mResetScaled = false;

                    if (mCurrentMode == GetureActionType.ACTION_DRAG) {

                    } 
                    else if (mCurrentMode == GetureActionType.ACTION_ZOOM) {

                    }

                    mOnStateChangedListener.onFinished(this);

                    mCurrentMode = GetureActionType.ACTION_NONE;
                    // isReceivedTouchEvent is already true inside this branch, so only the
                    // long-press flag decides whether onLongClicked fires.
                    if (isReceivedTouchEvent && isLongPressToUnlock) {
                        isLongPressToUnlock = false;

                        mOnStateChangedListener.onLongClicked(this);
                    }
                    break;

                // Lifting one of two fingers ends the whole gesture, so moves of the remaining
                // finger do nothing until a new ACTION_DOWN.
                case MotionEvent.ACTION_POINTER_UP:
                    mOnStateChangedListener.onFinished(this);
                    mCurrentMode = GetureActionType.ACTION_NONE;
                    isDrawPicRegion = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    isDrawPicRegion = true;
                    if (mCurrentMode == GetureActionType.ACTION_DRAG) {
                        if (mDstRect != null && mSrcRect != null && mCurrentPosArray != null && mOriginalPosArray != null) {

                            // Down at (100,200) and now at (130,190) gives a translate of (30,−10)
                            // applied to the snapshot.
                            mMatrix.set(mSavedMatrix);
                            postTran(event.getX() - mStartPoint.x, event.getY() - mStartPoint.y);

                            mMatrix.mapRect(mDstRect, mSrcRect);
                            mMatrix.mapPoints(mCurrentPosArray, mOriginalPosArray);

                            // Position snaps only when an edge is within 10 px inside the fitted
                            // rect and the angle is an exact multiple of 90, because resetPosition
                            // moves along the view axes.
                            mResetTranslated = positionResetCheck();
                            mResetRotated = false;
                            mResetScaled = false;

                            if (mResetTranslated) {
                                if (checkPicRotateAngel()) {
                                    resetPosition();
                                    mMatrix.mapRect(mDstRect, mSrcRect);
                                    mMatrix.mapPoints(mCurrentPosArray, mOriginalPosArray);
                                }
                            }
                        }
                    } else if (mCurrentMode == GetureActionType.ACTION_ZOOM) {
                        
                        if (mDstRect != null && mSrcRect != null && mCurrentPosArray != null && mOriginalPosArray != null) {

                            float rotatedDegree;
                            float dist, scale;

                            // Spacing going from 200 to 300 px gives scale 1.5 about mMidPoint.
                            dist = spacing(event);

                            rotatedDegree = rotation(event) - mOldRotatedDegree;
                            scale = dist / mOriginalDistance;

                            //zoomin
                            if (Math.abs(scale) <= 1) {
                                // When the limit is passed, the matrix is left as the previous
                                // move set it, so the pinch stops at about the bound.
                                if (mDstRect.width() > minWidth) {
                                    mMatrix.set(mSavedMatrix);
                                    // A twist of 5 degrees or less is ignored, so a plain pinch
                                    // does not tilt the image; rotation is applied before scale,
                                    // both about the same midpoint.
                                    if (Math.abs(rotatedDegree) > 5) {
                                        mMatrix.postRotate(rotatedDegree, mMidPoint.x, mMidPoint.y);
                                    }
                                    mMatrix.postScale(scale, scale, mMidPoint.x, mMidPoint.y);
                                }

                            } else {//zoomout
                                if (mDstRect.width() < maxWidth) {
                                        mMatrix.set(mSavedMatrix);
                                        if (Math.abs(rotatedDegree) > 5) {
                                            mMatrix.postRotate(rotatedDegree, mMidPoint.x, mMidPoint.y);
                                        }

                                        mMatrix.postScale(scale, scale, mMidPoint.x, mMidPoint.y);
                                }
                            }

                            // Both checks read the matrix this move produced; the rotation snap
                            // runs before the scale snap.
                            mResetRotated = rotateResetCheck();
                            mResetScaled = scaleResetCheck();

                            mResetTranslated = false;

                            if (mResetRotated) {
                                resetRotateAngel();
                            }

                            if (mResetScaled) {
                                resetScale();
                            }

                            mMatrix.mapRect(mDstRect, mSrcRect);
                            mMatrix.mapPoints(mCurrentPosArray, mOriginalPosArray);
                        }
                    }
                    break;
            }

            // Called after each event handled in receiving mode, the down included, and followed
            // by a redraw.
            mOnStateChangedListener.onCanced(this);
            invalidate();

        } else if (gestureDetector != null) {
            // Event consumption does not depend on the detector, because result stays true.
            gestureDetector.onTouchEvent(event);
        }

        return result;
    }

    /**
     * Left edge of the bounding box, or 0 before setImageBitmap.
     */
    public float getXGap() {
        return mDstRect == null ? 0 : mDstRect.left;
    }

    public float getYGap() {
        return mDstRect == null ? 0 : mDstRect.top;
    }

    /**
     * Picks the nearer horizontal edge. Left at 5 against 0 and right at 485 against 479 give
     * distances 5 and 6, so the result is −5; if right were nearer, the result would be its
     * distance plus 1. Requires doScale to have built the fitted rect.
     */
    public float getXMove() {
        float minMove = 0;
        float move_left = mDstRect.left - mTranslatedStandardRect.left;
        float move_right = mDstRect.right - mTranslatedStandardRect.right;
        float min_move_abs = Math.min(Math.abs(move_left), Math.abs(move_right));

        if (min_move_abs == Math.abs(move_left)) {
            minMove = -Math.abs(move_left);
        } else {
            minMove = Math.abs(move_right) + 1;
        }

        return minMove;
    }

    /**
     * Same choice as getXMove along the vertical edges.
     */
    public float getYMove() {
        float minMove = 0;
        float move_top = mDstRect.top - mTranslatedStandardRect.top;
        float move_bottom = mDstRect.bottom - mTranslatedStandardRect.bottom;
        float min_move_abs = Math.min(Math.abs(move_top), Math.abs(move_bottom));

        if (min_move_abs == Math.abs(move_top)) {
            minMove = -Math.abs(move_top);
        } else {
            minMove = Math.abs(move_bottom) + 1;
        }
        return minMove;
    }

    /**
     * auto reset the position for inner view
     */
    private void resetPosition() {
        // The smaller correction is always applied, and the larger one only if it is 10 px or
        // less. With x −5 and y 40, only (−5, 0) is applied; equal sizes apply both.
        float x_move = getXMove();
        float y_move = getYMove();

        if (Math.abs(x_move) < Math.abs(y_move)) {
            mMatrix.postTranslate(x_move, Math.abs(y_move) <= 10 ? y_move : 0);
        } else if (Math.abs(x_move) > Math.abs(y_move)) {
            mMatrix.postTranslate(Math.abs(x_move) <= 10 ? x_move : 0, y_move);
        } else {
            mMatrix.postTranslate(x_move, y_move);
        }
    }

    
    /** 
     * every time in action move will check the position of view
     * with predefined position
     * @return is reset position?
     */
    private boolean positionResetCheck() {
        boolean resetTran = false;

        if (mDstRect == null || mTranslatedStandardRect == null) {
            return false;
        }

        // An edge counts only when it lies inside the fitted rect by at most 10 px: left 5 against
        // 0 counts, while left 15 or left −3 does not.
        boolean left_reset = mDstRect.left > mTranslatedStandardRect.left ? (mDstRect.left - mTranslatedStandardRect.left <= 10 ? true : false) : false;
        boolean right_reset = mDstRect.right < mTranslatedStandardRect.right ? (mDstRect.right - mTranslatedStandardRect.right >= -10 ? true : false) : false;
        boolean top_reset = mDstRect.top > mTranslatedStandardRect.top ? (mDstRect.top - mTranslatedStandardRect.top <= 10 ? true : false) : false;
        boolean bottom_reset = mDstRect.bottom < mTranslatedStandardRect.bottom ? (mDstRect.bottom - mTranslatedStandardRect.bottom >= -10 ? true : false) : false;

        if (left_reset || right_reset || top_reset || bottom_reset) {
            resetTran = true;
        }

        return resetTran;
    }

    /**
     * reset the scale value for inner view
     */
    private void resetScale() {
        // Post-scales about the view origin, so MSCALE_X becomes the baseline value; the image
        // also shifts toward or away from the origin.
        mMatrix.postScale(getOriginalScale() / getMatrixScale(), getOriginalScale() / getMatrixScale());
    }

    /**
     * check the scale value of inner view
     * @return is need to reset the scale value?
     */
    private boolean scaleResetCheck() {
        float currentScale = getMatrixScale();

        // Snaps when MSCALE_X is within 0.05 of the baseline.
        if (Math.abs(getOriginalScale() - currentScale) < 0.05f) {
            return true;
        }

        return false;
    }

    /**
     * reset the rotation angel for the inner view
     */
    private void resetRotateAngel() {
        // v[1] and v[0] are MSKEW_X and MSCALE_X, that is −sin·s and cos·s, so the rounded angle
        // is the current rotation negated. Java's % keeps the sign, so a rotation of 3 gives −3
        // and is cancelled to 0, while −88 gives 88 and a further −2 brings it to −90. The pivot
        // is the center from the previous remap.
        float v[] = new float[9];
        mMatrix.getValues(v);

        float angel = Math.round(Math.atan2(v[1], v[0]) * (180 / Math.PI));

        if (Math.abs(angel % 90) <= 5) {
            mMatrix.postRotate(angel % 90, mCurrentPosArray[0], mCurrentPosArray[1]);
        } else if (Math.abs(angel % 90) >= 85) {
            mMatrix.postRotate(angel % 90 - 90, mCurrentPosArray[0], mCurrentPosArray[1]);
        }
    }

    /**
     * check the rotation angel of the inner view
     * @return is the angel a multiple of 90 degrees?
     */
    private boolean checkPicRotateAngel() {
        float v[] = new float[9];
        mMatrix.getValues(v);

        float angel = Math.round(Math.atan2(v[1], v[0]) * (180 / Math.PI));

        
        // True for a rounded angle of 0, ±90 or 180; after resetRotateAngel rounds to whole
        // degrees this holds.
        return Math.abs(angel) % 90 == 0 ? true : false;
    }

    /**
     * check the rotation angel for inner view
     * @return is need to reset the value?
     */
    private boolean rotateResetCheck() {
        float v[] = new float[9];
        mMatrix.getValues(v);

        float angel = Math.round(Math.atan2(v[1], v[0]) * (180 / Math.PI));

        // True within 5 degrees of a multiple of 90, including exact alignment, in which case
        // resetRotateAngel rotates by 0.
        if (Math.abs(angel % 90) <= 5 || Math.abs(angel % 90) >= 85)
            return true;
        else
            return false;
    }

    /**
     * Moves the mapped center back inside mLeft..mRight and mTop..mBottom over 200 ms, clamping
     * each axis that is out. A center at (520,300) with bounds 0..480 moves by (−40, 0).
     */
    private void doPosResetSmall() {
        float mid_x = mCurrentPosArray[0];
        float mid_y = mCurrentPosArray[1];

        boolean x_out = false, y_out = false;
        x_out = mid_x < mLeft || mid_x > mRight ? true : false;
        y_out = mid_y < mTop || mid_y > mBottom ? true : false;

        if (x_out && !y_out) {
            if (mid_x < mLeft) {
                postTranDuration(mLeft - mid_x, 0, 200);
            } else if (mid_x > mRight) {
                postTranDuration(mRight - mid_x, 0, 200);
            }
        } else if (!x_out && y_out) {
            if (mid_y < mTop) {
                postTranDuration(0, mTop - mid_y, 200);
            } else if (mid_y > mBottom) {
                postTranDuration(0, mBottom - mid_y, 200);
            }
        } else if (x_out && y_out) {
            if (mid_x < mLeft && mid_y < mTop) {
                postTranDuration(mLeft - mid_x, mTop - mid_y, 200);
            } else if (mid_x < mLeft && mid_y > mBottom) {
                postTranDuration(mLeft - mid_x, mBottom - mid_y, 200);
            } else if (mid_x > mRight && mid_y < mTop) {
                postTranDuration(mRight - mid_x, mTop - mid_y, 200);
            } else if (mid_x > mRight && mid_y > mBottom) {
                postTranDuration(mRight - mid_x, mBottom - mid_y, 200);
            }
        }
    }

    /**
     * calculate inner view scale value
     * @return inner view scale value
     */
    public float getMatrixScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * smooth translation of the inner view
     * x_gap    x distance
     * y_gap    y distance
     * durmillseconds   animation duration in milliseconds
     */
    float post_tran_tmp_y = 0;
    /**
     * Running totals already applied by the current postTranDuration animation.
     */
    float post_tran_tmp_x = 0;

    /**
     * Spreads the gap linearly over the duration; each run applies only the part not yet applied
     * and clamps time to the duration, so the total equals the gap. A 40 px gap over 200 ms
     * applies 10 px by 50 ms and 14 more by 120 ms, then reposts until the time is reached.
     */
    protected void postTranDuration(final float x_gap, final float y_gap, final float durmillseconds) {
        post_tran_tmp_y = 0;
        post_tran_tmp_x = 0;

        final float speedPerMilliSecondY = y_gap / durmillseconds;
        final float speedPerMilliSecondX = x_gap / durmillseconds;
        final long start = System.currentTimeMillis();

        mHandler.post(new Runnable() {
            public void run() {
                long operate_now_time = System.currentTimeMillis();
                float do_operate_time = Math.min(durmillseconds, operate_now_time - start);

                postTran(speedPerMilliSecondX * do_operate_time - post_tran_tmp_x,
                        speedPerMilliSecondY * do_operate_time - post_tran_tmp_y);
                invalidate();

                post_tran_tmp_y = speedPerMilliSecondY * do_operate_time;
                post_tran_tmp_x = speedPerMilliSecondX * do_operate_time;

                if (do_operate_time < durmillseconds) {
                    mHandler.post(this);
                }
            }
        });
    };

    /**
     * scale is the target MSCALE_X, not a factor: the matrix restarts from mSavedMatrix and is
     * scaled by target over current. The bounding box and points are not remapped.
     */
    public void doPostScale(float scale, float mid_x, float mid_y) {
        mMatrix.set(mSavedMatrix);
        float old_scale = getMatrixScale();
        float scale_d = scale / old_scale;
        mMatrix.postScale(scale_d, scale_d, mid_x, mid_y);
        invalidate();
    }

    protected void postScaleDuration(final float pScale, final float mid_x, final float mid_y, final float durmillseconds) {
        // Interpolates linearly from the current scale to pScale. Going from 1.0 to 2.0 over 200
        // ms asks for 1.5 at 100 ms; doPostScale restarts from mSavedMatrix each frame, so the
        // steps do not compound.
        final float increase_speed = (pScale - getMatrixScale()) / durmillseconds;
        final float old_scale = getMatrixScale();
        final long start_now = System.currentTimeMillis();

        mHandler.post(new Runnable() {
            public void run() {
                long now = System.currentTimeMillis();
                float cur = Math.min(durmillseconds, now - start_now);
                float target_scale = old_scale + increase_speed * cur;
                doPostScale(target_scale, mid_x, mid_y);

                if (cur < durmillseconds) {
                    mHandler.post(this);
                }
            }
        });
    }

    /**
     * Distance between the first two pointers, or 0 if the second cannot be read.
     */
    private float spacing(MotionEvent event) {
    	
    	float result = 0f;
    	
    	try{
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            result =  FloatMath.sqrt(x * x + y * y);
    	}catch(Exception err){
    		
    	}
    	
        return result;
    }

    /**
     * Leaves point unchanged if the second pointer cannot be read.
     */
    private void midPoint(PointF point, MotionEvent event) {
       
    	try{
    	
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
            
    	}catch(Exception err){
    	  	
    	}
    }

    /**
     * No-op before setImageBitmap; otherwise translates and remaps.
     */
    private void postTran(float dx, float dy) {

        if (mDstRect == null || mSrcRect == null || mCurrentPosArray == null || mOriginalPosArray == null) {
            return;
        }

        mMatrix.postTranslate(dx, dy);
        mMatrix.mapRect(mDstRect, mSrcRect);
        mMatrix.mapPoints(mCurrentPosArray, mOriginalPosArray);
    }

	/**
	 * When not receiving touches, sets the state ACTION_DOWN would set and arms the long-press
	 * unlock. If updateReceiveTouchEvent(true) follows, later moves drag from (x,y) and the next
	 * ACTION_UP fires onLongClicked. Otherwise it cancels any mode and hides the outline.
	 */
	public void onLongClick(int x,int y) {
		
		if (!isReceivedTouchEvent) {
            mSavedMatrix.set(mMatrix);
            mStartPoint.set(x,y);
            mCurrentMode = GetureActionType.ACTION_DRAG;
            isDrawPicRegion = true;
            isLongPressToUnlock = true;
            invalidate();
        } else {
            mCurrentMode = GetureActionType.ACTION_NONE;
            isDrawPicRegion = false;
            isLongPressToUnlock = false;
            invalidate();
        }
		
	}

    private GestureDetector createGestureDetector() {
        // Flings are not consumed, single taps use the default handling and long presses are
        // ignored here.
        return new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

        });
    }
}

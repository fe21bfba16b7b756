/*
 * Draws its own bitmap through a matrix that scales it to fit a given box and centres it. It then
 * reports the image's drawn size and its four margins to a listener. setImageBitmap only stores
 * the bitmap, doScale builds the matrix and notifies the listener, and onDraw draws through that
 * matrix, so doScale must follow setImageBitmap with a non-null bitmap. The view does not consume
 * touch events.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.tencent.qqpicshow.model.ItemImageMsg;
import com.tencent.qqpicshow.util.Util;

public class FrameImgView extends ImageView {

    public interface OnFrameViewScaledListener{
        public void onFinished(FrameImgView frameImgView, ItemImageMsg itemImageMsg);
    }
    /**
     * Installed by init so sendPositionMsg can call the listener without a null check when none
     * was set.
     */
    private static final OnFrameViewScaledListener NO_OP_SCALE_LISTENER = new OnFrameViewScaledListener() {
        public void onFinished(FrameImgView frameImgView,
                ItemImageMsg itemImageMsg) {
        }
    };
    private OnFrameViewScaledListener mOnFrameViewScaledListener;

    /**
     * @param onFrameViewScaleListener the onFrameViewScaleListener to set
     */
    public void setOnFrameViewScaleListener(
            OnFrameViewScaledListener onFrameViewScaleListener) {
        this.mOnFrameViewScaledListener = onFrameViewScaleListener;
    }

    private Matrix mMatrix;
    private Bitmap mFrameBitmap;
    private int mWidth;
    private int mHeight;
    private boolean isScaledbyWidth;
    private float mScale;
    private Paint mPaint;

    public FrameImgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        mMatrix = new Matrix();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        this.setOnFrameViewScaleListener(NO_OP_SCALE_LISTENER);
    }

    public FrameImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FrameImgView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Does not call the ImageView version; nothing is redrawn until doScale invalidates.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.mFrameBitmap = bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mFrameBitmap != null){
            canvas.drawBitmap(mFrameBitmap, mMatrix, mPaint);
        }
    }

    /**
     * Fits the bitmap inside toWidth x toHeight. A 100x50 bitmap in 300x300 has wScale 3 and
     * hScale 6, so it scales by 3 to 300x150 and moves down 75.
     */
    public void doScale(int toWidth, int toHeight){
        this.mWidth = toWidth;
        this.mHeight = toHeight;
        float wScale = toWidth / (float)mFrameBitmap.getWidth();
        float hScale = toHeight / (float)mFrameBitmap.getHeight();
        mScale = Math.min(wScale, hScale);
        // setScale resets the matrix, so repeated doScale calls do not pile up translations.
        mMatrix.setScale(mScale, mScale);
        // When both scales are equal, the width branch is taken and the offset works out to zero.
        if (Util.isFloatEqual(mScale, wScale)){
            isScaledbyWidth = true;
        } else {
            isScaledbyWidth = false;
        }
        postTranslate();
        invalidate();
    }

    private void postTranslate(){
        if (isScaledbyWidth){
            // The scaled height is cut to an int before halving, and the offset is then rounded to
            // whole pixels.
            float translatedHeight = (mHeight - (int) (mFrameBitmap.getHeight() * mScale)) / 2.0f;
            mMatrix.postTranslate(0, Math.round(translatedHeight));
            sendPositionMsg(0, Math.round(translatedHeight));
        } else {
            float translatedWidth = (mWidth - (int) (mFrameBitmap.getWidth() * mScale)) / 2.0f;
            mMatrix.postTranslate(Math.round(translatedWidth), 0);
            sendPositionMsg(Math.round(translatedWidth), 0);
        }
    }

    private void sendPositionMsg(int horizontal, int vertical){
        ItemImageMsg itemImageMsg = new ItemImageMsg();
        itemImageMsg.height = Math.round(mFrameBitmap.getHeight() * mScale);
        itemImageMsg.width = Math.round(mFrameBitmap.getWidth() * mScale);
        itemImageMsg.left_margin = horizontal;
        // The right and bottom margins are what is left over, so each axis adds back to the box
        // size: 0+300+0 and 75+150+75 in the example.
        itemImageMsg.right_margin = mWidth - itemImageMsg.left_margin - itemImageMsg.width;
        itemImageMsg.top_margin = vertical;
        itemImageMsg.bottom_margin = mHeight - itemImageMsg.top_margin - itemImageMsg.height;
        mOnFrameViewScaledListener.onFinished(this, itemImageMsg);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns false, so touches go to the parent.
        return false;
    }

    /**
     * After this call onDraw draws nothing until a new bitmap is set.
     */
    public void doRelease() {
        if (mFrameBitmap != null && !mFrameBitmap.isRecycled()){
            mFrameBitmap.recycle();
            mFrameBitmap = null;
        }

    }
}

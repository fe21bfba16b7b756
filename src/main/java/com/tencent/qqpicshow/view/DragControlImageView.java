/*
 * Draws one bitmap through its own matrix instead of the ImageView's. Touch down and move events
 * go to an attached ItemImageView, which does the scaling and rotating. setImageBitmap must come
 * before the first draw, since onDraw draws the stored bitmap and layout sizes come from it.
 */
package com.tencent.qqpicshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

public class DragControlImageView extends ImageView{
	
	private Bitmap bitmap;
	
	private int bmpWidth, bmpHeight;
	private Handler handler;
	private static final String TAG = "DragControlImageView";
	
	private ItemImageView imgView;

	public DragControlImageView(Context context) {
		super(context);
		setScaleType(ImageView.ScaleType.MATRIX);
	}
	
	public DragControlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.MATRIX);
	}
	
	public DragControlImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ImageView.ScaleType.MATRIX);
	}
	
	private Matrix matrix1 = new Matrix();
	
	public void setMatrix(Matrix matrix){
		
		// Copies the values, so later changes to the caller's matrix do not move this view.
		matrix1.set(matrix);
		
	}
	
	private float last_x, last_y;
	
	public void setItemImageView(ItemImageView imgView){
		this.imgView = imgView;
	}
	

	public void setImageBitmap(Bitmap bm) {
		this.bitmap = bm;
		
		this.bmpWidth = this.bitmap.getWidth();
		this.bmpHeight = this.bitmap.getHeight();
		
		super.setImageBitmap(bm);
	}	
	
	protected void onDraw(Canvas canvas) {
        canvas.save();
        // Replaces ImageView's own drawing; matrix1 is the only transform applied.
        canvas.drawBitmap(bitmap, matrix1, null);
        canvas.restore();
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		Log.i(TAG, "drag_control ontouchevent");
		
		  switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:
	        	Log.i(TAG, "ACTION_DOWN");
	        	imgView.initActionDown(event, event.getX(), event.getY());
	        	
	            break;
	        case MotionEvent.ACTION_MOVE:
	        	Log.i( TAG, "ACTION_MOVE");
	        	imgView.scaleAndRotateImg(event);
	        	break;
			}
	        // Consuming every event, handled or not, keeps the following move events coming to
	        // this view.
	        return true;
	}
	
	public void resetPos(float drop_x, float drop_y) {
		// Lays the view out as a bitmap-sized box centered on the drop point: a 60x40 bitmap
		// dropped at (100, 200) gives left 70, top 180, right 130, bottom 220.
		layout((int) (drop_x - bmpWidth / 2) , (int) (drop_y - bmpHeight / 2), (int) (drop_x - bmpWidth / 2) + bmpWidth, (int) (drop_y - bmpHeight / 2) + bmpHeight);
		invalidate();
	}
	
	public void moveDragControlView(float moveX, float moveY) {
		// postTranslate adds to the existing matrix, so offsets from repeated calls accumulate.
		this.matrix1.postTranslate(moveX - bmpWidth / 2 , moveY - bmpHeight / 2);
		invalidate();
	}

}

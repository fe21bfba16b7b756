/*
 * Shows the bitmap through a matrix that fits and centres it, recomputed on every layout and when
 * a new bitmap is set. The same matrix goes to each crop rect so their outlines line up with the
 * image. Drawing puts the rects over the image in list order. A touch down goes to the first rect
 * that accepts it, and later moves reach that rect as deltas until the gesture ends.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows a bitmap fitted into the view with crop rects drawn over it; a drag inside a focused rect
 * moves it, a drag at its border resizes it.
 */
public class SmartCropImageView extends ImageView {
	public Context mContext;
	/**
	 * Rects are drawn and hit-tested in this list's order.
	 */
	public ArrayList<CropRectControlView> mHighlightViews = new ArrayList<CropRectControlView>();
	/**
	 * The rect taking the current drag; it is null between gestures.
	 */
	private CropRectControlView mMotionView;
	private float mLastX, mLastY;

	public SmartCropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setScaleType(ScaleType.MATRIX);
	}

	/** Shows the bitmap fitted and centred; the image keeps no zoom of its own, so both resets are the same. */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		setImageBitmap(bitmap);
		// Before the first layout the width is 0 and fitImage returns early; onLayout fits the
		// image then.
		fitImage();
	}

	private void fitImage() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0) {
			return;
		}
		Matrix m = new Matrix();
		// For example, a 1000x500 bitmap in a 500x500 view is scaled 0.5 to 500x250 and shifted
		// down 125.
		m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(m);
		for (CropRectControlView c : mHighlightViews) {
			// Keeps every rect's on-screen position matched to the refitted image.
			c.setMatrix(m);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fitImage();
	}

	/** Screen pixels per bitmap pixel. */
	public float getScale() {
		float[] values = new float[9];
		getImageMatrix().getValues(values);
		// Reads only the x scale; ScaleToFit.CENTER keeps the x and y scales equal.
		return values[Matrix.MSCALE_X];
	}

	public void center(boolean horizontal, boolean vertical) {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		Matrix m = new Matrix(getImageMatrix());
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		m.mapRect(r);
		// Shifts the mapped image so it is centred on each chosen axis; an axis that is not chosen
		// stays where it is.
		m.postTranslate(horizontal ? (getWidth() - r.width()) / 2 - r.left : 0,
				vertical ? (getHeight() - r.height()) / 2 - r.top : 0);
		setImageMatrix(m);
	}

	public void clear() {
		setImageDrawable(null);
	}

	public void add(CropRectControlView view) {
		mHighlightViews.add(view);
		invalidate();
	}

	public void remove(CropRectControlView view) {
		mHighlightViews.remove(view);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (CropRectControlView c : mHighlightViews) {
			c.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			for (CropRectControlView c : mHighlightViews) {
				// The first rect that accepts the touch wins, so list order decides between
				// overlapping rects.
				if (c.onDown(x, y)) {
					mMotionView = c;
					break;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMotionView != null) {
				mMotionView.onMove(x - mLastX, y - mLastY);
			}
			break;
		default:
			// Up or cancel ends the drag.
			mMotionView = null;
		}
		// Move deltas are measured from the previous event, so the position is recorded on every
		// action, including down.
		mLastX = x;
		mLastY = y;
		return true;
	}
}

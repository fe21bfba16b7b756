package com.tencent.qqpicshow.ui.view;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * A crop rect over a SmartCropImageView, kept in bitmap pixels inside the image. When focused it
 * shades the image outside itself and follows drags: inside it moves, at its border it grows or
 * shrinks about its centre, keeping its aspect ratio if asked.
 */
public class CropRectControlView {
	private static final int BORDER = 20;
	private static final int MIN_SIZE = 25;

	private final SmartCropImageView mView;
	private Matrix mMatrix;
	private Rect mImageRect;
	private RectF mCropRect;
	private final Rect mDrawRect = new Rect();
	private boolean mMaintainAspect;
	private boolean mFocused;
	private boolean mGrow;
	private int mGrowX, mGrowY;
	private final Paint mOutline = new Paint();
	private final Paint mShade = new Paint();

	public CropRectControlView(SmartCropImageView view) {
		mView = view;
		mOutline.setStyle(Paint.Style.STROKE);
		mOutline.setStrokeWidth(3);
		mOutline.setColor(0xFFFF8A00);
		mShade.setColor(0x88000000);
	}

	/** Rects in bitmap pixels, matrix from bitmap to view; a circle crop is drawn as its bounds. */
	public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean maintainAspectRatio) {
		mMatrix = new Matrix(m);
		mImageRect = imageRect;
		mCropRect = cropRect;
		mMaintainAspect = maintainAspectRatio;
		invalidate();
	}

	public void setFocus(boolean focused) {
		mFocused = focused;
	}

	public Rect getCropRect() {
		return new Rect((int) mCropRect.left, (int) mCropRect.top, (int) mCropRect.right, (int) mCropRect.bottom);
	}

	public void changeCropRect(RectF cropRect) {
		mCropRect = cropRect;
		invalidate();
	}

	/** Recomputes where the rect shows on the view. */
	public void invalidate() {
		RectF r = new RectF(mCropRect);
		mMatrix.mapRect(r);
		r.round(mDrawRect);
	}

	void setMatrix(Matrix m) {
		mMatrix.set(m);
		invalidate();
	}

	void draw(Canvas canvas) {
		if (mFocused) {
			canvas.save();
			canvas.clipRect(mDrawRect, Region.Op.DIFFERENCE);
			canvas.drawPaint(mShade);
			canvas.restore();
		}
		canvas.drawRect(mDrawRect, mOutline);
	}

	/** Takes a touch at (x, y) in view pixels if it is on this focused rect or its border. */
	boolean onDown(float x, float y) {
		Rect outer = new Rect(mDrawRect);
		outer.inset(-BORDER, -BORDER);
		if (!mFocused || !outer.contains((int) x, (int) y)) {
			return false;
		}
		Rect inner = new Rect(mDrawRect);
		inner.inset(BORDER, BORDER);
		mGrow = !inner.contains((int) x, (int) y);
		mGrowX = x < mDrawRect.centerX() ? -1 : 1;
		mGrowY = y < mDrawRect.centerY() ? -1 : 1;
		return true;
	}

	/** Follows a drag of (dx, dy) view pixels. */
	void onMove(float dx, float dy) {
		float scale = mCropRect.width() / Math.max(mDrawRect.width(), 1);
		dx *= scale;
		dy *= scale;
		RectF r = new RectF(mCropRect);
		if (mGrow) {
			float gx = dx * mGrowX, gy = dy * mGrowY;
			if (mMaintainAspect) {
				float aspect = r.width() / r.height();
				if (Math.abs(gx) > Math.abs(gy) * aspect) {
					gy = gx / aspect;
				} else {
					gx = gy * aspect;
				}
			}
			r.inset(-gx / 2, -gy / 2);
			if (r.width() < MIN_SIZE || r.height() < MIN_SIZE || r.width() > mImageRect.width()
					|| r.height() > mImageRect.height()) {
				return;
			}
		} else {
			r.offset(dx, dy);
		}
		// Pushes the rect back inside the image.
		r.offset(Math.max(mImageRect.left - r.left, 0) + Math.min(mImageRect.right - r.right, 0),
				Math.max(mImageRect.top - r.top, 0) + Math.min(mImageRect.bottom - r.bottom, 0));
		changeCropRect(r);
		mView.invalidate();
	}
}

package com.tencent.qqpicshow.model.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A bitmap placed on a SaveModel: through its matrix if set, else stretched into its destination
 * rect if set, else at its position.
 */
public class BitmapComponent {
	private Bitmap mBitmap;
	private int mX, mY;
	private Rect mDstRect;
	private Matrix mMatrix;

	public BitmapComponent(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public void setPosition(int x, int y) {
		mX = x;
		mY = y;
	}

	public void setDstRect(Rect rect) {
		mDstRect = rect;
	}

	public void setMatrix(Matrix matrix) {
		mMatrix = matrix;
	}

	void draw(Canvas canvas) {
		if (mBitmap == null || mBitmap.isRecycled()) {
			return;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		if (mMatrix != null) {
			Matrix m = new Matrix(mMatrix);
			m.postTranslate(mX, mY);
			canvas.drawBitmap(mBitmap, m, paint);
		} else if (mDstRect != null) {
			canvas.drawBitmap(mBitmap, null, mDstRect, paint);
		} else {
			canvas.drawBitmap(mBitmap, mX, mY, paint);
		}
	}
}

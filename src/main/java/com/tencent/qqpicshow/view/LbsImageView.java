/*
 * Draws a single bitmap through its own translation matrix instead of ImageView's drawable, and
 * recycles each bitmap it replaces.
 */
package com.tencent.qqpicshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LbsImageView extends ImageView {
	private Bitmap bitmap;
	/**
	 * Sums every doTranslate offset; nothing in this class resets it.
	 */
	private Matrix matrix = new Matrix();
	public LbsImageView(Context context) {
		super(context);
	}

	public LbsImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LbsImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	public void setImageBitmap(final Bitmap bm) {
		// The previous bitmap is recycled when cleared or replaced by a different one, so callers
		// must not reuse it; passing the same bitmap again keeps it alive.
		if (bm == null) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = bm;
		} else {
			if (bitmap != null && bitmap != bm && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = bm;
		}
		invalidate();
	}
	// 用当前matrix绘制bitmap
	@Override
	protected void onDraw(final Canvas canvas) {
		// super.onDraw is skipped, so without a bitmap nothing appears.
		if (bitmap == null) {
			return;
		}
		Paint paint=new Paint();
		paint.setFilterBitmap(true);
		canvas.drawBitmap(bitmap, matrix, paint);
	}

	public void doTranslate(float x, float y) {
		// Offsets add up: two calls with (10, 0) shift the bitmap 20 px.
		matrix.postTranslate( x,  y);
		invalidate();
	}
}

package com.tencent.qqpicshow.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.tencent.snslib.Configuration;

/**
 * BitmapDrawable that draws nothing once its bitmap has been recycled (e.g. dropped from the
 * bitmap cache), instead of failing.
 */
public class SafeBitmapDrawable extends BitmapDrawable {

	public SafeBitmapDrawable(Bitmap bitmap) {
		super(Configuration.getResources(), bitmap);
	}

	@Override
	public void draw(Canvas canvas) {
		if (getBitmap() != null && !getBitmap().isRecycled()) {
			super.draw(canvas);
		}
	}
}

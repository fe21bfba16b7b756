/*
 * Builds a dynamic emotion from two bitmaps and input arguments, reporting through a listener.
 */
package com.tencent.qqpicshow.model;

import android.graphics.Bitmap;

public interface DEmotion {
	void dEmotionCreate(Bitmap bitmapTop, Bitmap bitmapBottom,
						DEmotionInputArgs args, int num);

	void setEventListener(DEmotionEventListener listener);
}

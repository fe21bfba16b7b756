/*
 * Delivers the saved Bitmap together with an int result code.
 */
package com.tencent.qqpicshow.listener;

import android.graphics.Bitmap;

public interface OnFaceSavedListener {
	public void OnFaceSaved(Bitmap bmp , int nResult);
}

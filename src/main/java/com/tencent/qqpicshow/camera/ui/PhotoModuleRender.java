/*
 * Declares the photo-rendering contract: setting a filter, filtering bitmaps or JPEG data,
 * rotating a bitmap and arming a snapshot, with filtered bitmaps, snapshots and frame rates
 * reported back through a listener.
 */
package com.tencent.qqpicshow.camera.ui;

import android.graphics.Bitmap;

import com.valtetor.filter.BaseFilterTool;

public interface PhotoModuleRender {
	public static interface PhotoModuleRenderListener{
		public void onFilterBitmap(Bitmap bitmap);
		public void onSnapBitmap(Bitmap bitmap);
		public void onFps(int fps);
	}
	public void setPhotoModuleRenderListener(PhotoModuleRenderListener listener);
	public void filterBitmap(Bitmap bitmap);
	public void snapShot();
	public void filterJpeg(byte[] jpegData);
	public Bitmap rotateBitmap(Bitmap bitmap,int degree);
	public void setFilter(BaseFilterTool filterTool);
}

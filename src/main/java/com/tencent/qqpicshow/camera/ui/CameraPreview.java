/*
 * Declares what a camera preview view must offer: calls for starting, pausing, resuming and ending
 * the preview, filter and flip settings, a snapshot call, a listener hook, and delivery of preview
 * frames either as raw bytes with their size or as a QImage with its Camera.
 */
package com.tencent.qqpicshow.camera.ui;

import android.hardware.Camera;
import android.os.Message;

import com.valtetor.filter.BaseFilterTool;
import com.valtetor.filter.QImage;

public interface CameraPreview {

	public static interface PreviewListener {
		public void OnPreviewMessage(Message msg);
	}
	
	public void onStartPreview();
	/** 设置滤镜 */
	public void setFilter(BaseFilterTool filter);
	public void setFlip(int x,int y);
	/** 拍照 */
	public void Snapshot();
	/** 设置回调 */
	public void setPreviewListener(PreviewListener watcher);
	/** 预览回调 */
	public void onPreviewFrame(byte[] image, int width, int height);

	void onPreviewFrame(QImage timage, Camera camera);
	/**
	 * Reports whether onPreviewPause was the latest of the pause and resume calls.
	 */
	public boolean paused();
	public void onPreviewResume();
	public void onPreviewPause();

	public void onEndPreview();
	public void filterTexImage(QImage timage,int rotation);
}

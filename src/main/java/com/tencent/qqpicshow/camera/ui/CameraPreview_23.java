/*
 * Turns each buffered camera frame, a QImage, into an ARGB bitmap on the calling thread. It then
 * uploads that bitmap on the GL thread as the texture on unit 0 and asks for a render. mAcceptData
 * links the two steps: it is cleared when a frame is taken and set again only after the upload. At
 * most one frame is in flight, and mFrame is not rewritten during texImage2D.
 */
package com.tencent.qqpicshow.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.AttributeSet;

import com.valtetor.filter.QImage;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL preview fed with the camera's buffered frames: each RGB frame becomes the texture on unit 0
 * that the filter draws from.
 */
public class CameraPreview_23 extends GLCameraPreview {
	private final int[] mTexture = new int[1];
	private Bitmap mFrame;

	public CameraPreview_23(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
		// Runs on the GL thread once the context exists. Linear filtering and edge clamping let a
		// frame of any size, not only powers of two, be sampled.
		GLES20.glGenTextures(1, mTexture, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture[0]);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	}

	/**
	 * Frames that come while the last one is not yet on the GL thread are dropped.
	 */
	@Override
	public void onPreviewFrame(QImage timage, Camera camera) {
		if (!mAcceptData) {
			return;
		}
		mAcceptData = false;
		synchronized (timage) {
			// The bitmap is made again only when the frame size changes, so a steady preview
			// reuses one allocation.
			if (mFrame == null || mFrame.getWidth() != timage.getWidth() || mFrame.getHeight() != timage.getHeight()) {
				mFrame = Bitmap.createBitmap(timage.getWidth(), timage.getHeight(), Bitmap.Config.ARGB_8888);
			}
			timage.ToBitmap(mFrame);
		}
		queueEvent(new Runnable() {
			public void run() {
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture[0]);
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mFrame, 0);
				mHaveFrame = true;
				mAcceptData = true;
			}
		});
		requestRender();
	}
}

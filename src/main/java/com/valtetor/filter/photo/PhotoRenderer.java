package com.valtetor.filter.photo;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the filter surface. It shows nothing itself: it tells the view when a GL context is
 * ready, so filter tasks can run on the GL thread.
 */
public class PhotoRenderer implements GLSurfaceView.Renderer {
	private final FilterGLSurfaceView mView;

	public PhotoRenderer(FilterGLSurfaceView view) {
		mView = view;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		mView.notifySurfaceAvailable(true);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClearColor(0, 0, 0, 0);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}
}

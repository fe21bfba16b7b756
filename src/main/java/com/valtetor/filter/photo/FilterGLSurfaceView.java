package com.valtetor.filter.photo;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

/**
 * GL surface on whose thread photos are filtered. The listener learns when a GL context is there
 * to work with: from the renderer once it is made, and here when a pause or the surface's end
 * takes it away.
 */
public class FilterGLSurfaceView extends GLSurfaceView {
	public interface GLSurfaceViewListener {
		void surfaceAvailable(boolean available);
	}

	private GLSurfaceViewListener mListener;

	public FilterGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGLSurfaceViewListener(GLSurfaceViewListener listener) {
		mListener = listener;
	}

	void notifySurfaceAvailable(boolean available) {
		if (mListener != null) {
			mListener.surfaceAvailable(available);
		}
	}

	@Override
	public void onPause() {
		notifySurfaceAvailable(false);
		super.onPause();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		notifySurfaceAvailable(false);
		super.surfaceDestroyed(holder);
	}
}

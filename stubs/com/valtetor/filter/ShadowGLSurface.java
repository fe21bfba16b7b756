// Stands in for the device's GL surface (a Robolectric shadow of GLSurfaceView, over Robolectric's
// own): there is no EGL here, so on resume the renderer is told on its GL thread that a surface
// of the view's size was made, as a device does when it makes the GL context anew.
package com.valtetor.filter;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.lang.reflect.Field;

@Implements(GLSurfaceView.class)
public class ShadowGLSurface extends ShadowGLSurfaceView {
	@RealObject
	private GLSurfaceView mView;

	@Implementation
	@Override
	protected void onResume() {
		final GLSurfaceView.Renderer renderer;
		try {
			Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
			field.setAccessible(true);
			renderer = (GLSurfaceView.Renderer) field.get(mView);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		if (renderer != null) {
			mView.queueEvent(new Runnable() {
				@Override
				public void run() {
					renderer.onSurfaceCreated(null, null);
					renderer.onSurfaceChanged(null, mView.getWidth(), mView.getHeight());
				}
			});
		}
	}
}

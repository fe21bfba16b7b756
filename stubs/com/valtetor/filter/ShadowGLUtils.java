// Stands in for the device's GL texture upload (a Robolectric shadow of GLUtils): the bitmap's
// pixels are kept by ShadowGLTextures for the bound texture.
package com.valtetor.filter;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLUtils.class)
public class ShadowGLUtils {
	@Implementation
	protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
		ShadowGLTextures.upload(bitmap);
	}

	@Implementation
	protected static void texImage2D(int target, int level, int internalformat, Bitmap bitmap,
			int type, int border) {
		ShadowGLTextures.upload(bitmap);
	}
}

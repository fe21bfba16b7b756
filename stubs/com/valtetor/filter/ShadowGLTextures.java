// Stands in for the device's GL (a Robolectric shadow of GLES20): textures are kept in memory as
// ARGB pixels, row 0 first, so the GLSLRender stand-in can read and write them, and frame-buffer
// reads give them back.
package com.valtetor.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

@Implements(GLES20.class)
public class ShadowGLTextures {
	static final class Tex {
		final int w;
		final int h;
		final int[] px;

		Tex(int w, int h, int[] px) {
			this.w = w;
			this.h = h;
			this.px = px;
		}
	}

	private static final Map<Integer, Tex> sTextures = new HashMap<>();
	private static final Map<Integer, Integer> sAttached = new HashMap<>();
	private static final int[] sBound = new int[32];
	private static int sUnit;
	private static int sFramebuffer;
	private static int sNextName = 1;

	static synchronized Tex texture(int name) {
		return sTextures.get(name);
	}

	static synchronized Tex bound(int unit) {
		return sTextures.get(sBound[unit]);
	}

	static synchronized void put(int name, Tex tex) {
		sTextures.put(name, tex);
	}

	/** GLUtils.texImage2D: the bitmap's pixels go to the texture bound on the active unit. */
	static synchronized void upload(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] px = new int[w * h];
		bitmap.getPixels(px, 0, w, 0, 0, w, h);
		sTextures.put(sBound[sUnit], new Tex(w, h, px));
	}

	@Implementation
	protected static synchronized void glGenTextures(int n, int[] textures, int offset) {
		for (int i = 0; i < n; i++) {
			textures[offset + i] = sNextName++;
		}
	}

	@Implementation
	protected static void glGenFramebuffers(int n, int[] framebuffers, int offset) {
		// Frame-buffer names come from the texture counter, whereas GL keeps separate name spaces
		// for the two.
		glGenTextures(n, framebuffers, offset);
	}

	@Implementation
	protected static synchronized void glActiveTexture(int texture) {
		sUnit = texture - GLES20.GL_TEXTURE0;
	}

	@Implementation
	protected static synchronized void glBindTexture(int target, int texture) {
		// The target is ignored: each unit holds one binding, where GL keeps one per target.
		sBound[sUnit] = texture;
	}

	@Implementation
	protected static synchronized void glDeleteTextures(int n, int[] textures, int offset) {
		for (int i = 0; i < n; i++) {
			sTextures.remove(textures[offset + i]);
		}
	}

	@Implementation
	protected static synchronized void glBindFramebuffer(int target, int framebuffer) {
		sFramebuffer = framebuffer;
	}

	@Implementation
	protected static synchronized void glFramebufferTexture2D(int target, int attachment,
			int textarget, int texture, int level) {
		sAttached.put(sFramebuffer, texture);
	}

	/** Reads RGBA bytes from the texture attached to the bound frame buffer. */
	@Implementation
	protected static synchronized void glReadPixels(int x, int y, int width, int height,
			int format, int type, Buffer pixels) {
		Integer name = sAttached.get(sFramebuffer);
		Tex tex = name == null ? null : sTextures.get(name);
		if (tex == null) {
			return;
		}
		ByteBuffer out = (ByteBuffer) pixels;
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				// Format and type are ignored, and reads past the texture's edge repeat its last
				// row or column, where GL leaves such pixels undefined.
				int c = tex.px[Math.min(y + row, tex.h - 1) * tex.w + Math.min(x + col, tex.w - 1)];
				int i = (row * width + col) * 4;
				out.put(i, (byte) (c >> 16));
				out.put(i + 1, (byte) (c >> 8));
				out.put(i + 2, (byte) c);
				out.put(i + 3, (byte) (c >> 24));
			}
		}
	}
}

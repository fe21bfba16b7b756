package com.valtetor.filter.photo;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;

/**
 * Texture helpers for photos. They must run on the GL thread.
 */
public class RendererUtils {
	/**
	 * Makes a texture on unit 0, sampled nearest and clamped at the edges, with no pixels yet.
	 */
	public static int createTexture() {
		int[] textures = new int[1];
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glGenTextures(1, textures, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		return textures[0];
	}

	static int createTexture(Bitmap bitmap) {
		int texture = createTexture();
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		return texture;
	}

	static void clearTexture(int texture) {
		GLES20.glDeleteTextures(1, new int[] { texture }, 0);
	}

	/**
	 * Reads a texture back through a frame buffer. glReadPixels gives RGBA bytes, turned here into
	 * the ARGB ints of a new mutable bitmap.
	 */
	static Bitmap saveTexture(int texture, int width, int height) {
		int[] frame = new int[1];
		GLES20.glGenFramebuffers(1, frame, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frame[0]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
				GLES20.GL_TEXTURE_2D, texture, 0);
		ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
		GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glDeleteFramebuffers(1, frame, 0);

		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = (buffer.get(i * 4 + 3) & 0xff) << 24 | (buffer.get(i * 4) & 0xff) << 16
					| (buffer.get(i * 4 + 1) & 0xff) << 8 | (buffer.get(i * 4 + 2) & 0xff);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}

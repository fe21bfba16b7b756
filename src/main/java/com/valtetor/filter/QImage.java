package com.valtetor.filter;

import android.graphics.Bitmap;

/**
 * An image in memory as ARGB ints, one per pixel. Camera preview frames are converted into it and
 * the filters read and write it.
 */
public class QImage {
	private int mWidth;
	private int mHeight;
	int[] mPixels;

	/**
	 * Pixels are always stored as 4-channel ARGB, whatever channels says.
	 */
	public void CreateImage(int width, int height, int channels) {
		mWidth = width;
		mHeight = height;
		mPixels = new int[width * height];
	}

	public void Dispose() {
		mPixels = null;
		mWidth = 0;
		mHeight = 0;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	/**
	 * Copies the pixels into bitmap. Returns false when there is no image or the sizes differ.
	 */
	public boolean ToBitmap(Bitmap bitmap) {
		if (mPixels == null || bitmap == null || bitmap.getWidth() != mWidth
				|| bitmap.getHeight() != mHeight) {
			return false;
		}
		bitmap.setPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
		return true;
	}

	/**
	 * Converts an NV21 camera frame (a Y plane, then interleaved V and U at half resolution) to
	 * ARGB, resizing the image to the frame first if needed.
	 */
	public void YUV420sp2RGB(byte[] data, int width, int height) {
		if (mPixels == null || width != mWidth || height != mHeight) {
			CreateImage(width, height, 4);
		}
		int frameSize = width * height;
		for (int j = 0, yp = 0; j < height; j++) {
			int uvp = frameSize + (j >> 1) * width;
			int u = 0;
			int v = 0;
			for (int i = 0; i < width; i++, yp++) {
				int y = 1192 * Math.max((0xff & data[yp]) - 16, 0);
				if ((i & 1) == 0) {
					v = (0xff & data[uvp++]) - 128;
					u = (0xff & data[uvp++]) - 128;
				}
				int r = clamp(y + 1634 * v);
				int g = clamp(y - 833 * v - 400 * u);
				int b = clamp(y + 2066 * u);
				mPixels[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00)
						| ((b >> 10) & 0xff);
			}
		}
	}

	private static int clamp(int value) {
		return value < 0 ? 0 : (value > 262143 ? 262143 : value);
	}
}

package com.valtetor.filter.photo;

import android.graphics.Bitmap;

/**
 * A picture held as a GL texture, with its size. Use it only on the GL thread.
 */
public class Photo {
	private int mTexture;
	private int mWidth;
	private int mHeight;

	private Photo(int texture, int width, int height) {
		mTexture = texture;
		mWidth = width;
		mHeight = height;
	}

	public static Photo create(Bitmap bitmap) {
		return new Photo(RendererUtils.createTexture(bitmap), bitmap.getWidth(), bitmap.getHeight());
	}

	/**
	 * An empty photo of the given size, to render into.
	 */
	public static Photo create(int width, int height) {
		return new Photo(RendererUtils.createTexture(), width, height);
	}

	public int texture() {
		return mTexture;
	}

	public int width() {
		return mWidth;
	}

	public int height() {
		return mHeight;
	}

	public void setTexture(int texture) {
		mTexture = texture;
	}

	/**
	 * Frees the texture; the size stays for the next one.
	 */
	public void clear() {
		RendererUtils.clearTexture(mTexture);
		mTexture = 0;
	}

	/**
	 * Exchanges texture and size with photo.
	 */
	public void swap(Photo photo) {
		int texture = mTexture;
		int width = mWidth;
		int height = mHeight;
		mTexture = photo.mTexture;
		mWidth = photo.mWidth;
		mHeight = photo.mHeight;
		photo.mTexture = texture;
		photo.mWidth = width;
		photo.mHeight = height;
	}

	/**
	 * Reads the texture back into a new bitmap.
	 */
	public Bitmap save() {
		return RendererUtils.saveTexture(mTexture, mWidth, mHeight);
	}
}

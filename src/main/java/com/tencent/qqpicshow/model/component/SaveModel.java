package com.tencent.qqpicshow.model.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tencent.qqpicshow.util.BitmapUtil;

/**
 * A canvas of fixed size that components are drawn on at once, in call order, and that is saved
 * as a work.
 */
public class SaveModel {
	private Bitmap mBitmap;
	private Canvas mCanvas;

	public SaveModel(int width, int height) {
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
	}

	public void setBgColor(int color) {
		mCanvas.drawColor(color);
	}

	public void drawComponent(BitmapComponent component) {
		component.draw(mCanvas);
	}

	public void drawComponent(TextComponent component) {
		component.draw(mCanvas);
	}

	/**
	 * Saves the picture to the works folder and returns its path, or null on failure.
	 */
	public String save() {
		return BitmapUtil.savePicToStore(mBitmap);
	}

	public void release() {
		mBitmap.recycle();
	}
}

package com.tencent.snslib.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.tencent.snslib.statistics.TSLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Bitmap loading, scaling and saving. Loaders return null when the image can't be decoded. */
public class BitmapUtil {

	public enum ResizeMode {
		/** Scaled to fit inside the box, keeping the aspect ratio. */
		Fit
	}

	public static class Size {
		public int width;
		public int height;

		public Size(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	public static int getBitmapSize(Bitmap bitmap) {
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/** The image's width and height, read without decoding it; null if it is no image. */
	public static Size getImageSizeFromFile(File file) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		return opts.outWidth > 0 && opts.outHeight > 0 ? new Size(opts.outWidth, opts.outHeight) : null;
	}

	/** The largest power-of-two subsampling that keeps the image at least maxWidth x maxHeight (1 if smaller). */
	public static int getBitmapScaleFromFile(File file, int maxWidth, int maxHeight) {
		Size size = getImageSizeFromFile(file);
		int scale = 1;
		while (size != null && size.width / (scale * 2) >= maxWidth && size.height / (scale * 2) >= maxHeight) {
			scale *= 2;
		}
		return scale;
	}

	public static Bitmap loadBitmapFromFile(File file, int scale, Bitmap.Config config) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = scale;
		opts.inPreferredConfig = config;
		try {
			return BitmapFactory.decodeFile(file.getPath(), opts);
		} catch (OutOfMemoryError e) {
			TSLog.e("decode out of memory: " + file);
			return null;
		}
	}

	public static Bitmap loadBitmapFromFile(File file, int width, int height, ResizeMode mode) {
		Size size = getImageSizeFromFile(file);
		if (size == null) {
			return null;
		}
		float fit = Math.min((float) width / size.width, (float) height / size.height);
		int scale = getBitmapScaleFromFile(file, (int) (size.width * fit), (int) (size.height * fit));
		Bitmap bitmap = loadBitmapFromFile(file, scale, Bitmap.Config.ARGB_8888);
		if (bitmap == null) {
			return null;
		}
		Bitmap resized = resizeBitmap(bitmap, width, height, mode);
		if (resized != bitmap) {
			bitmap.recycle();
		}
		return resized;
	}

	public static Bitmap loadBitmapFromResources(Resources res, int resId) {
		return BitmapFactory.decodeResource(res, resId);
	}

	/** A copy scaled to the mode's size in the box, or the bitmap itself when it already has that size. */
	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height, ResizeMode mode) {
		float fit = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		int w = Math.max(1, Math.round(bitmap.getWidth() * fit));
		int h = Math.max(1, Math.round(bitmap.getHeight() * fit));
		try {
			return Bitmap.createScaledBitmap(bitmap, w, h, true);
		} catch (OutOfMemoryError e) {
			TSLog.e("resize out of memory");
			return null;
		}
	}

	/** The bitmap transformed by matrix, or null when memory runs out. */
	public static Bitmap transform(Bitmap bitmap, Matrix matrix) {
		try {
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			TSLog.e("transform out of memory");
			return null;
		}
	}

	/** Writes PNG for a ".png" file name, JPEG otherwise. */
	public static void storeBitmapToFile(Bitmap bitmap, File file, int quality) {
		Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(format, quality, out);
		} catch (IOException e) {
			TSLog.e("store bitmap failed: " + file, e);
		}
	}
}

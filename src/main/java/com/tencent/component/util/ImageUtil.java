package com.tencent.component.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ImageUtil {

	public static class Size {
		public int width;
		public int height;

		public Size(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	private ImageUtil() {
	}

	/** True when the file starts with the JPEG marker FF D8. */
	public static boolean isJpeg(String path) {
		try (InputStream in = new FileInputStream(path)) {
			return in.read() == 0xFF && in.read() == 0xD8;
		} catch (IOException e) {
			return false;
		}
	}

	/** The pixel size of the image file, read without decoding it (0x0 if unreadable). */
	public static Size getBitmapSize(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		return new Size(Math.max(opts.outWidth, 0), Math.max(opts.outHeight, 0));
	}

	/** Decodes the file scaled to width x height; null if it can't be decoded. */
	public static Bitmap getBitmapWithSize(String path, int width, int height) {
		if (width <= 0 || height <= 0)
			return null;
		Size size = getBitmapSize(path);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		while (size.width / (opts.inSampleSize * 2) >= width && size.height / (opts.inSampleSize * 2) >= height)
			opts.inSampleSize *= 2;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null || (bitmap.getWidth() == width && bitmap.getHeight() == height))
			return bitmap;
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		if (scaled != bitmap)
			bitmap.recycle();
		return scaled;
	}

	/** The clockwise rotation that the file's EXIF orientation asks for: 0, 90, 180 or 270. */
	public static int getRotateDegree(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	public static Bitmap rotate(Bitmap bitmap, int degree) {
		Matrix m = new Matrix();
		m.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/** Writes the bitmap to path in the given format; false if that fails. */
	public static boolean bitmapToFile(Bitmap bitmap, String path, int quality, Bitmap.CompressFormat format) {
		try (OutputStream out = new FileOutputStream(path)) {
			return bitmap.compress(format, quality, out);
		} catch (IOException e) {
			return false;
		}
	}
}
